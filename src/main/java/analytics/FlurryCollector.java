/*
 * Starts the Flurry SDK as soon as an instance is built, then forwards allowed events to
 * FlurryAgent through runTask and the cached allow check.
 */
package analytics;

import android.content.Context;

import com.calrolin.common.utils.ThreadUtils;
import com.bratelio.sticker.R;

import core.AppContext;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryPerformance;

import java.util.HashMap;

import log.Logger2;

public class FlurryCollector extends BaseCollector {
    FlurryCollector(boolean enabled, boolean debugEnabled) {
        super(enabled, debugEnabled);
        initFlurry();
    }

    /**
     * Uses AppContext.get() rather than a passed context, and reads the API key from a string
     * resource. It turns off SDK logging and location reporting, and enables uncaught-exception
     * capture, background sessions, all performance metrics and forced session start.
     */
    private void initFlurry() {
        Context context = AppContext.get();
        Logger2.debug("FlurryCollector", "flurry initializing...");
        new FlurryAgent.Builder().withLogEnabled(false).withCaptureUncaughtExceptions(true).withIncludeBackgroundSessions(true).withReportLocation(false).withLogLevel(2).withPerformanceMetrics(FlurryPerformance.ALL).withSessionForceStart(true).build(context, context.getString(R.string.flurry_api_key));
        Logger2.debug("FlurryCollector", "flurry initialized");
    }

    @Override
    public void onEvent(Context ctx, final String eventName) {
        runTask(new ThreadUtils.NamedTask("Flurry-Event") {
            @Override
            public void execute() {
                if (FlurryCollector.this.isAllowedCached(eventName)) {
                    FlurryAgent.logEvent(eventName);
                }
            }
        });
    }

    @Override
    public void onEventWithInfo(Context ctx, final String eventName, final HashMap<String, String> info) {
        runTask(new ThreadUtils.NamedTask("Flurry-Event") {
            @Override
            public void execute() {
                if (FlurryCollector.this.isAllowedCached(eventName)) {
                    // The info map goes to Flurry as is, with no filtering of null keys or values;
                    // the context parameter is unused.
                    FlurryAgent.logEvent(eventName, info);
                }
            }
        });
    }
}
