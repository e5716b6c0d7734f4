/*
 * Keeps the player's current daily tasks, saves them to Options under indexed keys, and swaps them
 * for a new set twice a day. Construction loads the saved state and then calls refresh. In
 * tutorial mode refresh only tops the list up with tutorial tasks. Otherwise it fetches the server
 * time asynchronously; only when the stored next-refresh time has passed does it draw three new
 * tasks, schedule the next refresh for 07:00 or 19:00 local time, save that time, post a delayed
 * re-run and send a notification. Claim and completion handlers save after each change, and the
 * tutorial ends once no tutorial task is left.
 */
package com.telrilin.engine.daily.tasks;

import android.os.Handler;
import android.util.Log;

import cm.common.gdx.app.App;

import com.telrilin.DragRacing.api.tourney_events.TourneyEventManager;
import com.telrilin.engine.game.event.EventApi;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.view.RacingSurfaceView;
import com.telrilin.utils.DailyTaskNotification;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class DailyTaskPool {
	/**
	 * Twelve hours in milliseconds: 12*60*60*1000 = 43,200,000, which fits in an int.
	 */
	public final static int refreshTime = 12 * 60 * 60 * 1000;
	/**
	 * Upper bound that addTutorTasks fills the list up to.
	 */
	public final static int maxPoolSize = 3;

	/**
	 * Loaded from the "tutorialTaskRunning" option; onClaimed clears it and saves it once no
	 * tutorial tasks remain.
	 */
	private boolean tutorialTaskRunning;

	private ArrayList<DailyTask> dailyTasks = new ArrayList<DailyTask>();

	/**
	 * Read from the "lastDailyCount" and "lastDailyTaskID<i>" options and written back by
	 * saveRotationTasks.
	 */
	ArrayList<String> lastRotationTasks = new ArrayList<String>();
	/**
	 * Names of tutorial tasks completed in tutorial mode; getNewTutorTask leaves these out so a
	 * finished tutorial task is not offered again.
	 */
	ArrayList<String> completeTasks = new ArrayList<String>();

	/**
	 * Stored on the server clock in milliseconds; when nothing is saved it stays 0, so any
	 * positive server time counts as overdue.
	 */
	private long nextRefreshDate = 0;

	/**
	 * Local clock minus server clock in milliseconds, reset on every server time reply.
	 */
	private long shiftServerTime = 0;

	// ===========================================================
	// Constructors
	// ===========================================================

	public DailyTaskPool() {
		init();
	}

	public void init() {
		// Loading must come first so refresh sees the saved tutorial flag and next-refresh time.
		loadTasks();
		refresh();
	}

	// ===========================================================
	// Public
	// ===========================================================

	public boolean isTasksOverdue(long serverTime) {
		Log.d("Daily", "isTasksOverdue nextRefreshDate =" + nextRefreshDate + " serverTime=" + serverTime);

		// Overdue only when the server time is strictly past the stored time; e.g. next 1000,
		// server 1001 gives -1, so true, while equal times give false.
		if (nextRefreshDate - serverTime < 0) {
			return true;

		} else {
			return false;
		}

	}

	public void refresh() {
		Log.d("Daily", "refresh localTime=" + System.currentTimeMillis());
		// Tutorial mode skips the server time request entirely.
		if (isTutorialTaskRunning()) {
			addTutorTasks();

		} else {

			DailyTaskServerTime.OnServerTimeReceive receiver = new DailyTaskServerTime.OnServerTimeReceive() {
				@Override
				public void onReceiveServerTime(long serverTime) {
					long localTime = System.currentTimeMillis();
					// E.g. local 10,000,500 and server 10,000,000 give a shift of 500, so local
					// time = server time + shift.
					shiftServerTime = localTime - serverTime;

					Log.d("Daily", "serverTime=" + serverTime + " shiftServerTime=" + shiftServerTime); 
					
					if (isTasksOverdue(serverTime)) {
						refreshForce();
						// next refresh is at 7:00 or 19:00 local time, whichever comes first
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(new Date());
						int hours = calendar.get(Calendar.HOUR_OF_DAY);
 
						// Hours 7–18 target 19:00 today, hours 0–6 target 07:00 today, and hours
						// 19–23 target 07:00 tomorrow; e.g. at 21:30 the hour is 21, so 07:00 is
						// set and then one day is added.
						if (hours > 6 && hours <= 18) {
							// This set call does not clear MILLISECOND, so the target keeps the
							// current milliseconds left over from new Date().
							calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 19, 0, 0);
						} else { 
							// 07 is an octal literal, equal to 7.
							calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 07, 0, 0);
							if (hours > 18) calendar.add(Calendar.DAY_OF_MONTH, 1);
						}

						long nextRefreshTimeLocal = calendar.getTime().getTime();
						// Turns the local target into server-clock time so later isTasksOverdue
						// checks compare like with like.
						nextRefreshDate = nextRefreshTimeLocal - shiftServerTime;
						Log.d("Daily", "! First nextRefreshDate =" + nextRefreshDate + "  nextRefreshTimeLocal=" + nextRefreshTimeLocal);
						// Saved so that loadTasks restores the schedule after a restart.
						App.get(Options.class).setLongOption("nextRefreshDate", nextRefreshDate);

						// The Handler binds to the current thread's Looper; this callback runs
						// from AsyncTask's onPostExecute on the main thread, so the re-run happens
						// there. The delay is the time left until the local target plus a 5 ms
						// margin, so the check lands just past the boundary.
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								// The re-run swaps tasks again only if the server time then shows
								// them overdue.
								refresh();								
							}
						}, nextRefreshTimeLocal - localTime + 5);
						

						App.get(EventApi.class).sendSheduledNotification(DailyTaskNotification.class, nextRefreshTimeLocal);

						// Runs only after an actual swap, not when refresh finds the tasks still
						// current.
						if (callbackOnRefresh != null) {
							callbackOnRefresh.run();
						}

					} else {
						// The logged value is negative here: the time still left before the swap.
						Log.d("Daily", "refresh before time =" + (serverTime - nextRefreshDate));
					}

				}
			};
			DailyTaskServerTime.OnServerTimeReceive callback = receiver;

			// Asynchronous, so refresh returns before any swap happens.
			new DailyTaskServerTime(callback).execute();
		}

	}

	/**
	 * May be null; set through setCallbackOnRefresh.
	 */
	private Runnable callbackOnRefresh;

	public void refreshForce() {
		// Both ID lists are taken from the outgoing tasks before the list is cleared.
		ArrayList<String> rotorDifficultTasksID = DailyTaskFabric.getRotorDifficultTasksID(dailyTasks);
		ArrayList<String> rotorNormalTasksID = DailyTaskFabric.getRotorNormalTasksID(dailyTasks);

		dailyTasks.clear();
		Random rand = new Random();
		// One difficult task; nextInt throws IllegalArgumentException if the difficult list is
		// empty.
		String id = rotorDifficultTasksID.get(rand.nextInt(rotorDifficultTasksID.size()));

		DailyTask newTask = DailyTaskFabric.getTask(id);
		dailyTasks.add(newTask);

		String id0 = rotorNormalTasksID.get(rand.nextInt(rotorNormalTasksID.size()));
		DailyTask newTask1 = DailyTaskFabric.getTask(id0);
		dailyTasks.add(newTask1);

		String id1;
		// Draws again until the second normal ID differs from the first, so the normal list must
		// hold at least two distinct IDs for the loop to end.
		do {
			id1 = rotorNormalTasksID.get(rand.nextInt(rotorNormalTasksID.size()));
		} while (id1.equals(id0));

		DailyTask newTask2 = DailyTaskFabric.getTask(id1);
		dailyTasks.add(newTask2);

		saveCurrentTasks();
	}

	/**
	 * In tutorial mode the task name is recorded as complete; progress is saved in every mode.
	 */
	public void onCompleteTask(DailyTaskEnum taskEnum) {
		if (isTutorialTaskRunning()) {
			completeTasks.add(taskEnum.name());
			saveCompleteTasks();
		}
		saveCurrentTasks();
	}

	public void onClaimed(DailyTaskEnum taskEnum) {
		if (isTutorialTaskRunning()) {
			// all claimed?
			boolean allClaimed = true;
			// In tutorial mode nothing happens until every listed task is claimed; an empty list
			// counts as all claimed.
			for (int i = 0; i < dailyTasks.size(); i++) {
				if (!dailyTasks.get(i).isClaimed()) {
					allClaimed = false;
					break;
				}
			}

			if (!allClaimed) {
				return;
			}

			for (int i = 0; i < dailyTasks.size(); i++) {
				if (dailyTasks.get(i).isClaimed()) {
					// i-- makes up for the shift after removal so no element is skipped; every
					// task is claimed here, so the list ends up empty.
					dailyTasks.remove(i);
					i--;
				}
			}

			// Refills with the next unfinished tutorial tasks, up to maxPoolSize.
			addTutorTasks();

			App.get(TourneyEventManager.class).showRewardDialogDaily(RacingSurfaceView.instance);
			// No tutorial tasks left: leave tutorial mode, save the flag, and start the normal
			// server-time refresh.
			if (dailyTasks.size() == 0) {
				tutorialTaskRunning = false;
				App.get(Options.class).setBooleanOption("tutorialTaskRunning", false);
				refresh();
			}
			saveCompleteTasks();

		} else {
			// Outside the tutorial, the complete dialog appears once every task in the manager's
			// pool is claimed.
			if (DailyTaskManager.getInstance().getTaskPool().isClaimed()) {
				DailyTaskManager.getInstance().showCompleteDialog();
			}
		}

		saveCurrentTasks();
	}

	private void addTutorTasks() {
		Log.d("Daily", "======= addTutorTasks =========");
		boolean needSave = false;
		// Starting at the current size fills only the empty slots; the loop stops early once no
		// new tutorial task is available.
		for (int i = dailyTasks.size(); i < DailyTaskPool.maxPoolSize; i++) {
			DailyTask newTutorTask = getNewTutorTask();
			if (newTutorTask == null)
				break;

			Log.d("Daily", "======= i =" + i + "  =========" + newTutorTask.getID().name());
			dailyTasks.add(newTutorTask);
			needSave = true;
		}

		if (needSave)
			saveCurrentTasks();
	}

	public boolean isClaimed() {
		// all claimed?
		boolean allClaimed = true;
		for (DailyTask task : dailyTasks) {
			if (!task.isClaimed()) {
				allClaimed = false;
				break;
			}
		}
		return allClaimed;
	}

	private void loadTasks() {
		lastRotationTasks.clear();
		int lastRotationCount = App.get(Options.class).getIntOption("lastDailyCount", 0);
		for (int i = 0; i < lastRotationCount; i++) {
			String id = App.get(Options.class).getStringOption("lastDailyTaskID" + i, "");
			lastRotationTasks.add(id);
		}

		completeTasks.clear();
		int completeTutorCount = App.get(Options.class).getIntOption("completeTutorCount", 0);
		for (int i = 0; i < completeTutorCount; i++) {
			String id = App.get(Options.class).getStringOption("completeTutorID" + i, "");
			completeTasks.add(id);
		}

		dailyTasks.clear();
		int count = App.get(Options.class).getIntOption("currentTaskCount", 0);
		for (int i = 0; i < count; i++) {
			String id = App.get(Options.class).getStringOption("currentTaskID" + i, "");
			float value = App.get(Options.class).getFloatOption("currentTaskValue" + i, 0);
			boolean claimed = App.get(Options.class).getBooleanOption("currentTaskClaimed" + i, false);
			// Empty IDs and IDs the factory does not resolve are skipped, so the loaded list can
			// be shorter than currentTaskCount.
			if (!id.isEmpty()) {
				DailyTask newTask = DailyTaskFabric.getTask(id);
				if (newTask != null) {
					dailyTasks.add(newTask);
					newTask.setProgress(value);
					newTask.setClaimed(claimed);
				}
			}
		}

		tutorialTaskRunning = App.get(Options.class).getBooleanOption("tutorialTaskRunning", false);

		nextRefreshDate = App.get(Options.class).getLongOption("nextRefreshDate", 0);
		Log.d("Daily", "loadTasks nextRefreshDate = " + nextRefreshDate);

	}

	public void saveCurrentTasks() {
		// Entries past a smaller new count stay in storage, but loadTasks reads only up to the
		// count.
		App.get(Options.class).setIntOption("currentTaskCount", dailyTasks.size());
		for (int i = 0; i < dailyTasks.size(); i++) {
			DailyTask task = dailyTasks.get(i);
			App.get(Options.class).setStringOption("currentTaskID" + i, task.getStringID());
			App.get(Options.class).setFloatOption("currentTaskValue" + i, task.getProgress());
			App.get(Options.class).setBooleanOption("currentTaskClaimed" + i, task.isClaimed());
		}

	}

	private void saveCompleteTasks() {
		App.get(Options.class).setIntOption("completeTutorCount", completeTasks.size());
		for (int i = 0; i < completeTasks.size(); i++) {
			String id = completeTasks.get(i);
			App.get(Options.class).setStringOption("completeTutorID" + i, id);
		}

	}

	private void saveRotationTasks() {
		App.get(Options.class).setIntOption("lastDailyCount", lastRotationTasks.size());
		for (int i = 0; i < lastRotationTasks.size(); i++) {
			String id = lastRotationTasks.get(i);
			App.get(Options.class).setStringOption("lastDailyTaskID" + i, id);
		}
	}

	public ArrayList<DailyTask> getDailyTasks() {
		// Returns the live list, so callers that change it change the pool.
		return dailyTasks;
	}

	private DailyTask getNewTutorTask() {
		ArrayList<String> tutorTasks = DailyTaskFabric.getTutorTasksID();

		// The first tutorial ID that is neither completed nor already listed is chosen, in the
		// factory's list order.
		tutorTasks.removeAll(completeTasks);

		for (DailyTask task : dailyTasks) {
			// Only TUTOR-type tasks are matched, by enum name.
			if (task.getTaskType() == DailyTask.TYPE.TUTOR) {
				tutorTasks.remove(task.getID().name());
			}
		}

		if (tutorTasks.size() == 0)
			return null;
		
		return DailyTaskFabric.getTask(tutorTasks.get(0));
	}

	public long getNextRefreshDate() {
		return nextRefreshDate;
	}

	public long getShiftServerTime() {
		return shiftServerTime;
	}

	public boolean isTutorialTaskRunning() {
		return tutorialTaskRunning;
	}

	public boolean hasWaitClaim() {
		for (DailyTask task : dailyTasks) {
			// True when a task is complete but its reward has not been claimed.
			if (task.isComplete() && !task.isClaimed()) {
				return true;
			}
		}
		return false;
	}

	public Runnable getCallbackOnRefresh() {
		return callbackOnRefresh;
	}

	public void setCallbackOnRefresh(Runnable callbackOnRefresh) {
		this.callbackOnRefresh = callbackOnRefresh;
	}

}
