// Stand-in for part of the CalmeRex area metrics SDK (outside SDK, not rebuilt): asks the tracker for a fresh fix while active.
package com.calmerex.areametricssdk;

import android.location.Location;

final class SdkController implements LocationTracker.LocationListener {
    /**
     * Radius in metres a reported fix may have.
     */
    private static final float DESIRED_ACCURACY = 100f;

    private final LocationTracker tracker = new LocationTracker(this);
    private volatile boolean active;

    boolean isActive() {
        return active;
    }

    /**
     * Starts a location request unless one is running.
     */
    void refresh() {
        if (!tracker.requesting) {
            tracker.requestLocation(DESIRED_ACCURACY);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onLocationWithStatus(Location location, int status) {
    }

    @Override
    public void onStatusChanged(int status) {
    }
}
