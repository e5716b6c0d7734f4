package com.telrilin.DragRacing.api.tourney_events;

import cm.common.gdx.app.App;
import cm.common.gdx.app.AppHandler;
import cm.graphics.Engine;

import com.mastercode.dragracing.DragRacingAPI;
import com.mastercode.dragracing.exceptions.RequestException;
import com.telrilin.DragRacing.api.RacingApi;
import com.telrilin.DragRacing.api.model.Resource;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.tournament.event.ReceiveReward;
import com.telrilin.engine.tournament.event.TournamentEvent;
import com.telrilin.engine.tournament.event.TournamentEventPool;
import com.telrilin.engine.tournament.event.TournamentEventType;
import com.telrilin.engine.tournament.event.TournamentLeaderBoard;
import com.telrilin.engine.tournament.event.TournamentReward;
import com.telrilin.engine.tournament.event.TournamentRewardElement;
import com.telrilin.engine.tournament.event.TournamentRewardType;
import com.telrilin.engine.view.EventTournamentReceiveReward;
import com.telrilin.engine.view.EventTournamentReceiveRewardDaily;
import com.telrilin.engine.view.PasswordLayer;
import com.telrilin.utils.PlatformConfigurator;

import org.apache.commons.codec.binary.Base64;
import org.apache.thrift.TSerializer;

import java.util.ArrayList;

/**
 * Client of the ticketed tournament events on the race server (DragRacingAPI.TourneyEvents). It
 * fills TournamentEventPool with the two current events, fetches leaderboards and opponents,
 * reports races, and holds the container rewards the server awards for finished events until the
 * main menu has shown them.
 */
public class TourneyEventManager extends AppHandler {
    static final String OPTION_APPLIED = "tourneyRewardApplied_";

    /**
     * The daily challenge container; DailyContainer itself carries no chips.
     */
    static final int DAILY_CHIPS_COMMON = 10, DAILY_CHIPS_RARE = 2;

    public interface ReceiveOpponentInterface {
        /**
         * data is the opponent as Base64 text of a Thrift BattleResponse; null on failure.
         */
        void onFinish(boolean success, String data);
    }

    private final ArrayList<ReceiveReward> rewards = new ArrayList<ReceiveReward>();
    private final ArrayList<Long> rewardEventIds = new ArrayList<Long>();

    /**
     * Called once the player's server account is known.
     */
    public void init() {
        receiveEvent(null);
    }

