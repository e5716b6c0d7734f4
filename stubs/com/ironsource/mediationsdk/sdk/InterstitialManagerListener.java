// Stand-in for the IronSource mediation SDK's interstitial manager callbacks (outside SDK, not rebuilt).
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.AbstractAdapter;
import com.ironsource.mediationsdk.logger.IronSourceError;

public interface InterstitialManagerListener {
    void onInterstitialInitSuccess(AbstractAdapter adapter);

    void onInterstitialInitFailed(IronSourceError error, AbstractAdapter adapter);

    void onInterstitialAdReady(AbstractAdapter adapter);

    void onInterstitialAdLoadFailed(IronSourceError error, AbstractAdapter adapter);

    void onInterstitialAdOpened(AbstractAdapter adapter);

    void onInterstitialAdClosed(AbstractAdapter adapter);

    void onInterstitialAdShowSucceeded(AbstractAdapter adapter);

    void onInterstitialAdShowFailed(IronSourceError error, AbstractAdapter adapter);

    void onInterstitialAdClicked(AbstractAdapter adapter);
}
