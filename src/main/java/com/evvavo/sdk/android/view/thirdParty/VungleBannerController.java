/*
 * Adapts the Vungle publisher SDK to ExternalVideoAdListener. loadBanner starts the SDK with the
 * app_id from the network settings. If an ad is playable it reports receipt at once; otherwise it
 * arms a 30-second failure timeout that a later playable-changed or unavailable event can beat.
 * MyVungleEventListener re-posts SDK events onto the handler, so listener callbacks run on the
 * handler's thread. showBanner only asks the SDK to play.
 */
package com.evvavo.sdk.android.view.thirdParty;

import android.app.Activity;
import android.os.Handler;

import com.evvavo.sdk.android.AdsLogger;
import com.evvavo.sdk.android.datasource.dataobjects.ExternalBannerInfo;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class VungleBannerController extends ExternalVideoBannerController {

    final VunglePub vunglePub = VunglePub.getInstance();
    String vungleId;
    private Activity activity;
    private final EventListener vungleListener = new MyVungleEventListener();

    public VungleBannerController(Activity activity,
                                  ExternalBannerInfo externalBannerInfo) {
        super();
        this.activity = activity;
        this.externalBannerInfo = externalBannerInfo;
        vungleId = (String) externalBannerInfo.getNetworkSettings().get("app_id");
        // The base class never creates the handler, so it is built here on the constructing
        // thread's Looper.
        if (handler == null)
            handler = new Handler();
    }

    @Override
    public void showBanner() {
        vunglePub.playAd();
    }

    @Override
    public void loadBanner(ExternalVideoAdListener listener) {
        adListener = listener;
        // Opens the one-shot gate, so the first of the immediate, timeout or SDK-driven results
        // below reaches the listener.
        shouldNotify = true;

        try {
            vunglePub.init(activity, vungleId);
            vunglePub.setEventListeners(vungleListener);
        } catch (Exception e) {
            AdsLogger.error("Vungle Banner Controller initialization error: ", e);
            // Reports the failure at once on the calling thread and closes the gate, so no later
            // event reports again.
            shouldNotify = false;
            adListener.onFailedToReceiveAd();
            return;
        }
        if (vunglePub.isAdPlayable()) {
            // postReceivedAd does not cancel any earlier timeout; the closed gate keeps that
            // timeout silent once a result has been delivered.
            postReceivedAd();
            AdsLogger.Log("Vungle Available ");
        } else {
            postDelayFailedToReceived();
        }
    }


    private class MyVungleEventListener implements EventListener {
        /**
         * Set when playback starts and cleared after the first onVideoView that follows, so
         * onVideoFinished fires at most once per start.
         */
        boolean isNotCompleted;
        boolean isReportClosed;

        /**
         * The first call reports a click, if there was one, and then close. Every later call
         * reports close only.
         */
        public void onAdEnd(boolean wasSuccessfulView, final boolean isClicked) {

            if (!isReportClosed) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (isClicked)
                            adListener.onClick();
                        adListener.onClose();
                    }
                });
                isReportClosed = true;
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adListener.onClose();
                    }
                });
            }
            AdsLogger.Log("Vungle AdEnd");
        }

        @Override
        public void onAdStart() {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    adListener.onShow();
                    adListener.onVideoStarted();
                    isNotCompleted = true;
                }
            });
            AdsLogger.Log("Vungle AdStart");
        }

        @Override
        public void onVideoView(final boolean isCompletedView, int watched, int
                vvtotal) {

            // Only a view that follows onAdStart is reported, and onVideoFinished is sent only
            // when the SDK marks the view as completed.
            if (isNotCompleted) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isCompletedView)
                            adListener.onVideoFinished();
                        isNotCompleted = false;
                    }
                });
            }
            AdsLogger.Log("Vungle video was view");
        }

        @Override
        public void onAdUnavailable(String reason) {
            // Ignored once a result has been delivered, because the gate is then closed.
            if (shouldNotify)
                postFailedToReceived();
            AdsLogger.Log("Vungle is unavailable bacause: " + reason);
        }

        @Override
        public void onAdPlayableChanged(boolean isAdPlayable) {
            // Only a change to playable counts, and only before any result has been delivered; a
            // change to unplayable is left to the timeout.
            if (shouldNotify && isAdPlayable)
                postReceivedAd();
            AdsLogger.Log("Vungle Available ");
        }

    }

}
