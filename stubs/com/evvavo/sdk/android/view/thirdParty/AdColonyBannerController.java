// Stand-in for part of the evvavo ad SDK (outside SDK, not rebuilt): the AdColony video adapter; AdColony serves no ads here, so every load fails.
package com.evvavo.sdk.android.view.thirdParty;

import android.app.Activity;
import android.os.Handler;

import com.evvavo.sdk.android.AdsLogger;
import com.evvavo.sdk.android.datasource.dataobjects.ExternalBannerInfo;

public class AdColonyBannerController extends ExternalVideoBannerController {
    /**
     * The one controller, reused by the factory for later AdColony entries.
     */
    public static AdColonyBannerController instance;

    public AdColonyBannerController(Activity activity, ExternalBannerInfo externalBannerInfo) {
        this.externalBannerInfo = externalBannerInfo;
        handler = new Handler();
        instance = this;
    }

    public void setExternalBannerInfo(ExternalBannerInfo externalBannerInfo) {
        this.externalBannerInfo = externalBannerInfo;
    }

    @Override
    public void loadBanner(ExternalVideoAdListener listener) {
        adListener = listener;
        shouldNotify = true;
        AdsLogger.Log("AdColony has no ad for " + externalBannerInfo.getNetworkSettings());
        postFailedToReceived();
    }

    @Override
    public void showBanner() {
        AdsLogger.Log("AdColony: no ad to show");
    }
}
