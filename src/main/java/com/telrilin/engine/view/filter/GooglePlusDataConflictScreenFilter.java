/*
 * Listens to cloud-save, career, player, billing and view notices to schedule save uploads and to
 * settle save conflicts through dialogs. Progress notices arm serverSyncDelay, and render counts
 * it down while started is true and calls CloudSaveApi.syncToServer when it runs out. Showing the
 * main menu or mode selection sets started, and showing a race view clears it, so the countdown
 * pauses during races. A conflict notice stores a ConflictResolver and opens its dialog once
 * readyToShow is set. Choosing a save, signing out or closing the dialog clears the stored
 * resolver.
 */
package com.telrilin.engine.view.filter;

import cm.common.gdx.app.App;
import cm.common.gdx.app.AppHandler;
import cm.common.gdx.app.Renderable;
import cm.common.gdx.app.SetupListener;
import cm.common.gdx.notice.Notice;
import cm.graphics.Engine;

import com.telrilin.DragRacing.api.ConflictResolver;
import com.telrilin.DragRacing.api.GoogleServicesApi;
import com.telrilin.DragRacing.api.PlayerApi;
import com.telrilin.DragRacing.api.ViewManager;
import com.telrilin.DragRacing.billing.gutils.BillingItemReceiver;
import com.telrilin.dragracingtrucks.api.GooglePlayServiceApi.CloudSaveApi;
import com.telrilin.engine.game.AchievementApi;
import com.telrilin.engine.game.Career;
import com.telrilin.engine.game.booster.BoosterManager;
import com.telrilin.engine.game.starterpack.StarterPackManager;
import com.telrilin.engine.view.FriendsLoader;
import com.telrilin.engine.view.MainMenuView2;
import com.telrilin.engine.view.PasswordLayer;
import com.telrilin.engine.view.PlayerLayer;
import com.telrilin.engine.view.component.ButtonFixed;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.engine.view.component.RacingDialog;
import com.telrilin.engine.view.modeselection.ModeSelectionView;
import com.telrilin.engine.view.race.RaceView;
import com.telrilin.utils.SkinManager;

@Deprecated
public class GooglePlusDataConflictScreenFilter extends AppHandler implements SetupListener, Renderable {
    /**
     * Pending conflicts stay here until a dialog action sets them to null; while set, each later
     * main-menu notice asks for their dialog again.
     */
    private ConflictResolver localConflict;
    private ConflictResolver serverConflict;
    /**
     * Set to true by the first main-menu notice and never cleared; until then conflicts are only
     * stored and marked pending.
     */
    private boolean readyToShow;

    /**
     * Milliseconds left before an upload; 0 means no upload is scheduled.
     */
    private int serverSyncDelay = 0;
    /**
     * Set when the main menu or mode selection is shown and cleared when a race view is shown;
     * render counts down only while it is true.
     */
    private boolean started;

    /**
     * 4 * 1000 = 4000 ms. Each arming notice restarts the full wait, so a burst of changes leads
     * to one upload about 4 s after the last change.
     */
    private final static int syncDelayTime = 1000 * 4;//sync data after this delay of no user activity

	@Override
	public void setup() {
		System.out.println("GooglePlusDataConflictScreenFilter.setup()");
        // Subscribes to the sources of all the events tested in consumeNotice.
        consumeEventsFor(BoosterManager.class, ViewManager.class, CloudSaveApi.class, GoogleServicesApi.class,
			BillingItemReceiver.class, Career.class, PlayerApi.class, AchievementApi.class, SkinManager.class,
			FriendsLoader.class);
	}

