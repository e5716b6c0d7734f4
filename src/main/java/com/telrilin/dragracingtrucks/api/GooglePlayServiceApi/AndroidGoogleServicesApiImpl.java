/*
 * Connects the game to Google Play Games services for sign-in, leaderboards, achievements and
 * cloud saves stored as snapshots. The constructor builds a GameHelper on the UI thread and
 * forwards activity lifecycle callbacks to it. SignInAdapter turns sign-in results into notices
 * and, on success, loads the achievement list into achievementsData, which the achievement methods
 * then look up. Achievement events from AchievementApi reach consumeNotice once setup has
 * registered for them. Unlocks go straight to the Games API, while step updates are queued and run
 * one at a time from render. Snapshot loads and saves block on await, and conflicts are settled by
 * date or by a resolver handed to the caller's callback.
 */
package com.telrilin.dragracingtrucks.api.GooglePlayServiceApi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cm.common.gdx.android.GdxApp2Activity;
import cm.common.gdx.app.App;
import cm.common.gdx.app.Listener;
import cm.common.gdx.app.Renderable;
import cm.common.gdx.app.SetupListener;
import cm.common.gdx.notice.Notice;
import cm.common.util.Callable;
import cm.common.util.lang.StringBuildHelper;
import cm.common.util.lang.StringHelper;

