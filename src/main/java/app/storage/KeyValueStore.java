/*
 * String-keyed store contract: whole Record entries can be put, and values can be read back with a
 * default.
 */
package app.storage;

public interface KeyValueStore {

    boolean store(String key, long value, String prefix);

    boolean contains(String key);

    void put(Record record);

    void delete(String key);

    String get(String key, String defaultValue);
}
