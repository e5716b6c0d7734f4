/*
 * Shows ads inside a FrameLayout, doing all server traffic on a private HandlerThread through
 * SeparateHandler, whose callbacks post results back to the UI thread. A load response either
 * builds an MRAIDView from in-house HTML or walks the list of external networks. The walk creates
 * a controller for each entry in turn until one delivers an ad, then reports impressions, clicks
 * and external statuses for that entry. Refreshes are rescheduled from the banner's refresh
 * interval or, after an error, from Ads.DEFAULT_REFRESH. Hosts forward onPause, onResume and
 * onDestroy; after onDestroy mHandler is null, and late callbacks check it and return.
 */
package com.evvavo.sdk.android.view;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.evvavo.sdk.android.Ads;
import com.evvavo.sdk.android.AdsLogger;
import com.evvavo.sdk.android.IBannerViewListener;
import com.evvavo.sdk.android.WebViewPopup;
import com.evvavo.sdk.android.datasource.responce.BannerResponse;
import com.evvavo.sdk.android.datasource.responce.BaseResponse;
import com.evvavo.sdk.android.datasource.server.ExternalBannerStatus;
import com.evvavo.sdk.android.utils.GooglePlayUtils;
import com.evvavo.sdk.android.utils.mraid.MRAIDNativeFeatureListener;
import com.evvavo.sdk.android.utils.mraid.MRAIDView;
import com.evvavo.sdk.android.utils.mraid.MRAIDViewListener;
import com.evvavo.sdk.android.view.thirdParty.ExternalAdListener;
import com.evvavo.sdk.android.view.thirdParty.ExternalBannerController;
import com.evvavo.sdk.android.view.thirdParty.ExternalBannerFactory;

public class BannerView extends FrameLayout {

    /**
     * Native MRAID features declared to each MRAIDView; the matching callbacks below only log,
     * apart from opening the browser.
     */
    private static final String[] supportedNativeFeatures = new String[]{
            "calendar",
            "inlineVideo",
            "sms",
            "storePicture",
            "tel"
    };
    private IBannerViewListener bannerViewListener;
    /**
     * Set by loadNewBanner; onResume restarts loading only when this is true, so a view never
     * asked to load stays idle.
     */
    private boolean mNeedUpdate;
    private boolean isClicked;
    int popupAnimationId;

    ExternalBannerController externalBannerController;

    MRAIDView mraidView;
    BannerConfiguration bannerConfiguration;

    boolean update = true;

    /**
     * Index into the response's externalBannerInfo for the network currently tried; getNetworkID
     * reads it, and it returns to 0 for each new response and when the list is exhausted.
     */
    private int currentIndex;

    /**
     * Null after onDestroy; runnables and listeners check it so that late results are dropped.
     */
    private SeparateHandler mHandler;

    private class SeparateHandler extends AbstractSeparateThreadHandler {
        public SeparateHandler(final Looper looper, Context context, BannerConfiguration configuration) {
            super(looper, context, configuration);
        }

        // Results are handed over to the view's UI thread.
        @Override
        void processEvvaVoBannerResponse(final BannerResponse response) {
            BannerView.this.post(new Runnable() {
                @Override
                public void run() {
                    // The check runs on the UI thread when the runnable executes, so a response
                    // that arrives after onDestroy is dropped.
                    if (mHandler != null) {
                        onEvvaVoBanner(response);
                    }
                }
            });
        }

