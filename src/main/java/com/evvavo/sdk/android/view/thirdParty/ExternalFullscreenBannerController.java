/*
 * Contract for a fullscreen ad: load it with a listener, then show it.
 */
package com.evvavo.sdk.android.view.thirdParty;

public abstract class ExternalFullscreenBannerController {
    public abstract void loadBanner(ExternalFullscreenAdListener adListener);
    public abstract void showBanner();
}
