// Stands in for Google Play games' achievement as the service reports it.
package com.google.android.gms.games.achievement;

public class Achievement {
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    private final String achievementId;
    private final int type;
    private final int state;
    private final int currentSteps;

    Achievement(String achievementId, int type, int state, int currentSteps) {
        this.achievementId = achievementId;
        this.type = type;
        this.state = state;
        this.currentSteps = currentSteps;
    }

    public String getAchievementId() {
        return achievementId;
    }

    public int getType() {
        return type;
    }

    /**
     * No names are defined here, so the id is the name.
     */
    public String getName() {
        return achievementId;
    }

    public String getDescription() {
        return "";
    }

    public int getState() {
        return state;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }

    /**
     * No targets are defined here: an incremental achievement is complete only at the highest
     * count, or when unlocked.
     */
    public int getTotalSteps() {
        return type == TYPE_INCREMENTAL ? Integer.MAX_VALUE : 0;
    }
}
