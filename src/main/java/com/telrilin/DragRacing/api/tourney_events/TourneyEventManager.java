package com.telrilin.DragRacing.api.tourney_events;

import cm.common.gdx.app.App;
import cm.common.gdx.app.AppHandler;
import cm.graphics.Engine;

import com.cm.drkeys.common.util.GsonCodec;
import com.cm.drkeys.common.util.HttpClient;
import com.cm.drkeys.common.util.UrlConnectionHttpClient;
import com.telrilin.DragRacing.api.PlayerDataHolder;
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
import com.telrilin.utils.PlatformConfigurator;

import org.apache.commons.codec.binary.Base64;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Client of the ticketed tournament events server (JSON over HTTP; its address is the
 * "dragracing.events.url" setting). It fills TournamentEventPool with the two current events,
 * fetches leaderboards and opponents, reports races, and holds the container rewards the server
 * awards for finished events until the main menu has shown them.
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

    static class EventsAnswer {
        long serverTime;
        TournamentEvent[] events;
        RewardAnswer[] rewards;
    }

    static class RewardAnswer {
        long eventId;
        long position;
        int rewardIndex;
        TournamentEventType eventType;
    }

    static class LeaderBoardAnswer {
        Row[] rows;
        int playerPos;
        int score;
    }

    static class Row {
        String name;
        long score;
    }

    static class OpponentAnswer {
        String race;
    }

    private final HttpClient http = new UrlConnectionHttpClient();
    private final GsonCodec codec = new GsonCodec();
    private final ArrayList<ReceiveReward> rewards = new ArrayList<ReceiveReward>();
    private final ArrayList<Long> rewardEventIds = new ArrayList<Long>();

    /**
     * Called once the player's server account is known.
     */
    public void init() {
        receiveEvent(null);
    }

    /**
     * Loads the current events and the player's unshown rewards; done runs only on success.
     */
    public void receiveEvent(final Runnable done) {
        if (isOffline()) return;
        App.runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    EventsAnswer answer = query(EventsAnswer.class, HttpClient.Method.GET, "events", "userId", getUserId());
                    applyEvents(answer);
                    if (done != null) done.run();
                } catch (IOException e) {
                    System.out.println("TourneyEventManager.receiveEvent() " + e.getMessage());
                }
            }
        });
    }

    void applyEvents(EventsAnswer answer) {
        TournamentEventPool pool = TournamentEventPool.getInstance();
        pool.setEventServerTime(answer.serverTime);
        TournamentEvent[] events = answer.events == null ? new TournamentEvent[0] : answer.events;
        pool.setFirstEvent(events.length > 0 ? events[0] : new TournamentEvent());
        pool.setSecondEvent(events.length > 1 ? events[1] : new TournamentEvent());
        pool.calcIsStarted();
        TournamentEvent active = null;
        for (TournamentEvent event : events) {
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
            if (answer.rewards == null) return;
            Options options = App.get(Options.class);
            for (RewardAnswer r : answer.rewards) {
                if (options.getBooleanOption(OPTION_APPLIED + r.eventId, false)) continue;
                ReceiveReward reward = new ReceiveReward();
                reward.setPosition(r.position);
                reward.setRewardIndex(r.rewardIndex);
                reward.setEventType(r.eventType);
                reward.setReward(containerReward(r.rewardIndex));
                rewards.add(reward);
                rewardEventIds.add(r.eventId);
            }
        }
    }

    public void receiveLeaderBoard(final TournamentEvent event, final Runnable done) {
        if (isOffline() || event == null) return;
        App.runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    LeaderBoardAnswer answer = query(LeaderBoardAnswer.class, HttpClient.Method.GET, "leaderboard",
                            "eventId", String.valueOf(event.getId()), "userId", getUserId());
                    TournamentLeaderBoard board = new TournamentLeaderBoard();
                    if (answer.rows != null) {
                        for (Row row : answer.rows) {
                            board.addRow(row.name, row.score);
                        }
                    }
                    event.setLeaderBoard(board.getRows());
                    event.setPlayerPos(answer.playerPos);
                    event.setScore(answer.score);
                    if (done != null) done.run();
                } catch (IOException e) {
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
                    OpponentAnswer answer = query(OpponentAnswer.class, HttpClient.Method.GET, "opponent",
                            "eventId", String.valueOf(eventId), "userId", getUserId(), "carType", String.valueOf(car.getType()),
                            "level", String.valueOf(car.getCarLevel()), "levelShift", String.valueOf(levelShift),
                            "distance", String.valueOf(distance));
                    callback.onFinish(answer.race != null, answer.race);
                } catch (IOException e) {
                    callback.onFinish(false, null);
                }
            }
        });
    }

    /**
     * Reports an event race; the server adds it to the player's score.
     */
    public void setRaceResult(final Car heroCar, final Car opponentCar, final boolean win, final byte[] raceData, final long eventId) {
        if (isOffline() || heroCar == null) return;
        App.runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    LeaderBoardAnswer answer = query(LeaderBoardAnswer.class, HttpClient.Method.POST, "result",
                            "eventId", String.valueOf(eventId), "userId", getUserId(), "name", getUserName(),
                            "win", String.valueOf(win), "time", String.valueOf(heroCar.getRaceTime()),
                            "opponentTime", String.valueOf(opponentCar == null ? 0 : opponentCar.getRaceTime()),
                            "race", raceData == null ? null : Base64.encodeBase64String(raceData));
                    TournamentEvent event = TournamentEventPool.getInstance().getEvent(eventId);
                    if (event != null) {
                        event.setScore(answer.score);
                        event.setPlayerPos(answer.playerPos);
                    }
                } catch (IOException e) {
                    System.out.println("TourneyEventManager.setRaceResult() " + e.getMessage());
                }
            }
        });
    }

    /**
     * Debug: lets the server fill the event with count generated players.
     */
    public void addTestUser(final TournamentEvent event, final int count) {
        if (isOffline() || event == null) return;
        App.runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    query(LeaderBoardAnswer.class, HttpClient.Method.POST, "testusers", "eventId", String.valueOf(event.getId()),
                            "count", String.valueOf(count));
                } catch (IOException e) {
                    System.out.println("TourneyEventManager.addTestUser() " + e.getMessage());
                }
            }
        });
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

    private <T> T query(Class<T> type, HttpClient.Method method, String path, String... parameters) throws IOException {
        URL url = new URL(System.getProperty("dragracing.events.url", "http://localhost/events/"));
        int port = url.getPort() > 0 ? url.getPort() : 80;
        T answer = codec.decode(type, http.query(method, url.getHost(), port, url.getPath() + path, parameters));
        if (answer == null) throw new IOException("empty answer from " + path);
        return answer;
    }

    private boolean isOffline() {
        return App.get(PlatformConfigurator.class).isOfflineMode();
    }

    private static String getUserId() {
        String id = App.get(PlayerDataHolder.class).getVar().getUserID();
        return id == null ? "" : id;
    }

    private static String getUserName() {
        String name = App.get(PlayerDataHolder.class).getVar().getUserName();
        return name == null ? "" : name;
    }
}
