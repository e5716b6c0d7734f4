// Stands in for Amazon GameCircle's leaderboards: each leaderboard keeps the best (highest) score submitted.
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.AGResponseHandle;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    private final Map<String, Long> best = new HashMap<String, Long>();

    public synchronized AGResponseHandle<SubmitScoreResponse> submitScore(String leaderboardId, long score) {
        Long old = best.get(leaderboardId);
        if (old == null || score > old) {
            best.put(leaderboardId, score);
        }
        return new AGResponseHandle<SubmitScoreResponse>(new SubmitScoreResponse());
    }
}