import com.badlogic.gdx.Gdx;
import com.telrilin.DragRacing.api.AchievementData;
import com.telrilin.DragRacing.api.AchievementInfo;
import com.telrilin.DragRacing.api.ConflictResolver;
import com.telrilin.DragRacing.api.GoogleServicesApi;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.game.AchievementApi;
import com.telrilin.utils.PlatformConfigurator;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AndroidGoogleServicesApiImpl extends GoogleServicesApi implements SetupListener, Renderable {

	/**
	 * Snapshot name used by both loadState and saveState, so they read and write the same cloud
	 * save slot.
	 */
	private static final String DR15_GAME_SAVE = "Dr15GameSave";
	/**
	 * Caps conflict passes: processSnapshotOpenResult raises retryCount on entry, and
	 * LastDateConflictResolver only recurses while the count is below this limit.
	 */
	private static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 3;

	private final int REQUEST_LEADERBOARD = 2394829;
	/**
	 * Set by onDestroy; once true, sign-in results no longer fire notices or trigger an
	 * achievement load.
	 */
	private boolean destroyed;
	/**
	 * Assigned inside a UI-thread runnable, so it stays null until that runs; the lifecycle
	 * forwards below check for null for this reason.
	 */
	private GameHelper helper;
	public GdxApp2Activity activity;
	/**
	 * Set when the user starts sign-in, sent as the second notice argument with the result, and
	 * reset to false after every success or failure.
	 */
	private boolean userInitiated;
	/**
	 * Stays null until the first achievement load after sign-in succeeds; until then find returns
	 * null and no unlocks or step updates are sent.
	 */
	private List<AchievementData> achievementsData;
	private final int requestedClients = 1;

	public AndroidGoogleServicesApiImpl(final GdxApp2Activity activity) {
		this.activity = activity;

		// The helper is created, configured with zero automatic sign-in attempts and started on
		// the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				destroyed = false;
				helper = new GameHelper(activity, requestedClients);
				helper.setup(new SignInAdapter());
				helper.setMaxAutoSignInAttempts(0);
				helper.onStart(activity);
			}
		});
		// Keeps the helper in step with the activity: start and stop are passed on, and activity
		// results such as sign-in resolution reach it through onActivityResult.
		activity.listeners().add(new Listener.Adapter() {
			@Override
			public void onStart() {
				if (isDebugEnabled()) debug("onStart");
				if (helper != null) helper.onStart(activity);
			}

			@Override
			public void onDestroy() {
				destroyed = true;
			}

			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				if (isDebugEnabled()) debug("onActivityResult");
				if (helper != null) helper.onActivityResult(requestCode, resultCode, data);
			}

			@Override
			public void onStop() {
				if (isDebugEnabled()) debug("onStop");
				if (helper != null) helper.onStop();
			}

		});
	}

	@Override
	public boolean isSignedIn() {
		// The result comes only from the helper; the value returned by super is ignored.
		super.isSignedIn();

		return helper.isSignedIn();
	}

	@Override
	public void beginUserInitiatedSignIn() {
		super.beginUserInitiatedSignIn();

		// Set before the sign-in is posted, so the flag is already true when the result callback
		// reads it.
		userInitiated = true;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				helper.beginUserInitiatedSignIn();
			}
		});
	}

	@Override
	public void signOut() {
		super.signOut();

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				helper.signOut();
			}
		});
	}

	@Override
	public void setSignInMessages(String signInMessage, String signOutMessage) {
		super.setSignInMessages(signInMessage, signOutMessage);
	}

	@Override
	public void submitScore(final String leaderboardId, final long score) {
		super.submitScore(leaderboardId, score);

		// A null id returns at once; when not signed in the score is dropped, not queued for
		// later.
		if (leaderboardId == null) {
			if (isDebugEnabled()) debug("Leaderboard ID can't be NULL");
			return;
		}
		if (helper.isSignedIn()) {
			Games.Leaderboards.submitScore(helper.getApiClient(), leaderboardId, score);
		} else if (isDebugEnabled()) {
			debug("Score not submited, You must be signedIn to submit score");
		}
	}

	@Override
	public void displayLeaderboard(final String leaderboardId) {
		super.displayLeaderboard(leaderboardId);

		if (helper.isSignedIn()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The same request code is used for every Games UI intent here, and its result
					// passes through onActivityResult to the helper.
					activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(helper.getApiClient(), leaderboardId), 9002);
				}
			});
		} else if (isDebugEnabled()) {
			debug("You must be signedIn to display leaderboard");
		}
	}

	@Override
	public void displayAllLeaderboards() {
		super.displayAllLeaderboards();

		if (helper.isSignedIn()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(helper.getApiClient()), 9002);
				}
			});
		} else if (isDebugEnabled()) {
			debug("You must be signedIn to display leaderboards");
		}
	}

	@Override
	public void incrementAchievement(final String id, final int numSteps) {
		super.incrementAchievement(id, numSteps);

		if (helper.isSignedIn()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Posted to the UI thread; the local cached step count in achievementsData is
					// not changed.
					getApi().increment(helper.getApiClient(), id, numSteps);
				}
			});
		} else if (isDebugEnabled()) {
			debug("You must be signedIn to increment achievement");
		}
	}

	@Override
	public void unlockAchievement(final String achievementId) {
		super.unlockAchievement(achievementId);

		if (helper.isSignedIn()) {
			AchievementInfo achievementInfo = find(achievementId);
			// Only acts when the achievement is cached and not yet unlocked, so nothing is sent
			// before the first load.
			if (achievementInfo != null && achievementInfo.getState() != Achievement.STATE_UNLOCKED) {
				if (Achievement.TYPE_INCREMENTAL == achievementInfo.getType()) {
					// An incremental achievement is completed by setting its steps to the total.
					getApi().setSteps(helper.getApiClient(), achievementId, achievementInfo.getTotalSteps());
				} else {
					getApi().unlock(helper.getApiClient(), achievementId);
				}
				// Marks the cached entry unlocked so repeated calls, which setupUnlocked makes
				// after every event, do not send it again.
				achievementInfo.setState(Achievement.STATE_UNLOCKED);
			}
		} else if (isDebugEnabled()) {
			debug("You must be signedIn to unlock achievement");
		}
	}

	private Achievements getApi() {
		return Games.Achievements;
	}

	/**
	 * FIFO queue of deferred step updates, guarded by its own monitor because setSteps and render
	 * may run on different threads; render removes one entry at a time.
	 */
	ArrayList<Runnable> operationList = new ArrayList<Runnable>();
	/**
	 * Countdown in render-delta seconds until the next queued operation may run.
	 */
	float operationDelta = 0;

	/**
	 * Only queues the work: sign-in state and the cached entry are checked when render runs it.
	 * Steps of zero or less are ignored; steps at or above the total also unlock, e.g. total 10
	 * and steps 12 sends setSteps(12), then unlock, and marks the entry unlocked.
	 */
	public void setSteps(final String id, final int steps) {
		System.out.println("AndroidGoogleServicesApiImpl.setSteps()");
		synchronized (operationList) {
		operationList.add(new Runnable() {
			@Override
			public void run() {
				if (helper.isSignedIn()) {
					AchievementInfo achievementInfo = find(id);
					if (achievementInfo != null && steps > 0 && achievementInfo.getState() != Achievement.STATE_UNLOCKED && Achievement.TYPE_INCREMENTAL == achievementInfo.getType()) {
						getApi().setSteps(helper.getApiClient(), id, steps);
						if (steps >= achievementInfo.getTotalSteps()) {
							achievementInfo.setState(Achievement.STATE_UNLOCKED);
							getApi().unlock(helper.getApiClient(), id);
						}
					}
				} else if (isDebugEnabled()) {
					debug("You must be signedIn to unlock achievement");
				}
			}
		});
		}
	}

	/**
	 * Linear scan of the cached list by achievement id; returns null when the list is not loaded
	 * or has no match.
	 */
	private AchievementInfo find(String achievementId) {
		System.out.println("AndroidGoogleServicesApiImpl.find()");
		PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.DEBUG1);
		if (achievementsData != null) {
			for (AchievementInfo achievementInfo : achievementsData) {
				if (StringHelper.equals(achievementId, achievementInfo.getAchievementId())) {
					return achievementInfo;
				}
			}
		}
		return null;
	}

	@Override
	public void displayAchievements() {
		System.out.println("AndroidGoogleServicesApiImpl.displayAchievements()");
		super.displayAchievements();

		if (helper.isSignedIn()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.startActivityForResult(getApi().getAchievementsIntent(helper.getApiClient()), 9002);
				}
			});
		} else if (isDebugEnabled()) {
			debug("You must be signedIn to display achievements");
		}
	}

	@Override
	public void getAchievements(final Callable.CP<List<AchievementData>> call) {
		System.out.println("AndroidGoogleServicesApiImpl.getAchievements()");
		super.getAchievements(call);

		// When signed in the load runs on a background thread via App.runAsync and blocks on
		// await; when not, the callback gets null at once.
		if (helper.isSignedIn()) {
			App.runAsync(new Runnable() {
				@Override
				public void run() {
					// true forces a reload from the server instead of the local cache.
					PendingResult<Achievements.LoadAchievementsResult> load = getApi().load(helper.getApiClient(), true);
					final Achievements.LoadAchievementsResult loadAchievementInfo = load.await();
					if (loadAchievementInfo.getStatus().isSuccess()) {
						AchievementBuffer achievementsBuffer = loadAchievementInfo.getAchievements();
						List<AchievementData> result = new ArrayList<AchievementData>(achievementsBuffer.getCount());
						for (int i = 0, size = achievementsBuffer.getCount(); i < size; i++) {
							AchievementData achievementData = new AchievementData();
							result.add(achievementData);

							Achievement achievement = achievementsBuffer.get(i);
							achievementData.setAchievementId(achievement.getAchievementId());
							achievementData.setType(achievement.getType());
							achievementData.setName(achievement.getName());
							achievementData.setDescription(achievement.getDescription());
							achievementData.setState(achievement.getState());
							// Non-incremental achievements have no steps, so both counts are
							// stored as 0.
							if (achievement.getType() == Achievement.TYPE_INCREMENTAL) {
								achievementData.setTotalSteps(achievement.getTotalSteps());
								achievementData.setCurrentSteps(achievement.getCurrentSteps());
							} else {
								achievementData.setTotalSteps(0);
								achievementData.setCurrentSteps(0);
							}
						}
						// The buffer is released only after every entry has been copied into
						// AchievementData objects.
						achievementsBuffer.release();
						call.call(result);
					} else {
						// A failed load also reports null, so callers cannot tell failure from not
						// being signed in.
						call.call(null);
					}
				}
			});
		} else {
			if (isDebugEnabled()) debug("You must be signedIn to request achievements");
			call.call(null);
		}
	}

	private static final int chunkMaxSize = 1024 * 255;

	@Override
	public LoadData loadState(final Callable.CP<ConflictResolver> conflictCall) {
		System.out.println("AndroidGoogleServicesApiImpl.loadState()");
		System.out.println("CloudSaveApi.AndroidGoogleServicesApiImpl.loadState() 1");
		// Blocks on await, so this must be called off the UI thread; true creates the snapshot
		// when none exists.
		Snapshots.OpenSnapshotResult result = Games.Snapshots.open(helper.getApiClient(), DR15_GAME_SAVE, true).await();
		System.out.println("CloudSaveApi.AndroidGoogleServicesApiImpl.loadState() 2");
		// Null here means the open failed, retries ran out, or conflict resolution was left to the
		// caller's resolver.
		Snapshot processSnapshot = processSnapshotOpenResult(result, conflictCall);
		if (processSnapshot != null) {
			try {
				System.out.println("CloudSaveApi.AndroidGoogleServicesApiImpl.loadState() 3");
				byte[] bytes = processSnapshot.getSnapshotContents().readFully();
				if (bytes != null) {
					return new LoadData(bytes, processSnapshot.getMetadata().getDescription());
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The snapshot is only read, so it is discarded rather than committed, whether the
				// read succeeded or not.
				Games.Snapshots.discardAndClose(helper.getApiClient(), processSnapshot);
			}
		}
		return null;
	}

	/**
	 * Opens or creates the save slot, overwrites its contents with stateBytes and commits with the
	 * given description; returns false when no snapshot could be obtained.
	 */
	@Override
	public boolean saveState(final String description, final byte[] stateBytes, final Callable.CP<ConflictResolver> conflictCall) {
		System.out.println("AndroidGoogleServicesApiImpl.saveState()");
		Snapshots.OpenSnapshotResult result = Games.Snapshots.open(helper.getApiClient(), DR15_GAME_SAVE, true).await();
		Snapshot updated = processSnapshotOpenResult(result, conflictCall);
		if (updated != null) {
			updated.getSnapshotContents().writeBytes(stateBytes);
			SnapshotMetadataChange change = new SnapshotMetadataChange.Builder().setDescription(description).build();

			// Commit the operation and close the contents.
			return Games.Snapshots.commitAndClose(helper.getApiClient(), updated, change).await().getStatus().isSuccess();
		}

		return false;
	}

	Snapshot processSnapshotOpenResult(Snapshots.OpenSnapshotResult result, final Callable.CP<ConflictResolver> conflictCall) {
		// Starts the conflict retry count at zero.
		return processSnapshotOpenResult(result, conflictCall, 0);
	}

	Snapshot processSnapshotOpenResult(Snapshots.OpenSnapshotResult result, final Callable.CP<ConflictResolver> conflictCall, int retryCount) {
		System.out.println("AndroidGoogleServicesApiImpl.processSnapshotOpenResult()");
		// Incremented first, so the count passed to a LastDateConflictResolver already includes
		// this pass.
		retryCount++;

		Snapshot snapshot = null;
		int status = result.getStatus().getStatusCode();

		debug("Save Result status: " + status);
		// Any status other than OK, contents unavailable or conflict leaves snapshot null.
		if (status == GamesStatusCodes.STATUS_OK) {
			snapshot = result.getSnapshot();

		} else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE) {
			// The contents of the snapshot are unavailable,
			// so no data was loaded.
			// The metadata returned along with the result is valid even though
			// the contents of the snapshot are unavailable.
			snapshot = result.getSnapshot();

		} else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
			// There was a conflict. The resolveConflict method will ensure the
			// snapshot will be either the result.getSnapshot or result.getConflictingSnapshot
			Snapshot snapshotOrigin = result.getSnapshot();
			Snapshot snapshotConflict = result.getConflictingSnapshot();

			try {
				// When both sides hold identical bytes the conflict is settled by date without
				// asking the caller; an IOException while reading falls through to asking the
				// caller.
				if (Arrays.equals(snapshotOrigin.getSnapshotContents().readFully(),
						snapshotConflict.getSnapshotContents().readFully())) {
					LastDateConflictResolver resolver = new LastDateConflictResolver(result, conflictCall, retryCount);
					resolver.resolve(false);
					System.out.println("CloudSaveApi.AndroidGoogleServicesApiImpl.processSnapshotOpenResult()");
					return resolver.getProcessSnapshot();
				}
			} catch (IOException e) {
			}

			// The callback gets the resolver and may call resolve on it; if afterwards it reports
			// no pending resolve, the newer snapshot is chosen automatically. Otherwise null is
			// returned and the caller's resolve call finishes the work.
			final SnapshotConflictResolver resolver = new SnapshotConflictResolver(result, conflictCall);
			conflictCall.call(resolver);
			if (!resolver.isPendingResolve()) {
				LastDateConflictResolver lastResolver = new LastDateConflictResolver(result, conflictCall, retryCount);
				lastResolver.resolve(false);
				return lastResolver.getProcessSnapshot();
			}
		}
		return snapshot;
	}

	/**
	 * Settles a conflict by last modified time and feeds the resolve result back into
	 * processSnapshotOpenResult, keeping the outcome in processSnapshot.
	 */
	private class LastDateConflictResolver extends ConflictResolver {
		private Snapshot processSnapshot;
		private Snapshots.OpenSnapshotResult result;
		private Callable.CP<ConflictResolver> conflictCall;
		private int retryCount;

		public Snapshot getProcessSnapshot() {
			return processSnapshot;
		}

		public LastDateConflictResolver(Snapshots.OpenSnapshotResult result, Callable.CP<ConflictResolver> conflictCall, int retryCount) {
			this.result = result;
			this.conflictCall = conflictCall;
			this.retryCount = retryCount;
		}

		@Override
		public void resolve(boolean keepLocal) {
			super.resolve(keepLocal);

			Snapshot selectedSnapshot = result.getSnapshot();

			// Equal timestamps keep result.getSnapshot.
			if (result.getSnapshot().getMetadata().getLastModifiedTimestamp()
					< result.getConflictingSnapshot().getMetadata().getLastModifiedTimestamp()) {
				// Switch snapshots based on save times so we keep the last edit
				selectedSnapshot = result.getConflictingSnapshot();
				System.out.println("CloudSaveApi.AndroidGoogleServicesApiImpl.LastDateConflictResolver.resolve() getConflictingSnapshot");
			}
			else {System.out.println("CloudSaveApi.AndroidGoogleServicesApiImpl.LastDateConflictResolver.resolve() getSnapshot");}

			Snapshots.OpenSnapshotResult resolveResult = Games.Snapshots.resolveConflict(helper.getApiClient(),
					result.getConflictId(), selectedSnapshot).await();
			// Trace: the first open runs with count 1, and each conflicting resolve result is
			// processed at 2, then 3; a third resolver call (count 3) still calls resolveConflict
			// but stops there, leaving processSnapshot null.
			if (retryCount < MAX_SNAPSHOT_RESOLVE_RETRIES) {
				// Recursively attempt again
				processSnapshot = processSnapshotOpenResult(resolveResult, conflictCall, retryCount);
			} else {
				// Failed, log error
				debug("Could not resolve snapshot conflicts");
			}
		}

	}

	@Override
	public void resolveState(int resolvedRequestCode, String description, byte[] bytes) {
		System.out.println("AndroidGoogleServicesApiImpl.resolveState()");
		// The work is done by super; this override only adds a debug message when not signed in.
		super.resolveState(resolvedRequestCode, description, bytes);
		if (!helper.isSignedIn()) {
			if (isDebugEnabled()) {
				debug("You must be signedIn to resolve state");
			}
		}
	}

	@Override
	public String getAccountMail() {
		System.out.println("AndroidGoogleServicesApiImpl.getAccountMail()");
		if (helper.isSignedIn()) {
			// Returns the signed-in account name; null when not signed in.
			String accountName = Games.getCurrentAccountName(helper.getApiClient());
			if (isDebugEnabled()) debug("currentAccountName: " + accountName);
			return accountName;
		}
		if (isDebugEnabled()) {
			debug("You must be signedIn to get account mail");
		}
		return null;
	}

	@Override
	public void restartApp() {
		System.out.println("AndroidGoogleServicesApiImpl.restartApp()");
		super.restartApp();
		// Schedules MainMenu to start one second from now via AlarmManager, then exits;
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code.
		Intent intent = new Intent(activity.getApplicationContext(), MainMenu.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(activity.getApplicationContext(), 163342356, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
		Gdx.app.exit();
	}

	/**
	 * Receives sign-in results from the helper and turns them into notices with the result and
	 * whether the user started it.
	 */
	class SignInAdapter implements GameHelper.GameHelperListener {
		@Override
		public void onSignInFailed() {
			if (isDebugEnabled()) debug("onSignInFailed");
			if (!destroyed) fireNotice(EVENT_SIGN_IN_RESULT, Boolean.FALSE, Boolean.valueOf(userInitiated));
			System.out.println("AndroidGoogleServicesApiImpl.SignInAdapter.onSignInFailed()");
			userInitiated = false;
		}

		@Override
		public void onSignInSucceeded(boolean firstTime) {
			System.out.println("AndroidGoogleServicesApiImpl.SignInAdapter.onSignInSucceeded()");
			if (isDebugEnabled()) debug("onSignInSucceeded");
			if (!destroyed) {
				System.out.println("CloudSaveApi.AndroidGoogleServicesApiImpl.SignInAdapter.onSignInSucceeded() EVENT_SIGN_IN_RESULT " + (!destroyed && firstTime));
				fireNotice(EVENT_SIGN_IN_RESULT, Boolean.TRUE, Boolean.valueOf(userInitiated));
			}
			userInitiated = false;
			if (!destroyed) {
				// On success the achievement list is reloaded and cached, then setupUnlocked
				// pushes local progress that the server does not yet show.
				getAchievements(new Callable.CP<List<AchievementData>>() {
					@Override
					public void call(List<AchievementData> param) {
						achievementsData = param;
						System.out.println("CloudSaveApi.AndroidGoogleServicesApiImpl.getAchievements onSignInSucceeded\n" + StringBuildHelper.get().asString(achievementsData, '\n'));
						setupUnlocked();
					}
				});
			}
		}


		@Override
		public void onSignOut(boolean fullSignOut) {
			System.out.println("AndroidGoogleServicesApiImpl.SignInAdapter.onSignOut()");
			System.out.println("CloudSaveApi.AndroidGoogleServicesApiImpl.SignInAdapter.onSignOut() " + fullSignOut);
			// Fired even after destroy, unlike the sign-in notices.
			fireNotice(EVENT_SIGN_OUT, Boolean.valueOf(fullSignOut));
		}
	}

	@Override
	public void setup() {
		// Subscribes to AchievementApi events; without this consumeNotice never sees achievement
		// progress.
		consumeEventsFor(AchievementApi.class);
	}

	@Override
	public void consumeNotice(Notice notice) {
		super.consumeNotice(notice);

		if (notice.is(AchievementApi.EVENT_ACHIEVEMENT_INCREASED)) {
			// Argument 1 is the stage and argument 2 the new value as a Float, truncated by
			// intValue, e.g. 7.9 becomes 7 steps.
			AchievementApi.AchievementStages as = notice.getArg(AchievementApi.AchievementStages.class, 1);
			System.out.println("CloudSaveApi.AndroidGoogleServicesApiImpl.consumeNotice(EVENT_ACHIEVEMENT_INCREASED) " + as);
			AchievementInfo info = find(as.getId());
			if (info != null && info.getState() != Achievement.STATE_UNLOCKED && Achievement.TYPE_INCREMENTAL == info.getType()) {
				Float steps = notice.getArg(Float.class, 2);
				setSteps(as.getId(), steps.intValue());
			}
			// Every stage is resynced after each event, not only the one that changed.
			setupUnlocked();
		}

		if (notice.is(AchievementApi.EVENT_ACHIEVEMENT_COMPLETED)) {
			AchievementApi.AchievementStages as = notice.getArg(AchievementApi.AchievementStages.class, 1);
			System.out.println("CloudSaveApi.AndroidGoogleServicesApiImpl.consumeNotice(EVENT_ACHIEVEMENT_COMPLETED) " + as);
			// Completion goes through unlockAchievement, which sends nothing unless the entry is
			// cached and still locked.
			unlockAchievement(as.getId());
			setupUnlocked();
		}
	}

	private void setupUnlocked() {
		System.out.println("AndroidGoogleServicesApiImpl.setupUnlocked()");
		// Runs when achievement emulation is configured or the list has been loaded.
		if (PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.EMULATE_ACHIEVEMENTS) || achievementsData != null) {
			for (AchievementApi.AchievementStages as : AchievementApi.AchievementStages.values()) {
				AchievementInfo info = find(as.getId());
				if (info != null && info.getState() != Achievement.STATE_UNLOCKED) {
					// Completed stages unlock now; incomplete incremental ones queue a step update
					// with the value truncated by the int cast.
					boolean completed = as.isCompleted();
					System.out.println("CloudSaveApi.AndroidGoogleServicesApiImpl.setupUnlocked() " + completed + " " + as + " " + info);
					if (completed) {
						unlockAchievement(as.getId());
					} else if (Achievement.TYPE_INCREMENTAL == info.getType()) {
						setSteps(as.getId(), (int) as.getValue());
					}
				}
			}
		}
	}

	/**
	 * Handed to the caller's conflict callback so the user can choose a side from the two
	 * descriptions; keepLocal true keeps result.getSnapshot, false keeps the conflicting one.
	 */
	private class SnapshotConflictResolver extends ConflictResolver {
		Snapshots.OpenSnapshotResult result;
		private Callable.CP<ConflictResolver> conflictCall;

		@Override
		public void resolve(boolean keepLocal) {
			super.resolve(keepLocal);

			Snapshot snapshot = (keepLocal) ? result.getSnapshot() : result.getConflictingSnapshot();
			Snapshots.OpenSnapshotResult resolveResult = Games.Snapshots.
					resolveConflict(helper.getApiClient(), result.getConflictId(), snapshot).await();

			System.out.println("CloudSaveApi.AndroidGoogleServicesApiImpl.SnapshotConflictResolver.resolve() " + keepLocal + " " + resolveResult.getStatus().isSuccess());
			if (resolveResult.getStatus().isSuccess()) {
				// On success the save is reopened through loadState with the same callback; its
				// returned data is discarded here.
				loadState(conflictCall);
			}
		}

		@Override
		public String getConflictDescription() {
			return result.getConflictingSnapshot().getMetadata().getDescription();
		}

		@Override
		public String getDescription() {
			return result.getSnapshot().getMetadata().getDescription();
		}

		public SnapshotConflictResolver(Snapshots.OpenSnapshotResult result, Callable.CP<ConflictResolver> conflictCall) {
			super();
			this.result = result;
			this.conflictCall = conflictCall;
		}

	}

	/**
	 * Called every frame: while the countdown is positive it only counts down; otherwise it
	 * removes one queued operation and runs it outside the lock, so setSteps can still queue
	 * meanwhile.
	 */
	@Override
	public void render(float delta) {
		if (operationDelta > 0) operationDelta -= delta;
		else {
			Runnable operation = null;
			synchronized (operationList) {
				if (!operationList.isEmpty()) operation = operationList.remove(0);
			}
			if (operation != null) {
				operation.run();
				// Spaces operations 2.5 seconds apart, e.g. three queued updates run at once,
				// after about 2.5 seconds and after about 5 seconds.
				operationDelta = 2.5f;
			}
		}
	}

}
