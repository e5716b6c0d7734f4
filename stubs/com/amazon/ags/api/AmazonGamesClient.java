// Stands in for Amazon GameCircle's client: initialize makes it ready at once; achievements and scores are kept in memory.
package com.amazon.ags.api;

import android.app.Activity;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.overlay.PopUpLocation;

import java.util.EnumSet;

public class AmazonGamesClient {
    private static AmazonGamesClient instance;

    private final EnumSet<AmazonGamesFeature> features;
    private final AchievementsClient achievementsClient = new AchievementsClient();
    private final LeaderboardsClient leaderboardsClient = new LeaderboardsClient();
    private PopUpLocation popUpLocation = PopUpLocation.TOP_CENTER;

    private AmazonGamesClient(EnumSet<AmazonGamesFeature> features) {
        this.features = features;
    }

    public static synchronized void initialize(Activity activity, AmazonGamesCallback callback, EnumSet<AmazonGamesFeature> features) {
        if (activity == null || features == null || features.isEmpty()) {
            callback.onServiceNotReady(AmazonGamesStatus.CANNOT_INITIALIZE);
            return;
        }
        if (instance == null) {
            instance = new AmazonGamesClient(features);
        }
        callback.onServiceReady(instance);
    }

    public static synchronized void release() {
        instance = null;
    }

    public void setPopUpLocation(PopUpLocation location) {
        popUpLocation = location;
    }

    /**
     * @throws IllegalStateException when the feature was not asked for at initialize
     */
    public AchievementsClient getAchievementsClient() {
        check(AmazonGamesFeature.Achievements);
        return achievementsClient;
    }

    public LeaderboardsClient getLeaderboardsClient() {
        check(AmazonGamesFeature.Leaderboards);
        return leaderboardsClient;
    }

    private void check(AmazonGamesFeature feature) {
        if (!features.contains(feature)) {
            throw new IllegalStateException(feature + " was not initialized");
        }
    }
}