	@Override
    public void consumeNotice(Notice notice) {
        super.consumeNotice(notice);
        if (notice.is(CloudSaveApi.EVENT_LOAD_FROM_SERVER_DONE)) {
            // After a server load, local state is rebuilt in this order: password variables,
            // career progress, starter-pack state, then skins for the player layer.
            App.get(PasswordLayer.class).setupVariables();
            App.get(Career.class).loadProgress();
            App.get(StarterPackManager.class).onResume();
            App.get(SkinManager.class).setupSkins(App.get(PlayerLayer.class));
        }
        if (notice.is(CloudSaveApi.EVENT_LOCAL_CONFLICT_DETECTED)) {
            // The resolver arrives as argument 0 and is marked pending right away, whether or not
            // its dialog can be shown yet.
            localConflict = notice.getArg(ConflictResolver.class, 0);
            localConflict.setResolvePending();
            if (readyToShow) {
                showLocalConflictPopup(localConflict);
            }
        }
        if (notice.is(CloudSaveApi.EVENT_LOAD_FROM_SERVER_DONE)) {
            // A completed server load cancels any scheduled upload.
            serverSyncDelay = 0;
        }
        if (notice.is(CloudSaveApi.EVENT_CONFLICT_DETECTED)) {
            serverConflict = notice.getArg(ConflictResolver.class, 0);
            serverConflict.setResolvePending();
            if (readyToShow) {
                showServerConflictPopup(serverConflict);
            }
        }

        // Any of these progress, purchase, friend or settings changes rearms the upload wait to
        // the full 4000 ms.
        if (notice.is(BoosterManager.EVENT_BOOSTER_TIME_FINISH, BillingItemReceiver.EVENT_ITEM_RECEIVED,
				Career.EVENT_STAGE_PASSED,
                Career.EVENT_LEVEL_UNLOCKED, PlayerApi.EVENT_NAME_CHANGED, PlayerApi.EVENT_RACE_FINISHED,
                PlayerApi.EVENT_DOWNGRADE_CAR, PlayerApi.EVENT_CASH_UPDATED, PlayerApi.EVENT_RP_UPDATED,
                AchievementApi.EVENT_ACHIEVEMENT_COMPLETED, FriendsLoader.EVENT_FRIEND_ADDED, FriendsLoader.EVENT_REFRESH_FRIEND_VIEW,
                AchievementApi.EVENT_STATISTICS_UPDATED, PlayerApi.EVENT_SETTINGS_UPDATED, SkinManager.EVENT_SKIN_SET)) {
            System.out.println("CloudSave.GooglePlusDataConflictScreenFilter.consumeNotice() " + notice);
			System.out.println("GooglePlusDataConflictScreenFilter.serverSyncDelay R3 " + serverSyncDelay);
            serverSyncDelay = syncDelayTime;
        }
		// Returning to the main menu while paused gives a scheduled upload its full 4000 ms again
		// before the countdown resumes. Server request actions are then checked.
		if (notice.is(ViewManager.EVENT_VIEW_SHOWN, MainMenuView2.class, Notice.ICheck.EQUALS, 0)) {
			if (serverSyncDelay > 0 && !started) {
				System.out.println("GooglePlusDataConflictScreenFilter.serverSyncDelay R2 " + serverSyncDelay);
				serverSyncDelay = syncDelayTime;
			}
            System.out.println("CloudSave.GooglePlusDataConflictScreenFilter.consumeNotice() EVENT_VIEW_SHOWN " + notice.getArg(0));
            started = true;
            App.get(PlayerApi.class).checkServerRequestActions();
        }
		// Entering a race stops the countdown. A scheduled upload is rearmed to 4000 ms and then
		// waits until the main menu or mode selection sets started again.
		if (notice.is(ViewManager.EVENT_VIEW_SHOWN, RaceView.class, Notice.ICheck.EQUALS, 0)) {
			started = false;
			if (serverSyncDelay > 0) {
				System.out.println("GooglePlusDataConflictScreenFilter.serverSyncDelay R1 " + serverSyncDelay);
				serverSyncDelay = syncDelayTime;
			}
		}
		// Mode selection resumes the countdown without resetting the remaining time.
		if (notice.is(ViewManager.EVENT_VIEW_SHOWN, ModeSelectionView.class, Notice.ICheck.EQUALS, 0)) {
			started = true;
		}
		// From this point conflict dialogs may open. Any stored conflict is shown again, with the
		// server dialog requested before the local one.
		if (notice.is(ViewManager.EVENT_VIEW_SHOWN, MainMenuView2.class, Notice.ICheck.EQUALS, 0)) {
            readyToShow = true;
            if (serverConflict != null) {
                serverConflict.setResolvePending();
                if (readyToShow) {
                    showServerConflictPopup(serverConflict);
                }
            }
            if (localConflict != null) {
                localConflict.setResolvePending();
                if (readyToShow) {
                    showLocalConflictPopup(localConflict);
                }
            }
        }
	}

    public boolean isStarted() {
        return started;
    }

