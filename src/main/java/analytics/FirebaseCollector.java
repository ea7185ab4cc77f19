/*
 * Sends events to Firebase Analytics and also hands each allowed event to OperationReporter. The
 * work runs inside a NamedTask through runTask, and isAllowedCached gates both destinations, so an
 * excluded or unknown name reaches neither.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;

import app.analytics.OperationReporter;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.calrolin.common.utils.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

import log.Logger2;

public class FirebaseCollector extends BaseCollector {
    public FirebaseCollector(boolean enabled, boolean debugEnabled) {
        super(enabled, debugEnabled);
    }

    /**
     * Debug logging only; the context is unused.
     */
    private void logDebugLine(Context ctx, String eventName, HashMap<String, String> params) {
        if (params == null || params.isEmpty()) {
            Logger2.debug("FirebaseCollector", "onEvent (" + getName() + "): " + eventName);
            return;
        }
        Logger2.debug("FirebaseCollector", "onEvent (" + getName() + "): " + eventName + ", info = " + params);
    }

    @Override
    public void onEvent(final Context ctx, final String eventName) {
        runTask(new ThreadUtils.NamedTask("Firebase-Event") {
            @Override
            public void execute() {
                if (FirebaseCollector.this.isAllowedCached(eventName)) {
                    FirebaseCollector.this.logDebugLine(ctx, eventName, null);
                    FirebaseAnalytics.getInstance(ctx).logEvent(eventName, null);
                    // OperationReporter gets the same event, with null info for the no-parameter
                    // case.
                    OperationReporter.report(eventName, null);
                }
            }
        });
    }

    @Override
    public void onEventWithInfo(final Context ctx, final String eventName, final HashMap<String, String> info) {
        runTask(new ThreadUtils.NamedTask("Firebase-Event") {
            @Override
            public void execute() {
                if (FirebaseCollector.this.isAllowedCached(eventName)) {
                    FirebaseCollector.this.logDebugLine(ctx, eventName, info);
                    Bundle bundle = new Bundle();
                    // info must be non-null because its entries are iterated here; entries with a
                    // null key or value are skipped for Firebase, so {a=1, b=null} becomes a
                    // Bundle holding only a=1.
                    for (Map.Entry<String, String> entry : info.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        if (key != null && value != null) {
                            bundle.putString(key, value);
                        }
                    }
                    FirebaseAnalytics.getInstance(ctx).logEvent(eventName, bundle);
                    // OperationReporter receives the original map, not the filtered Bundle, so
                    // null entries skipped above are still present in what it gets.
                    OperationReporter.report(eventName, info);
                }
            }
        });
    }

    public String getName() {
        return "Firebase";
    }
}
