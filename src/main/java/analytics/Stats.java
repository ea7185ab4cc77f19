/*
 * Static front end that fans each tracked event out to the collectors built by the
 * CollectorProvider. init must store the context and provider before any task calls getInstance,
 * which creates the collector list once on first use. Every public call queues a background task
 * that first updates ReachTracker counts and then calls each enabled collector.
 */
package analytics;

import android.content.Context;

import collector.StatsCollector;

import com.calrolin.common.utils.ThreadUtils;

import java.util.HashMap;
import java.util.List;

import log.Logger2;

public final class Stats {

    private static CollectorProvider provider;
    private static Context appContext;

    private static volatile Stats instance;

    private List collectors;

    private Stats(List collectors) {
        this.collectors = collectors;
    }

    // Collectors are created lazily on first use
    private static Stats getInstance() {
        // Double-checked locking on the volatile instance means createCollectors runs only once;
        // if init has not been called, provider is null and the background task fails here.
        if (null == instance) {
            synchronized (Stats.class){
                if (null == instance) {
                    Logger2.info("Stats", "Stats inited");
                    List collectors = provider.createCollectors(appContext);
                    instance = new Stats(collectors);
                }
            }
        }
        return instance;
    }

    public static void init(Context ctx, CollectorProvider p) {
        appContext = ctx;
        provider = p;
    }

    public static void onError(Context ctx, Throwable err) {
        // Unlike the event methods, errors skip ReachTracker.
        ThreadUtils.runInBackground(new ThreadUtils.NamedTask("Stats") {
            @Override
            public void execute() {
                Stats stats = getInstance();
                for (StatsCollector collector : (List<StatsCollector>) stats.collectors) {
                    if (collector.isEnabled()) {
                        collector.onError(ctx, err);
                    }
                }
            }
        });
    }

    public static void trackEvent(Context ctx, String eventName) {
        ThreadUtils.runInBackground(new ThreadUtils.NamedTask("Stats") {
            @Override
            public void execute() {
                ReachTracker.trackReach(ctx, eventName);
                List<StatsCollector> collectors = getInstance().collectors;
                for (StatsCollector collector : collectors) {
                    if (collector.isEnabled()) {
                        collector.onEvent(ctx, eventName);
                    }
                }
            }
        });
    }

    /**
     * The same params map is handed to every collector and read on background threads after this
     * method returns, so callers should not change it afterwards; Facebook and Firebase also
     * require it to be non-null.
     */
    public static void trackEventWithParams(Context ctx, String eventName, HashMap<String, String> params) {
        ThreadUtils.runInBackground(new ThreadUtils.NamedTask("Stats") {
            @Override
            public void execute() {
                ReachTracker.trackReach(ctx, eventName);
                List<StatsCollector> collectors = getInstance().collectors;
                for (StatsCollector collector : collectors) {
                    if (collector.isEnabled()) {
                        collector.onEventWithInfo(ctx, eventName, params);
                    }
                }
            }
        });
    }

}
