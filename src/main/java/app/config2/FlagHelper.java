package app.config2;

import org.json.JSONException;
import org.json.JSONObject;

public final class FlagHelper {
    public static final FlagHelper INSTANCE = new FlagHelper();

    private FlagHelper() {
    }

    /**
     * Only exactly 1 is set and only 0 is clear; other values are neither.
     */
    public static final boolean isFlagSet(int value) {
        return value == 1;
    }

    public static final boolean isFlagClear(int value) {
        return value == 0;
    }

    /**
     * Any value other than 1 maps to 0; e.g. 2 becomes 0.
     */
    public static final int toFlag(long value) {
        return value == 1 ? 1 : 0;
    }

    /** Per-sticker flags (sticker id -> 1 set, 0 clear) from the remote config key "sticker_flags". */
    public static final class Config {
        private final JSONObject flags;

        Config(JSONObject flags) {
            this.flags = flags;
        }
    }

    /** The flags the remote config holds, or null when it holds none. */
    public Config getConfig() {
        String value = RemoteConfigLoader.getInstance().getConfigString("sticker_flags");
        try {
            return value.isEmpty() ? null : new Config(new JSONObject(value));
        } catch (JSONException e) {
            return null;
        }
    }

    public static boolean getFlag(Config config, String stickerId) {
        return isFlagSet(config.flags.optInt(stickerId, 0));
    }

    /** The sticker's flag when a config names it, else null. */
    public static Boolean getFlagOrNull(String stickerId) {
        Config config = INSTANCE.getConfig();
        return config == null || !config.flags.has(stickerId) ? null : getFlag(config, stickerId);
    }
}
