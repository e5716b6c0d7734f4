/*
 * Tracks timed cash boosters in two persisted enum-keyed stores: one holds each booster's
 * remaining milliseconds, the other its wall-clock end time. setup registers both stores and
 * carries over end times kept in Options. activateBooster fills both stores. render runs every
 * frame: it counts the remaining time down, fires refresh notices about once a second, and fires a
 * finish notice when time runs out or the end time falls outside a two-hour window.
 * getCashMultiplier combines the event state with the GENERAL booster, and load, save and clear
 * act on both stores together.
 */
package com.telrilin.engine.game.booster;

import cm.common.gdx.app.App;
import cm.common.gdx.app.AppHandler;
import cm.common.gdx.app.Renderable;
import cm.common.gdx.app.SetupListener;
import cm.common.gdx.notice.NoticeHandler;
import cm.common.serialize.EnumStorable;
import cm.common.serialize.SerializeDataInput;
import cm.common.serialize.SerializeDataOutput;

import com.telrilin.DragRacing.api.PersistenceApi;
import com.telrilin.dragracingtrucks.api.GooglePlayServiceApi.IStorage;
import com.telrilin.engine.game.EventManager;
import com.telrilin.engine.storage.Options;

import java.io.IOException;

public class BoosterManager extends AppHandler implements SetupListener, IStorage, Renderable {
    private static final String TAG = "BoosterManager";

    private static final String DURATION = "_duration";
    private static final String PLAY_TIME = "_play_time";

    /**
     * Each booster has a cash multiplier and a duration in milliseconds. GENERAL runs 60*60*1000 =
     * 3,600,000 ms; a duration of -1 makes activateBooster and render ignore that type.
     */
    public enum BoosterType {
        GENERAL(2, 60 * 60 * 1000),PRO(3, -1),DRIVERS_BATTELE(3, -1), QUICK_RACE(3, -1), F2F(3, -1), BIRSDAY(3, -1);;

        private int cashMultiplier;
        private int time;

        BoosterType(int cashMultiplier, int time) {
            this.cashMultiplier = cashMultiplier;
            this.time = time;
        }

        public int getTime() {
            return time;
        }

        public int getCashMultiplier() {return cashMultiplier;}
    }

    /**
     * Remaining milliseconds per booster, which render counts down.
     */
    EnumStorable<BoosterType> timerStorage;
    /**
     * Absolute end time per booster in epoch milliseconds; 0 means none is recorded.
     */
    EnumStorable<BoosterType> endTimeStorage;

    String PREFS_PREFIX = "com.telrilin.engine.a.a.c";

	private static final String PREFIX = NoticeHandler.getNoticePrefix(BoosterManager.class);

    public static final String EVENT_BOOSTER_TIME_REFRESH = PREFIX + "EVENT_BOOSTER_TIME_REFRESH";
    public static final String EVENT_BOOSTER_TIME_FINISH = PREFIX + "EVENT_BOOSTER_TIME_FINISH";

	/**
	 * Seconds left until the next refresh notice; render subtracts each frame's delta and resets
	 * it to 1 once it runs out.
	 */
	float delay = 1;

    public boolean isInited() {
        return false;
    }

    /**
     * Registers both stores, then migrates end times kept in Options under PREFS_PREFIX plus the
     * type name; a missing option reads as 0, which migrate ignores.
     */
    @Override
    public void setup() {
        //storage
        timerStorage = App.get(PersistenceApi.class).register(new EnumStorable<BoosterType>("boosterManager.bin", "2Rfsdt546ufgh56k,nv"));
        endTimeStorage = App.get(PersistenceApi.class).register(new EnumStorable<BoosterType>("boosterManager2.bin", "2Rfs234t546ufgh56k,nv"));

        Options options = App.get(Options.class);
        for (BoosterType boosterType : BoosterType.values()) {
        	migrate(boosterType, options.getLongOption(PREFS_PREFIX + boosterType, 0));
        }
    }

    /**
     * Only types with a positive duration start. For example, GENERAL stores 3,600,000 remaining
     * and an end time of now + 3,600,000; calling it again restarts the full hour instead of
     * adding to it.
     */
    public void activateBooster(BoosterType type) {
		int time = type.getTime();
		if (time > 0) {
			timerStorage.putValue(type, time);
			endTimeStorage.putValue(type, System.currentTimeMillis() + time);
		}
	}

