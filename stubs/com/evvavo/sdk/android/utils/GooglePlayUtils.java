// Stand-in for part of the evvavo ad SDK (outside SDK, not rebuilt): Google Play services checks.
package com.evvavo.sdk.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class GooglePlayUtils {
    private static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    public static boolean isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The user's ad tracking choice lives in Google Play services; without them nothing may be
     * tracked.
     */
    public static boolean isDoNotTrackEnabled(Context context) {
        return !isGooglePlayServicesAvailable(context);
    }
}
