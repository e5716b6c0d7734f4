// Stand-in for the IronSource mediation SDK's rewarded-video configuration (outside SDK, not rebuilt).
package com.ironsource.mediationsdk.model;

public class RewardedVideoConfigurations {
    /**
     * No server configuration is fetched, so a placement is known only by the name the app shows
     * it under, with no reward set for it; a missing name gives no placement.
     */
    public Placement getRewardedVideoPlacement(String placementName) {
        if (placementName == null || placementName.length() == 0) {
            return null;
        }
        return new Placement(placementName, 0);
    }
}
