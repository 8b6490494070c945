/**
 * Hash table with int keys, chained in buckets of HashEntry; HashEnumerator walks its buckets.
 */
class IntMap {

    HashEntry[] buckets;

    IntMap(int capacity) {
        buckets = new HashEntry[capacity];
    }

    Object get(int key) {
        for (HashEntry e = buckets[(key & 0x7fffffff) % buckets.length]; e != null; e = e.next) {
            if (e.key == key) {
                return e.value;
            }
        }
        return null;
    }

    void put(int key, Object value) {
        int slot = (key & 0x7fffffff) % buckets.length;
        for (HashEntry e = buckets[slot]; e != null; e = e.next) {
            if (e.key == key) {
                e.value = value;
                return;
            }
        }
        HashEntry e = new HashEntry();
        e.key = key;
        e.value = value;
        e.next = buckets[slot];
        buckets[slot] = e;
    }
}
