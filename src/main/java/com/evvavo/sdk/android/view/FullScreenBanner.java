/*
 * Loads a fullscreen ad on a background handler thread, then shows it either as an MRAID
 * interstitial built from server HTML or through an external ad network controller.
 * loadAndShowWithDelay moves fullScreenState to LOADING and asks SeparateHandler to fetch.
 * SeparateHandler's response callbacks hop to the UI thread and call onEvvaVoBanner,
 * onExternalBanner or onErrorResponse. When an ad reports it has loaded, ready becomes true and
 * the state becomes LOADED, and startTimerForDelay may post runnableDelay to show it. showBanner
 * uses up the ready ad and resets the state to INITIAL so a new load can begin.
 */
package com.evvavo.sdk.android.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.evvavo.sdk.android.Ads;
import com.evvavo.sdk.android.AdsLogger;
import com.evvavo.sdk.android.IFullScreenBannerViewListener;
import com.evvavo.sdk.android.WebViewPopup;
import com.evvavo.sdk.android.datasource.responce.BannerResponse;
import com.evvavo.sdk.android.datasource.responce.BaseResponse;
import com.evvavo.sdk.android.datasource.server.ExternalBannerStatus;
import com.evvavo.sdk.android.utils.GooglePlayUtils;
import com.evvavo.sdk.android.utils.mraid.MRAIDInterstitial;
import com.evvavo.sdk.android.utils.mraid.MRAIDInterstitialListener;
import com.evvavo.sdk.android.utils.mraid.MRAIDNativeFeatureListener;
import com.evvavo.sdk.android.view.thirdParty.ExternalBannerFactory;
import com.evvavo.sdk.android.view.thirdParty.ExternalFullscreenAdListener;
import com.evvavo.sdk.android.view.thirdParty.ExternalFullscreenBannerController;

public class FullScreenBanner {

    private final static int TIME_TS_1_S = 1000;
    /**
     * A loaded ad counts as fresh for 60 seconds; a load request inside that window reuses it
     * instead of fetching again.
     */
    private final static int TIME_LIFE_BANNER = 60000;
    protected boolean defaultPortrait;
    protected int mOrientitionInfo;
    protected BannerConfiguration bannerConfiguration;
    /**
     * Set true only by the ad-loaded callbacks and cleared when a load starts or a banner is
     * shown; showBanner does nothing while it is false.
     */
    protected boolean ready;
    protected BannerResponse lastBannerResponse;
    /**
     * Wall-clock time of the latest load request; startTimerForDelay measures the show interval
     * from here, not from when the ad arrived.
     */
    private long startLoading;
    private final static String[] supportedNativeFeatures = {"calendar", "inlineVideo", "sms", "storePicture", "tel"};
    private Activity mActivity;
    private MRAIDInterstitial fullScreenMraid;
    /**
     * Starts at construction time and is refreshed whenever an ad reaches LOADED;
     * loadAndShowWithDelay compares it against TIME_LIFE_BANNER.
     */
    private long timeOfLoading = System.currentTimeMillis();
    private FullScreenState fullScreenState = FullScreenState.INITIAL;
    private SeparateHandler mHandler;
    private ExternalFullscreenBannerController externalController;
    private Handler showAfterInterval;
    /**
     * Both flags are captured at request time and reused when an external waterfall retries the
     * whole load.
     */
    private boolean delay;
    private boolean show;
    private IFullScreenBannerViewListener fullScreenBannerViewListener;
    /**
     * Index into response.externalBannerInfo of the network being tried; reset to 0 on a new load,
     * on final failure and on close.
     */
    private int currentIndex;
    /**
     * Limits click reporting to once per loaded MRAID ad; mraidInterstitialLoaded clears it.
     */
    private boolean bannerWasClicked;

    @Deprecated
    public FullScreenBanner(final Activity activity) {
        mActivity = activity;
        // Created without a looper argument, so it binds to the constructing thread's looper, and
        // runnableDelay runs on that thread.
        showAfterInterval = new Handler();
        bannerConfiguration = new BannerConfiguration(activity);
        bannerConfiguration.setBannerSize(BannerSize.BANNER_SIZE_FULLSCREEN);
        bannerConfiguration.setBannerType(BannerType.FULLSCREEN);
        startHandler();
    }

    /**
     * Create instance of Fullscreen banner
     *
     * @param activity you should use link on activity
     * @param placeId  identifier of the ad place
     */
    public FullScreenBanner(final Activity activity, final String placeId) {
        this(activity);
        if (placeId == null) {
            throw new IllegalArgumentException("Parameter placeId can't be null");
        }
        bannerConfiguration.setBannerId(placeId);
    }

