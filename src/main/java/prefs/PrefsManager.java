package prefs;

import app.storage.PreferenceStore;

/**
 * Records in PreferenceStore that the main process finished setting up its preferences.
 */
public final class PrefsManager {

    private static final String KEY_INITIALIZED = "prefs_initialized";

    private PrefsManager() {
    }

    public static void setInitialized(boolean initialized) {
        PreferenceStore.getInstance().put(KEY_INITIALIZED, initialized);
    }
}
