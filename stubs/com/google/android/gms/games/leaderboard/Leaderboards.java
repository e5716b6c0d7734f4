// Stands in for Google Play games' leaderboards: submitted scores are kept in memory and handed to the leaderboard screens.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Leaderboards {
    public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.VIEW_LEADERBOARDS";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";
    public static final String EXTRA_LEADERBOARD_IDS = "leaderboardIds";
    public static final String EXTRA_SCORES = "scores";

    private final Map<String, List<Long>> scores = new LinkedHashMap<String, List<Long>>();

    public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        client.checkConnected();
        List<Long> list = scores.get(leaderboardId);
        if (list == null) {
            list = new ArrayList<Long>();
            scores.put(leaderboardId, list);
        }
        list.add(score);
    }

    public synchronized Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        client.checkConnected();
        Intent intent = new Intent(ACTION_SHOW_LEADERBOARDS);
        intent.putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        List<Long> list = scores.get(leaderboardId);
        long[] values = new long[list == null ? 0 : list.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = list.get(i);
        }
        intent.putExtra(EXTRA_SCORES, values);
        return intent;
    }

    public synchronized Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        client.checkConnected();
        Intent intent = new Intent(ACTION_SHOW_LEADERBOARDS);
        intent.putExtra(EXTRA_LEADERBOARD_IDS, scores.keySet().toArray(new String[0]));
        return intent;
    }
}
