/*
 * Keeps persistent counters in PreferenceStore for start, result, failure and sticker-observer
 * events, and reports them together as one analytics event. The record* and reportFailed methods
 * each bump counters under lb_stats_ keys. reportSummary reads them all, logs LB_Summary tagged
 * with a channel, then deletes the counters so the next summary starts again from their absence.
 */
package process;

import app.storage.PreferenceStore;

import events.EventParamsBuilder;

import app.analytics2.Analytics;

public abstract class LbStats {

    public static void reportFailed() {
        PreferenceStore.getInstance().increment("lb_stats_failed");
    }

    /**
     * Every result, skips included, adds one to succ and finish. Through the fall-through,
     * SKIP_FAMILY adds to skip_self, skip_rate and skip_installed; SKIP_RATE adds to skip_rate and
     * skip_installed; SKIP_INSTALLED adds to skip_installed alone.
     */
    public static void recordResult(ResultCode result) {
        // The skip cases fall through into the following counters.
        switch (result) {
            case SKIP_FAMILY:
                PreferenceStore.getInstance().increment("lb_stats_skip_self");
            case SKIP_RATE:
                PreferenceStore.getInstance().increment("lb_stats_skip_rate");
            case SKIP_INSTALLED:
                PreferenceStore.getInstance().increment("lb_stats_skip_installed");
                break;
            default:
                break;
        }
        PreferenceStore.getInstance().increment("lb_stats_succ");
        PreferenceStore.getInstance().increment("lb_stats_finish");
    }

    public static void recordStart() {
        PreferenceStore.getInstance().increment("lb_stats_start");
    }

    public static void recordStickerObserver() {
        PreferenceStore.getInstance().increment("lb_stats_sticker_observer");
    }

    /**
     * The very first call only creates the report count at 0 and returns without logging or
     * clearing, so the first summary comes from the second call. Each later call raises the report
     * count and sends the value that increment returns along with every counter.
     */
    public static void reportSummary(String channel) {
        if (!PreferenceStore.getInstance().contains("lb_stats_report_count")) {
            PreferenceStore.getInstance().putInt("lb_stats_report_count", 0);
            return;
        }
        int count = PreferenceStore.getInstance().increment("lb_stats_report_count");
        int start = PreferenceStore.getInstance().getInt("lb_stats_start");
        int skipRate = PreferenceStore.getInstance().getInt("lb_stats_skip_rate");
        int skipFamily = PreferenceStore.getInstance().getInt("lb_stats_skip_self");
        int skipInstalled = PreferenceStore.getInstance().getInt("lb_stats_skip_installed");
        int succ = PreferenceStore.getInstance().getInt("lb_stats_succ");
        int finish = PreferenceStore.getInstance().getInt("lb_stats_finish");
        int failed = PreferenceStore.getInstance().getInt("lb_stats_failed");
        int stickerObserver = PreferenceStore.getInstance().getInt("lb_stats_sticker_observer");
        EventParamsBuilder builder = EventParamsBuilder.create()
                .put("portal", channel)
                .put(stripPrefix("lb_stats_report_count"), EventParamsBuilder.toValue(count))
                .put(stripPrefix("lb_stats_start"), EventParamsBuilder.toValue(start))
                .put(stripPrefix("lb_stats_skip_rate"), EventParamsBuilder.toValue(skipRate))
                .put(stripPrefix("lb_stats_skip_self"), EventParamsBuilder.toValue(skipFamily))
                .put(stripPrefix("lb_stats_skip_installed"), EventParamsBuilder.toValue(skipInstalled))
                .put(stripPrefix("lb_stats_succ"), EventParamsBuilder.toValue(succ))
                .put(stripPrefix("lb_stats_finish"), EventParamsBuilder.toValue(finish))
                .put(stripPrefix("lb_stats_failed"), EventParamsBuilder.toValue(failed))
                .put(stripPrefix("lb_stats_sticker_observer"), EventParamsBuilder.toValue(stickerObserver));
        Analytics.logEvent("LB_Summary", builder.build());

        // The report count is the one key left in place, so it keeps growing across summaries
        // while the other counters restart.
        PreferenceStore.getInstance().remove("lb_stats_start");
        PreferenceStore.getInstance().remove("lb_stats_skip_rate");
        PreferenceStore.getInstance().remove("lb_stats_skip_self");
        PreferenceStore.getInstance().remove("lb_stats_skip_installed");
        PreferenceStore.getInstance().remove("lb_stats_succ");
        PreferenceStore.getInstance().remove("lb_stats_failed");
        PreferenceStore.getInstance().remove("lb_stats_finish");
        PreferenceStore.getInstance().remove("lb_stats_sticker_observer");
    }

    /**
     * For example, "lb_stats_skip_self" becomes "skip_self" as the event parameter name.
     */
    private static String stripPrefix(String s) {
        return s.replace("lb_stats_", "");
    }
}
