/*
 * Static SDK logging helpers. Internal errors are sent to ErrorReporter and logged, but only once
 * TagState reports it is initialized. Two enums supply transfer outcome codes and dotted event
 * name strings. The lifecycle hooks have empty bodies, and flushLogs only touches EventName.
 */
package analytics.core;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import reporting.ErrorReporter;

public abstract class InternalLog {

    /**
     * Read once from PreferenceStore when the class is initialized; it is 0 if no value is stored.
     */
    private static int invalidPayloadCount = PreferenceStore.getInt("invalid.payload.count", 0);

    /**
     * Calling the static EventName.init forces EventName's class initialization, which builds
     * every constant. The method is synchronized, so concurrent callers wait for each other.
     */
    public static synchronized void flushLogs() {
        EventName.init();
    }

    public static void logError(String tag, String message, Throwable th) {
        // The report always gets an empty map as its parameters.
        Map parameters = Collections.EMPTY_MAP;
        // Before initialization the error is dropped: nothing is reported and nothing is logged.
        if (TagState.isInitialized()) {
            ErrorReporter.report(tag, message, th, parameters);
            LogUtil.log(4, "SDKLogManager", "Log SDK internal errors. " + message + "SDKLogManager");
        }
    }

    public static synchronized void onStart() {
    }

    public static synchronized void onStop() {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void onDestroy() {
    }

    public static final class EmptyHolder {
    }

    /**
     * Each constant carries a fixed numeric code plus public mutable fields. Enum constants are
     * singletons, so any value set on them is shared by every user of that constant.
     */
    public enum TransferResult {
        UNKNOWN(0),
        SUCCEED(1),
        IOEXCEPTION(2),
        EOF(3),
        PAYLOAD_ERROR(4),
        FRAME_MISSING(5);

        public String text = null;
        public int count = 0;
        public int total = 0;
        public List list = null;
        public Set set = null;
        private final int code;

        TransferResult(int code) {
            this.code = code;
        }
    }

    /**
     * Maps each event kind to its dotted string name, which is held in a private field.
     */
    public enum EventName {
        LOG_EVENT("fl.log.event"),
        LOG_EVENT_PARAMS("fl.log.event.params"),
        LOG_EVENT_TIMED("fl.log.event.timed"),
        LOG_EVENT_PARAMS_TIMED("fl.log.event.params.timed"),
        END_EVENT("fl.end.event"),
        END_EVENT_PARAMS("fl.end.event.params"),
        STD_EVENT("fl.standard.event"),
        STD_EVENT_PARAMS("fl.standard.event.params"),
        LOG_BREADCRUMB("fl.log.breadcrumb"),
        LOG_PAYMENT("fl.log.payment"),
        LOG_PAYMENT_GOOGLE("fl.log.payment.google"),
        ON_ERROR_CLASS("fl.on.error.class"),
        ON_ERROR_CLASS_PARAMS("fl.on.error.class.params"),
        ON_ERROR_EXCEPTION("fl.on.error.exception"),
        ON_ERROR_EXCEPTION_PARAMS("fl.on.error.exception.params"),
        USER_PROPERTIES_SET("fl.user.properties.set"),
        USER_PROPERTIES_SET_MULTIPLE("fl.user.properties.set.multiple"),
        USER_PROPERTIES_ADD("fl.user.properties.add"),
        USER_PROPERTIES_ADD_MULTIPLE("fl.user.properties.add.multiple"),
        USER_PROPERTIES_REMOVE("fl.user.properties.remove"),
        USER_PROPERTIES_REMOVE_MULTIPLE("fl.user.properties.remove.multiple"),
        USER_PROPERTIES_REMOVE_ALL("fl.user.properties.remove.all"),
        USER_PROPERTIES_FLAG("fl.user.properties.flag");
        
        private final String name;

        private EventName(String value) {
            this.name = value;
        }

        static void init() {
        }
    }
}
