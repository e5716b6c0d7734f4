/*
 * Contract for an inline external banner: load it with a listener, and pass on the host's pause,
 * resume and destroy lifecycle.
 */
package com.evvavo.sdk.android.view.thirdParty;

public abstract class ExternalBannerController {
    public abstract void loadBanner(ExternalAdListener adListener);
    public abstract void onPause();
    public abstract void onResume();
    public abstract void onDestroy();
}
