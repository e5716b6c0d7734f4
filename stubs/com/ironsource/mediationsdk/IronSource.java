// Stand-in for the IronSource mediation SDK entry point (outside SDK, not rebuilt): no mediation server, so no ad network runs and nothing is ever available.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.ironsource.mediationsdk.utils.ErrorBuilder;

import java.util.Arrays;

public class IronSource {
    public enum AD_UNIT {
        REWARDED_VIDEO, OFFERWALL
    }

    private static final String TAG = "IronSource";
    private static String userId;
    private static RewardedVideoListener rewardedVideoListener;
    private static OfferwallListener offerwallListener;

    public static synchronized void setUserId(String id) {
        userId = id;
    }

    public static synchronized void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static synchronized void setOfferwallListener(OfferwallListener listener) {
        offerwallListener = listener;
    }

    /**
     * The mediation server that would name the networks to load is not reached, so each unit's
     * listener hears at once that nothing is available.
     */
    public static void init(Activity activity, String appKey, AD_UNIT... units) {
        Log.i(TAG, "init appKey=" + appKey + " userId=" + userId + " units=" + Arrays.toString(units) + ": no mediation server, no ads");
        RewardedVideoListener video;
        OfferwallListener offerwall;
        synchronized (IronSource.class) {
            video = rewardedVideoListener;
            offerwall = offerwallListener;
        }
        for (AD_UNIT unit : units) {
            if (unit == AD_UNIT.REWARDED_VIDEO && video != null) {
                video.onRewardedVideoAvailabilityChanged(false);
            } else if (unit == AD_UNIT.OFFERWALL && offerwall != null) {
                offerwall.onOfferwallAvailable(false);
            }
        }
    }

    /**
     * No network adapter runs, so there is nothing to resume.
     */
    public static void onResume(Activity activity) {
    }

    public static boolean isRewardedVideoAvailable() {
        return false;
    }

    public static void showRewardedVideo() {
        showRewardedVideo(null);
    }

    public static void showRewardedVideo(String placementName) {
        RewardedVideoListener listener;
        synchronized (IronSource.class) {
            listener = rewardedVideoListener;
        }
        if (listener != null) {
            listener.onRewardedVideoAdShowFailed(ErrorBuilder.buildNoAdsToShowError("Rewarded Video"));
        }
    }

    public static boolean isOfferwallAvailable() {
        return false;
    }

    public static void showOfferwall() {
        OfferwallListener listener;
        synchronized (IronSource.class) {
            listener = offerwallListener;
        }
        if (listener != null) {
            listener.onOfferwallShowFailed(ErrorBuilder.buildNoAdsToShowError("Offerwall"));
        }
    }
}
