package services;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import analytics.Stats;
import app.analytics2.EventSender;
import app.storage.PreferenceStore;
import core.AppContext;

/**
 * The app's EventSender (set with Analytics.Companion.init): names the event as
 * event + "_" + attrs and hands it to analytics.Stats, which sends it to every collector.
 */
public class AnalyticsDelegate implements EventSender {

    private static final String ONCE_PREFIX = "analytics_once_";

    @Override
    public void onSendEvent(String event, HashMap extra, String... attrs) {
        String name = eventName(event, attrs);
        Context context = AppContext.getContext();
        if (extra == null || extra.isEmpty()) {
            Stats.trackEvent(context, name);
        } else {
            Stats.trackEventWithParams(context, name, toStringMap(extra));
        }
    }

    /**
     * Sends the event unless the same key was sent less than limitTime ms ago (the last send time
     * is kept in PreferenceStore, so Long.MAX_VALUE means once per install).
     */
    @Override
    public void onSendEventOnce(String key, long limitTime, HashMap extra, String... attrs) {
        String name = eventName(key, attrs);
        PreferenceStore store = PreferenceStore.getInstance();
        long last = store.getLong(ONCE_PREFIX + name, 0L);
        long now = System.currentTimeMillis();
        if (last > 0 && now - last < limitTime) {
            return;
        }
        store.putLong(ONCE_PREFIX + name, now);
        onSendEvent(key, extra, attrs);
    }

    private static String eventName(String event, String... attrs) {
        StringBuilder sb = new StringBuilder(event == null ? "" : event);
        if (attrs != null) {
            for (String attr : attrs) {
                if (attr != null && !attr.isEmpty()) {
                    sb.append('_').append(attr);
                }
            }
        }
        return sb.toString();
    }

    private static HashMap<String, String> toStringMap(Map<?, ?> extra) {
        HashMap<String, String> map = new HashMap<>();
        for (Map.Entry<?, ?> e : extra.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                map.put(e.getKey().toString(), e.getValue().toString());
            }
        }
        return map;
    }
}
