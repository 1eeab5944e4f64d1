/*
 * Declares a location source that is started, optionally with a listener given each old and new
 * fix with their times, queried, then stopped.
 */
package com.zalrerex.citycop;

import android.location.Location;

public interface LocationTracker {
    Location getLocation();

    Location getPossiblyStaleLocation();

    boolean hasLocation();

    boolean hasPossiblyStaleLocation();

    void start();

    void start(LocationUpdateListener locationUpdateListener);

    void stop();

    public interface LocationUpdateListener {
        void onUpdate(Location oldLocation, long oldTime, Location newLocation, long newTime);
    }
}
