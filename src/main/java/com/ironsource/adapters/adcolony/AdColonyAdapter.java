/*
 * Connects the mediation layer to the AdColony SDK for rewarded video and interstitial ads. The
 * mediation side first sets its listeners, then calls initRewardedVideo or initInterstitial. Each
 * validates the config and calls a shared init that configures AdColony on the UI thread the first
 * time; a rewarded init then requests a video, while an interstitial init reports init success. Ad
 * requests go through AdColony.requestInterstitial with listeners built once and reused; these
 * store the filled ad in a field and cancel the matching timer. Show and readiness checks test
 * that stored ad for null and expiry.
 */
package com.ironsource.adapters.adcolony;

import android.app.Activity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyUserMetadata;
import com.adcolony.sdk.AdColonyZone;
import com.ironsource.mediationsdk.AbstractAdapter;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.IronSourceLogger.IronSourceTag;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialManagerListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoManagerListener;
import com.ironsource.mediationsdk.utils.ErrorBuilder;
import com.ironsource.mediationsdk.utils.RewardedVideoHelper;

class AdColonyAdapter extends AbstractAdapter {

    private static final String VERSION = "3.0.0";
    private static final String CORE_SDK_VERSION  = "3.0.6";

    /**
     * Read-only here; the IDs and caps all come from the provider settings that this config holds.
     */
    private AdColonyConfig mAdapterConfig;
    /**
     * Set to true after the first AdColony.configure, so a later init for the other ad type skips
     * configuration and goes straight to its type-specific step.
     */
    private Boolean mAlreadyInitiated = false;
    /**
     * Holds rewarded availability, the per-session video cap and the placement name that onReward
     * uses.
     */
    private RewardedVideoHelper mRewardedVideoHelper;
    private RewardedVideoManagerListener mRewardedVideoManager;
    /**
     * Last filled rewarded ad, or null after a not-filled response; show and availability checks
     * read it.
     */
    private AdColonyInterstitial mAdColonyRewardedVideo;
    private AdColonyRewardListener mAdColonyRewardListener;
    private AdColonyInterstitialListener mAdColonyInterstitialListener, mAdColonyRewardedVideoListener;
    private AdColonyInterstitial mAdColonyInterstitial;
    private InterstitialManagerListener mInterstitialManager;
    /**
     * True while an explicit loadInterstitial request is pending, so a fill reports ready only
     * once for that load.
     */
    private boolean mDidCallLoad = false;
    /**
     * Null until setAge/setGender run; init copies any set value into the user metadata passed to
     * configure.
     */
    private Integer mAge;
    private String mGender;

    /**
     * Instances are created only through startAdapter; the helper and config built here are used
     * by every later call.
     */
    private AdColonyAdapter(String providerName, String providerKey) {
        super(providerName,providerKey);
        mRewardedVideoHelper = new RewardedVideoHelper();
        mAdapterConfig = new AdColonyConfig();
    }

