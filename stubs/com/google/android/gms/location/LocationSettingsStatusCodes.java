// Stands in for Google Play services' location settings status codes.
package com.google.android.gms.location;

public final class LocationSettingsStatusCodes {
    /** The provider is there but switched off: the user could switch it on. */
    public static final int RESOLUTION_REQUIRED = 6;
    /** The device has no such provider. */
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
