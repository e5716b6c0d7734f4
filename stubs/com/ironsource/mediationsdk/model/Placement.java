// Stand-in for the IronSource mediation SDK's placement value (outside SDK, not rebuilt).
package com.ironsource.mediationsdk.model;

public class Placement {
    private final String placementName;
    private final int rewardAmount;

    public Placement(String placementName, int rewardAmount) {
        this.placementName = placementName;
        this.rewardAmount = rewardAmount;
    }

    public String getPlacementName() {
        return placementName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    @Override
    public String toString() {
        return "placement name: " + placementName + ", reward amount: " + rewardAmount;
    }
}
