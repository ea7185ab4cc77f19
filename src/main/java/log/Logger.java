/*
 * Static forwarder. Each method passes its arguments unchanged to the Logger2 method of the same
 * name, so level filtering, tag prefix and module name are all applied there. It exposes fewer
 * methods than Logger2, with no verbose or format variant.
 */
package log;

/**
 * Short-form logger used by part of the code; writes through {@link Logger2} (same tag prefix
 * and level).
 */
public final class Logger {

    private Logger() {
    }

    /**
     * d, debug and log all end up at DEBUG priority in Logger2.
     */
    public static void d(String tag, String msg) {
        Logger2.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Logger2.debug(tag, msg);
    }

    public static void log(String tag, String msg) {
        Logger2.log(tag, msg);
    }

    public static void i(String tag, String msg) {
        Logger2.i(tag, msg);
    }

    public static void info(String tag, String msg) {
        Logger2.info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Logger2.warn(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        Logger2.warn(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        Logger2.e(tag, msg);
    }

    /**
     * The Throwable-only overloads log the throwable's toString as the message, followed by its
     * stack trace.
     */
    public static void e(String tag, Throwable tr) {
        Logger2.e(tag, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Logger2.e(tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        Logger2.error(tag, msg);
    }

    public static void error(String tag, Throwable tr) {
        Logger2.error(tag, tr);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Logger2.error(tag, msg, tr);
    }

    public static void exception(String tag, Throwable tr) {
        Logger2.exception(tag, tr);
    }

    public static void logException(String tag, Throwable tr) {
        Logger2.logException(tag, tr);
    }
}
