/*
 * Chains int-keyed entries in a singly linked list walked by recursion; lookup returns null when
 * no entry matches.
 */
package raldevel.javadis;

class IntObjectMapEntry {
    int key;
    Object value;
    IntObjectMapEntry next;

    IntObjectMapEntry(int key, Object value) {
        this.key = key;
        this.value = value;
    }

    Object lookup(int key) {
        if (this.key == key) return this.value;
        if (next == null) return null;
        return next.lookup(key);
    }

    void put(int key, Object value) {
        if (key == this.key) {
            this.value = value;
            return;
        }
        // Reached only when no entry so far matched, so put never adds a second entry for a key
        // already in the chain.
        if (next == null)
            next = new IntObjectMapEntry(key, value);
        else next.put(key, value);
    }
}
