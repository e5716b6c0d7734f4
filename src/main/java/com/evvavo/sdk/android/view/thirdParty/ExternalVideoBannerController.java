/*
 * Base for video ad controllers, with helpers that report a load result to adListener through the
 * subclass's handler. shouldNotify is a one-shot gate: the first posted result to run delivers its
 * callback and clears the flag. Later results are then dropped, such as a timeout that fires after
 * a success, until a subclass sets the flag to true again. Subclasses must assign handler before
 * calling these helpers.
 */
package com.evvavo.sdk.android.view.thirdParty;

import android.os.Handler;

import com.evvavo.sdk.android.datasource.dataobjects.ExternalBannerInfo;

public abstract class ExternalVideoBannerController {

    static final int VIDEO_NETWORK_RESPONSE_TIMEOUT = 30000;
    protected Handler handler;
    protected boolean shouldNotify;
    protected ExternalVideoAdListener adListener;
    protected ExternalBannerInfo externalBannerInfo;
    private Runnable failedToReceiveTimeout;

    public abstract void loadBanner(ExternalVideoAdListener adListener);

    public abstract void showBanner();

    public void setShouldNotify(boolean shouldNotify) {
        this.shouldNotify = shouldNotify;
    }

    /**
     * Keeps at most one timeout pending: each call cancels the previous runnable before scheduling
     * a failure 30 seconds out.
     */
    protected void postDelayFailedToReceived() {
        if (failedToReceiveTimeout != null)
            handler.removeCallbacks(failedToReceiveTimeout);
        failedToReceiveTimeout = new Runnable() {

            @Override
            public void run() {
                if (shouldNotify)
                    adListener.onFailedToReceiveAd();
                shouldNotify = false;
            }
        };
        handler.postDelayed(failedToReceiveTimeout, VIDEO_NETWORK_RESPONSE_TIMEOUT);
    }

    protected void postFailedToReceived() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (shouldNotify)
                    adListener.onFailedToReceiveAd();
                shouldNotify = false;
            }
        });
    }

    protected void postReceivedAd() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (shouldNotify)
                    adListener.onReceiveAd();
                shouldNotify = false;
            }
        });
    }
}
