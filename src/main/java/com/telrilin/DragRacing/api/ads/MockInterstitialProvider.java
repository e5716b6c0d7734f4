package com.telrilin.DragRacing.api.ads;

import android.util.Log;

/**
 * Interstitial source for MOCK_ADS builds: always loaded, and showing only writes to the log.
 */
public class MockInterstitialProvider extends AbstractInterstitialProvider {
    private int shownCount;

    @Override
    public void cacheInterstitial() {
    }

    @Override
    public boolean interstitialLoaded() {
        return true;
    }

    @Override
    public void showInterstitial() {
        shownCount++;
        Log.d("Interstitial", "MockInterstitialProvider.showInterstitial() " + shownCount);
    }

    @Override
    public void reloadInterstitial() {
    }
}
