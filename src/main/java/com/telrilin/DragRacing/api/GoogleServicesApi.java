package com.telrilin.DragRacing.api;

import cm.common.gdx.app.AppHandler;
import cm.common.gdx.notice.NoticeHandler;
import cm.common.util.Callable;

import com.telrilin.utils.PlatformConfigurator;

import java.util.List;

/**
 * Sign-in, achievements, leaderboards and cloud saves of the platform's game service. This base
 * is the service that is not there: never signed in, nothing loaded or saved. A platform
 * implementation overrides the calls and calls these first.
 */
public class GoogleServicesApi extends AppHandler {
    private static final String PREFIX = NoticeHandler.getNoticePrefix(GoogleServicesApi.class);
    /**
     * Argument 0 is Boolean.TRUE on success, argument 1 whether the player started the sign-in.
     */
    public static final String EVENT_SIGN_IN_RESULT = PREFIX + "EVENT_SIGN_IN_RESULT";
    /**
     * Argument 0 is Boolean.TRUE for a full sign-out.
     */
    public static final String EVENT_SIGN_OUT = PREFIX + "EVENT_SIGN_OUT";
    /**
     * Argument 0 is the service's status code.
     */
    public static final String EVENT_SAVE_DATA_LOADED = PREFIX + "EVENT_SAVE_DATA_LOADED";

    /**
     * A saved game read from the service, with its description.
     */
    public static class LoadData {
        private final byte[] data;
        private final String description;

        public LoadData(byte[] data, String description) {
            this.data = data;
            this.description = description;
        }

        public byte[] getData() {
            return data;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * Calls are logged in debug builds.
     */
    public boolean isDebugEnabled() {
        return PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.DEBUG1);
    }

    private void log(String call) {
        if (isDebugEnabled()) debug(call);
    }

    public boolean isSignedIn() {
        log("isSignedIn");
        return false;
    }

    public void beginUserInitiatedSignIn() {
        log("beginUserInitiatedSignIn");
    }

    public void signOut() {
        log("signOut");
    }

    public void setSignInMessages(String signInMessage, String signOutMessage) {
        log("setSignInMessages");
    }

    public void submitScore(String leaderboardId, long score) {
        log("submitScore " + leaderboardId + " " + score);
    }

    public void displayLeaderboard(String leaderboardId) {
        log("displayLeaderboard " + leaderboardId);
    }

    public void displayAllLeaderboards() {
        log("displayAllLeaderboards");
    }

    public void incrementAchievement(String id, int numSteps) {
        log("incrementAchievement " + id + " " + numSteps);
    }

    public void unlockAchievement(String achievementId) {
        log("unlockAchievement " + achievementId);
    }

    public void displayAchievements() {
        log("displayAchievements");
    }

    /**
     * The implementation answers through call; this base does not call it.
     */
    public void getAchievements(Callable.CP<List<AchievementData>> call) {
        log("getAchievements");
    }

    /**
     * Null when nothing can be loaded.
     */
    public LoadData loadState(Callable.CP<ConflictResolver> conflictCall) {
        log("loadState");
        return null;
    }

    /**
     * True only when the save was stored.
     */
    public boolean saveState(String description, byte[] stateBytes, Callable.CP<ConflictResolver> conflictCall) {
        log("saveState " + description);
        return false;
    }

    public void resolveState(int resolvedRequestCode, String description, byte[] bytes) {
        log("resolveState " + resolvedRequestCode);
    }

    /**
     * Null when signed out.
     */
    public String getAccountMail() {
        log("getAccountMail");
        return null;
    }

    public void restartApp() {
        log("restartApp");
    }
}