    /**
     * Loads the current events with the player's places and the unshown rewards; done runs only
     * on success.
     */
    public void receiveEvent(final Runnable done) {
        if (isOffline()) return;
        App.runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    String password = getPassword();
                    String events = DragRacingAPI.TourneyEvents.receiveEvents(password);
                    applyEvents(events, DragRacingAPI.TourneyEvents.receiveEventRewards(password), password);
                    if (done != null) done.run();
                } catch (RequestException e) {
                    System.out.println("TourneyEventManager.receiveEvent() " + e.getMessage());
                }
            }
        });
    }

    /**
     * events: "serverTime~~id~type~startTime~endTime~~..."; rewards: "eventId~place~rewardIndex~type"
     * joined by "~~".
     */
    void applyEvents(String events, String rewardList, String password) throws RequestException {
        String[] parts = events.split("~~");
        TournamentEvent[] list = new TournamentEvent[parts.length - 1];
        for (int i = 0; i < list.length; i++) {
            String[] fields = parts[i + 1].split("~");
            TournamentEvent event = new TournamentEvent();
            event.setId(Long.parseLong(fields[0]));
            event.setEventType(TournamentEventType.valueOf(fields[1]));
            event.setStartTime(Long.parseLong(fields[2]));
            event.setEndTime(Long.parseLong(fields[3]));
            applyLeaderBoard(event, DragRacingAPI.TourneyEvents.receiveLeaderBoard(password, event.getId()));
            list[i] = event;
        }
        TournamentEventPool pool = TournamentEventPool.getInstance();
        pool.setEventServerTime(Long.parseLong(parts[0]));
        pool.setFirstEvent(list.length > 0 ? list[0] : new TournamentEvent());
        pool.setSecondEvent(list.length > 1 ? list[1] : new TournamentEvent());
        pool.calcIsStarted();
        TournamentEvent active = null;
        for (TournamentEvent event : list) {
            if (event.isStarted()) {
                active = event;
                break;
            }
        }
        pool.setAvailableEvent(active);
        pool.setLoaded(true);
        synchronized (rewards) {
            rewards.clear();
            rewardEventIds.clear();
            Options options = App.get(Options.class);
            for (String row : rewardList.split("~~")) {
                if (row.length() == 0) continue;
                String[] fields = row.split("~");
                long eventId = Long.parseLong(fields[0]);
                if (options.getBooleanOption(OPTION_APPLIED + eventId, false)) continue;
                int rewardIndex = Integer.parseInt(fields[2]);
                ReceiveReward reward = new ReceiveReward();
                reward.setPosition(Long.parseLong(fields[1]));
                reward.setRewardIndex(rewardIndex);
                reward.setEventType(TournamentEventType.valueOf(fields[3]));
                reward.setReward(containerReward(rewardIndex));
                rewards.add(reward);
                rewardEventIds.add(eventId);
            }
        }
    }

    /**
     * board: "name~score" rows joined by "~~", then "~~~place~score~rewardIndex" of the player.
     */
    static void applyLeaderBoard(TournamentEvent event, String board) {
        int mine = board.lastIndexOf("~~~");
        TournamentLeaderBoard rows = new TournamentLeaderBoard();
        for (String row : board.substring(0, mine).split("~~")) {
            if (row.length() == 0) continue;
            String[] fields = row.split("~");
            rows.addRow(fields[0], Long.parseLong(fields[1]));
        }
        String[] player = board.substring(mine + 3).split("~");
        event.setLeaderBoard(rows.getRows());
        event.setPlayerPos(Integer.parseInt(player[0]));
        event.setScore(Integer.parseInt(player[1]));
        event.setPlayerRewardIndex(Integer.parseInt(player[2]));
    }

    public void receiveLeaderBoard(final TournamentEvent event, final Runnable done) {
        if (isOffline() || event == null) return;
        App.runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    applyLeaderBoard(event, DragRacingAPI.TourneyEvents.receiveLeaderBoard(getPassword(), event.getId()));
                    if (done != null) done.run();
                } catch (RequestException e) {
                    System.out.println("TourneyEventManager.receiveLeaderBoard() " + e.getMessage());
                }
            }
        });
    }

    public void receiveOpponent(final Car car, final int distance, final int levelShift, final long eventId,
                                final ReceiveOpponentInterface callback) {
        if (isOffline()) {
            callback.onFinish(false, null);
            return;
        }
        App.runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] opponent = new TSerializer().serialize(DragRacingAPI.TourneyEvents.receiveOpponent(getPassword(), eventId,
                            Math.max(0, car.getCarLevel() + levelShift), distance, car.getType()));
                    callback.onFinish(true, Base64.encodeBase64String(opponent));
                } catch (Exception e) {
                    callback.onFinish(false, null);
                }
            }
        });
    }

    /**
     * Reports an event race; the server adds it to the player's score and answers the new
     * leaderboard.
     */
    public void setRaceResult(final Car heroCar, final Car opponentCar, final boolean win, final byte[] raceData, final long eventId) {
        if (isOffline() || heroCar == null) return;
        final int distance = PasswordLayer.getOnlineDistance(App.get(RacingApi.class).getDistance());
        App.runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    String board = DragRacingAPI.TourneyEvents.sendResult(getPassword(), eventId, heroCar.getCarLevel(), distance,
                            win, raceData);
                    TournamentEvent event = TournamentEventPool.getInstance().getEvent(eventId);
                    if (event != null) applyLeaderBoard(event, board);
                } catch (RequestException e) {
                    System.out.println("TourneyEventManager.setRaceResult() " + e.getMessage());
                }
            }
        });
    }

    /**
     * Debug: the race server has no generated players, so this does nothing; the debug button
     * that calls it is never drawn.
     */
    public void addTestUser(final TournamentEvent event, final int count) {
    }

    public boolean needShowReward() {
        synchronized (rewards) {
            return !rewards.isEmpty();
        }
    }

    /**
     * Opens the container of the oldest unshown reward.
     */
    public void showRewardDialog(ViewListener listener) {
        ReceiveReward reward;
        synchronized (rewards) {
            if (rewards.isEmpty()) return;
            reward = rewards.get(0);
        }
        ArrayList<TournamentReward> containers = new ArrayList<TournamentReward>();
        containers.add(reward.getReward());
        Engine.instance.showDialog(new EventTournamentReceiveReward(listener, reward.getRewardIndex(), reward.getPosition(),
                reward.getEventType(), containers));
    }

    /**
     * Marks the reward shown by showRewardDialog as taken, for good; its chips are paid by the
     * popups.
     */
    public void applyReward() {
        long eventId;
        synchronized (rewards) {
            if (rewards.isEmpty()) return;
            rewards.remove(0);
            eventId = rewardEventIds.remove(0);
        }
        Options options = App.get(Options.class);
        options.setBooleanOption(OPTION_APPLIED + eventId, true);
        options.save();
    }

    /**
     * The daily challenge reward: a daily container, shown when all daily tasks are claimed.
     */
    public void showRewardDialogDaily(ViewListener listener) {
        TournamentReward daily = new TournamentReward();
        daily.setRewardType(TournamentRewardType.DailyContainer);
        ArrayList<TournamentRewardElement> elements = new ArrayList<TournamentRewardElement>();
        elements.add(new TournamentRewardElement(Resource.ChipsCommon, DAILY_CHIPS_COMMON));
        elements.add(new TournamentRewardElement(Resource.ChipsRare, DAILY_CHIPS_RARE));
        daily.setRewards(elements);
        ArrayList<TournamentReward> containers = new ArrayList<TournamentReward>();
        containers.add(daily);
        TournamentEvent active = TournamentEventPool.getInstance().getActiveEvent();
        TournamentEventType type = active != null ? active.getEventType() : TournamentEventType.values()[0];
        Engine.instance.showDialog(new EventTournamentReceiveRewardDaily(listener, TournamentRewardType.DailyContainer.ordinal(),
                0, type, containers));
    }

    static TournamentReward containerReward(int rewardIndex) {
        TournamentRewardType type = TournamentRewardType.values()[Math.max(0, Math.min(rewardIndex, TournamentRewardType.values().length - 1))];
        TournamentReward reward = new TournamentReward();
        reward.setRewardType(type);
        ArrayList<TournamentRewardElement> elements = new ArrayList<TournamentRewardElement>();
        elements.add(new TournamentRewardElement(Resource.ChipsCommon, type.getChipCommon()));
        elements.add(new TournamentRewardElement(Resource.ChipsRare, type.getChipRare()));
        elements.add(new TournamentRewardElement(Resource.ChipsEpic, type.getChipEpic()));
        elements.add(new TournamentRewardElement(Resource.ChipsLegend, type.getChipLegend()));
        reward.setRewards(elements);
        return reward;
    }

    private boolean isOffline() {
        return App.get(PlatformConfigurator.class).isOfflineMode();
    }

    private static String getPassword() {
        return App.get(PasswordLayer.class).getPassword();
    }
}
