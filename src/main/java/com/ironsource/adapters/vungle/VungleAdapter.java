/*
 * Bridges the Vungle publisher SDK into the mediation layer for rewarded video and interstitial
 * ads. Each init method runs on the UI thread, checks the shared VungleConfig, starts the
 * VunglePub singleton with the matching app ID and registers this object as its event listener.
 * The SDK callbacks onAdStart, onAdEnd, onAdUnavailable and onAdPlayableChanged are then routed by
 * mAdUnit, which the most recent init sets, so both ad units share one event stream and one
 * VunglePub reference. Listeners should be set before init, because init reports through them, and
 * init must finish before show, load or availability calls reach the SDK.
 */
package com.ironsource.adapters.vungle;

import android.app.Activity;
import android.text.TextUtils;

import com.ironsource.mediationsdk.AbstractAdapter;
import com.ironsource.mediationsdk.config.ConfigValidationResult;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialManagerListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoManagerListener;
import com.ironsource.mediationsdk.utils.ErrorBuilder;
import com.ironsource.mediationsdk.utils.RewardedVideoHelper;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.VunglePub;

class VungleAdapter extends AbstractAdapter implements com.vungle.publisher.EventListener {

    private final int RV_AD_UNIT = 0;
    private final int IS_AD_UNIT = 1;
    /**
     * Starts as RV_AD_UNIT (0), so SDK events that arrive before any init take the rewarded-video
     * branch; whichever init ran last decides where later events go.
     */
    private int mAdUnit = 0;
    /**
     * Set only by loadInterstitial when no ad is playable. The next interstitial-mode playable
     * change clears it, so only that first change after a load yields a ready or load-failed
     * callback; later changes are ignored until another load.
     */
    private boolean mDidCallLoad = false;
    private InterstitialManagerListener mInterstitialManager;
    private RewardedVideoManagerListener mRewardedVideoManager;
    /**
     * Stays null until an init runs; onResume, onPause, the show methods and the availability
     * checks test for null before touching it.
     */
    private com.vungle.publisher.VunglePub mVunglePub;

    private RewardedVideoHelper mRewardedVideoHelper = new RewardedVideoHelper();

    private static final String VERSION = "3.0.0";
    private static final String CORE_SDK_VERSION = "4.0.3";


    private VungleConfig mVungleConfig;
    /**
     * The one settings object; both init methods assign it to mVungleConfig, so the two ad units
     * read the same provider settings.
     */
    private VungleConfig mAdapterConfig = new VungleConfig();

    private VungleAdapter(String providerName, String providerTypeForReflection) {
        super(providerName, providerTypeForReflection);
    }

    public static VungleAdapter startAdapter(String providerName, String providerTypeForReflection) {
        return new VungleAdapter(providerName, providerTypeForReflection);
    }

    /**
     * Per-iteration caps come straight from the config, even before any init has run.
     */
    public int getMaxRVAdsPerIteration() {
        return mAdapterConfig.getMaxRVAdsPerIteration();
    }

