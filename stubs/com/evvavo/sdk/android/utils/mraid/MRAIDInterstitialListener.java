// Stand-in for part of the evvavo ad SDK's MRAID support (outside SDK, not rebuilt): interstitial events.
package com.evvavo.sdk.android.utils.mraid;

public interface MRAIDInterstitialListener {
    void mraidInterstitialLoaded(MRAIDInterstitial mraidInterstitial);

    void mraidInterstitialShow(MRAIDInterstitial mraidInterstitial);

    void mraidInterstitialHide(MRAIDInterstitial mraidInterstitial);
}