    private void showLocalConflictPopup(final ConflictResolver conflict) {
        System.out.println("GooglePlusDataConflictScreenFilter.showLocalConflictPopup()");
        // shortText is tried first with sizes 19 and 28. If the dialog wraps to 7 or more lines,
        // it is rebuilt from longText with the smaller sizes 15 and 20.
        final String longText = "Whoops, we found different game saves:\nLocal save: " + conflict.getDescription() + "\nServer save: " + conflict.getConflictDescription() + "\nPlease select one to continue.";
        final String shortText = "Whoops, we found different game saves:\nLocal save: " + conflict.getDescription() + "\nServer save: " + conflict.getConflictDescription() + "\nPlease select one to continue.";
        RacingDialog dialog = new RacingDialog("Save Data Conflict", shortText, 0, 19, 28);
        if (dialog.getLinesCount() >= 7) {
            // too many lines: recreate with smaller font
            dialog = new RacingDialog("Save Data Conflict", longText, 0, 15, 20);
        }
        dialog.setDismissable(false);
        // Per the button texts, resolve(true) keeps the local save and resolve(false) keeps the
        // server save. Both confirmations clear localConflict, so the next main-menu notice does
        // not reopen the dialog.
        final OnClickListener yesButtonLocalClick = new OnClickListener() {
            @Override
            public void click() {
                System.out.println("Engine. yesButtonLocalClick");
                conflict.resolve(true);
                localConflict = null;
            }
        };
        final OnClickListener yesButtonServerClick = new OnClickListener() {
            @Override
            public void click() {
                System.out.println("Engine. yesButtonServerClick");
                conflict.resolve(false);
                localConflict = null;
            }
        };
        // Answering No in the confirmation reopens this conflict dialog with the same resolver.
        final OnClickListener noButtonClick = new OnClickListener() {
            @Override
            public void click() {
                System.out.println("Engine. noButtonClick");
                showLocalConflictPopup(conflict);
            }
        };
        final OnClickListener localSaveClick = new OnClickListener() {
            @Override
            public void click() {
                showYesNoPopup(
                        "Are You Sure?",
                        "If you continue with current game on your device, it will overwrite game on our web service. Are you sure you want to do this?",
                        yesButtonLocalClick,
                        noButtonClick
                );
            }
        };
        // Each button first closes this dialog through closeDialogClick and then runs its own
        // action. Here the action is a Yes/No confirmation.
        dialog.addButton(new ButtonFixed("Local save", OnClickListener.Methods.combo(RacingDialog.closeDialogClick, localSaveClick), true));
        final OnClickListener serverSaveClick = new OnClickListener() {
            @Override
            public void click() {
                showYesNoPopup(
                        "Are You Sure?",
                        "If you restore game from our web service, it will overwrite game on your device. Are you sure you want to do this?",
                        yesButtonServerClick,
                        noButtonClick
                );
            }
        };
        dialog.addButton(new ButtonFixed("Server save", OnClickListener.Methods.combo(RacingDialog.closeDialogClick, serverSaveClick), true));
        OnClickListener signOutClick = new OnClickListener() {
            @Override
            public void click() {
                localConflict = null;
                App.get(GoogleServicesApi.class).signOut();
            }
        };
        dialog.addButton(new ButtonFixed("Sign Out", OnClickListener.Methods.combo(RacingDialog.closeDialogClick, signOutClick), true));
        // Closing the dialog also drops the stored conflict, so it is not shown again on the next
        // main-menu visit.
        dialog.setCloseListener(new OnClickListener() {
            @Override
            public void click() {
                localConflict = null;
            }
        });
        dialog.setBackEnabled(true);
        // With back enabled, the back key runs the same action as the Sign Out button.
        dialog.setOnBackKeyClick(signOutClick);

        Engine.instance.showDialog(dialog);
    }

    protected void showYesNoPopup(final String title, final String message,
                                  final OnClickListener yesClick, final OnClickListener noClick) {
        System.out.println("GooglePlusDataConflictScreenFilter.showYesNoPopup()");
        // The dialog cannot be dismissed. Yes and No each close it before running their listener.
        final RacingDialog dialog = new RacingDialog(title, message, 0, 24, 28);
        dialog.setDismissable(false);
        dialog.addButton(new ButtonFixed("Yes", OnClickListener.Methods.combo(RacingDialog.closeDialogClick, yesClick), true));
        dialog.addButton(new ButtonFixed("No", OnClickListener.Methods.combo(RacingDialog.closeDialogClick, noClick), true));
        // The close button acts like No, which in the conflict dialogs reopens the conflict
        // choice.
        dialog.setCloseButtonListener(noClick);
        Engine.instance.showDialog(dialog);
    }

