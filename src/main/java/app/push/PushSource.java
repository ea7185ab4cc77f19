package app.push;

import android.content.Intent;
import android.os.BaseBundle;
import android.text.TextUtils;

/**
 * Push 来源
 */
public abstract class PushSource {

    public static String getPushSource(Intent intent) {
        return intent == null ? null : intent.getStringExtra("push_source");
    }

    /**
     * Push 召回
     */
    public static boolean isPushRecall(String source) {
        return TextUtils.equals("push_recall", source);
    }

    /**
     * Matches the form "<prefix>_short_<rest>", e.g. "push_short_42" for prefix "push".
     * "push_recall_short_42" does not match prefix "push", because "push_" is followed by
     * "recall".
     */
    private static boolean hasSourcePrefix(String source, String prefix) {
        return !TextUtils.isEmpty(source) && source.startsWith(prefix + "_short_");
    }

    /**
     * A null or empty source leaves any existing extra unchanged.
     */
    public static void setPushSource(Intent intent, String source) {
        if (intent != null && !TextUtils.isEmpty(source)) {
            intent.putExtra("push_source", source);
        }
    }

    /**
     * Collapses exact and "_short_" variants to "push_recall" or "push". Anything else, including
     * "fcm", gives null.
     */
    public static String normalizeSource(String source) {
        if (TextUtils.equals("push_recall", source) || hasSourcePrefix(source, "push_recall")) {
            return "push_recall";
        }

        if (TextUtils.equals("push", source) || hasSourcePrefix(source, "push")) {
            return "push";
        }
        return null;
    }

    public static String getSourceFromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        BaseBundle extras = intent.getExtras();
        if (extras == null) {
            return null;
        }
        // Only the presence of the key is checked, not its value. Recall takes precedence over the
        // FCM markers below.
        if (extras.containsKey("from_recall")) {
            return "push_recall";
        }
        if (extras.getBoolean("fcm_click", false)
                || extras.containsKey("google.message_id")
                || extras.containsKey("push")) {
            return "fcm";
        }
        return null;
    }

    /**
     * Same matching as normalizeSource, but plain push maps to "fcm", the label
     * getSourceFromIntent uses.
     */
    public static String mapSource(String source) {
        if (TextUtils.equals("push_recall", source) || hasSourcePrefix(source, "push_recall")) {
            return "push_recall";
        }
        if (TextUtils.equals("push", source) || hasSourcePrefix(source, "push")) {
            return "fcm";
        }
        return null;
    }
}
