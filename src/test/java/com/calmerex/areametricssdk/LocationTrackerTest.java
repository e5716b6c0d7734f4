package com.calmerex.areametricssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {

    /**
     * With no usable location permission (here: no Play services) a request ends at once as denied.
     */
    @Test
    public void requestWithoutPermissionIsDenied() {
        final List<Integer> statuses = new ArrayList<Integer>();
        LocationTracker tracker = new LocationTracker(new LocationTracker.LocationListener() {
            public void onLocationChanged(Location location) { }
            public void onLocationWithStatus(Location location, int status) { }
            public void onStatusChanged(int status) { statuses.add(status); }
        });

        tracker.requestLocation(50f);

        assertFalse(tracker.requesting);
        assertEquals(1, statuses.size());
        assertEquals(LocationTracker.LocationListener.LocationStatus.PERMISSION_DENIED, (int) statuses.get(0));
    }
}
