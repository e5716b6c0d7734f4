package com.telrilin.DragRacing.api;

/**
 * One achievement as the game service reports it. State and type take the service's values.
 */
public interface AchievementInfo {

    String getAchievementId();

    int getType();

    int getState();

    void setState(int state);

    int getTotalSteps();
}
