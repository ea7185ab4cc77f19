/*
 * Holds one static, process-wide int level that is -1 until setLevel is first called; setLevel
 * stores its argument as given.
 */
package app.state3;

public final class LevelHolder {
    public static final LevelHolder INSTANCE;
    private static int level;

    public static final int MAX_LEVEL = 8;

    private LevelHolder() {
    }

    static {
        INSTANCE = new LevelHolder();
        level = -1;
    }

    public static int getLevel() {
        return level;
    }

    public static void setLevel(int n) {
        level = n;
    }
}
