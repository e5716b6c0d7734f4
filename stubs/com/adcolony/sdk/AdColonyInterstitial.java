// Stand-in for the AdColony SDK's loaded ad (outside SDK, not rebuilt); this stand-in never fills, so none is made.
package com.adcolony.sdk;

public class AdColonyInterstitial {
    private boolean expired;

    AdColonyInterstitial() {
    }

    public boolean isExpired() {
        return expired;
    }

    /**
     * Showing uses the ad up.
     */
    public boolean show() {
        if (expired) {
            return false;
        }
        expired = true;
        return true;
    }
}
