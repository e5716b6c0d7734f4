/*
 * Connects the PelmeVex SDK to the mediation layer for rewarded video and interstitial ads, using
 * one config and one SDK listener. Both init methods validate the config, record the activity,
 * resume the SDK and call initSDK, which initializes the SDK at most once. Flags set by the init
 * methods tell onStarted whether to issue the first RV load, report interstitial init success, or
 * both. RewardedVideoHelper tracks rewarded video availability. mIsISReady tracks interstitial
 * readiness, and mDidCallLoadIS lets a ready callback count only after an explicit load. Every
 * load and show uses the most recent activity from an init method or onResume.
 */
package com.ironsource.adapters.pelmevex;

import android.app.Activity;
import android.text.TextUtils;

import com.ironsource.mediationsdk.AbstractAdapter;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialManagerListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoManagerListener;
import com.ironsource.mediationsdk.utils.ErrorBuilder;
import com.ironsource.mediationsdk.utils.RewardedVideoHelper;
import com.pelmevex.android.api.IAdEventsListener;
import com.pelmevex.android.api.PelmevexAPI;

import java.util.HashMap;

/**
 * Forwards PelmeVex SDK callbacks to the mediation listeners. Rewarded video and interstitial
 * share this one listener, so every callback is routed by comparing zoneId with the configured RV
 * and IS zones.
 */
public class PelmeVexAdapter extends AbstractAdapter implements IAdEventsListener {

    private static final String CORE_SDK_VERSION = "1.8.0.021";
    private static final String VERSION = "3.0.2";

    /**
     * Both listeners may still be null when SDK callbacks arrive, so every callback checks before
     * forwarding.
     */
    private RewardedVideoManagerListener mRewardedVideoManager;
    private InterstitialManagerListener mInterstitialManager;

    /**
     * Set on the first initSDK call from either init path, so a second init never calls initialize
     * again.
     */
    private boolean mDidInit = false;
    /**
     * Set by initRewardedVideo so that onStarted issues the first RV load. onStarted clears it
     * afterwards.
     */
    private boolean mDidInitRV = false;
    /**
     * Set by initInterstitial so that onStarted reports interstitial init success. onStarted
     * clears it afterwards.
     */
    private boolean mDidInitIS = false;
    /**
     * Set by onStarted. Init calls that arrive later act at once instead of waiting for another
     * start callback.
     */
    private boolean mDidInitSuccess = false;
    /**
     * Set by loadInterstitial and cleared in onAdReady, so an IS zone ready callback without a
     * pending load is not reported.
     */
    private boolean mDidCallLoadIS = false;
    /**
     * Becomes true on an IS ready callback that follows a load, and false again when the
     * interstitial is shown.
     */
    private boolean mIsISReady = false;

    /**
     * Overwritten by both init methods and by onResume, so load and show calls use the last
     * activity handed in.
     */
    private Activity mActivity;

    private RewardedVideoHelper mRewardedVideoHelper = new RewardedVideoHelper();
    private PelmeVexConfig mAdapterConfig;

    private PelmeVexAdapter(String providerName, String providerTypeForReflection) {
        super(providerName, providerTypeForReflection);
        mAdapterConfig = new PelmeVexConfig();
    }

    /**
     * create PelmeVex network adapter
     *
     * @param providerName Name of the network
     * @param providerTypeForReflection How the adapter was added
     * @return Instance of PelmeVex network adapter
     */
    public static PelmeVexAdapter startAdapter(String providerName, String providerTypeForReflection) {
        return new PelmeVexAdapter(providerName, providerTypeForReflection);
    }


    public int getMaxRVAdsPerIteration() {
        return mAdapterConfig.getMaxRVAdsPerIteration();
    }

    public int getMaxISAdsPerIteration() {
        return mAdapterConfig.getMaxISAdsPerIteration();
    }

    public void setRewardedVideoListener(RewardedVideoManagerListener RewardedVideoManager) {
        mRewardedVideoManager = RewardedVideoManager;
    }

