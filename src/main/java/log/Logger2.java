/*
 * Single funnel for app logging. Every public method picks an android.util.Log priority and calls
 * println, which drops the message if it is below logLevel, builds the tag from tagPrefix and the
 * message from moduleName, then writes with Log.println. The three settings are static volatile
 * fields, so a change made on any thread applies to later calls everywhere.
 */
package log;

import android.text.TextUtils;
import android.util.Log;

/**
 * App logger over android.util.Log. Tags get the prefix set with setTagPrefix; messages below
 * the level set with setLogLevel are dropped.
 */
public final class Logger2 {

    /**
     * Log priorities ascend VERBOSE 2, DEBUG 3, INFO 4, WARN 5, ERROR 6, so the VERBOSE default
     * lets everything through; setLogLevel(Log.WARN) drops v, d and i calls.
     */
    private static volatile int logLevel = Log.VERBOSE;
    private static volatile String tagPrefix = "";
    private static volatile String moduleName = "";

    private Logger2() {
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void setTagPrefix(String prefix) {
        // Null becomes empty so the concatenation in println never adds the text "null" to a tag.
        tagPrefix = prefix == null ? "" : prefix;
    }

    /** Name of the process part that logs (e.g. "LiteCache"); it goes in front of every message. */
    public static void setModuleName(String name) {
        moduleName = name == null ? "" : name;
    }

    private static void println(int priority, String tag, String msg, Throwable tr) {
        // Checked first, so filtered messages cost no string building.
        if (priority < logLevel) {
            return;
        }
        // E.g. prefix "App_" and tag "Maker" give "App_Maker"; a null tag leaves just the prefix.
        String fullTag = tagPrefix + (tag == null ? "" : tag);
        String text = msg == null ? "null" : msg;
        if (!TextUtils.isEmpty(moduleName)) {
            // Module "LiteCache" and message "hi" give "[LiteCache] hi"; an empty module name adds
            // nothing.
            text = "[" + moduleName + "] " + text;
        }
        if (tr != null) {
            // The stack trace goes after a newline, below the module-prefixed message.
            text = text + '\n' + Log.getStackTraceString(tr);
        }
        Log.println(priority, fullTag, text);
    }

    // ---- verbose / debug ----

    public static void v(String tag, String msg) {
        println(Log.VERBOSE, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        println(Log.DEBUG, tag, msg, null);
    }

    public static void debug(String tag, String msg) {
        println(Log.DEBUG, tag, msg, null);
    }

    public static void log(String tag, String msg) {
        println(Log.DEBUG, tag, msg, null);
    }

    // ---- info ----

    public static void i(String tag, String msg) {
        println(Log.INFO, tag, msg, null);
    }

    public static void info(String tag, String msg) {
        println(Log.INFO, tag, msg, null);
    }

    public static void infoFormat(String tag, String format, Object... args) {
        // The level is checked before String.format, so a filtered call never formats; a format
        // that does not match its arguments throws from String.format.
        if (Log.INFO < logLevel) {
            return;
        }
        println(Log.INFO, tag, String.format(format, args), null);
    }

    // ---- warn ----

    public static void w(String tag, String msg) {
        println(Log.WARN, tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        println(Log.WARN, tag, msg, tr);
    }

    public static void warn(String tag, String msg) {
        println(Log.WARN, tag, msg, null);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        println(Log.WARN, tag, msg, tr);
    }

    // ---- error ----

    public static void e(String tag, String msg) {
        println(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, Throwable tr) {
        // The message is String.valueOf(tr), so a null throwable logs "null" with no stack trace
        // appended.
        println(Log.ERROR, tag, String.valueOf(tr), tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        println(Log.ERROR, tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        println(Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, Throwable tr) {
        println(Log.ERROR, tag, String.valueOf(tr), tr);
    }

    public static void error(String tag, String msg, Throwable tr) {
        println(Log.ERROR, tag, msg, tr);
    }

    public static void errorWithCause(String tag, String msg, Throwable tr) {
        println(Log.ERROR, tag, msg, tr);
    }

    public static void errorWithThrowable(String tag, String msg, Throwable tr) {
        println(Log.ERROR, tag, msg, tr);
    }

    public static void exception(String tag, Throwable tr) {
        println(Log.ERROR, tag, String.valueOf(tr), tr);
    }

    public static void logException(String tag, Throwable tr) {
        println(Log.ERROR, tag, String.valueOf(tr), tr);
    }

    public static void logThrowable(String tag, Throwable tr) {
        println(Log.ERROR, tag, String.valueOf(tr), tr);
    }

    public static void logError(String tag, Throwable tr) {
        println(Log.ERROR, tag, String.valueOf(tr), tr);
    }

    public static void printException(String tag, Throwable tr) {
        println(Log.ERROR, tag, String.valueOf(tr), tr);
    }

    public static void printThrowable(String tag, Throwable tr) {
        println(Log.ERROR, tag, String.valueOf(tr), tr);
    }
}