    public static AdColonyAdapter startAdapter(String providerName, String providerKey) {
        return new AdColonyAdapter(providerName,providerKey);
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public void setMediationSegment(String segment) {
        // NO NEED TO IMPLEMENT
    }

    @Override
    public String getCoreSDKVersion() {
        return CORE_SDK_VERSION;
    }

    /**
     * Both per-iteration caps are delegated to the config's values.
     */
    public int getMaxRVAdsPerIteration() {
        return mAdapterConfig.getMaxRVAdsPerIteration();
    }

    public int getMaxISAdsPerIteration() {
        return mAdapterConfig.getMaxISAdsPerIteration();
    }

    //region LIFE CYCLE
    @Override
    public void onResume(Activity activity) {
        log(IronSourceTag.ADAPTER_API, getProviderName() + ":onResume()", 1);
    }

    @Override
    public void onPause(Activity activity) {
        log(IronSourceTag.ADAPTER_API, getProviderName() + ":onPause()", 1);
    }
    //endregion

    //region Meta Data
    @Override
    public void setAge(int age) {
        // The field is kept so a later configure in init still gets the value; any exception while
        // updating the SDK's current options is swallowed.
        mAge = age;
        try {
            AdColony.getAppOptions().getUserMetadata().setUserAge(age);
        } catch (Exception e) {
        }
    }

    @Override
    public void setGender(String gender) {
        // Same pattern as setAge: the field feeds configure, and the direct SDK update is best
        // effort.
        mGender = gender;
        try {
            AdColony.getAppOptions().getUserMetadata().setUserGender(gender);
        } catch (Exception e) {
        }
    }
    //endregion

    //region INIT API
    private synchronized void init(final Activity activity, final String userId, final String type, final String appId, final String isZoneId, final String rvZoneId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (mAlreadyInitiated) {
                    if (!mAlreadyInitiated) {
                        AdColonyAppOptions mAdColonyAppOptions = new AdColonyAppOptions();
                        mAdColonyAppOptions.setUserID(userId);
                        AdColonyUserMetadata userMetadata = new AdColonyUserMetadata();
                        if (mAge != null) {
                            userMetadata.setUserAge(mAge);
                        }
                        if (mGender != null) {
                            userMetadata.setUserGender(mGender);
                        }
                        mAdColonyAppOptions.setUserMetadata(userMetadata);
                        // Both zone IDs are registered in one configure call, so one configuration
                        // serves both ad types whichever init runs first.
                        AdColony.configure(activity, mAdColonyAppOptions, appId, isZoneId, rvZoneId);
                        mAlreadyInitiated = true;
                    }
                    if (type.equals("IS")) {
                        cancelISInitTimer();
                        if (mInterstitialManager != null) {
                            mInterstitialManager.onInterstitialInitSuccess(AdColonyAdapter.this);
                        }
                    } else if (type.equals("RV")) {
                        loadRewardedVideo();
                    }
                }
            }
        });
    }
    //endregion

    //region REWARDED VIDEO API
    private void loadRewardedVideo() {
        if (mAdColonyRewardListener == null) {
            mAdColonyRewardListener = new AdColonyRewardListener() {
                @Override
                public void onReward(AdColonyReward adColonyReward) {
                    IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, "onReward", 1);
                    boolean rewarded = false;
                    try {
                        // A reward is granted only if the SDK reports success and a manager is
                        // set; an exception here leaves rewarded false, so no reward is sent.
                        rewarded = adColonyReward.success() && mRewardedVideoManager != null;
                    } catch (Throwable e) {
                        IronSourceLoggerManager.getLogger().logException(IronSourceTag.ADAPTER_CALLBACK, getProviderName() + ":onReward()", e);
                    }
                    if (rewarded) {
                        // Uses the placement name saved by showRewardedVideo, so the reward is
                        // tied to the placement that was shown.
                        Placement placement =  mRewardedVideoConfig.getRewardedVideoPlacement(mRewardedVideoHelper.getPlacementName());
                        mRewardedVideoManager.onRewardedVideoAdRewarded(placement, AdColonyAdapter.this);
                    }
                }
            };
        }
        if (mAdColonyRewardedVideoListener == null) {
            mAdColonyRewardedVideoListener = new AdColonyInterstitialListener() {
                @Override
                public void onRequestFilled(AdColonyInterstitial ad) {
                    log(IronSourceTag.ADAPTER_API, getProviderName() + "mAdColonyRewardedVideo:onRequestFilled():", 1);
                    // The filled ad is stored before the timer is cancelled, so a show call made
                    // after the availability callback finds it.
                    mAdColonyRewardedVideo = ad;
                    cancelRVTimer();
                    // The manager is notified only when setVideoAvailability returns true;
                    // otherwise the fill is recorded silently.
                    if (mRewardedVideoManager != null && mRewardedVideoHelper.setVideoAvailability(true) && mRewardedVideoManager != null) {
                        mRewardedVideoManager.onRewardedVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), AdColonyAdapter.this);
                    }
                }

                @Override
                public void onRequestNotFilled(AdColonyZone zone) {
                    log(IronSourceTag.ADAPTER_API, getProviderName() + "mAdColonyRewardedVideo:onRequestNotFilled():zone: " + zone.getZoneID(), 1);
                    // Clearing the ad makes show and availability checks treat the zone as empty
                    // until the next fill.
                    mAdColonyRewardedVideo = null;
                    cancelRVTimer();
                    if (mRewardedVideoManager != null && mRewardedVideoHelper.setVideoAvailability(false) && mRewardedVideoManager != null) {
                        mRewardedVideoManager.onRewardedVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), AdColonyAdapter.this);
                    }
                }

                @Override
                public void onOpened(AdColonyInterstitial ad) {
                    log(IronSourceTag.ADAPTER_API, getProviderName() + "mAdColonyRewardedVideo:onOpened():", 1);
                    if (mRewardedVideoManager != null) {
                        // One AdColony open event is reported as both opened and started; on
                        // close, ended is sent before closed.
                        mRewardedVideoManager.onRewardedVideoAdOpened(AdColonyAdapter.this);
                        mRewardedVideoManager.onRewardedVideoAdStarted(AdColonyAdapter.this);
                    }
                }

                @Override
                public void onClosed(AdColonyInterstitial ad) {
                    log(IronSourceTag.ADAPTER_API, getProviderName() + "mAdColonyRewardedVideo:onClosed():", 1);
                    if (mRewardedVideoManager != null) {
                        mRewardedVideoManager.onRewardedVideoAdEnded(AdColonyAdapter.this);
                        mRewardedVideoManager.onRewardedVideoAdClosed(AdColonyAdapter.this);
                    }
                }
            };
        }
        AdColony.setRewardListener(mAdColonyRewardListener);
        AdColony.requestInterstitial(mAdapterConfig.getRVZoneId(), mAdColonyRewardedVideoListener);
    }

    public void setRewardedVideoListener(RewardedVideoManagerListener rewardedVideoListener) {
        mRewardedVideoManager = rewardedVideoListener;
    }

    public void initRewardedVideo(Activity activity, String appKey, String userId) {
        try {
            // The helper is reset and given the session cap before validation, so a retried init
            // starts from a clean count.
            mRewardedVideoHelper.reset();
            mRewardedVideoHelper.setMaxVideo(mAdapterConfig.getMaxVideos());
            // The timer starts before validation; with an invalid config, the validator reports
            // unavailability to the manager and init is never reached.
            startRVTimer(mRewardedVideoManager);

            if (!validateConfigBeforeInitAndCallAvailabilityChangedForInvalid(mAdapterConfig, mRewardedVideoManager).isValid()) {
                return;
            }
            final String rvAppId = mAdapterConfig.getRVAppId();
            final String isZoneId = mAdapterConfig.getISZoneId();
            final String rvZoneId = mAdapterConfig.getRVZoneId();
            log(IronSourceTag.ADAPTER_API, getProviderName() + ":init(userId: " + userId + ", appID: " + rvAppId + ", isZoneId: " + isZoneId + ", rvZoneId: " + rvZoneId + ")", 1);
            init(activity, userId, "RV", rvAppId, isZoneId, rvZoneId);
        } catch (Exception e) {
        }
    }

    /**
     * The placement name is saved first, because the reward callback reads it later.
     */
    public void showRewardedVideo(String placementName) {
        try {
            mRewardedVideoHelper.setPlacementName(placementName);
            String zoneId = mAdapterConfig.getRVZoneId();
            log(IronSourceTag.ADAPTER_API, getProviderName() + ":showRewardedVideo(placementName:" + placementName + " ,zoneId:" + zoneId + ")", 1);
            boolean increaseCurrentVideo;
            // A missing or expired ad marks the video unavailable and reports a no-ads show
            // failure; a live ad is shown and counted against the cap. In both branches,
            // availability is re-sent only when the helper call returns true.
            if (mAdColonyRewardedVideo != null && !mAdColonyRewardedVideo.isExpired()) {
                mAdColonyRewardedVideo.show();
                increaseCurrentVideo = mRewardedVideoHelper.increaseCurrentVideo();
            } else {
                increaseCurrentVideo = mRewardedVideoHelper.setVideoAvailability(false);
                mRewardedVideoManager.onRewardedVideoAdShowFailed(ErrorBuilder.buildNoAdsToShowError("Rewarded Video"), this);
            }
            if (increaseCurrentVideo && mRewardedVideoManager != null) {
                mRewardedVideoManager.onRewardedVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), this);
            }
            // Requests the next ad right after showing, so a following show can have one ready.
            AdColony.requestInterstitial(mAdapterConfig.getRVZoneId(), mAdColonyRewardedVideoListener);
        } catch (Exception e) {
        }
    }

    /**
     * The ad state is fed into the helper, and the helper's answer is returned instead. A live ad
     * can therefore still read as unavailable if the helper says so; any exception yields false.
     */
    public synchronized boolean isRewardedVideoAvailable() {
        try {
            boolean isAvailable = mAdColonyRewardedVideo != null && !mAdColonyRewardedVideo.isExpired();
            mRewardedVideoHelper.setVideoAvailability(isAvailable);
            isAvailable = mRewardedVideoHelper.isVideoAvailable();
            log(IronSourceTag.ADAPTER_API, getProviderName() + ":isRewardedVideoAvailable():" + isAvailable, 1);
            return isAvailable;
        } catch (Exception e) {
            return false;
        }
    }

    public void showInterstitial() {

    }

    public void showRewardedVideo() {

    }
    //endregion

    //region INTERSTITIAL API
    public void setInterstitialListener(InterstitialManagerListener listener) {
        mInterstitialManager = listener;
    }

    public void initInterstitial(Activity activity, String appKey, String userId) {
        try {
            // The init timer starts first; on an invalid config, the validator reports init
            // failure, and success is reported later from init on the UI thread.
            startISInitTimer(mInterstitialManager);
            if (!validateConfigBeforeInitAndCallInitFailForInvalid(mAdapterConfig, mInterstitialManager).isValid()) {
                return;
            }
            final String appID = mAdapterConfig.getISAppId();
            final String isZoneId = mAdapterConfig.getISZoneId();
            final String rvZoneId = mAdapterConfig.getRVZoneId();
            log(IronSourceTag.ADAPTER_API, getProviderName() + ":init(userId: " + userId + ", appID: " + appID + ", isZoneId: " + isZoneId + ", rvZoneId: " + rvZoneId + ")", 1);
            init(activity, userId, "IS", appID, isZoneId, rvZoneId);
        } catch (Exception e) {
        }
    }

    /**
     * A cached, unexpired ad is reported ready at once, with no new request or timer. Otherwise it
     * marks a pending load, starts the load timer, builds the listener once and requests an ad for
     * the interstitial zone.
     */
    public void loadInterstitial() {
        try {
            boolean isReady = mAdColonyInterstitial != null && !mAdColonyInterstitial.isExpired();
            if (isReady) {
                if (mInterstitialManager != null) {
                    mInterstitialManager.onInterstitialAdReady(this);
                }
                return;
            }
            mDidCallLoad = true;
            startISLoadTimer(mInterstitialManager);

            if (mAdColonyInterstitialListener == null) {
                mAdColonyInterstitialListener = new AdColonyInterstitialListener() {
                    @Override
                    public void onRequestFilled(AdColonyInterstitial ad) {
                        log(IronSourceTag.ADAPTER_API, getProviderName() + "mAdColonyInterstitial:onRequestFilled():", 1);
                        mAdColonyInterstitial = ad;
                        cancelISLoadTimer();
                        // Ready is reported only for a pending explicit load; the flag is cleared
                        // so a later fill does not repeat it.
                        if (mInterstitialManager != null && mDidCallLoad) {
                            mDidCallLoad = false;
                            mInterstitialManager.onInterstitialAdReady(AdColonyAdapter.this);
                        }
                    }

                    @Override
                    public void onRequestNotFilled(AdColonyZone zone) {
                        log(IronSourceTag.ADAPTER_API, getProviderName() + "mAdColonyInterstitial:onRequestNotFilled():zone: " + zone.getZoneID(), 1);
                        cancelISLoadTimer();
                        // A not-filled response ends the pending load and reports failure, but
                        // keeps any ad stored earlier.
                        mDidCallLoad = false;
                        if (mInterstitialManager != null) {
                            mInterstitialManager.onInterstitialAdLoadFailed(ErrorBuilder.buildLoadFailedError(getProviderName() + ", Interstitial, Request Not Filled"), AdColonyAdapter.this);
                        }
                    }

                    @Override
                    public void onOpened(AdColonyInterstitial ad) {
                        log(IronSourceTag.ADAPTER_API, getProviderName() + "mAdColonyInterstitial:onOpened():", 1);
                        if (mInterstitialManager != null) {
                            mInterstitialManager.onInterstitialAdOpened(AdColonyAdapter.this);
                            // An AdColony open is reported as both opened and show succeeded.
                            mInterstitialManager.onInterstitialAdShowSucceeded(AdColonyAdapter.this);
                        }
                    }

                    @Override
                    public void onClosed(AdColonyInterstitial ad) {
                        log(IronSourceTag.ADAPTER_API, getProviderName() + "mAdColonyInterstitial:onClosed():", 1);
                        if (mInterstitialManager != null) {
                            mInterstitialManager.onInterstitialAdClosed(AdColonyAdapter.this);
                            // Dropping the shown ad makes isInterstitialReady false and forces the
                            // next loadInterstitial to request a fresh one.
                            mAdColonyInterstitial = null;
                        }
                    }
                };
            }
            AdColony.requestInterstitial(mAdapterConfig.getISZoneId(), mAdColonyInterstitialListener);
        } catch (Exception e) {
        }
    }

    public void showInterstitial(String placementName) {
        try {
            // The placement name is only logged; unlike rewarded video, nothing stores it.
            log(IronSourceTag.ADAPTER_API, getProviderName() + ":showInterstitial(placementName:" + placementName + ")", 1);
            if (mAdColonyInterstitial != null && !mAdColonyInterstitial.isExpired()) {
                mAdColonyInterstitial.show();
            } else {
                mInterstitialManager.onInterstitialAdShowFailed(ErrorBuilder.buildNoAdsToShowError("Interstitial"), this);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Readiness depends only on the stored ad being present and unexpired; there is no cap check,
     * and any exception gives false.
     */
    public boolean isInterstitialReady() {
        try {
            boolean isReady = mAdColonyInterstitial != null && !mAdColonyInterstitial.isExpired();
            log(IronSourceTag.ADAPTER_API, getProviderName() + ":isInterstitialReady():" + isReady, 1);
            return isReady;
        } catch (Exception e) {
            return false;
        }
    }
    //endregion
}