    public synchronized void initRewardedVideo(final Activity activity, final String appKey,
            final String userId) {

        // Resetting and reapplying the cap on each init restarts the per-session video count from
        // the current config.
        mRewardedVideoHelper.reset();
        mRewardedVideoHelper.setMaxVideo(mAdapterConfig.getMaxVideos());

        // validate mandatory params -if fail - call onRewardedVideoAvailabilityChanged(false)

        if (!validateConfigBeforeInitAndCallAvailabilityChangedForInvalid(mAdapterConfig,
                mRewardedVideoManager).isValid()) {
            return;
        }

        mActivity = activity;
        // The RV timer is cancelled when onAdReady or onAdUnavailable arrives for the RV zone.
        startRVTimer(mRewardedVideoManager);

        // PelmevexAPI onResume
        PelmevexAPI.getInstance().onResume(activity);

        // Set before initSDK so that a start callback arriving after initialize finds it and loads
        // the RV zone.
        mDidInitRV = true;

        // If the SDK already started, for example through an earlier initInterstitial, initSDK
        // will not initialize again and no new onStarted is expected, so the load is issued here.
        if (mDidInitSuccess) {
            PelmevexAPI.getInstance().load(activity, mAdapterConfig.getRVZone(), new HashMap<>());
        }

        initSDK(activity);

    }

    public boolean isRewardedVideoAvailable() {
        boolean isReady = mRewardedVideoHelper.isVideoAvailable();
        log(IronSourceLogger.IronSourceTag.ADAPTER_API,
                getProviderName() + ":isRewardedVideoAvailable():" + isReady, 1);
        return isReady;
    }

