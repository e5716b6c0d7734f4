// Stand-in for the AdColony SDK's reward callback (outside SDK, not rebuilt).
package com.adcolony.sdk;

public interface AdColonyRewardListener {
    void onReward(AdColonyReward reward);
}
