/*
 * Holds the reward a player gets for a leaderboard position, along with the event type it came
 * from and the reward's index; it has only getters and setters.
 */
package com.telrilin.engine.tournament.event;

public class ReceiveReward {
    private long position;
    private TournamentReward reward;
    private TournamentEventType eventType;
    /**
     * Stored as given; this class does not check it against any reward list.
     */
    private int rewardIndex;

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public TournamentReward getReward() {
        return reward;
    }

    public void setReward(TournamentReward reward) {
        this.reward = reward;
    }

    public TournamentEventType getEventType() {
        return eventType;
    }

    public void setEventType(TournamentEventType eventType) {
        this.eventType = eventType;
    }

    public int getRewardIndex() {
        return rewardIndex;
    }

    public void setRewardIndex(int rewardIndex) {
        this.rewardIndex = rewardIndex;
    }
}
