// Stand-in for the IronSource mediation SDK's per-network settings (outside SDK, not rebuilt).
package com.ironsource.mediationsdk.model;

import org.json.JSONObject;

public class ProviderSettings {
    private final String providerName;
    private final JSONObject rewardedVideoSettings = new JSONObject();
    private final JSONObject interstitialSettings = new JSONObject();

    /**
     * Settings come from the mediation server, which is not reached here, so both start empty.
     */
    public ProviderSettings(String providerName) {
        this.providerName = providerName;
    }

    public String getProviderName() {
        return providerName;
    }

    public JSONObject getRewardedVideoSettings() {
        return rewardedVideoSettings;
    }

    public JSONObject getInterstitialSettings() {
        return interstitialSettings;
    }
}
