/*
 * Gets one device location fix through the Google Play fused location provider and reports the
 * outcome to a LocationListener. requestLocation picks a request from the granted permission,
 * seeds lastLocation from the provider's cached fix and checks the device location settings. If
 * that check passes, it streams updates for up to 8 seconds and then stops and reports the best
 * fix it has. lastLocation, requesting, maxAccuracy, locationCallback and handler hold one
 * request's state, and each new requestLocation call cancels the previous callback and timeout.
 * Outcomes are also recorded under the "location" key in UserData.
 */
package com.calmerex.areametricssdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

class LocationTracker {
    interface LocationListener {

        // After requestLocation completes, these status codes provide
        // hints to the user or app about the result
        abstract class LocationStatus {
            public static final int SETTINGS_UNAVAILABLE = 1;
            public static final int PERMISSION_DENIED = 2;
            public static final int LOCATION_OK = 3;
            public static final int LOCATION_FAILED = 4;
        }

        // Called when an updated location within the requested accuracy is retrieved
        void onLocationChanged(Location location);
        // Called when the update period ends, with the last known location
        void onLocationWithStatus(Location location, int status);
        // Called by requestLocation when request fails for some reason
        void onStatusChanged(int status);
    }

    /**
     * Most recent fix, from either the cached last location or any update whatever its accuracy;
     * it may still be null when the timeout fires.
     */
    Location lastLocation;
    /**
     * Accuracy radius a fix must not exceed to be reported through onLocationChanged;
     * requestLocation replaces this default on every call.
     */
    float maxAccuracy = 100000f;
    LocationListener listener;
    LocationCallback locationCallback;
    /**
     * True from the start of requestLocation until a stop, failure or denial; it decides whether
     * the 8 second timeout gets scheduled.
     */
    boolean requesting = false;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so a LocationTracker
     * must be built on a thread that has a Looper or the constructor throws.
     */
    Handler handler = new Handler();

    final private static String TAG = "AMS-" + LocationTracker.class.getSimpleName();

    private Context instContext;
    private FusedLocationProviderClient instLocClient;
    private UserData instUserData;

    LocationTracker(LocationListener newListener) {listener = newListener;}

    /**
     * Returns null when no location permission is granted, which requestLocation treats as a
     * denial. Both branches use the same intervals, and only the priority shows which permission
     * was in effect.
     */
    final LocationRequest createLocationRequest() {
        LocationRequest locationRequest = null;

        String permission = getLocationPermission();

        if (permission != null && permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            locationRequest = LocationRequest.create();

            // Set the desired interval for active location updates, in milliseconds.
            locationRequest.setInterval(2500);

            // Explicitly set the fastest interval for location updates, in milliseconds
            locationRequest.setFastestInterval(1000);

            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        }
        else if (permission != null && permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            locationRequest = LocationRequest.create();

            // Set the desired interval for active location updates, in milliseconds.
            locationRequest.setInterval(2500);

            // Explicitly set the fastest interval for location updates, in milliseconds
            locationRequest.setFastestInterval(1000);

            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        }

        return locationRequest;
    }

    /**
     * Prefers fine over coarse when both are granted. It returns null if Play Services is
     * unavailable or if any RuntimeException is thrown during the checks.
     */
    final String getLocationPermission() {
        String permission = null;

        try {
            if (!CalmeRexSDK.INSTANCE.isGooglePlayServicesAvailable(getContext())) return null;


            boolean isFineLocationGranted = ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            boolean isCoarseLocationGranted = ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;


            if (isFineLocationGranted)
                permission = Manifest.permission.ACCESS_FINE_LOCATION;
            else if (isCoarseLocationGranted)
                permission = Manifest.permission.ACCESS_COARSE_LOCATION;

        } catch (RuntimeException e) {
        }

        return permission;
    }

    /**
     * Each getter falls back to the SDK singleton when the instance field is null.
     */
    private Context getContext() {return instContext != null ? instContext : CalmeRexSDK.INSTANCE.getContext();}
    final UserData getUserData() {return instUserData != null ? instUserData : CalmeRexSDK.INSTANCE.getUserData();}
    final FusedLocationProviderClient getLocationClient() {return instLocClient != null ? instLocClient : CalmeRexSDK.INSTANCE.getLocProviderClient();}

    /**
     * Clearing the handler also cancels the pending 8 second timeout, so calling this early means
     * onLocationWithStatus is never delivered for that request.
     */
    final Location stopLocationUpdates() {
        requesting = false;

        if (handler != null)
            handler.removeCallbacksAndMessages(null);

        if (locationCallback != null)
            getLocationClient().removeLocationUpdates(locationCallback);

        return lastLocation;
    }

