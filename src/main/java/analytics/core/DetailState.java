/*
 * Tracks the app's last known location and publishes it as LocationSnapshot events. It listens to
 * the publisher's lifecycle events, and each switch to foreground triggers reportLocation. That
 * method reads a location only while reporting is enabled and the app is in the foreground, then
 * publishes a snapshot to all subscribers. A new subscriber also gets its own snapshot through a
 * scheduled task, and setReportingEnabled schedules a fresh report. lastLocation survives failed
 * reads, so snapshots keep the previous location when none is available.
 */
package analytics.core;

import app.sticker2.NotificationUtils;
import core.AppContext;
import log.Logger;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public final class DetailState extends ProviderBase {

    protected Listener  listener;
    private ProviderBase publisher;
    public  boolean     reportingEnabled = true;
    private boolean     hasLocationAccess = false;
    private boolean     foreground = false;
    private Location    lastLocation;

    public DetailState(ProviderBase publisher) {
        super("LocationProvider");
        this.listener = new Listener() {
            @Override
            public final void onEvent(Object event) {
                LifecycleEvent lifeCycle = (LifecycleEvent) event;
                // Every lifecycle event is cast to LifecycleEvent; a non-foreground state only
                // clears the flag, so later reads return null.
                foreground = lifeCycle.state == AppState.FOREGROUND;
                if (foreground) {
                    reportLocation();
                }
            }
        };
        this.publisher = publisher;
        this.publisher.subscribe(this.listener);
    }

    private Location fetchLocation() {
        if (reportingEnabled
                && foreground) {
            if (!NotificationUtils.hasPermission("android.permission.ACCESS_FINE_LOCATION")
                    && !NotificationUtils.hasPermission("android.permission.ACCESS_COARSE_LOCATION")) {
                hasLocationAccess = false;
                return null;
            }
            else {
                // With fine permission the passive provider is used, and with only coarse
                // permission the network provider; with neither, the earlier branch sets
                // hasLocationAccess false and returns null.
                String provider = NotificationUtils.hasPermission("android.permission.ACCESS_FINE_LOCATION")
                        ? LocationManager.PASSIVE_PROVIDER
                        : LocationManager.NETWORK_PROVIDER;
                hasLocationAccess = true;
                LocationManager locationManager = (LocationManager) AppContext.get().getSystemService(Context.LOCATION_SERVICE);
                // May return null when no last known location is available
                return null != locationManager
                        ? locationManager.getLastKnownLocation(provider)
                        : null;
            }
        }
        return null;
    }

    public final void reportLocation() {
        Location loc = fetchLocation();
        // A null read keeps the previous lastLocation instead of clearing it.
        if (null != loc) {
            this.lastLocation = loc;
        }
        LocationSnapshot event = new LocationSnapshot(this.reportingEnabled, this.hasLocationAccess, lastLocation);
        this.publish(event);
    }

    @Override // ProviderBase
    public final void subscribe(Listener listener) {
        super.subscribe(listener);
        final Listener sub = listener;
        // The scheduled snapshot goes only to the new subscriber, not to existing ones.
        this.schedule(new Runnable() {
            @Override
            public final void run() {
                Location loc = fetchLocation();
                if (null != loc) {
                    lastLocation = loc;
                }
                LocationSnapshot event;
                event = new LocationSnapshot(reportingEnabled, hasLocationAccess, lastLocation);
                sub.onEvent(event);
            }
        });
    }

    public final void setReportingEnabled(boolean enableReporting) {
        this.reportingEnabled = enableReporting;
        // reportingEnabled is set before the scheduled report runs, so that report reflects the
        // new setting.
        if (!this.reportingEnabled){
            Logger.warn("LocationProvider", "Location analytics report is disabled, please enable it to improve your Flurry analytics metrics.");
        }
        this.schedule(new Runnable() {
            @Override
            public final void run() {
                reportLocation();
            }
        });
    }
}
