/*
 * Holds one daily task's state: its enum ID, type, respect reward, description, progress toward a
 * target, and whether it has been claimed. Progress rises through addProgress or complete, and the
 * task counts as done once progress reaches maxProgress. claimReward pays only for a done,
 * unclaimed task. TUTOR tasks pay at once; other types first fetch a server time and let the
 * shared DailyTaskPool refresh overdue tasks instead of paying. Paying marks the task claimed,
 * adds respect through PlayerLayer and reports the claim to the pool.
 */
package com.telrilin.engine.daily.tasks;

import android.util.Log;

import cm.common.gdx.app.App;

import com.bytedance.sdk.openadsdk.R;
import com.telrilin.DragRacing.api.ToastHelper;
import com.telrilin.engine.view.PlayerLayer;
import com.telrilin.engine.view.RacingSurfaceView;

public class DailyTask {

    public enum TYPE {
        TUTOR,
        NORMAL,
        Difficult
    }

    private DailyTaskEnum ID;
    private String description;
    private TYPE taskType;
    private int reward;
    private float progress;
    private float maxProgress;
    private boolean allowInFirstRace;
    private boolean claimed;

    /**
     * Progress starts at 0, and allowInFirstRace and claimed both start false. The int target is
     * stored in the float maxProgress and compared against the float progress.
     */
    DailyTask(DailyTaskEnum ID, TYPE type, int reward, String description, int achievement) {
        this.ID = ID;
        this.taskType = type;
        this.reward = reward;
        this.maxProgress = achievement;
        this.description = description;
    }

    public TYPE getTaskType() {
        return taskType;
    }

    public void setTaskType(TYPE taskType) {
        this.taskType = taskType;
    }

    public DailyTaskEnum getID() {
        return ID;
    }

    public String getStringID() {
        return ID.name();
    }

    public void setID(DailyTaskEnum ID) {
        this.ID = ID;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getReward() {
        return reward;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public float getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int achievement) {
        this.maxProgress = achievement;
    }

    public void complete() {
        progress = maxProgress;
    }

    /**
     * Adds with no cap, so progress can pass maxProgress; isComplete uses >= and still holds.
     */
    public void addProgress(float p) {
        progress += p;
    }

    public void clearProgress() {
        progress = 0f;
    }

    public void claimReward(final Runnable finalRunnable) {
        // An unfinished or already claimed task is left untouched, so repeated calls pay at most
        // once.
        if (isComplete() && !isClaimed()) {
            Log.d("Daily", "claimReward");
            if (getTaskType() == DailyTask.TYPE.TUTOR) {
                claimRewardSelf(finalRunnable);
            } else {
                DailyTaskServerTime.OnServerTimeReceive response = new DailyTaskServerTime.OnServerTimeReceive() {

                    @Override
                    public void onReceiveServerTime(long serverTimeMilliSec) {
                        Log.d("Daily", "claimReward serverTime = " + serverTimeMilliSec);
                        // A zero server time shows a toast and leaves the task unclaimed.
                        if (serverTimeMilliSec == 0)
                            App.get(ToastHelper.class).showToast(RacingSurfaceView.getString(R.string.appdownloader_notification_download_complete_open), null, 1);
                        else {
                            DailyTaskPool pool = DailyTaskManager.getInstance().getTaskPool();
                            // When the pool judges its tasks overdue at this server time, the pool
                            // is refreshed and this task pays nothing. Otherwise isClaimed is
                            // tested again, because the earlier test ran before the request and a
                            // claim may have been made since.
                            if (pool.isTasksOverdue(serverTimeMilliSec))
                                pool.refresh();
                            else if (!isClaimed())
                                claimRewardSelf(finalRunnable);
                        }
                    }
                };

                DailyTaskServerTime req = new DailyTaskServerTime(response);
                req.execute();
            }
        }
    }

    /**
     * Sets claimed before paying, then adds the reward to respect, tells the pool which ID was
     * claimed, and finally runs the optional callback.
     */
    private void claimRewardSelf(Runnable finalRunnable) {
        setClaimed(true);
        int reward = getReward();
        PlayerLayer.instance.addRespect(reward);
        DailyTaskManager taskManager = DailyTaskManager.getInstance();
        DailyTaskPool pool = taskManager.getTaskPool();
        pool.onClaimed(getID());
        if (finalRunnable != null)
            finalRunnable.run();
    }

    public boolean isClaimed() {
        return claimed;
    }

    public void setClaimed(boolean claimed) {
        this.claimed = claimed;
    }

    public boolean isAllowInFirstRace() {
        return allowInFirstRace;
    }

    public void setAllowInFirstRace(boolean allowInFirstRace) {
        this.allowInFirstRace = allowInFirstRace;
    }

    public boolean isComplete() {
        // A target of 0 makes a new task complete at once.
        return progress >= maxProgress;
    }
}
