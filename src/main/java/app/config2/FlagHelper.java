package app.config2;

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
}
