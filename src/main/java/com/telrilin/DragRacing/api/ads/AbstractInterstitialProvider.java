package com.telrilin.DragRacing.api.ads;

/**
 * Contract for one interstitial source; AdvertisementApi asks them in list order and shows the
 * first loaded one.
 */
public abstract class AbstractInterstitialProvider {

    /**
     * Starts loading an interstitial when none is loaded or loading.
     */
    public abstract void cacheInterstitial();
    public abstract boolean interstitialLoaded();
    public abstract void showInterstitial();
    /**
     * Drops the shown interstitial and starts loading the next one.
     */
    public abstract void reloadInterstitial();
}