    /**
     * desiredMinAccuracy is clamped to at least 10; for example, 5 becomes 10 and 50 stays 50.
     */
    final void requestLocation(float desiredMinAccuracy) {
        final LocationRequest locationRequest = createLocationRequest();

        if (locationRequest == null) {
            requesting = false;
            if (getUserData() != null)
                getUserData().putString("location", "denied");
            if (listener != null)
                listener.onStatusChanged(LocationListener.LocationStatus.PERMISSION_DENIED);
            return;
        }

        // Remove any previous location updates
        if (locationCallback != null)
            getLocationClient().removeLocationUpdates(locationCallback);

        requesting = true;
        // Cancels any timeout left over from an earlier request so it cannot stop this new one.
        handler.removeCallbacksAndMessages(null);

        if (getLocationPermission() != null) {
            getLocationClient().getLastLocation()
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // The cached fix arrives asynchronously and may land after live
                            // updates, so the timestamp check keeps whichever fix is newer.
                            if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                                lastLocation = location;
                            }
                        }
                    });
        }

        maxAccuracy = desiredMinAccuracy > 10f ? desiredMinAccuracy : 10f;

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        Task<LocationSettingsResponse> task =
                LocationServices.getSettingsClient(getContext()).checkLocationSettings(builder.build());

        // A null task is reported as SETTINGS_UNAVAILABLE and no updates are started.
        if (task == null) {
            requesting = false;
            if (listener != null)
                listener.onStatusChanged(LocationListener.LocationStatus.SETTINGS_UNAVAILABLE);
            return;
        }
        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                try {
                    // Throws ApiException when the settings check failed, which sends control to
                    // the catch block that maps status codes.
                    task.getResult(ApiException.class);

                    // Stuff was successful, start requesting location updates
                    if (getUserData() != null)
                        getUserData().putString("location", "authorized");

                    try {
                        LocationRequest newLocationRequest = createLocationRequest();

                        // Permission can change while the settings check is pending. If it was
                        // revoked, or fine access dropped to coarse so that the priority no longer
                        // matches the request being used, the request is reported as denied.
                        if (getLocationPermission() == null || newLocationRequest == null || locationRequest == null || newLocationRequest.getPriority() != locationRequest.getPriority()) {
                            requesting = false;
                            if (listener != null)
                                listener.onStatusChanged(LocationListener.LocationStatus.PERMISSION_DENIED);
                            return;
                        }

                        if (locationCallback != null)
                            getLocationClient().removeLocationUpdates(locationCallback);

                        locationCallback = new LocationCallback() {
                            @Override
                            public void onLocationResult(LocationResult locationResult) {
                                // Every result updates lastLocation, but only fixes within
                                // maxAccuracy reach the listener. With maxAccuracy 10, a fix
                                // accurate to 25 is stored but not reported.
                                lastLocation = locationResult.getLastLocation();
                                if (lastLocation != null && lastLocation.getAccuracy() <= maxAccuracy) {
                                    if (listener != null)
                                        listener.onLocationChanged(lastLocation);
                                }
                            }
                        };

                        // Looper.myLooper() is the looper of the thread running this completion
                        // listener, so updates are delivered on that thread.
                        Task<Void> locationResult = getLocationClient().requestLocationUpdates(locationRequest,
                                locationCallback,
                                Looper.myLooper());

                        locationResult.addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // Cancels the timeout so no LOCATION_OK report follows a failure.
                                requesting = false;
                                if (handler != null)
                                    handler.removeCallbacksAndMessages(null);
                                if (listener != null)
                                    listener.onStatusChanged(LocationListener.LocationStatus.LOCATION_FAILED);
                            }
                        });

                        final long locationRefreshMillis = 8000L;

                        // Skips scheduling if a failure already cleared requesting. When the
                        // timeout fires, it reports LOCATION_OK with whatever lastLocation holds,
                        // even null or a fix less accurate than maxAccuracy.
                        if (locationRefreshMillis > 0L && handler != null && requesting) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    stopLocationUpdates();
                                    if (listener != null)
                                        listener.onLocationWithStatus(lastLocation, LocationListener.LocationStatus.LOCATION_OK);
                                }
                            }, locationRefreshMillis);
                        }
                    } catch (NullPointerException npe) {
                        // A NullPointerException while requesting updates is treated as a denied request
                        requesting = false;
                        if (listener != null)
                            listener.onStatusChanged(LocationListener.LocationStatus.PERMISSION_DENIED);
                    }
                } catch (ApiException exception) {

                    exception.getMessage();

                    // SETTINGS_UNAVAILABLE is reported for every ApiException before the status
                    // code is examined. Codes not listed below leave the stored "location" value
                    // unchanged.
                    requesting = false;
                    if (listener != null)
                        listener.onStatusChanged(LocationListener.LocationStatus.SETTINGS_UNAVAILABLE);

                    if (getUserData() != null)
                    switch (exception.getStatusCode()) {
                        // Location settings are not satisfied, but this can be fixed
                        // by showing the user a dialog.
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location denied but can prompt
                            getUserData().putString("location", "denied");
                            break;
                        case 17:
                            // Location disabled globally
                            getUserData().putString("location", "disabled_globally");
                            break;
                        // Location settings are not satisfied, however we have no way
                        // to fix the settings.
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            getUserData().putString("location", "none");
                            break;
                    }
                }
            }
        });
    }
}
