/*
 * Callbacks that an external banner controller calls, passing itself, when its ad fails to load,
 * loads, or is clicked.
 */
package com.evvavo.sdk.android.view.thirdParty;

public abstract class ExternalAdListener {
    protected abstract void onFailedToReceiveAd(ExternalBannerController controller);
    protected abstract void onReceiveAd(ExternalBannerController controller);
    protected abstract void onClick(ExternalBannerController controller);
}
