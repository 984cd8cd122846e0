/*
 * Chained hash map from int keys to objects with a fixed 1024 buckets, each chosen by key %
 * BUCKET_COUNT; for example, key 1030 goes to bucket 6.
 */
package raldevel.javadis;

class IntObjectMap
{
    private IntObjectMapEntry[] buckets;
    public final static int BUCKET_COUNT = 1024;
    IntObjectMap()
    {
        buckets = new IntObjectMapEntry[BUCKET_COUNT];
        for (int i = 0; i < BUCKET_COUNT; ++i)
            buckets[i] = null;
    }

    /**
     * put never checks for an existing key; the new entry is pushed onto the front of its bucket's
     * chain, ahead of any older entry for the same key.
     */
    public void put(int key, Object value)
    {
        int bindex = key % BUCKET_COUNT;
        if (buckets[bindex] == null)
        {
            buckets[bindex] = new IntObjectMapEntry(key, value);
        }
        else
        {
            IntObjectMapEntry el = new IntObjectMapEntry(key, value);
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
