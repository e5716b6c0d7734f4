// Stands in for Google Play games' achievements: what the game submits is kept in memory and loaded back.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Achievements {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

    public interface LoadAchievementsResult extends Result {
        AchievementBuffer getAchievements();
    }

    private static class Kept {
        boolean incremental;
        boolean unlocked;
        int steps;
    }

    private final Map<String, Kept> kept = new LinkedHashMap<String, Kept>();

    private Kept kept(String id) {
        Kept k = kept.get(id);
        if (k == null) {
            k = new Kept();
            kept.put(id, k);
        }
        return k;
    }

    public synchronized void increment(GoogleApiClient client, String id, int numSteps) {
        client.checkConnected();
        Kept k = kept(id);
        k.incremental = true;
        k.steps = (int) Math.min(Integer.MAX_VALUE, (long) k.steps + numSteps);
        k.unlocked |= k.steps == Integer.MAX_VALUE;
    }

    /**
     * Steps only go up: a lower count than the one kept changes nothing.
     */
    public synchronized void setSteps(GoogleApiClient client, String id, int numSteps) {
        client.checkConnected();
        Kept k = kept(id);
        k.incremental = true;
        k.steps = Math.max(k.steps, numSteps);
        k.unlocked |= k.steps == Integer.MAX_VALUE;
    }

    public synchronized void unlock(GoogleApiClient client, String id) {
        client.checkConnected();
        kept(id).unlocked = true;
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        client.checkConnected();
        return new Intent(ACTION_SHOW_ACHIEVEMENTS);
    }

    public synchronized PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        client.checkConnected();
        final List<Achievement> list = new ArrayList<Achievement>();
        for (Map.Entry<String, Kept> e : kept.entrySet()) {
            Kept k = e.getValue();
            list.add(new Achievement(e.getKey(), k.incremental ? Achievement.TYPE_INCREMENTAL : Achievement.TYPE_STANDARD,
                    k.unlocked ? Achievement.STATE_UNLOCKED : Achievement.STATE_REVEALED, k.steps));
        }
        return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
            public AchievementBuffer getAchievements() {
                return new AchievementBuffer(list);
            }

            public Status getStatus() {
                return new Status(Status.SUCCESS);
            }
        });
    }
}
