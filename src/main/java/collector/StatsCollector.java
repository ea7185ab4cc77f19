/*
 * A subclass fixes at construction whether it is enabled and implements the three callbacks; the
 * base class only stores the two flags, and isEnabled reports the first.
 */
package collector;

import android.content.Context;

import java.util.HashMap;

/**
 * One analytics destination for analytics.Stats: gets every event and error while enabled.
 */
public abstract class StatsCollector {

    private final boolean enabled;
    private final boolean debugEnabled;

    protected StatsCollector(boolean enabled, boolean debugEnabled) {
        this.enabled = enabled;
        this.debugEnabled = debugEnabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public abstract void onError(Context ctx, Throwable err);

    public abstract void onEvent(Context ctx, String eventName);

    public abstract void onEventWithInfo(Context ctx, String eventName, HashMap<String, String> info);
}
