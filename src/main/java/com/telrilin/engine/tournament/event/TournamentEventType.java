/*
 * Lists event kinds with their Gson names, display string resource, allowed car level range,
 * whether 4x4 track cars are required, and a range of opponent level shifts. The display helpers
 * build text from string resources, while isAllowCar and getRandomLevelShift apply the ranges.
 */
package com.telrilin.engine.tournament.event;

import com.telrilin.DragRacing.R;
import com.telrilin.engine.Util;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.view.RacingSurfaceView;
import com.google.gson.annotations.SerializedName;

import java.util.Random;

public enum TournamentEventType {
    @SerializedName("Classic_JUN")
	CLASSIC_JUNE(R.string.TXT_EVENT_CLASSIC_JUN, 1, 5, false, 0, 0), //  street car level 1-5
	@SerializedName("Classic_PRO")
	CLASSIC_PRO(R.string.TXT_EVENT_CLASSIC_PRO, 6, 9, false, -1, 0),
	@SerializedName("Track4x4_JUN")
	TRACK4x4_JUNE(R.string.TXT_EVENT_4x4_JUN, 1, 4, true, 0, 0),
	@SerializedName("Track4x4_PRO")
	TRACK4x4_PRO(R.string.TXT_EVENT_4x4_PRO, 5, 9, true, -3, -1),
	@SerializedName("Team")
	TEAMS(R.string.TXT_EVENT_TEAMS, 1, 5, false, 0, 0),
	@SerializedName("DailyTasks")
    DAILY_TASK(R.string.TXT_DAILY_CHALLENGE, 1, 5, false, 0, 0);

	private int nameRes = 0;
	private int allowCarLevelMin = 0;
	private int allowCarLevelMax = 5;
	private boolean allowCarTrack = true;
    private int shiftLevelMin = 0;
    private int shiftLevelMax = 0;

	/**
	 * An index past the end falls back to the first constant; a negative index still throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static TournamentEventType getEventType(int index) {
		if (index >= values().length) index = 0;
		return values()[index];
	}
	
	TournamentEventType(int nameRes, int allowCarLevelMin, int allowCarLevelMax, boolean allowCarTrack, int shiftLevelMin, int shiftLevelMax) {
		this.nameRes = nameRes;
		this.allowCarLevelMax = allowCarLevelMax;
		this.allowCarLevelMin = allowCarLevelMin;
		this.allowCarTrack = allowCarTrack;
        this.shiftLevelMin = shiftLevelMin;
        this.shiftLevelMax = shiftLevelMax;
	}

	public String getName() {
		return RacingSurfaceView.getString(nameRes);
	}

    public String getDescription() {
        return (isAllowCarTrack() ? "4x4" : RacingSurfaceView.getString(R.string.TXT_SPORT)) + ", " + Util.capitalize(RacingSurfaceView.getString(R.string.TXT_LEVEL)) + " " + allowCarLevelMin + "-" + allowCarLevelMax;
    }

    public String getAllowCarTypeString() {
        return (isAllowCarTrack() ? "4x4" : RacingSurfaceView.getString(R.string.TXT_SPORT)) + " " + RacingSurfaceView.getString(R.string.TXT_CARS);
    }

    public String getAllowLevelsString() {
		return String.format(RacingSurfaceView.getString(R.string.TXT_ALLOW_LEVEL), allowCarLevelMin, allowCarLevelMax);
	}

    public int getAllowCarLevelMin() {
        return allowCarLevelMin;
    }

    public int getAllowCarLevelMax() {
        return allowCarLevelMax;
    }

    public boolean isAllowCarTrack() {
        return allowCarTrack;
    }

	public boolean isAllowCar(Car car) {
        // Both bounds are lowered by one before being compared with getCarLevel, so CLASSIC_PRO
        // (6-9) accepts car levels 5 to 8. The track flag must match exactly, so a type admits
        // either 4x4 cars or non-4x4 cars.
        return car.getCarLevel() >= allowCarLevelMin - 1
        && car.getCarLevel() <= allowCarLevelMax - 1
        && car.isTrack() == allowCarTrack;
	}


    public int getRandomLevelShift() {
        Random rand = new Random();
        // Picks uniformly from shiftLevelMin to shiftLevelMax inclusive, e.g. TRACK4x4_PRO gives
        // -3, -2 or -1. When both are 0, max(1, ...) keeps nextInt's bound positive and the result
        // is 0.
        int shift = rand.nextInt( Math.max( 1, (shiftLevelMax - shiftLevelMin + 1)));
        return shiftLevelMin + shift;
    }
}
