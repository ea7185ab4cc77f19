/*
 * Holds a location that may be null, along with two flags that stay mutable; the only constructor
 * always sets status to -1.
 */
package analytics.core;

import android.location.Location;

/**
 * Location state published by the location provider
 */
public final class LocationSnapshot {
    public final int      status;
    public final Location location;
    public boolean        locationEnabled;
    public boolean        locationFound;

    /**
     * DetailState passes its reportingEnabled and hasLocationAccess flags as locationEnabled and
     * locationFound.
     */
    public LocationSnapshot(boolean locationEnabled, boolean locationFound, Location location) {
        this.status = -1;
        this.locationEnabled = locationEnabled;
        this.locationFound = locationFound;
        this.location = location;
    }

}
