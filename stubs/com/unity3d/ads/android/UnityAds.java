// Stands in for the Unity Ads SDK's activity hand-over; it shows no ads.
package com.unity3d.ads.android;

import android.app.Activity;

public final class UnityAds {
    private UnityAds() {
    }

    public static void changeActivity(Activity activity) {
    }
}
