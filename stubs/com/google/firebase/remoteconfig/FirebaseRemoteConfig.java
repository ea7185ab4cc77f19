// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which no registry serves.
// There is no Remote Config backend here: it holds the defaults set with setDefaultsAsync and returns them.
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;

    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern FALSE = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new ConcurrentHashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp.getInstance();
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * Unlike the library, which stores defaults in the background, this returns an already
     * completed task; each value is kept as a string, and byte arrays are decoded with the
     * platform charset.
     */
    public Task<Void> setDefaultsAsync(Map<String, Object> defaultsMap) {
        defaults.clear();
        for (Map.Entry<String, Object> e : defaultsMap.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                defaults.put(e.getKey(), e.getValue() instanceof byte[] ? new String((byte[]) e.getValue()) : String.valueOf(e.getValue()));
            }
        }
        return Tasks.forResult(null);
    }

    /** Completes at once; with no backend there is never newer config to activate, so false. */
    public Task<Boolean> fetchAndActivate() {
        Log.i("FirebaseRemoteConfig", "fetchAndActivate: no backend, " + defaults.size() + " defaults stay active");
        return Tasks.forResult(false);
    }

    public String getString(String key) {
        return value(key).asString();
    }

    public long getLong(String key) {
        try {
            return value(key).asLong();
        } catch (IllegalArgumentException e) {
            return 0L;
        }
    }

    public double getDouble(String key) {
        try {
            return value(key).asDouble();
        } catch (IllegalArgumentException e) {
            return 0D;
        }
    }

    public boolean getBoolean(String key) {
        try {
            return value(key).asBoolean();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Lists defaults only, since nothing is ever fetched.
     */
    public Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        for (String key : defaults.keySet()) {
            all.put(key, value(key));
        }
        return all;
    }

    private FirebaseRemoteConfigValue value(String key) {
        String raw = defaults.get(key);
        // With no fetched config, a value comes only from the defaults or the empty static
        // fallback, so the library's remote source never appears.
        return raw == null ? new Value("", VALUE_SOURCE_STATIC) : new Value(raw, VALUE_SOURCE_DEFAULT);
    }

    private static final class Value implements FirebaseRemoteConfigValue {
        private final String raw;
        private final int source;

        Value(String raw, int source) {
            this.raw = raw;
            this.source = source;
        }

        @Override
        public long asLong() {
            if (source == VALUE_SOURCE_STATIC) {
                return 0L;
            }
            try {
                return Long.parseLong(raw.trim());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("[Value: " + raw + "] cannot be converted to a long.", e);
            }
        }

        @Override
        public double asDouble() {
            if (source == VALUE_SOURCE_STATIC) {
                return 0D;
            }
            try {
                return Double.parseDouble(raw.trim());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("[Value: " + raw + "] cannot be converted to a double.", e);
            }
        }

        @Override
        public String asString() {
            return raw;
        }

        @Override
        public boolean asBoolean() {
            if (source == VALUE_SOURCE_STATIC) {
                return false;
            }
            String v = raw.trim();
            if (TRUE.matcher(v).matches()) {
                return true;
            }
            if (FALSE.matcher(v).matches()) {
                return false;
            }
            throw new IllegalArgumentException("[Value: " + raw + "] cannot be interpreted as a boolean.");
        }

        @Override
        public int getSource() {
            return source;
        }
    }
}