    /**
     * Create instance of Fullscreen banner
     *
     * @param activity  you should use link on activity
     * @param placeId   identifier of the ad place
     * @param eventName The event name here will be showed in reports
     */
    public FullScreenBanner(final Activity activity, final String placeId, String eventName) {
        this(activity);
        if (placeId == null) {
            throw new IllegalArgumentException("Parameter placeId can't be null");
        }
        bannerConfiguration.setBannerId(placeId);
        if (eventName == null) {
            throw new IllegalArgumentException("Parameter eventName can't be null");
        }

        bannerConfiguration.setEventName(eventName);
    }

    /**
     * Creates the background thread and handler at most once; later calls see mHandler set and do
     * nothing.
     */
    private void startHandler() {
        if (mHandler == null) {
            final HandlerThread backgroundThread = new HandlerThread(getClass().getSimpleName() + mActivity.getTaskId() + " handler");
            backgroundThread.start();
            mHandler = new SeparateHandler(backgroundThread.getLooper(), mActivity, bannerConfiguration);
        }
    }


    /**
     * Relies on mHandler already existing, which every constructor guarantees through
     * startHandler.
     */
    public void onDestroy() {
        AdsLogger.Log("Unregister broadcast receiver " + mActivity.getPackageName());
        // Pending messages of type 1 are removed, and the background thread is stopped.
        mHandler.removeMessages(1);
        mHandler.getLooper().quit();
    }

    @Deprecated
    public void setPlaceId(final String placeId) {
        if (placeId == null) {
            throw new IllegalArgumentException("Parameter placeId can't be null");
        }
        bannerConfiguration.setBannerId(placeId);
    }

    public void setFullScreenBannerViewListener(IFullScreenBannerViewListener fullScreenBannerViewListener) {
        this.fullScreenBannerViewListener = fullScreenBannerViewListener;
    }

    /**
     * Start process of load a banner from server
     */
    public void loadBanner() {
        loadAndShowWithDelay(false, false);
    }

    /**
     * Start process of load a banner from server and automatically show it
     */
    public void loadAndShow() {
        loadAndShowWithDelay(true, false);
    }

    /**
     * Start process of load a banner from server and automatically show it after interval
     */
    public void loadAndShowWithDelay() {
        loadAndShowWithDelay(true, true);
    }

    /**
     * A fetch starts only from INITIAL, or from LOADED once the ad is older than 60 seconds.
     * During LOADING the call is ignored. A still-fresh LOADED ad just re-notifies the listener.
     */
    private void loadAndShowWithDelay(boolean show, boolean delay) {
        if (fullScreenState == FullScreenState.INITIAL ||
                (fullScreenState == FullScreenState.LOADED && System.currentTimeMillis() - timeOfLoading > TIME_LIFE_BANNER)) {

            fullScreenState = FullScreenState.LOADING;
            this.show = show;
            this.delay = delay;
            currentIndex = 0;
            startHandler();

            startLoading = System.currentTimeMillis();
            AdsLogger.Log("Time FSB started at " + startLoading + " millis");
            bannerConfiguration.update(mActivity);
            // Results come back asynchronously through the SeparateHandler overrides, not as a
            // return value.
            mHandler.scheduleBannerLoad(0);
            ready = false;
        } else if (fullScreenState == FullScreenState.LOADED) {
            if (fullScreenBannerViewListener != null) {
                fullScreenBannerViewListener.onBannerLoaded();
            }
            // Whole seconds left before a reload is allowed, using integer division: an ad loaded
            // 15,500 ms ago gives 60 - 15 = 45.
            long timeToNewLoadig = TIME_LIFE_BANNER / TIME_TS_1_S - (System.currentTimeMillis() - timeOfLoading) / TIME_TS_1_S;
            AdsLogger.Log("Next loadng of fullscreen banner must be after " + timeToNewLoadig + " seconds");
        }
    }

    /*
    Start timer for delay.
     */
    private void startTimerForDelay(BaseResponse response) {
        if (showAfterInterval != null) {
            // Drops any earlier pending show so that only one scheduled show exists.
            showAfterInterval.removeCallbacks(runnableDelay);
        }
        AdsLogger.Log("timer for delay from " + startLoading + " with show interval " + response.showInterval * 1000);
        long waitTime = (startLoading - System.currentTimeMillis()) + response.showInterval * 1000;
        AdsLogger.Log("time of waiting " + waitTime);
        if (show) {
            if (delay) {
                if (response.showInterval == 0) {
                    showAfterInterval.post(runnableDelay);
                } else if (waitTime > 0) {
                    showAfterInterval.postDelayed(runnableDelay, waitTime);
                } else {
                    AdsLogger.Log("Banner isn't valid. Time for showing is out.");
                }
            } else {
                // Without delay, the show is posted straight away; when show is false, nothing is
                // scheduled.
                showAfterInterval.post(runnableDelay);
            }
        }
    }

