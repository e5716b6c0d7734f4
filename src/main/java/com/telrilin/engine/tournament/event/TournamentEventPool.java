/*
 * Lazily created singleton holding the two known tournament events, the active one and the server
 * clock reading that TournamentEvent timers use. setEventServerTime stores the server time and its
 * offset from the device clock, and calcIsStarted then compares that stored time against each
 * event's window.
 */
package com.telrilin.engine.tournament.event;

import android.util.Log;

public class TournamentEventPool {
	private static TournamentEventPool instance;

    private boolean loaded = false;
    private long eventServerTime; 
    private long eventServerTimeShift; 
    /**
     * Both slots start as default events with id 0, so getEvent(0) returns firstEvent until real
     * ids are set.
     */
    private TournamentEvent firstEvent = new TournamentEvent();

    private TournamentEvent secondEvent = new TournamentEvent();
    private TournamentEvent activeEvent;
 
	public static TournamentEventPool getInstance() {
		if (instance == null) {
			instance = new TournamentEventPool();
		}
		return instance;
	}

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }


    public long getEventServerTime() {
        return eventServerTime;
    }

    public void setEventServerTime(long eventServerTime) {
        this.eventServerTime = eventServerTime;
		// Shift is device minus server time: a device clock 2000 ms ahead gives +2000, and
		// subtracting that from device time yields server time.
		this.eventServerTimeShift = System.currentTimeMillis() - eventServerTime;

        Log.d("TourneyEvent", "System.currentTimeMillis()=" + System.currentTimeMillis() + " eventServerTime=" + eventServerTime + " eventServerTimeShift=" + eventServerTimeShift);
	}

	public long getEventServerTimeShift() {
		return eventServerTimeShift;
	}

	public void setEventServerTimeShift(long eventServerTimeShift) {
		this.eventServerTimeShift = eventServerTimeShift;
	}

	public TournamentEvent getFirstEvent() {
        return firstEvent;
    }

    public void setFirstEvent(TournamentEvent firstEvent) {
        this.firstEvent = firstEvent;
    }

    public TournamentEvent getSecondEvent() {
        return secondEvent;
    }

    public void setSecondEvent(TournamentEvent secondEvent) {
        this.secondEvent = secondEvent;
    }

    public TournamentEvent getActiveEvent() {
        return activeEvent;
    }

    /**
     * This is the only setter for activeEvent, which stays null until it is called.
     */
    public void setAvailableEvent(TournamentEvent activeEvent) {
        this.activeEvent = activeEvent;
    }

    public void calcIsStarted() {
		if (firstEvent != null) {
            // Both bounds are inclusive, and the check uses the stored server time rather than the
            // current clock, so the flags change only when this runs again.
            firstEvent.setStarted(eventServerTime >= firstEvent.getStartTime() && eventServerTime <= firstEvent.getEndTime());
        } 
		if (secondEvent != null) {
            secondEvent.setStarted(eventServerTime >= secondEvent.getStartTime() && eventServerTime <= secondEvent.getEndTime());
        }
	}

	/**
	 * firstEvent is checked first, so it wins on duplicate ids; returns null when neither id
	 * matches.
	 */
	public TournamentEvent getEvent(long eventId) {
		if (firstEvent.getId() == eventId) {
			return firstEvent;
		}
		if (secondEvent.getId() == eventId) {
			return secondEvent;
		} 
		return null;
	}
}
