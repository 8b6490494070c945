/** One key/value entry of an IntMap bucket chain. */
class HashEntry {

    int key;

    Object value;

    HashEntry next;
}