    public int getMaxISAdsPerIteration() {
        return mAdapterConfig.getMaxISAdsPerIteration();
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public String getCoreSDKVersion() {
        return CORE_SDK_VERSION;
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

    /**
     * Setup steps run inside runOnUiThread, so this method returns before the SDK is started and
     * results arrive later through the listener.
     */
    public void initRewardedVideo(final Activity activity, final String appKey, final String userId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdUnit = RV_AD_UNIT;
                // The helper is reset before setMaxVideo below, so a repeated init starts with
                // fresh rewarded-video state.
                mRewardedVideoHelper.reset();
                mVungleConfig = mAdapterConfig;

                // On an invalid config this returns before the timer starts or the SDK is touched.
                ConfigValidationResult validationResult = validateConfigBeforeInitAndCallAvailabilityChangedForInvalid(mVungleConfig,
                        mRewardedVideoManager);
                if (!validationResult.isValid()) {
                    return;
                }

                // This timer is cancelled only in onAdPlayableChanged while in rewarded mode, so
                // the first playable change ends it.
                startRVTimer(mRewardedVideoManager);


                // init the sdk
                String appId = mVungleConfig.getRVAppId();
                log(IronSourceLogger.IronSourceTag.ADAPTER_API, getProviderName() + ":init(userId:" + userId + " , appId:" + appId + ")", 1);
                mRewardedVideoHelper.setMaxVideo(mVungleConfig.getMaxVideos());

                mVunglePub = VunglePub.getInstance();
                boolean didInit = mVunglePub.init(activity, appId);

                // Server-side rewards need both the S2SCallbacks flag and a user ID: "TRUE" with
                // userId "u1" makes ads incentivized for "u1", while an empty userId leaves the
                // global ad config as it was. That global config is shared, and initInterstitial
                // later sets incentivized to false.
                if (mVungleConfig.isServerToServerEnabled() && !TextUtils.isEmpty(userId)) {
                    AdConfig globalAdConfig = mVunglePub.getGlobalAdConfig();
                    globalAdConfig.setIncentivized(true);
                    globalAdConfig.setIncentivizedUserId(userId);
                }

                // Events are wired only when init succeeds; on failure the helper is set to
                // unavailable and the listener hears of it only when setVideoAvailability returns
                // true.
                if (didInit) {
                    mVunglePub.setEventListeners(VungleAdapter.this);
                } else {
                    if (mRewardedVideoHelper.setVideoAvailability(false) && mRewardedVideoManager != null) {
                        mRewardedVideoManager.onRewardedVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), VungleAdapter.this);
                    }
                }
            }
        });
    }

    @Override
    public void onResume(Activity activity) {
        log(IronSourceLogger.IronSourceTag.ADAPTER_API, getProviderName() + ":onResume()", 1);
        if (mVunglePub != null) {
            mVunglePub.onResume();
        }
    }

    @Override
    public void onPause(Activity activity) {
        log(IronSourceLogger.IronSourceTag.ADAPTER_API, getProviderName() + ":onPause()", 1);
        if (mVunglePub != null) {
            mVunglePub.onPause();
        }
    }

    public void showRewardedVideo(String placementName) {
        log(IronSourceLogger.IronSourceTag.ADAPTER_API, getProviderName() + ":showRewardedVideo(placement:" + placementName + ")", 1);

        // With no SDK instance this does nothing: no show and no failure callback.
        if (mVunglePub != null) {

            boolean shouldCallAvailabilityChanged = false;

            // The availability notice after playAd depends on what increaseCurrentVideo returns.
            // The placement name is stored so onAdEnd can look up the reward placement.
            if (mVunglePub.isAdPlayable()) {
                shouldCallAvailabilityChanged = mRewardedVideoHelper.increaseCurrentVideo();
                mVunglePub.playAd();
                mRewardedVideoHelper.setPlacementName(placementName);
            } else {
                // Availability is set to false before the show-failed callback, and the
                // availability notice below still depends on the helper's return value.
                shouldCallAvailabilityChanged = mRewardedVideoHelper.setVideoAvailability(false);
                mRewardedVideoManager.onRewardedVideoAdShowFailed(ErrorBuilder.buildNoAdsToShowError("Rewarded Video"), VungleAdapter.this);
            }

            if (shouldCallAvailabilityChanged && mRewardedVideoManager != null) {
                mRewardedVideoManager.onRewardedVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), VungleAdapter.this);
            }
        }
    }

    public void showRewardedVideo() {
    }

    /**
     * The SDK is queried again on every call and written into the helper; the value returned is
     * read back from the helper, not taken directly from isAdPlayable.
     */
    public boolean isRewardedVideoAvailable() {
        boolean isAdPlayable = (mVunglePub != null && mVunglePub.isAdPlayable());
        mRewardedVideoHelper.setVideoAvailability(isAdPlayable);
        boolean available = mRewardedVideoHelper.isVideoAvailable();
        log(IronSourceLogger.IronSourceTag.ADAPTER_API, getProviderName() + ":isRewardedVideoAvailable():" + available, 1);
        return available;
    }

    public void setRewardedVideoListener(RewardedVideoManagerListener listener) {
        mRewardedVideoManager = listener;
    }

    @Override
    public void onVideoView(boolean b, int i, int i1) {
        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, "onVideoView", 1);
    }

    /**
     * Each listener gets two calls in a fixed order: opened then started for rewarded video,
     * opened then show-succeeded for interstitial.
     */
    @Override
    public void onAdStart() {
        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, "onAdStart", 1);
        if (mAdUnit == RV_AD_UNIT) {
            if (mRewardedVideoManager != null) {
                mRewardedVideoManager.onRewardedVideoAdOpened(VungleAdapter.this);
                mRewardedVideoManager.onRewardedVideoAdStarted(VungleAdapter.this);
            }
        } else if (mAdUnit == IS_AD_UNIT) {
            if (mInterstitialManager != null) {
                mInterstitialManager.onInterstitialAdOpened(VungleAdapter.this);
                mInterstitialManager.onInterstitialAdShowSucceeded(VungleAdapter.this);
            }
        }
    }

    /**
     * For rewarded video the order is ended, then rewarded only if wasSuccessfulView, then closed,
     * then a new playable check. For example, a full view gives ended, rewarded, closed and
     * possibly an availability change. Interstitial only gets closed.
     */
    @Override
    public void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked) {
        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, "onAdEnd(wasSuccessfulView: " + wasSuccessfulView + ", wasCallToActionClicked:" + wasCallToActionClicked + ")", 1);
        if (mAdUnit == RV_AD_UNIT) {
            if (mRewardedVideoManager != null) {
                mRewardedVideoManager.onRewardedVideoAdEnded(VungleAdapter.this);
                if (wasSuccessfulView) {
                    // The placement comes from the name saved by showRewardedVideo.
                    Placement placement = mRewardedVideoConfig.getRewardedVideoPlacement(mRewardedVideoHelper.getPlacementName());
                    mRewardedVideoManager.onRewardedVideoAdRewarded(placement, VungleAdapter.this);
                }
                mRewardedVideoManager.onRewardedVideoAdClosed(VungleAdapter.this);

                boolean isReady = mVunglePub.isAdPlayable();
                if (mRewardedVideoHelper.setVideoAvailability(isReady) && mRewardedVideoManager != null) {
                    mRewardedVideoManager.onRewardedVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), VungleAdapter.this);
                }
            }
        } else if (mAdUnit == IS_AD_UNIT) {
            if (mInterstitialManager != null) {
                mInterstitialManager.onInterstitialAdClosed(VungleAdapter.this);
            }
        }
    }

    /**
     * In rewarded mode availability drops to false and show-failed is reported; in interstitial
     * mode only show-failed is sent.
     */
    @Override
    public void onAdUnavailable(String s) {
        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, "onAdUnavailable", 1);
        if (mAdUnit == RV_AD_UNIT) {
            if (mRewardedVideoHelper.setVideoAvailability(false) && mRewardedVideoManager != null) {
                mRewardedVideoManager.onRewardedVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), VungleAdapter.this);
            }
            IronSourceError error = ErrorBuilder.buildNoAdsToShowError("Rewarded Video");
            mRewardedVideoManager.onRewardedVideoAdShowFailed(error, VungleAdapter.this);
        } else if (mAdUnit == IS_AD_UNIT) {
            if (mInterstitialManager != null) {
                IronSourceError error = ErrorBuilder.buildNoAdsToShowError("Interstitial");
                mInterstitialManager.onInterstitialAdShowFailed(error, VungleAdapter.this);
            }
        }
    }

    @Override
    public void onAdPlayableChanged(boolean adPlayable) {
        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, "onAdPlayableChanged", 1);
        if (mAdUnit == RV_AD_UNIT) {
            // Every playable change in rewarded mode cancels the timer started by
            // initRewardedVideo, whether the ad became playable or not.
            cancelRVTimer();

            if (mRewardedVideoHelper.setVideoAvailability(adPlayable)) {
                if (mRewardedVideoManager != null) {
                    mRewardedVideoManager.onRewardedVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), VungleAdapter.this);
                }
            }
        } else if (mAdUnit == IS_AD_UNIT && mDidCallLoad) {
            mDidCallLoad = false;
            cancelISLoadTimer();

            if (mInterstitialManager != null) {
                if (adPlayable) {
                    mInterstitialManager.onInterstitialAdReady(VungleAdapter.this);
                } else {
                    IronSourceError error = ErrorBuilder.buildLoadFailedError("Interstitial Load Fail" + ", " + getProviderName() + " - No ads available");
                    mInterstitialManager.onInterstitialAdLoadFailed(error, VungleAdapter.this);
                }
            }
        }
    }

    /**
     * INTERSTITIAL API
     */

    public void setInterstitialListener(InterstitialManagerListener listener) {
        mInterstitialManager = listener;
    }

    /**
     * Same UI-thread pattern as initRewardedVideo, but it reports success or failure straight to
     * the interstitial listener once VunglePub.init returns.
     */
    public void initInterstitial(final Activity activity, final String appKey, final String userId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdUnit = IS_AD_UNIT;
                mVungleConfig = mAdapterConfig;

                ConfigValidationResult validationResult = validateConfigBeforeInitAndCallInitFailForInvalid(mVungleConfig, mInterstitialManager);
                if (!validationResult.isValid()) {
                    return;
                }

                startISInitTimer(mInterstitialManager);


                // init the sdk
                String appId = mVungleConfig.getISAppId();
                log(IronSourceLogger.IronSourceTag.ADAPTER_API, getProviderName() + ":init(userId:" + userId + " , appId:" + appId + ")", 1);

                mVunglePub = VunglePub.getInstance();
                boolean didInit = mVunglePub.init(activity, appId);

                // Incentivized is turned off on the shared global ad config even when init failed,
                // which undoes any rewarded-video user setting made earlier.
                AdConfig globalAdConfig = mVunglePub.getGlobalAdConfig();
                globalAdConfig.setIncentivized(false);

                // The init timer is cancelled in the same runnable, after init returns and before
                // success or failure is reported.
                cancelISInitTimer();

                if (didInit) {
                    mVunglePub.setEventListeners(VungleAdapter.this);

                    if (mInterstitialManager != null) {
                        mInterstitialManager.onInterstitialInitSuccess(VungleAdapter.this);
                    }
                } else {
                    if (mInterstitialManager != null) {
                        IronSourceError error = ErrorBuilder.buildInitFailedError("Adapter initialization failure - " + getProviderName(), "Interstitial");
                        mInterstitialManager.onInterstitialInitFailed(error, VungleAdapter.this);
                    }
                }
            }
        });
    }

    /**
     * Answers at once when an ad is already playable. Otherwise the answer comes later from
     * onAdPlayableChanged, with the load timer running meanwhile. Without a listener nothing
     * happens.
     */
    public void loadInterstitial() {
        if (mInterstitialManager != null) {
            if (mVunglePub.isAdPlayable()) {
                mInterstitialManager.onInterstitialAdReady(VungleAdapter.this);
            } else {
                mDidCallLoad = true;
                startISLoadTimer(mInterstitialManager);
            }
        }
    }

    public void showInterstitial() {
    }

    /**
     * Only playAd is called here; the opened and show-succeeded callbacks arrive later through
     * onAdStart.
     */
    public void showInterstitial(String placementName) {
        if ((mVunglePub != null && mVunglePub.isAdPlayable())) {
            mVunglePub.playAd();
        } else {
            if (mInterstitialManager != null) {
                IronSourceError error = ErrorBuilder.buildNoAdsToShowError("Interstitial");
                mInterstitialManager.onInterstitialAdShowFailed(error, VungleAdapter.this);
            }
        }
    }

    /**
     * Reads the SDK directly; unlike the rewarded path, no helper state is involved.
     */
    public boolean isInterstitialReady() {
        return (mVunglePub != null && mVunglePub.isAdPlayable());
    }
}