    public void showRewardedVideo(String placementName) {
        mRewardedVideoHelper.setPlacementName(placementName);

        log(IronSourceLogger.IronSourceTag.ADAPTER_API,
                getProviderName() + ":showRewardedVideo(placement:" + placementName + ")", 1);
        String rvZone = mAdapterConfig.getRVZone();

        PelmevexAPI.getInstance().show(mActivity, rvZone);

        // The || stops at the first true result, so setVideoAvailability(false) runs only when
        // increaseCurrentVideo returns false. The listener is told the helper's current
        // availability if either call returned true.
        if ((mRewardedVideoHelper.increaseCurrentVideo() || mRewardedVideoHelper.setVideoAvailability(false))
                && mRewardedVideoManager != null) {
            mRewardedVideoManager.onRewardedVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), this);
        }
    }

    @Override
    public void onResume(Activity activity) {
        log(IronSourceLogger.IronSourceTag.ADAPTER_API, getProviderName() + ":onResume()", 1);

        // PelmevexAPI onResume
        PelmevexAPI.getInstance().onResume(activity);
        mActivity = activity;
    }

    @Override
    public void onPause(Activity activity) {
        log(IronSourceLogger.IronSourceTag.ADAPTER_API, getProviderName() + ":onPause()", 1);

        PelmevexAPI.getInstance().onPause(activity);
    }

    @Override
    public void onAdRewardConfirmation(String zoneId) {
        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL,
                "onAdRewardConfirmation", 1);

        if (TextUtils.isEmpty(zoneId)) {
            IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL,
                    "onAdRewardConfirmation : Pelmevex return empty string", 2);
            return;
        }

        // Only the RV zone earns a reward. The placement is looked up by the name stored in
        // showRewardedVideo.
        if (zoneId.equals(mAdapterConfig.getRVZone())) {
            if (mRewardedVideoManager != null) {
                Placement rvPlacement = mRewardedVideoConfig
                        .getRewardedVideoPlacement(mRewardedVideoHelper.getPlacementName());

                mRewardedVideoManager.onRewardedVideoAdRewarded(rvPlacement, this);
            }
        }
    }

    @Override
    public void onAdClosed(String zoneId) {
        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL,
                "onAdClosed", 1);

        if (TextUtils.isEmpty(zoneId)) {
            IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL,
                    "onAdClosed : Pelmevex return empty string", 2);
            return;
        }

        if (zoneId.equals(mAdapterConfig.getRVZone())) {
            if (mRewardedVideoManager != null) {
                mRewardedVideoManager.onRewardedVideoAdClosed(this);
            }

                // Requests the next RV ad as soon as one closes, even with no listener, so a later
                // onAdReady can restore availability.
                PelmevexAPI.getInstance().load(mActivity, mAdapterConfig.getRVZone(), new HashMap<>());

        } else if (zoneId.equals(mAdapterConfig.getISZone())) {
            if (mInterstitialManager != null) {
                mInterstitialManager.onInterstitialAdClosed(this);
            }
        }

        // Runs after every close with a non-empty zone, including zones that match neither RV nor
        // IS.
        PelmevexAPI.getInstance().onResume(mActivity);
    }

    @Override
    public void onAdReady(String zoneId) {
        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL,
                "onAdReady : " + zoneId, 1);

        if (TextUtils.isEmpty(zoneId)) {
            IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL,
                    "onAdReady : Pelmevex return empty string", 2);
            return;
        }

        if (zoneId.equals(mAdapterConfig.getRVZone())) {
            // A result arrived for the RV zone, so the pending RV timer is stopped before
            // availability is updated.
            cancelRVTimer();
            // The listener hears from this branch only when setVideoAvailability(true) returns
            // true.
            if (mRewardedVideoHelper.setVideoAvailability(true) && mRewardedVideoManager != null) {
                mRewardedVideoManager.onRewardedVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), this);
            }
        } else if (zoneId.equals(mAdapterConfig.getISZone())) {
            // The IS load timer is cancelled even when no load was requested.
            cancelISLoadTimer();
            if (mInterstitialManager != null && mDidCallLoadIS) {
                // Cleared before reporting, so a repeated ready callback for the same load is
                // reported only once.
                mDidCallLoadIS = false;
                mIsISReady = true;
                mInterstitialManager.onInterstitialAdReady(this);
            }
        }
    }

    @Override
    public void onAdUnavailable(String zoneId) {
        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL,
                "onAdUnavailable", 1);

        if (TextUtils.isEmpty(zoneId)) {
            IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL,
                    "onAdUnavailable : Pelmevex return empty string", 2);
            return;
        }

        if (zoneId.equals(mAdapterConfig.getRVZone())) {
            cancelRVTimer();
            if (mRewardedVideoHelper.setVideoAvailability(false) && mRewardedVideoManager != null) {
                mRewardedVideoManager.onRewardedVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), this);
            }
        } else if (zoneId.equals(mAdapterConfig.getISZone())) {
            cancelISLoadTimer();
            // The load failure is reported whether or not a load was requested, and mDidCallLoadIS
            // stays set.
            if (mInterstitialManager != null) {
                IronSourceError ironSourceError = ErrorBuilder.buildLoadFailedError("Interstitial Load Fail, " + getProviderName());
                mInterstitialManager.onInterstitialAdLoadFailed(ironSourceError, this);
            }
        }
    }

    /**
     * zoneId is not checked here. If both init methods ran before the start callback, both flags
     * are set and both branches run.
     */
    @Override
    public void onStarted(String zoneId) {
        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL,
                "onStarted", 1);

        if (mDidInitRV) {
             PelmevexAPI.getInstance().load(mActivity, mAdapterConfig.getRVZone(), new HashMap<>());
            mDidInitRV = false;
        }

        if (mDidInitIS) {
            if (mInterstitialManager != null) {
                mInterstitialManager.onInterstitialInitSuccess(this);
            }
            mDidInitIS = false;
        }

        mDidInitSuccess = true;
    }

    @Override
    public void onAdShown(String zoneId) {
        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL,
                "onAdShown", 1);

        if (TextUtils.isEmpty(zoneId)) {
            IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL,
                    "onAdShown : Pelmevex return empty string", 2);
            return;
        }

        if (zoneId.equals(mAdapterConfig.getRVZone())) {
            if (mRewardedVideoManager != null) {
                mRewardedVideoManager.onRewardedVideoAdOpened(this);
            }
        } else if (zoneId.equals(mAdapterConfig.getISZone())) {
            if (mInterstitialManager != null) {
                mInterstitialManager.onInterstitialAdOpened(this);
                // The SDK gives a single shown callback, so the interstitial listener gets both
                // opened and show-succeeded from it.
                mInterstitialManager.onInterstitialAdShowSucceeded(this);
            }
        }
    }

    @Override
    public void onAdClicked(String zoneId) {
        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL,
                "onAdClicked", 1);

        if (TextUtils.isEmpty(zoneId)) {
            IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL,
                    "onAdClicked : Pelmevex return empty string", 2);
            return;
        }

        // Only interstitial clicks are forwarded. Clicks in the RV zone are logged and dropped.
        if (zoneId.equals(mAdapterConfig.getISZone())) {
            if (mInterstitialManager != null) {
                mInterstitialManager.onInterstitialAdClicked(this);
            }
        }
    }

    /**
     * Interstitial section
     */

    public void setInterstitialListener(InterstitialManagerListener InterstitialManager) {
        mInterstitialManager = InterstitialManager;
    }

    public synchronized void initInterstitial(final Activity activity, final String appKey,
            final String userId) {

        // validate mandatory params -if fail - call onInterstitialInitFailed
        if (!validateConfigBeforeInitAndCallInitFailForInvalid(mAdapterConfig,
                mInterstitialManager).isValid()) {
            return;
        }

        mActivity = activity;
        // PelmevexAPI onResume
        PelmevexAPI.getInstance().onResume(activity);

        // After the SDK has started, success is reported immediately, because initSDK will not
        // initialize again.
        if (mDidInitSuccess) {
            if (mInterstitialManager != null) {
                mInterstitialManager.onInterstitialInitSuccess(this);
            }

        }

        initSDK(activity);

        // Set after initSDK and read by onStarted to report interstitial init success.
        mDidInitIS = true;
    }

    public void loadInterstitial() {
        String isZone = mAdapterConfig.getISZone();

        // The flag is set and the timer started before load, so an onAdReady that arrives during
        // load already finds the pending load.
        mDidCallLoadIS = true;

        startISLoadTimer(mInterstitialManager);

        PelmevexAPI.getInstance().load(mActivity, isZone, new HashMap<>());
    }

    public void showInterstitial() {}

    public void showInterstitial(String placementName) {
        String isZone = mAdapterConfig.getISZone();

        // Cleared before showing, so isInterstitialReady returns false until the next ready
        // callback that follows a load.
        mIsISReady = false;

        PelmevexAPI.getInstance().show(mActivity, isZone);
    }

    public boolean isInterstitialReady() {

        return mIsISReady;
    }


    /**
     * Synchronized, and the mDidInit check comes first, so concurrent RV and IS init calls trigger
     * only one initialize. appId and baseUrl come from the RV settings on both paths.
     */
    private synchronized void initSDK(Activity activity) {
        if (!mDidInit) {
            mDidInit = true;
            String appId = mAdapterConfig.getAppId();
            String baseUrl = mAdapterConfig.getBaseUrl();
            log(IronSourceLogger.IronSourceTag.ADAPTER_API,
                    getProviderName() + ":init(appId:" + appId + ", baseUrl:" + baseUrl, 1);
            boolean isDebugEnabled = false;

            // older SDK versions don't have isAdaptersDebugEnabled()
            try {
                isDebugEnabled = isAdaptersDebugEnabled();
            } catch (NoSuchMethodError ex){

            }
            // When the base class lacks isAdaptersDebugEnabled, the catch leaves debug at false.
            PelmevexAPI.setDebug(isDebugEnabled);

            PelmevexAPI.getInstance().initialize(activity, baseUrl, appId, this);
        }
    }

    @Override
    public String getCoreSDKVersion() {
        return CORE_SDK_VERSION;
    }

    @Override
    public String getVersion() {
        return VERSION;
    }


    @Override
    public void setAge(int age) {

    }

    @Override
    public void setGender(String gender) {

    }

    @Override
    public void setMediationSegment(String segment) {

    }

    public void showRewardedVideo() {}
}
