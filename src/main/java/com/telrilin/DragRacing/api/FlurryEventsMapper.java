package com.telrilin.DragRacing.api;

import cm.common.gdx.app.App;
import cm.common.gdx.app.AppHandler;
import cm.common.gdx.api.common.AnalyticsApi;

import com.telrilin.engine.game.Car;
import com.telrilin.engine.storage.Options;
import com.telrilin.utils.FlurryEventManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game's named analytics events. Each event goes to the analytics api (FlurryEventManager,
 * which hands it to Flurry) and is kept in a short history that the debug FlurryHistoryScreen
 * lists.
 */
public class FlurryEventsMapper extends AppHandler {
    static final int HISTORY_SIZE = 100;
    static final String OPTION_TUTORIAL_STARTED = "flurryTutorialStarted";

    /**
     * One sent event: its name, when it was sent and its parameters as "key=value" texts.
     */
    public static class FlurryEventItem {
        public final String notice;
        public final long timeStamp;
        public final Object[] data;

        FlurryEventItem(String notice, long timeStamp, Object[] data) {
            this.notice = notice;
            this.timeStamp = timeStamp;
            this.data = data;
        }
    }

    private final ArrayList<FlurryEventItem> history = new ArrayList<FlurryEventItem>();

    public void onEvent(String eventId) {
        onEvent(eventId, null);
    }

    public void onEvent(String eventId, Map<String, String> params) {
        record(eventId, params);
        AnalyticsApi analytics = App.get(FlurryEventManager.class);
        if (analytics == null) return;
        if (params == null) {
            analytics.logEvent(eventId);
        } else {
            analytics.logEvent(eventId, new HashMap<String, String>(params));
        }
    }

    /**
     * Sends "tutorial_start" once per install, however often the tutorial is entered.
     */
    public void tutorialStart() {
        Options options = App.get(Options.class);
        if (options.getBooleanOption(OPTION_TUTORIAL_STARTED, false)) return;
        options.setBooleanOption(OPTION_TUTORIAL_STARTED, true);
        onEvent("tutorial_start");
    }

    public void reportFlurryBuyCar(Car car, String eventId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("car", car.getDescription());
        params.put("carLevel", String.valueOf(car.getCarLevel() + 1));
        params.put("price", String.valueOf(car.getPrice()));
        onEvent(eventId, params);
    }

    /**
     * The latest events, oldest first.
     */
    public synchronized List<FlurryEventItem> getFlyrryEvents() {
        return new ArrayList<FlurryEventItem>(history);
    }

    private synchronized void record(String eventId, Map<String, String> params) {
        ArrayList<Object> data = new ArrayList<Object>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                data.add(entry.getKey() + "=" + entry.getValue());
            }
        }
        history.add(new FlurryEventItem(eventId, System.currentTimeMillis(), data.toArray()));
        if (history.size() > HISTORY_SIZE) history.remove(0);
    }
}
