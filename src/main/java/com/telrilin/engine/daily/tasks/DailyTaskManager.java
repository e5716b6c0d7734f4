/*
 * Routes game events into the current daily tasks through one lazily created instance that owns
 * the DailyTaskPool. Events name a task by DailyTaskEnum, and getActiveTask picks the first pool
 * task with that ID that is not yet complete. Progress is then added, and the pool is either told
 * of the completion or asked to save. Completion paths also show a toast, while a separate dialog
 * pays a fixed bonus for the whole challenge.
 */
package com.telrilin.engine.daily.tasks;

import android.util.Log;
import android.widget.Toast;

import cm.common.gdx.app.App;
import cm.graphics.Engine;

import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.DragRacing.api.ToastHelper;
import com.telrilin.DragRacing.api.tourney_events.TourneyEventManager;
import com.telrilin.engine.view.PlayerLayer;
import com.telrilin.engine.view.RacingSurfaceView;
import com.telrilin.engine.view.component.ButtonFixed;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.engine.view.component.RacingDialog;

import java.util.ArrayList;

public class DailyTaskManager {

    public static final boolean ENABLE_TASKS = true;

    static DailyTaskManager instance;

    /**
     * Created on the first call; every caller shares this instance and its pool.
     */
    public static DailyTaskManager getInstance() {
        if (instance == null) {
            instance = new DailyTaskManager();
        }
        return instance;
    }

    private DailyTaskPool taskPool = new DailyTaskPool();

    public DailyTaskPool getTaskPool() {
        return taskPool;
    }

    public void init() {
    }

    /**
     * Bonus respect paid by showCompleteDialog, and also inserted into its popup text through
     * String.format.
     */
    static private final int completeChallengeReward = 10;

    public void showCompleteDialog() {
        // Respect is added as the dialog opens, before the player presses OK.
        PlayerLayer.instance.addRespect(completeChallengeReward);
        String caption = RacingSurfaceView.getString(R.string.TXT_DAILY_CHALLENGE_COMPLETE_HEADER);
        String text = String.format(RacingSurfaceView.getString(R.string.TXT_DAILY_CHALLENGE_COMPLETE_POPUP), completeChallengeReward);
        RacingDialog d = new RacingDialog(caption, text, 0);
        OnClickListener okListener = new OnClickListener() {

            @Override
            public void click() {
                Engine.instance.closeDialog();
                App.get(TourneyEventManager.class).showRewardDialogDaily(RacingSurfaceView.instance);
            }
        };
        d.addButton(new ButtonFixed("OK", okListener, true));
        Engine.instance.showDialog(d);
    }

    public void onCompleteTask(DailyTaskEnum ID) {
        // The pool is notified before the toast, and the toast uses a generic caption rather than
        // the task's own description.
        getInstance().getTaskPool().onCompleteTask(ID);
        DailyTask task = DailyTaskFabric.getTask(ID.name());
        String caption = RacingSurfaceView.getString(R.string.TXT_DAILY_TASK_COMPLETE);

        App.get(ToastHelper.class).showToast(caption, null, Toast.LENGTH_LONG);

    }

    public void addProgress(DailyTaskEnum ID) {
        addProgress(ID, 1);
    }

    /**
     * Does nothing when no matching incomplete task is in the pool, so progress for finished or
     * absent tasks is dropped. For example, Drive5miles has a target of 5: the first four
     * addProgress(ID) calls each save the pool, and the fifth reaches 5 and calls onCompleteTask
     * instead.
     */
    public void addProgress(DailyTaskEnum ID, float progress) {
        DailyTask task = getActiveTask(ID);
        if (task != null) {
            // Tasks without allowInFirstRace ignore events until the player statistics show at
            // least one race.
            if (!task.isAllowInFirstRace()) {
                PlayerDataHolder playerDataHolder = App.get(PlayerDataHolder.class);
                if (playerDataHolder.getVar().getStatistics().totalRaces < 1)
                    return;

            }
            task.addProgress(progress);
            if (task.isComplete()) {
                onCompleteTask(ID);
            } else {
                getTaskPool().saveCurrentTasks();
            }
        }
    }

    /**
     * Forces the target whatever the current progress is, under the same first-race rule as
     * addProgress.
     */
    public void setComplete(DailyTaskEnum ID) {
        DailyTask task = getActiveTask(ID);
        if (task != null) {
            if (!task.isAllowInFirstRace()) {
                PlayerDataHolder playerDataHolder = App.get(PlayerDataHolder.class);
                if (playerDataHolder.getVar().getStatistics().totalRaces < 1)
                    return;

            }
            task.complete();
            onCompleteTask(ID);
        }
    }

    public void clearProgress(DailyTaskEnum ID) {
        DailyTask task = getActiveTask(ID);
        if (task != null) {
            task.clearProgress();
            getTaskPool().saveCurrentTasks();
        }
    }

    /**
     * Completes the first unclaimed task in pool order, even one that is already complete, and
     * stops there.
     */
    public void completeFirst() {
        ArrayList<DailyTask> list = getTaskPool().getDailyTasks();
        for (DailyTask t : list) {
            if (!t.isClaimed()) {
                t.complete();
                onCompleteTask(t.getID());
                break;
            }
        }
    }

    public void completeAll() {
        ArrayList<DailyTask> list = getTaskPool().getDailyTasks();
        for (DailyTask t : list) {
            t.complete();
            onCompleteTask(t.getID());
        }
        Log.d("daily", "complete all!!");
    }

    /**
     * Resets progress in memory only; unlike clearProgress, it does not call saveCurrentTasks.
     */
    public void unCompleteAll() {
        ArrayList<DailyTask> list = getTaskPool().getDailyTasks();
        for (DailyTask t : list) {
            t.setProgress(0);
        }
    }

    private DailyTask getActiveTask(DailyTaskEnum ID) {
        ArrayList<DailyTask> list = taskPool.getDailyTasks();
        for (int i = 0; i < list.size(); i++) {
            DailyTask task = list.get(i);
            // Because complete tasks are skipped, a finished task gets no further progress,
            // clearing or completion events through this lookup.
            if (ID == task.getID() && !task.isComplete()) {
                Log.d("Daily", "=====================");
                Log.d("Daily", "getActiveTask found task" + task.getID().name());
                for (int j = 0; j < list.size(); j++) {
                    Log.d("Daily", "" + list.get(j).getID());
                }
                return task;
            }
        }
        return null;
    }

}
