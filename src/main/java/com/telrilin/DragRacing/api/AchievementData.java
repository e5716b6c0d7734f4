package com.telrilin.DragRacing.api;

/**
 * A copy of one achievement's values, kept after the service's buffer is released.
 */
public class AchievementData implements AchievementInfo {
    private String achievementId;
    private int type;
    private String name;
    private String description;
    private int state;
    private int totalSteps;
    private int currentSteps;

    @Override
    public String getAchievementId() {
        return achievementId;
    }

    public void setAchievementId(String achievementId) {
        this.achievementId = achievementId;
    }

    @Override
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public int getTotalSteps() {
        return totalSteps;
    }

    public void setTotalSteps(int totalSteps) {
        this.totalSteps = totalSteps;
    }

    public void setCurrentSteps(int currentSteps) {
        this.currentSteps = currentSteps;
    }

    @Override
    public String toString() {
        return "AchievementData [id=" + achievementId + ", name=" + name + ", description=" + description + ", type=" + type
                + ", state=" + state + ", steps=" + currentSteps + "/" + totalSteps + "]";
    }
}
