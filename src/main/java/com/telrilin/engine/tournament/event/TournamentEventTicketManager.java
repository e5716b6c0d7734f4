/*
 * Keeps a refilling ticket count persisted through Options. The constructor loads the count and
 * last update time, credits refills missed while the app was closed, and schedules the next one on
 * an Android Handler. Spending or adding tickets resets lastUpdateTime, clears and reposts one
 * 15-minute refill callback, then saves.
 */
package com.telrilin.engine.tournament.event;

import android.os.Handler;
import android.util.Log;

import cm.common.gdx.app.App;

import com.telrilin.engine.storage.Options;

public class TournamentEventTicketManager {
    private static TournamentEventTicketManager instance;

    private static final int TicketDelay = 1000 * 60 * 15; // 15 min


    private int ticketCount;
    long lastUpdateTime;
    /**
     * Handler() binds to the calling thread's Looper, so the first getInstance call must run on a
     * thread that has one.
     */
    Handler handler = new Handler();

	public static TournamentEventTicketManager getInstance() {
		if (instance == null) {
			instance = new TournamentEventTicketManager();
		}
		return instance;
	}

	private TournamentEventTicketManager() {
        load();
        long curTime = getCurTime();
        // Counts whole refill periods since the last update, e.g. 40 minutes gives 2; the
        // remainder is dropped because addTicketCount restarts the timer from now.
        int ticketsTotalCount =  (int)((curTime - lastUpdateTime) /  TicketDelay);

        if (ticketsTotalCount > 0) addTicketCount(ticketsTotalCount);
        else handler.postDelayed(new Runnable() {
            public void run() {
                addTicketCount(1);
            }
        }, lastUpdateTime + TicketDelay - curTime);
    }

    public int getTicketCount() {
        return ticketCount;
    }

    // local timer
    public int getNextTicketDelay() {
        // Derived from lastUpdateTime, not from the Handler.
        int delay = (int) (lastUpdateTime + TicketDelay - getCurTime()) / 1000;
        if (delay < 0 ) delay = 0;
        return delay;
    }

    public String getNextTicketDelayString() {
        long rt = getNextTicketDelay();
        if (rt < 0) rt = 0;
        int seconds = (int)(rt % 60);
        rt = rt / 60;
        int minutes = (int) (rt % 60);
        // Formats as mm:ss, e.g. 754 s gives 12:34.
        return String.format("%02d:%02d", minutes, seconds);
    }

    // Game Action
    public void spendTicket() {
        // Nothing here stops the count going below zero, so callers check getTicketCount first.
        ticketCount--;
        updateTimer();
        save();
    }

    // update next refill time
    public void updateTimer() {
        lastUpdateTime = getCurTime();
        handler.removeCallbacksAndMessages(null);
        Runnable runnable = new Runnable() {
            public void run() {
                addTicketCount(1);
            }
        };
        handler.postDelayed(runnable, TicketDelay);

    }

    private void load() {
        Options options = App.get(Options.class);
        ticketCount = options.getIntOption("tickets_count", 5);
        // On first run this gives 5 tickets and a last update of now, so no refill is credited at
        // once.
        lastUpdateTime = options.getLongOption("last_update_time", getCurTime());
    }

    private void save() {
        Options options = App.get(Options.class);
        options.setLongOption("last_update_time", lastUpdateTime);
        options.setIntOption("tickets_count", ticketCount);
        options.save();
    }

    public void setTicketCount(int ticketCount) {
        this.ticketCount = ticketCount;
    }

    public void addTicketCount(int addTickets) {
        addTicketCount(addTickets, true);
    }
    /**
     * The cap applies only when incTicketTimeout is true; with false the count can exceed
     * getMaxTicketCount.
     */
    public void addTicketCount(int addTickets, boolean incTicketTimeout) {
        Log.d("EVENT", "buyTicketCount=" + addTickets);
        ticketCount += addTickets;
        if (incTicketTimeout) {
            if (ticketCount > getMaxTicketCount()) ticketCount = getMaxTicketCount();
        }
        updateTimer();
        save();
    }

    public long getCurTime() {
        return System.currentTimeMillis();
    }

    public int getMaxTicketCount() {
        return 10;
    }

}
