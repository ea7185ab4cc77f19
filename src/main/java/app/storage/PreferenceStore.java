/*
 * Keeps app-wide preferences as strings in a KeyValueStore, in one process-wide instance that
 * setup creates and getInstance hands out. Every read goes through read, which first checks an
 * optional expiry entry stored under "expire:" plus the full key and drops both entries once that
 * deadline has passed. Typed getters parse the stored text and fall back to a default when it is
 * absent or unparsable. String lists are written as JSON array text and read back leniently, and
 * the read-modify-write list and counter methods are synchronized on the instance.
 */
package app.storage;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * App-wide key/value preferences. Values are kept as strings in the KeyValueStore of the
 * SourceRef given to setup (keys of a named store, e.g. "lb" in the other processes, get that
 * name in front). putWithExpiry values read as absent once their time is over. String arrays are
 * kept as JSON arrays.
 */
public final class PreferenceStore {

    private static final String EXPIRY_PREFIX = "expire:";

    /**
     * Volatile so that a thread calling getInstance sees the store built by setup on another
     * thread; setup may be called again and replaces it.
     */
    private static volatile PreferenceStore instance;

    private final KeyValueStore source;
    private final String name;

    private PreferenceStore(SourceRef ref) {
        this.source = ref.getSource();
        this.name = ref.getName();
    }

    public static void setup(SourceRef ref) {
        synchronized (PreferenceStore.class) {
            instance = new PreferenceStore(ref);
        }
    }

    public static PreferenceStore getInstance() {
        PreferenceStore store = instance;
        if (store == null) {
            throw new IllegalStateException("PreferenceStore.setup has not run (LiteCacheInitializer)");
        }
        return store;
    }

    /**
     * Full key in the backing store: with name "lb", key "x" becomes "lb.x"; an empty or null name
     * leaves the key as it is.
     */
    private String key(String key) {
        return TextUtils.isEmpty(name) ? key : name + "." + key;
    }

    private String read(String key) {
        String k = key(key);
        // The deadline is a millisecond timestamp stored as text; text that does not parse counts
        // as 0, so that entry is treated as already expired.
        String expiry = source.get(EXPIRY_PREFIX + k, null);
        if (expiry != null) {
            long until;
            try {
                until = Long.parseLong(expiry);
            } catch (NumberFormatException e) {
                until = 0L;
            }
            // Deletes the value and its deadline when reached, so a later plain read finds no
            // stale value. For example, a deadline of 61000 read at 61000 or later returns null.
            if (System.currentTimeMillis() >= until) {
                source.delete(k);
                source.delete(EXPIRY_PREFIX + k);
                return null;
            }
        }
        return source.get(k, null);
    }

    private void write(String key, String value) {
        Record record = new Record();
        record.key = key(key);
        record.value = value;
        source.put(record);
    }

    // ---- write ----

    /** Stores the value as text; null removes the key. */
    public void put(String key, Object value) {
        if (value == null) {
            remove(key);
        } else {
            write(key, String.valueOf(value));
            // Clears any earlier deadline, so a plain put makes the value permanent even if
            // putWithExpiry set it before.
            source.delete(EXPIRY_PREFIX + key(key));
        }
    }

    /** Stores the value; it reads as absent once durationMs have passed. */
    public void putWithExpiry(String key, long durationMs, Object value) {
        // put runs first because it deletes the key's expiry entry; the deadline is passed on
        // after it. For example, durationMs 60000 at time 1000 gives 61000.
        put(key, value);
        if (value != null) {
            source.store(key(key), System.currentTimeMillis() + durationMs, EXPIRY_PREFIX);
        }
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public void putInt(String key, int value) {
        put(key, value);
    }

    public void putLong(String key, long value) {
        put(key, value);
    }

    public void putDouble(String key, double value) {
        put(key, value);
    }

    public void remove(String key) {
        source.delete(key(key));
        source.delete(EXPIRY_PREFIX + key(key));
    }

    /** Adds 1 to the int under key (absent counts as 0) and returns the new value. */
    public synchronized int increment(String key) {
        // getInt yields 0 for an absent or unparsable value, so the first call returns 1. The
        // method is synchronized so that two callers on this instance cannot read the same old
        // value.
        int value = getInt(key, 0) + 1;
        put(key, value);
        return value;
    }

    // ---- read ----

    public boolean contains(String key) {
        return read(key) != null;
    }

    public String get(String key) {
        return read(key);
    }

    public String getString(String key) {
        return read(key);
    }

    public String getString(String key, String defaultValue) {
        String value = read(key);
        return value == null ? defaultValue : value;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = read(key);
        // Boolean.parseBoolean is true only for "true" in any case; any other stored text reads as
        // false.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        String value = read(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defaultValue) {
        String value = read(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public double getDouble(String key) {
        String value = read(key);
        if (value == null) {
            return 0d;
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0d;
        }
    }

    // ---- string arrays ----

    /** The string array under key; empty when absent. */
    public String[] getStringArray(String key) {
        return readList(key).toArray(new String[0]);
    }

    /** Replaces the array under key with the given values (arrays and collections are flattened). */
    public void putArray(String key, Object... values) {
        List<String> list = new ArrayList<>();
        flatten(values, list);
        writeList(key, list);
    }

    /** Appends the values not yet in the array under key. */
    public synchronized void addToList(String key, Object... values) {
        List<String> list = readList(key);
        List<String> added = new ArrayList<>();
        flatten(values, added);
        // Checks against the list as it grows, so repeats in the arguments are also dropped: ["a"]
        // plus ("a", "b", "b") gives ["a", "b"]. The list is written back even when nothing was
        // added.
        for (String value : added) {
            if (!list.contains(value)) {
                list.add(value);
            }
        }
        writeList(key, list);
    }

    /** Removes the values from the array under key. */
    public synchronized void removeFromList(String key, Object... values) {
        List<String> list = readList(key);
        List<String> removed = new ArrayList<>();
        flatten(values, removed);
        // removeAll drops every occurrence, and the list is written only when something changed.
        if (list.removeAll(removed)) {
            writeList(key, list);
        }
    }

    /** Whether the array under key holds value. */
    public boolean contains(String key, Object value) {
        // Compares text, so an Integer 5 matches a stored "5"; a null value is never contained.
        return value != null && readList(key).contains(String.valueOf(value));
    }

    private List<String> readList(String key) {
        List<String> list = new ArrayList<>();
        String json = read(key);
        // Absent or empty text reads as an empty list.
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // JSON nulls are skipped, so they never appear in the returned list.
                if (!array.isNull(i)) {
                    list.add(array.optString(i));
                }
            }
        } catch (JSONException e) {
            // not an array: the single stored value
            list.add(json);
        }
        return list;
    }

    private void writeList(String key, List<String> list) {
        JSONArray array = new JSONArray();
        for (String value : list) {
            array.put(value);
        }
        // Written through put, which also clears any deadline that putWithExpiry set on this key.
        put(key, array.toString());
    }

    private static void flatten(Object value, List<String> out) {
        if (value == null) {
            return;
        }
        // Nested arrays and collections are walked recursively and null items are dropped; any
        // other value is added as its String.valueOf text.
        if (value instanceof Object[]) {
            for (Object item : (Object[]) value) {
                flatten(item, out);
            }
        } else if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                flatten(item, out);
            }
        } else {
            out.add(String.valueOf(value));
        }
    }
}
