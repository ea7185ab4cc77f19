/*
 * Mutable key and value pair passed to KeyValueStore.put.
 */
package app.storage;

public class Record {
    public String key;
    public String value;

    /**
     * Package-private, so only app.storage code can create records.
     */
    Record() {
    }
}
