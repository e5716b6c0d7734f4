// Stand-in for the AdColony SDK entry point (outside SDK, not rebuilt): no ad server, every request ends unfilled.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdColony {
    private static AdColonyAppOptions appOptions;
    private static AdColonyRewardListener rewardListener;
    private static boolean configured;

    public static synchronized boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        appOptions = options;
        configured = appId != null && appId.length() > 0;
        return configured;
    }

    public static synchronized AdColonyAppOptions getAppOptions() {
        return appOptions;
    }

    public static synchronized boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    /**
     * No ad is ever served here: the listener hears "not filled" on the main thread.
     */
    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener) {
        if (listener == null) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestNotFilled(new AdColonyZone(zoneId));
            }
        });
        return configured;
    }
}
