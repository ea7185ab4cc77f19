/*
 * Sends allowed events to the Facebook SDK through AppEventsLogger. Each call wraps the work in a
 * NamedTask run via runTask, writes a debug line, and logs the event with either no parameters or
 * a Bundle built from the info map.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.calrolin.common.utils.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

import log.Logger2;

public class FacebookCollector extends BaseCollector {
    public FacebookCollector(boolean enabled, boolean debugEnabled) {
        super(enabled, debugEnabled);
    }

    /**
     * Only writes a debug line; the context is unused and nothing is sent from here.
     */
    private void logEvent(Context ctx, String eventName, HashMap<String, String> params) {
        if (params == null || params.isEmpty()) {
            Logger2.debug("FacebookCollector", "onEvent (" + getName() + "): " + eventName);
            return;
        }
        Logger2.debug("FacebookCollector", "onEvent (" + getName() + "): " + eventName + ", info = " + params);
    }

    @Override
    public void onEvent(final Context ctx, final String eventName) {
        runTask(new ThreadUtils.NamedTask("Facebook-Event") {
            @Override
            public void execute() {
                if (FacebookCollector.this.isAllowedCached(eventName)) {
                    FacebookCollector.this.logEvent(ctx, eventName, null);
                    // A new logger is obtained for each event, and the event is sent with null
                    // parameters.
                    AppEventsLogger.newLogger(ctx).logEvent(eventName, null);
                }
            }
        });
    }

    @Override
    public void onEventWithInfo(final Context ctx, final String eventName, final HashMap<String, String> info) {
        runTask(new ThreadUtils.NamedTask("Facebook-Event") {
            @Override
            public void execute() {
                if (FacebookCollector.this.isAllowedCached(eventName)) {
                    FacebookCollector.this.logEvent(ctx, eventName, info);
                    Bundle bundle = new Bundle();
                    // info must not be null because its entries are iterated; pairs whose key or
                    // value is null are left out of the Bundle, so {a=1, b=null} sends only a=1.
                    for (Map.Entry<String, String> entry : info.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        if (key != null && value != null) {
                            bundle.putString(key, value);
                        }
                    }
                    AppEventsLogger.newLogger(ctx).logEvent(eventName, bundle);
                }
            }
        });
    }

    public String getName() {
        return "Facebook";
    }
}
