package com.telrilin.DragRacing.api.ads;

import android.app.Activity;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

/**
 * MoPub full-screen interstitial. One MoPubInterstitial object is reused; load runs on the UI
 * thread and the loaded state comes from MoPub's callbacks.
 */
public class MopubInterstitialProvider extends AbstractInterstitialProvider implements MoPubInterstitial.InterstitialAdListener {
    private final Activity activity;
    private MoPubInterstitial interstitial;
    private volatile boolean loading, loaded;

    public MopubInterstitialProvider(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void cacheInterstitial() {
        if (loading || loaded) return;
        loading = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (interstitial == null) {
                    interstitial = new MoPubInterstitial(activity, System.getProperty("mopub_interstitial_id", ""));
                    interstitial.setInterstitialAdListener(MopubInterstitialProvider.this);
                }
                interstitial.load();
            }
        });
    }

    @Override
    public boolean interstitialLoaded() {
        return loaded;
    }

    @Override
    public void showInterstitial() {
        if (!loaded) return;
        loaded = false;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                interstitial.show();
            }
        });
    }

    @Override
    public void reloadInterstitial() {
        loaded = false;
        loading = false;
        cacheInterstitial();
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        loading = false;
        loaded = true;
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        loading = false;
        loaded = false;
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
    }
}
