package raldevel.javadis;

/**
 * Fixed-size hash of int keys to objects, with chained buckets.
 */
class IntObjectMap
{
    private IntObjectMap2[] buckets;
    public final static int BUCKET_COUNT = 1024;
    IntObjectMap()
    {
        buckets = new IntObjectMap2[BUCKET_COUNT];
        for (int i = 0; i < BUCKET_COUNT; ++i)
            buckets[i] = null;
    }

    public void put(int key, Object value)
    {
        // A negative key gives a negative remainder here, which is outside the bucket array.
        int bindex = key % BUCKET_COUNT;
        if (buckets[bindex] == null)
        {
            buckets[bindex] = new IntObjectMap2(key, value);
        }
        else
        {
            // New entries go in front of the chain, so a repeated key is found first under its
            // latest value.
            IntObjectMap2 el = new IntObjectMap2(key, value);
            el.next = buckets[bindex];
            buckets[bindex] = el;
        }
    }

    public Object get(int key)
    {
        int bindex = key % BUCKET_COUNT;
        if (buckets[bindex] == null)
            return null;
        return buckets[bindex].lookup(key);
    }
}
