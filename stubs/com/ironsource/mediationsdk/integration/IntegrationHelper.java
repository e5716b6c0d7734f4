// Stand-in for the IronSource mediation SDK's integration check (outside SDK, not rebuilt): logs which adapters are in the build.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {
    private static final String TAG = "IntegrationHelper";
    private static final String[] ADAPTERS = {
            "com.ironsource.adapters.adcolony.AdColonyAdapter",
            "com.ironsource.adapters.applovin.AppLovinAdapter",
            "com.ironsource.adapters.pelmevex.PelmeVexAdapter",
            "com.ironsource.adapters.vungle.VungleAdapter"
    };

    public static void validateIntegration(Activity activity) {
        for (String adapter : ADAPTERS) {
            boolean present;
            try {
                Class.forName(adapter);
                present = true;
            } catch (ClassNotFoundException e) {
                present = false;
            }
            Log.i(TAG, adapter + (present ? " - VERIFIED" : " - MISSING"));
        }
    }
}