        @Override
        void processExternalBannerResponse(BannerResponse response) {
            // When Google Play services are unavailable nothing is posted, so the view gets no
            // callback and no refresh for this response.
            if (GooglePlayUtils.isGooglePlayServicesAvailable(getContext())) {
                final BannerResponse bannerResponseModel = response;
                BannerView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mHandler == null) {
                            return;
                        }
                        // Each new external response starts the network list from its first entry.
                        currentIndex = 0;
                        onExternalBanner(bannerResponseModel);
                    }
                });
            }
        }

        @Override
        void processErrorResponse(final BaseResponse response) {
            BannerView.this.post(new Runnable() {
                @Override
                public void run() {
                    if (mHandler != null) {
                        onErrorResponse(response);
                    }
                }
            });
        }

        protected void onImpression(String adNetworkId) {
            // Runs on the looper thread. The impression is sent only when the view and its
            // ancestors are visible and isOnScreen allows it; otherwise it is dropped rather than
            // retried.
            if (isShown() && isOnScreen()) {
                super.onImpression(adNetworkId);
            }
        }
    }

    MRAIDViewListener mraidViewListener = new MRAIDViewListener() {
        public void mraidViewLoaded(MRAIDView mraidView) {
            AdsLogger.Log("******  mraidInterstitialLoaded ******");
            if (mHandler == null) {
                return;
            }
            // A loaded banner clears the retry flag, refreshes device info and reports an
            // impression with no network id, which onImpression then gates on visibility.
            bannerConfiguration.setRetryGet(false);
            bannerConfiguration.update(getContext());
            mHandler.registerImpression();
            notifyOnBannerLoaded();
        }

        public void mraidViewExpand(MRAIDView mraidView) {
            AdsLogger.Log("******  mraidInterstitialExpand ******");
        }

        public void mraidViewClose(MRAIDView mraidView) {
            AdsLogger.Log("******  mraidInterstitialHide ******");
        }

        @Override
        public boolean mraidViewResize(MRAIDView mraidView, int width, int height, int offsetX, int offsetY) {
            return false;
        }
    };

    MRAIDNativeFeatureListener mraidNativeFeatureListener = new MRAIDNativeFeatureListener() {
        public void mraidNativeFeatureCallTel(String url) {
            AdsLogger.Log("******  MRAID script try to Call Tel ******");
        }

        public void mraidNativeFeatureCreateCalendarEvent(String eventJSON) {
            AdsLogger.Log("******  MRAID script try to Create Calendar Event ******");
        }

        public void mraidNativeFeaturePlayVideo(String url) {
            AdsLogger.Log("******  MRAID script try to Play Video ******");
        }

        public void mraidNativeFeatureOpenBrowser(String url){
            // The listener hears about every click attempt, but the server click and the popup
            // happen only when isClicked is false and the handler still exists.
            notifyOnBannerClick();
            if (isClicked) {
                AdsLogger.Log("Too many clicks on the unrefreshed banner");
            } else if (mHandler != null) {
                mHandler.registerClick();
                WebViewPopup.showWebViewPopup(url, getContext(), null);
            }
            AdsLogger.Log("******  MRAID script try to Open Browser ******");
        }

        public void mraidNativeFeatureStorePicture(String url) {
            AdsLogger.Log("******  MRAID script try to Store Picture ******");
        }

        public void mraidNativeFeatureSendSms(String url) {
            AdsLogger.Log("******  MRAID script try to Send Sms ******");
        }
    };

    public BannerView(Context context) {
        super(context);
        init(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public int getPopupAnimationId() {
        return this.popupAnimationId;
    }

    public void setPopupAnimationId(Integer id) {
        this.popupAnimationId = id;
    }

    private void init(Context context) {
        bannerConfiguration = new BannerConfiguration(context);
        bannerConfiguration.setBannerSize(BannerSize.BANNER_SIZE_320x50);
        bannerConfiguration.setBannerType(BannerType.STANDARD);
        startHandler();
    }

    private void startHandler() {
        if (mHandler == null) {
            // The thread name combines class name and view id, for example "BannerView-1 handler"
            // for a view created in code, whose id is still -1. The handler shares
            // bannerConfiguration with this view.
            final HandlerThread handlerThread = new HandlerThread(this.getClass().getSimpleName() + getId() + " handler");
            handlerThread.start();
            mHandler = new SeparateHandler(handlerThread.getLooper(), getContext(), bannerConfiguration);
        }
    }

    private void stopHandler() {
        // Quitting the looper discards messages still queued, and clearing mHandler makes posted
        // callbacks return early.
        mHandler.getLooper().quit();
        mHandler = null;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setBannerViewListener(IBannerViewListener bannerViewListener) {
        this.bannerViewListener = bannerViewListener;
    }

    public void notifyOnBannerLoaded() {
        if (bannerViewListener != null) {
            bannerViewListener.onBannerLoaded();
        }
    }

    public void notifyOnBannerLoadError(BaseResponse errorResponse) {
        if (bannerViewListener != null) {
            bannerViewListener.onBannerLoadError(errorResponse);
        }
    }

    public void notifyOnBannerClick() {
        if (bannerViewListener != null) {
            bannerViewListener.onBannerClick();
        }
    }

    public String getPlaceId() {
        return bannerConfiguration.getBannerId();
    }

    public void setPlaceId(String placeId) {
        bannerConfiguration.setBannerId(placeId);
    }

    public void loadNewBanner() {
        mNeedUpdate = true;
        // A zero delay replaces any pending scheduled load, so the request goes out as soon as the
        // looper is free.
        scheduleNextUpdate(0);
    }

    public BannerSize getBannerSize() {
        return bannerConfiguration.getBannerSize();
    }

    public void setBannerSize(BannerSize bannerSize) {
        bannerConfiguration.setBannerSize(bannerSize);
    }

    private void enableReload() {
        scheduleNextUpdate(0);
    }

    private void disableReload() {
        // Pending loads and queued external, impression and click reports are discarded, so events
        // queued before a pause are lost; video report messages stay queued.
        mHandler.removeMessages(AbstractSeparateThreadHandler.MESSAGE_LOAD_BANNER);
        mHandler.removeMessages(AbstractSeparateThreadHandler.MESSAGE_EXTERNAL_REPORT);
        mHandler.removeMessages(AbstractSeparateThreadHandler.MESSAGE_IMPRESSION);
        mHandler.removeMessages(AbstractSeparateThreadHandler.MESSAGE_CLICK);
    }

    private void scheduleNextUpdate(int seconds) {
        AdsLogger.Log("Schedule next update: " + seconds);
        mHandler.scheduleBannerLoad(seconds);
    }

    public void onPause() {
        disableReload();
    }

    public void onResume() {
        // Resuming schedules an immediate load, not the remainder of the old refresh delay.
        if (mNeedUpdate) {
            enableReload();
        }
    }

    public void onDestroy() {
        stopHandler();
        if (externalBannerController != null) {
            externalBannerController.onDestroy();
        }
    }

    private void onErrorResponse(BaseResponse response) {
        notifyOnBannerLoadError(response);
        if (mraidView != null) {
            mraidView.clearView();
        }
        // After an error the view clears any HTML banner and tries again after Ads.DEFAULT_REFRESH
        // seconds.
        scheduleNextUpdate(Ads.DEFAULT_REFRESH);
    }

    private void onExternalBanner(final BannerResponse response) {
        Log.d(Ads.getTag(),"GooglePlayServices version: " + 5089000);
        // Any previous external controller and HTML view are torn down first, so only one ad is
        // attached.
        if (externalBannerController != null) {
            externalBannerController.onDestroy();
            externalBannerController = null;
        }
        if (mraidView != null) {
            removeView(mraidView);
            mraidView = null;
        }
        externalBannerController = ExternalBannerFactory.createBannerController(this, response.externalBannerInfo[currentIndex]);
        // If the factory has no controller for entry currentIndex, the next entry is tried. With
        // three unsupported entries it goes 0, 1, 2, then either requests a new banner when
        // retryGet is set or calls onFailedToReceiveAd, which reports ERROR for entry 2 and resets
        // the index.
        if (externalBannerController == null) {
            if (currentIndex + 1 < response.externalBannerInfo.length) {
                currentIndex++;
                onExternalBanner(response);
            } else {
                if (response.retryGet) {
                    AdsLogger.Log("Try to get next banner");
                    currentIndex = 0;
                    loadNewBanner();
                } else {
                    AdsLogger.Log("BannerFactory returned null.");
                    onFailedToReceiveAd(response);
                    currentIndex = 0;
                    return;
                }
            }
            return;
        }
        bannerConfiguration.update(BannerView.this.getContext());
        externalBannerController.loadBanner(new ExternalAdListener() {
            @Override
            public void onReceiveAd(ExternalBannerController controller) {
                if (mHandler == null) {
                    return;
                }
                bannerConfiguration.setRetryGet(false);
                BannerView.this.onReceiveAd(response);
                // Stores the ad token that later click and video reports are sent with.
                mHandler.setCurrentToken(bannerConfiguration.getToken());
            }

            @Override
            public void onFailedToReceiveAd(ExternalBannerController controller) {
                if (mHandler == null) {
                    return;
                }
                BannerView.this.onFailedToReceiveAd(response);
            }

            @Override
            public void onClick(ExternalBannerController controller) {
                if (mHandler == null) {
                    return;
                }
                // Clicks on an external ad are reported with the network of the entry currently
                // shown.
                mHandler.registerClick(getNetworkID(response));
            }
        });
        int refreshInterval = response.externalBannerInfo[0].getRefreshInterval();
        // A zero or negative interval schedules no refresh, leaving the ad up until something else
        // triggers a load.
        if (refreshInterval > 0) {
            scheduleNextUpdate(refreshInterval);
        }
    }

    private void onEvvaVoBanner(BannerResponse response) {
        if (externalBannerController != null) {
            externalBannerController.onDestroy();
            externalBannerController = null;
        }
        if (mraidView != null) {
            removeView(mraidView);
            mraidView = null;
        }
        mraidView = new MRAIDView(getContext(), Ads.getServer(), response.banner.getHtml(), supportedNativeFeatures, mraidViewListener, mraidNativeFeatureListener);
        // Set before the view loads, so the impression sent from mraidViewLoaded carries this
        // banner's token.
        mHandler.setCurrentToken(bannerConfiguration.getToken());
        addView(mraidView);
        AdsLogger.Log(String.format("started to load banner in web view: %s", response.banner.getHtml()));
        int refreshInterval = response.banner.getRefreshInterval();
        if (refreshInterval > 0) {
            scheduleNextUpdate(refreshInterval);
        }
    }

    /**
     * Reports success and an impression for the current network entry, then notifies the listener.
     */
    private void onReceiveAd(BannerResponse response) {
        mHandler.registerExternalReport(getNetworkID(response), ExternalBannerStatus.OK);
        mHandler.registerImpression(getNetworkID(response));
        notifyOnBannerLoaded();
    }

    /**
     * Reports ERROR for the failed entry, then tries the next entry if there is one. Otherwise it
     * requests a new banner when retryGet is set, or resets the index, clears HTML content and
     * passes the load error to the listener.
     */
    private void onFailedToReceiveAd(BannerResponse response) {
        bannerConfiguration.update(getContext());
        mHandler.registerExternalReport(getNetworkID(response), ExternalBannerStatus.ERROR);
        if (currentIndex + 1 < response.externalBannerInfo.length) {
            currentIndex++;
            onExternalBanner(response);
        } else {
            if (response.retryGet) {
                AdsLogger.Log("Try to get next banner");
                currentIndex = 0;
                loadNewBanner();
            } else {
                currentIndex = 0;
                if (mraidView != null) {
                    mraidView.clearView();
                }
                notifyOnBannerLoadError(response);
            }
        }
    }

    /**
     * Expects currentIndex to be within externalBannerInfo; it is reset to 0 before each new walk.
     */
    private String getNetworkID(BannerResponse response) {
        return response.externalBannerInfo[currentIndex].getNetwork();
    }

    /**
     * Always true here; a subclass can override it to hold back impressions for views that are off
     * screen.
     */
    protected boolean isOnScreen() {
        return true;
    }
}