    private void showServerConflictPopup(final ConflictResolver conflict) {
        System.out.println("GooglePlusDataConflictScreenFilter.showServerConflictPopup()");
        // Uses the same sizing rule as the local dialog: sizes 19 and 28 first, then 15 and 20
        // from 7 lines on. The two saves are listed as 1 and 2.
        final String longText = "Whoops, we found different game saves:\n1. " + conflict.getDescription() + "\n2. " + conflict.getConflictDescription() + "\nPlease select one to continue.";
        final String shortText = "Whoops, we found different game saves:\n1. " + conflict.getDescription() + "\n2. " + conflict.getConflictDescription() + "\nPlease select one to continue.";
        RacingDialog dialog = new RacingDialog("Server Save Data Conflict", shortText, 0, 19, 28);
        if (dialog.getLinesCount() >= 7) {
            // too many lines: recreate with smaller font
            dialog = new RacingDialog("Server Save Data Conflict", longText, 0, 15, 20);
        }
        dialog.setDismissable(false);
        // Choice 1 resolves with true and choice 2 with false. Both first clear serverConflict and
        // then pull data with syncFromServer.
        final OnClickListener data1Click = new OnClickListener() {
            @Override
            public void click() {
                serverConflict = null;
                conflict.resolve(true);
                App.get(CloudSaveApi.class).syncFromServer();
            }
        };
        final OnClickListener data2Click = new OnClickListener() {
            @Override
            public void click() {
                serverConflict = null;
                conflict.resolve(false);
                App.get(CloudSaveApi.class).syncFromServer();
            }
        };
        final OnClickListener noButtonClick = new OnClickListener() {
            @Override
            public void click() {
                System.out.println("Engine. noButtonClick");
                showServerConflictPopup(conflict);
            }
        };
        final OnClickListener save1Click = new OnClickListener() {
            @Override
            public void click() {
                showYesNoPopup(
                        "Are You Sure?",
                        "If you restore game from our web service, it will overwrite game on your device. Are you sure you want to do this?",
                        data1Click,
                        noButtonClick
                );
            }
        };
        final OnClickListener save2Click = new OnClickListener() {
            @Override
            public void click() {
                showYesNoPopup(
                        "Are You Sure?",
                        "If you restore game from our web service, it will overwrite game on your device. Are you sure you want to do this?",
                        data2Click,
                        noButtonClick
                );
            }
        };
        dialog.addButton(new ButtonFixed("Save 1", OnClickListener.Methods.combo(RacingDialog.closeDialogClick, save1Click), true));
        dialog.addButton(new ButtonFixed("Save 2", OnClickListener.Methods.combo(RacingDialog.closeDialogClick, save2Click), true));

        final OnClickListener signOutClick = new OnClickListener() {
            @Override
            public void click() {
                serverConflict = null;
                App.get(GoogleServicesApi.class).signOut();
            }
        };
        dialog.addButton(new ButtonFixed("Sign Out", OnClickListener.Methods.combo(RacingDialog.closeDialogClick, signOutClick), true));
        // Unlike the local dialog, this close listener runs closeDialogClick before it clears
        // serverConflict.
        dialog.setCloseListener(OnClickListener.Methods.combo(RacingDialog.closeDialogClick, new OnClickListener() {
            @Override
            public void click() {
                serverConflict = null;
            }
        }));
        dialog.setBackEnabled(true);
        dialog.setOnBackKeyClick(signOutClick);

        Engine.instance.showDialog(dialog);
    }

    @Override
    public void render(float delta) {
        // Example: at 60 fps, a delta of about 0.0167 s becomes 16 ms after the int cast, so 4000
        // ms last about 250 frames. The value can drop below zero; that triggers the upload and
        // resets it to 0.
        if (!started || serverSyncDelay == 0) return;
        serverSyncDelay -= (int) (delta * 1000);
        if (serverSyncDelay <= 0) {
            App.get(CloudSaveApi.class).syncToServer();
            serverSyncDelay = 0;
        }
    }
}
