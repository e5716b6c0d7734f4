/*
 * Describes one tournament event: its id, start and end times and type, which Gson maps from JSON
 * through the SerializedName keys, plus a default reward table built in the constructor and the
 * player's leaderboard, position, score and reward index. The countdown helpers correct the device
 * clock with the server time shift kept by TournamentEventPool, so that shift must be set before
 * their results mean anything.
 */
package com.telrilin.engine.tournament.event;

import android.util.Log;

import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.model.Resource;
import com.telrilin.engine.view.RacingSurfaceView;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TournamentEvent {
    // global Manifest data
    @SerializedName("id")
    private long id;
    @SerializedName("startTime")
    private long startTime;
    @SerializedName("endTime")
    private long endTime;
    @SerializedName("started")
    private boolean started;
    @SerializedName("eventType")
    private TournamentEventType eventType = TournamentEventType.CLASSIC_JUNE;
    // rewards data
    private ArrayList<TournamentReward> tournamentRewards = new ArrayList<>();
    private List<TournamentLeaderBoardRow> leaderBoard = new ArrayList<>(); //ladder total

    private int playerPos;
    private int score;

    private int playerRewardIndex;

    public List<TournamentLeaderBoardRow> getLeaderBoard() {
		return leaderBoard;
	}

	public void setLeaderBoard(List<TournamentLeaderBoardRow> leaderBoard) {
		this.leaderBoard = leaderBoard;
	}

	public int getPlayerPos() {
		return playerPos;
	}

	public void setPlayerPos(int playerPos) {
		this.playerPos = playerPos;
	}

	/**
	 * Whole seconds left until endTime, measured against device time turned into server time and
	 * clamped to 0 after the end; e.g. endTime 10000 and adjusted now 4500 give 5, since 5.5 is
	 * truncated.
	 */
	public long getRemainingTimer() {
        long curTime = System.currentTimeMillis();
        curTime =  curTime - TournamentEventPool.getInstance().getEventServerTimeShift();
        long res = (endTime - curTime) / 1000;
        if (res < 0) res = 0;
        return res;
    }

    public String getRemainingTimerString() {
		long rt = getRemainingTimer();
		// Hours are not capped at 24: 90061 s gives 25:01:01.
		int seconds = (int) (rt % 60);
		rt = rt / 60;
		int hours = (int) (rt / 60);
		int minutes = (int) (rt % 60);
		return String.format("%02d:%02d:%02d", hours, minutes, seconds);
	}

    public long getStartTimeEventInMin() {
        long curTime = System.currentTimeMillis();
    	// Adding the shift to startTime is the same correction as subtracting it from now in
    	// getRemainingTimer; the result is negative once the start has passed.
    	long startTime = getStartTime() + TournamentEventPool.getInstance().getEventServerTimeShift();
    	long diff = startTime - curTime;

        Log.d("TourneyEvent", "nextEventTime=" + getStartTime() + " diff=" + (diff) + "  curTime =" + curTime + " server time = " + TournamentEventPool.getInstance().getEventServerTime());

        return diff / 1000 / 60;
    }

    public String getStartTimeEventString() {
    	String res = RacingSurfaceView.getString(R.string.TXT_STARTS_IN_H) + " ";

		long mm = getStartTimeEventInMin();
    	// Up to 60 minutes, including zero and negative values, shows minutes; above that it shows
    	// whole hours truncated, so 61 and 119 minutes both show 1h.
    	if (mm <= 60) {
    		res += mm + "m";
    	} else {
    		res += (int)(mm / 60) + "h";
    	}

    	return res;
    }

    public TournamentEventType getEventType() {
        return eventType;
    }

    public void setEventType(TournamentEventType eventType) {
        this.eventType = eventType;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Builds one reward per TournamentRewardType except DailyContainer, in enum declaration order.
     */
    public TournamentEvent() {
        for (TournamentRewardType rewardType : TournamentRewardType.values()) {
            if (rewardType != TournamentRewardType.DailyContainer) { // do not add daily reward
                TournamentReward tournamentReward = new TournamentReward();
                tournamentReward.setRewardType(rewardType);

                ArrayList<TournamentRewardElement> rewards = new ArrayList<>();
                // Zero amounts are kept, so each built reward has four entries in the order
                // common, rare, epic, legend.
                rewards.add(new TournamentRewardElement(Resource.ChipsCommon, rewardType.getChipCommon()));
                rewards.add(new TournamentRewardElement(Resource.ChipsRare, rewardType.getChipRare()));
                rewards.add(new TournamentRewardElement(Resource.ChipsEpic, rewardType.getChipEpic()));
                rewards.add(new TournamentRewardElement(Resource.ChipsLegend, rewardType.getChipLegend()));

                tournamentReward.setRewards(rewards);
                tournamentRewards.add(tournamentReward);
            }
        }
    }

    public ArrayList<TournamentReward> getTournamentRewards() {
        return tournamentRewards;
    }

    public void setTournamentRewards(ArrayList<TournamentReward> tournamentRewards) {
        this.tournamentRewards = tournamentRewards;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

    public void setPlayerRewardIndex(int playerRewardIndex) {
        this.playerRewardIndex = playerRewardIndex;
    }

    public int getPlayerRewardIndex() {
        return playerRewardIndex;
    }
}
