/*
 * One reward tier: a TournamentRewardType and the resource amounts it grants, with Gson keys for
 * JSON mapping.
 */
package com.telrilin.engine.tournament.event;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TournamentReward {

    @SerializedName("rewardType")
    private TournamentRewardType rewardType;
    @SerializedName("rewards")
    private ArrayList<TournamentRewardElement> rewards = new ArrayList<>();

    public ArrayList<TournamentRewardElement> getRewards() {
        return rewards;
    }

    public void setRewards(ArrayList<TournamentRewardElement> rewards) {
        this.rewards = rewards;
    }

    public TournamentRewardType getRewardType() {
        return rewardType;
    }

    public void setRewardType(TournamentRewardType rewardType) {
        this.rewardType = rewardType;
    }

}
