// Stand-in for the CalmeRex area metrics SDK entry point (outside SDK, not rebuilt): holds the user's consent and what the location tracker asks for.
package com.calmerex.areametricssdk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

public enum CalmeRexSDK {
    INSTANCE;

    private static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    private volatile Context context;
    private volatile UserData userData;
    private volatile FusedLocationProviderClient locProviderClient;
    private volatile boolean userGDPRConsent;

    /**
     * Kept with the user data when the SDK has any.
     */
    public void setUserGDPRConsent(boolean consent) {
        userGDPRConsent = consent;
        UserData data = userData;
        if (data != null) {
            data.putString("gdpr_consent", String.valueOf(consent));
        }
    }

    /**
     * Without a context nothing can be checked, so the answer is no.
     */
    boolean isGooglePlayServicesAvailable(Context context) {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    Context getContext() {
        return context;
    }

    UserData getUserData() {
        return userData;
    }

    FusedLocationProviderClient getLocProviderClient() {
        if (locProviderClient == null && context != null) {
            locProviderClient = LocationServices.getFusedLocationProviderClient(context);
        }
        return locProviderClient;
    }
}