    /**
     * The birthday event overrides everything with a fixed 3; otherwise an active GENERAL booster
     * gives 2, and anything else gives 1. Only GENERAL's own multiplier is read here.
     */
    public int getCashMultiplier() {
        if(App.get(EventManager.class).isEventActive(EventManager.EventType.DRAG_RACING_BIRSDAY)) {
            return 3;
        } else if(isBoosterActive(BoosterType.GENERAL)) {
            return BoosterType.GENERAL.getCashMultiplier();
        }
        return 1;
    }
	
	/**
	 * Reads only the stored values, not the clock, so a booster whose end time has passed stays
	 * active until render zeroes its counter.
	 */
	public boolean isBoosterActive(BoosterType type) {
		if (endTimeStorage.getLong(type) == 0) {
			return false;
		}
		int time = timerStorage.getInteger(type);
		return time > 0;
	}

    /**
     * Returns the stored remaining milliseconds, or 0 when no end time is recorded.
     */
    public int getSavedPlayTime(BoosterType type) {
        if (endTimeStorage.getLong(type) == 0) {
            return 0;
        }
        int value = timerStorage.getInteger(type);
        System.out.println("BoosterManager.getSavedPlayTime() value <<< " + value);
        return value;
    }

    /**
     * Reads the stores in the same order that save writes them; an IOException is only printed,
     * not rethrown.
     */
    @Override
	public void load(SerializeDataInput dataInput) {
        try {
            timerStorage.load(dataInput);
            endTimeStorage.load(dataInput);
        } catch (IOException e) {
            e.printStackTrace();
        }
	}

	@Override
	public void save(SerializeDataOutput dataOutput) {
        try {
            timerStorage.save(dataOutput);
            endTimeStorage.save(dataOutput);
        } catch (IOException e) {
            e.printStackTrace();
        }
	}

    @Override
    public void save() {
        timerStorage.forceFlush();
        endTimeStorage.forceFlush();
    }

    /**
     * Empties both stores and flushes them at once, so the cleared state is written out too.
     */
    @Override
	public void clear() {
        timerStorage.clear();
        endTimeStorage.clear();
        timerStorage.forceFlush();
        endTimeStorage.forceFlush();
	}

    /**
     * Turns an end time into remaining milliseconds; for example, an end 90 s ahead stores 90,000.
     * End times that are 0, already past or equal to now are dropped.
     */
    private void migrate(BoosterType type, long endValue) {
        int value = (int) (endValue - System.currentTimeMillis());
        if (value <= 0 || endValue == 0) {
            return;
        }
        endTimeStorage.putValue(type, endValue);
        timerStorage.putValue(type, value);
    }

    /**
     * Called every frame with delta in seconds; a delta of 0.016 subtracts 16 ms from each running
     * booster.
     */
    @Override
	public void render(float delta) {
		delay -= delta;
		int deltaValue = (int) (delta * 1000);

        long now = System.currentTimeMillis();
        for (BoosterType type : BoosterType.values()) {
            long endValue = endTimeStorage.getLong(type);
            // Skips boosters that were never started, that have a non-positive duration, or whose
            // counter is already used up.
            if (endValue <= 0 || type.getTime() <= 0 || timerStorage.getInteger(type) <= 0) {
                continue;
            }
            // end time already passed or more than two hours ahead: stop the booster
            if (endValue < now || now + 2L * 60L * 60L * 1000L < endValue) {
                timerStorage.putValue(type, 0);
                fireNotice(EVENT_BOOSTER_TIME_FINISH, type);
                continue;
            }
            // Refresh notices go out only on frames where delay has run out. A counter reaching
            // zero fires finish once, because the next frame's check skips the zeroed counter.
            timerStorage.incrementInt(type, -deltaValue);
            int value = timerStorage.getInteger(type);
            if (value > 0) {
                if (delay <= 0)
                    fireNotice(EVENT_BOOSTER_TIME_REFRESH, type);
            } else {
                fireNotice(EVENT_BOOSTER_TIME_FINISH, type);
            }
        }
		// Resets the delay after the loop, so every booster sees the same delay value within one
		// frame.
		if(delay <= 0)delay = 1;
	}
}