    /**
     * Checks ready when it runs, so a banner already shown through showBanner is not shown a
     * second time.
     */
    private Runnable runnableDelay = new Runnable() {
        @Override
        public void run() {
            if (isReady()) {
                showBanner();
                showAfterInterval.removeCallbacks(this);
            }
        }
    };

    /**
     * Picks the external controller when one is set, otherwise the MRAID interstitial.
     * onEvvaVoBanner clears externalController, so the most recently loaded ad type decides the
     * path.
     */
    public void showBanner() {
        /**
         * The banner is showed only if banner is ready
         */
        if (ready) {
            if (externalController != null) {
                // The token is handed to the handler before showing, so reports are tied to this
                // banner.
                mHandler.setCurrentToken(bannerConfiguration.getToken());
                externalController.showBanner();
            } else {
                AdsLogger.Log("Time FSB stopped");
                mHandler.setCurrentToken(bannerConfiguration.getToken());

                fullScreenMraid.show();

                // For MRAID ads the impression is counted at the show call; for external ads it is
                // counted in the onShow callback.
                mHandler.registerImpression();
            }
            bannerConfiguration.update(mActivity);
            ready = false;

            // Returning to INITIAL lets the next loadBanner call fetch immediately instead of
            // reusing this ad.
            fullScreenState = FullScreenState.INITIAL;
        }
        // A pending delayed show is cancelled even when nothing was ready to show.
        if (showAfterInterval != null) {
            showAfterInterval.removeCallbacks(runnableDelay);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void onPause() {
        //do nothing
    }

    public void onResume() {
        //do nothing
    }

    /**
     * Resetting to INITIAL lets a later load request start a fresh fetch.
     */
    private void onErrorResponse(final BaseResponse response) {
        if (fullScreenBannerViewListener != null) {
            fullScreenBannerViewListener.onBannerLoadError(response);
        }
        fullScreenState = FullScreenState.INITIAL;
    }

    /**
     * Process external banner response
     */
    private void onExternalBanner(final BannerResponse response) {
        if (externalController != null) {
            externalController = null;
        }
        // Any previous controller is replaced, so only the controller for the current network
        // receives show calls.
        externalController = ExternalBannerFactory.createFullScreenBannerController(mActivity,
                response.externalBannerInfo[currentIndex]);

        // This reports an error to the listener and returns fullScreenState to INITIAL.
        if (externalController == null) {
            AdsLogger.Log("BannerFactory returned null.");
            onErrorResponse(response);
            return;
        }

        bannerConfiguration.update(mActivity);

        externalController.loadBanner(new ExternalFullscreenAdListener() {
            @Override
            public void onReceiveAd() {
                // A successful external load turns off retrying for later loads.
                bannerConfiguration.setRetryGet(false);
                startTimerForDelay(response);
                ready = true;
                mHandler.registerExternalReport(
                        response.externalBannerInfo[currentIndex].getNetwork(), ExternalBannerStatus.OK);
                if (fullScreenBannerViewListener != null) {
                    fullScreenBannerViewListener.onBannerLoaded();
                }
                fullScreenState = FullScreenState.LOADED;
                timeOfLoading = System.currentTimeMillis();
            }

            @Override
            public void onFailedToReceiveAd() {
                mHandler.registerExternalReport(
                        response.externalBannerInfo[currentIndex].getNetwork(), ExternalBannerStatus.ERROR);
                if (currentIndex + 1 < response.externalBannerInfo.length) {
                    currentIndex++;
                    onExternalBanner(response);
                } else if (response.retryGet){
                    fullScreenState = FullScreenState.INITIAL;
                    currentIndex = 0;
                    loadAndShowWithDelay(show, delay);
                } else {
                    if (fullScreenBannerViewListener != null) {
                        fullScreenBannerViewListener.onBannerLoadError(response);
                    }
                    fullScreenState = FullScreenState.INITIAL;
                    currentIndex = 0;
                }
            }

            @Override
            public void onClick() {
                mHandler.registerClick(response.externalBannerInfo[currentIndex].getNetwork());
                if (fullScreenBannerViewListener != null) {
                    fullScreenBannerViewListener.onBannerClick();
                }
            }

            @Override
            public void onClose() {
                if (fullScreenBannerViewListener != null) {
                    fullScreenBannerViewListener.onBannerClose();
                }
                fullScreenState = FullScreenState.INITIAL;
                currentIndex = 0;
            }

            @Override
            public void onShow() {
                mHandler.registerImpression(response.externalBannerInfo[currentIndex].getNetwork());
                // After the ad is displayed, the state is reset so a new load can start without
                // waiting out the lifetime.
                fullScreenState = FullScreenState.INITIAL;
            }
        });
    }

    /**
     * The state becomes LOADED here, yet ready stays false until mraidInterstitialLoaded reports
     * that the HTML has finished loading.
     */
    private void onEvvaVoBanner(final BannerResponse response) {
        ready = false;

        // Clearing the external controller makes showBanner take the MRAID path.
        externalController = null;

        // Kept so that mraidInterstitialLoaded can read showInterval when it schedules the show.
        lastBannerResponse = response;

        fullScreenMraid = new MRAIDInterstitial(mActivity, Ads.getServer(), response.banner.getHtml(), supportedNativeFeatures, mraidInterstitialListener, mraidNativeFeatureListener);

        fullScreenState = FullScreenState.LOADED;

        timeOfLoading = System.currentTimeMillis();
    }

    /**
     * Only the open-browser feature acts; the other native features just log.
     */
    MRAIDNativeFeatureListener mraidNativeFeatureListener = new MRAIDNativeFeatureListener() {
        @Override
        public void mraidNativeFeatureCallTel(String url) {
            AdsLogger.Log("******  MRAID script try to Call Tel ******");

        }

        @Override
        public void mraidNativeFeatureCreateCalendarEvent(String eventJSON) {
            AdsLogger.Log("******  MRAID script try to Create Calendar Event ******");

        }

        @Override
        public void mraidNativeFeaturePlayVideo(String url) {
            AdsLogger.Log("******  MRAID script try to Play Video ******");

        }

        @Override
        public void mraidNativeFeatureOpenBrowser(String url) {
            // The URL opens in a popup each time, but the click is reported and the listener told
            // only on the first open per loaded ad.
            WebViewPopup.showWebViewPopup(url, mActivity, null);
            if (!bannerWasClicked) {
                if (fullScreenBannerViewListener != null) {
                    fullScreenBannerViewListener.onBannerClick();
                }
                bannerConfiguration.update(mActivity);
                mHandler.registerClick();
                bannerWasClicked = true;
            }
            AdsLogger.Log("******  MRAID script try to Open Browser ******");

        }

        @Override
        public void mraidNativeFeatureStorePicture(String url) {
            AdsLogger.Log("******  MRAID script try to Store Picture ******");

        }

        @Override
        public void mraidNativeFeatureSendSms(String url) {
            AdsLogger.Log("******  MRAID script try to Send Sms ******");
        }
    };

    /**
     * Drives the MRAID side of the state machine: loaded marks the ad ready and schedules its
     * show, while show and hide return the state to INITIAL.
     */
    MRAIDInterstitialListener mraidInterstitialListener = new MRAIDInterstitialListener() {
        @Override
        public void mraidInterstitialLoaded(MRAIDInterstitial mraidInterstitial) {
            // lastBannerResponse was set in onEvvaVoBanner before this interstitial was
            // created.
            startTimerForDelay(lastBannerResponse);
            ready = true;
            if (fullScreenBannerViewListener != null) {
                fullScreenBannerViewListener.onBannerLoaded();
            }
            bannerWasClicked = false;
            fullScreenState = FullScreenState.LOADED;
            timeOfLoading = System.currentTimeMillis();

            // A successful MRAID load turns off retrying for later loads.
            bannerConfiguration.setRetryGet(false);
            AdsLogger.Log("******  mraidInterstitialLoaded ******");

        }

        @Override
        public void mraidInterstitialShow(MRAIDInterstitial mraidInterstitial) {
            fullScreenState = FullScreenState.INITIAL;
            AdsLogger.Log("******  mraidInterstitialShow ******");
        }

        @Override
        public void mraidInterstitialHide(MRAIDInterstitial mraidInterstitial) {
            // Closing notifies the listener and returns to INITIAL, just as the external onClose
            // does.
            if (fullScreenBannerViewListener != null) {
                fullScreenBannerViewListener.onBannerClose();
            }
            fullScreenState = FullScreenState.INITIAL;
            AdsLogger.Log("******  mraidInterstitialHide ******");
        }
    };


    /**
     * Runs on the background looper; each override forwards its result to the UI thread with
     * runOnUiThread, so the banner's fields are changed only there.
     */
    private class SeparateHandler extends AbstractSeparateThreadHandler {

        public SeparateHandler(final Looper looper, final Context context,
                               final BannerConfiguration bannerConfiguration) {
            super(looper, context, bannerConfiguration);
        }

        @Override
        void processEvvaVoBannerResponse(final BannerResponse bannerResponse) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onEvvaVoBanner(bannerResponse);

                }
            });
        }

        @Override
        void processExternalBannerResponse(final BannerResponse bannerResponse) {
            // External responses are forwarded only when Google Play services are available;
            // otherwise no callback runs and fullScreenState stays LOADING.
            if (GooglePlayUtils.isGooglePlayServicesAvailable(mActivity)) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onExternalBanner(bannerResponse);
                    }
                });
            }
        }

        @Override
        void processErrorResponse(final BaseResponse baseResponse) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onErrorResponse(baseResponse);
                }
            });
        }

    }

}
