/*
 * A KeyValueStore on one private SharedPreferences file that keeps every value as a string. It is
 * opened through the application context, so the given context is not held.
 */
package emotion;

import android.content.Context;
import android.content.SharedPreferences;

import app.storage.KeyValueStore;
import app.storage.Record;

/**
 * The KeyValueStore behind PreferenceStore (set up by LiteCacheInitializer): one
 * SharedPreferences file, every value a string.
 */
public class EmotionPickerFragment implements KeyValueStore {

    private static final String FILE_NAME = "lite_cache";

    private final SharedPreferences prefs;

    public EmotionPickerFragment(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** Stores value under prefix + key. */
    @Override
    public boolean store(String key, long value, String prefix) {
        // A null prefix counts as empty: prefix "t_", key "n" and value 5 store "5" under "t_n".
        // commit writes synchronously and returns whether it succeeded, while put and delete use
        // apply and return at once.
        return prefs.edit().putString((prefix == null ? "" : prefix) + key, String.valueOf(value)).commit();
    }

    @Override
    public boolean contains(String key) {
        // The key is checked exactly as given, with no prefix added.
        return prefs.contains(key);
    }

    @Override
    public void put(Record record) {
        prefs.edit().putString(record.key, record.value).apply();
    }

    @Override
    public void delete(String key) {
        prefs.edit().remove(key).apply();
    }

    @Override
    public String get(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }
}
