/*
 * Drives the online race menu: the player picks one of four race types and a quarter- or half-mile
 * distance, sees the cash and respect reward for their car's level, and presses Next to start. For
 * the first three types, Next fetches opponent data on a worker thread, and processGameStartData
 * checks it and either opens a RaceView or, for betting, first shows a stake dialog. The pro type
 * opens ProLeagueView instead, after a registration check and a throttled server check. Touch, key
 * and frame callbacks share selectedIdx, distance400Selected and loadingGameData, and the last two
 * choices are saved in Options.
 */
package com.telrilin.engine.view;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.KeyEvent;

import cm.common.gdx.app.App;
import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.SSprite;
import cm.graphics.Text;

import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.CarModelData;
import com.telrilin.DragRacing.api.PlayerApi;
import com.telrilin.DragRacing.api.RacingApi;
import com.telrilin.DragRacing.api.ToastHelper;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.DragRacing.menus.dialog.Dialogs;
import com.telrilin.engine.PaintHolder;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.CarSetting;
import com.telrilin.engine.game.DragRacingConstants;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.view.component.Button;
import com.telrilin.engine.view.component.ButtonFixed;
import com.telrilin.engine.view.component.ButtonMain;
import com.telrilin.engine.view.component.CashBox;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.engine.view.component.RacingDialog;
import com.telrilin.engine.view.modeselection.ModeSelectionView;
import com.telrilin.engine.view.race.RaceView;

import java.util.ArrayList;

public class RaceOnlineView extends GeneralView {

	/**
	 * Race type indices; they index raceTypes, raceTypeInfo and the listitem sprites, so the order
	 * must match those arrays.
	 */
	public static final int SELECTION_ONE_2_ONE = 0;
	public static final int SELECTION_DRIVERS_BATTLE = 1;
	public static final int SELECTION_BET = 2;
	public static final int SELECTION_PRO = 3;

	/**
	 * Reloaded from Options by setDistanceSelection; picks DISTANCE_400 or DISTANCE_800 and 400 or
	 * 800 in the server request.
	 */
	boolean distance400Selected = true;

	String[] raceTypeInfo = { RacingSurfaceView.getString(R.string.TXT_RACE_WITH_SOME_OPPONENT),
			RacingSurfaceView.getString(R.string.TXT_RACE_WITH_IDENTICAL_CARS), RacingSurfaceView.getString(R.string.TXT_RACE_WITH_SAME_RP),
			RacingSurfaceView.getString(R.string.TXT_BEST_RACERS) };
	String[] raceTypes = { RacingSurfaceView.getString(R.string.TXT_FACE_TO_FACE), RacingSurfaceView.getString(R.string.TXT_DRIVERS_BATTLE),
			RacingSurfaceView.getString(R.string.TXT_BET_AND_RACE), RacingSurfaceView.getString(R.string.TXT_PRO_LEAGUE) };

	private CashBox mCashPanel;
	private ButtonMain mNextButton;
	private ButtonMain mChangeCarButton;
	private boolean proPlayer;
	private int requestDistance;
	/**
	 * Stake multipliers for a bet race, applied to the one-to-one respect reward; at level 2
	 * (reward 3) they give stakes of 3, 9 and 15.
	 */
	private static final float[] RESPECT_BET_KOEFS = { 1f, 3f, 5f };

	Typeface electrotomeFont;

	/**
	 * Zero-based car level, set from the selected car in init; drawTexts shows it plus one, and
	 * the opponent's car level must equal it.
	 */
	public int level = 1;
	int selectedIdx = 0;
	
	public boolean canStarRace = true;

	public static final float[] cashKoefsOnline = { 3f, 3f, 3f, 3f, 3f };
	/**
	 * Respect reward per car level for one-to-one and drivers battle; getRespectBonus indexes
	 * these directly, so level must lie in 0..11 or the access throws.
	 */
	public static final float[] respectKoefsOnline = { 1f, 2f, 3f, 4f, 6f, 8f, 10f, 12f, 15f, 18f, 21f, 25f };
	public static final float[] respectDriversKoefs = { 2f, 3f, 4f, 5f, 6f, 8f, 10f, 12f, 15f, 18f, 21f, 25f };

	/**
	 * Only one-to-one and drivers battle ask PlayerApi for a cash prize; bet and pro, and any
	 * other index, give 0, which drawTexts shows in the muted colour.
	 */
	public static float getCashBonus(int selectionPos, int level) {
		switch (selectionPos) {
		case SELECTION_ONE_2_ONE:
		case SELECTION_DRIVERS_BATTLE:
			return App.get(PlayerApi.class).getOnlineWinBonus(selectionPos, level);
		case SELECTION_BET:
		case SELECTION_PRO:
		default:
			return 0f;
		}
	}

	/**
	 * Example: level 2 gives 3 for one-to-one and 4 for drivers battle; bet and pro return 0 here
	 * because their respect comes from the stake instead.
	 */
	public static float getRespectBonus(int selectionPos, int level) {
		switch (selectionPos) {
		case SELECTION_ONE_2_ONE:
			return respectKoefsOnline[level];
		case SELECTION_DRIVERS_BATTLE:
			return respectDriversKoefs[level];
		case SELECTION_BET:
		case SELECTION_PRO:
		default:
			return 0f;
		}
	}

	/**
	 * True from the Next click until processGameStartData runs; while set, touches and Enter are
	 * ignored and the searching text is drawn.
	 */
	boolean loadingGameData = false;
	/**
	 * Blocks further touchDown handling until the matching touchUp clears it.
	 */
	boolean touchDownPressed = false;

	/**
	 * Time of the last pro-league server check, used to allow at most one check per 60 seconds.
	 */
	private long lastServerCheckTime;

	@Override
	public void process(EngineInterface engine, long elapsedTimeMS) {
		drawTexts(engine, elapsedTimeMS);
		mNextButton.process(engine, elapsedTimeMS);
		mChangeCarButton.process(engine, elapsedTimeMS);
		mCashPanel.process(engine, elapsedTimeMS);
	}

	ViewListener mListener;

	/**
	 * Runs on the worker thread started by Next, so every message goes through showToast. It sets
	 * the reward fields on a new RaceView, lets RaceView parse the server bytes, and only when the
	 * data is accepted and the opponent's level matches does it set up RacingApi and switch views.
	 */
	private void processGameStartData(final EngineInterface engine, final byte[] serverData) {
		// With no network, clear the loading flag so the searching text stops and input works
		// again, then report and stop.
		if(!MainMenu.instance.isNetworkAvailable()) {
			loadingGameData = false;
			showToast( RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.appdownloader_notification_download_complete_open) );
			return;
		}

		loadingGameData = false;
		final RaceView raceView = new RaceView();
		raceView.raceWinBonus = (int) getCashBonus(selectedIdx, level);
		raceView.raceWinRespectBonus = (int) getRespectBonus(selectedIdx, level);
		// Null data means the server returned no opponent.
		if (serverData == null) {
			showToast(RacingSurfaceView.getString(R.string.TXT_NO_OPPONENT_FOUND));
		} else {
			int dataSetRes = raceView.setRaceData(serverData, mListener);
			if (dataSetRes == RaceView.OPPONENT_DATA_IS_BROKEN) {
				showToast(RacingSurfaceView.getString(R.string.TXT_OPPONENT_DATA_BROKEN));
			} else if (dataSetRes == RaceView.OPPONENT_DATA_IS_NEW) {
				showToast(RacingSurfaceView.getString(R.string.TXT_OPPONENT_HAS_NEWER_VERSION));
			}
else if (dataSetRes == RaceView.OPPONENT_DATA_IS_SAME_NAME_USER) {
				showToast(RacingSurfaceView.getString(R.string.TXT_NO_OPPONENT_FOUND));
			} else {
				try {
					int opponentCarLevel = raceView.getOpponentCarLevel(mListener);
					// An opponent at another car level is rejected as broken data; if reading the
					// level throws, the error is only printed and the race goes ahead.
					if (level != opponentCarLevel) {
						showToast(RacingSurfaceView.getString(R.string.TXT_OPPONENT_DATA_BROKEN));
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				final RacingApi racingApi = App.get(RacingApi.class);
				// RacingApi is reset before each race so settings from an earlier race don't carry
				// over.
				racingApi.reset();
				racingApi.setOnlineOpponent(true);

				if (distance400Selected) {
					racingApi.setDistance(DragRacingConstants.DISTANCE_400);
				} else {
					racingApi.setDistance(DragRacingConstants.DISTANCE_800);
				}

				if (selectedIdx == SELECTION_BET) {
					// Bet races use the distance plus one, the same offset Next adds to
					// requestDistance, e.g. 400 becomes 401.
					racingApi.setOnlineDataDistance(racingApi.getDistance() + 1);
				} else {
					racingApi.setOnlineDataDistance(racingApi.getDistance());
				}

				// For bets the view switch waits for a stake to be chosen; all three buttons work
				// the same way, differing only in the stake.
				if (selectedIdx == SELECTION_BET) {

					final RacingDialog dialog = new RacingDialog(RacingSurfaceView.getString(R.string.TXT_BET_AND_RACE_SMALL),
							RacingSurfaceView.getString(R.string.TXT_BET_AND_RACE_MSG));
					final int respectBonus1 = (int) (getRespectBonus(SELECTION_ONE_2_ONE, level) * RESPECT_BET_KOEFS[0]);
					final int respectBonus2 = (int) (getRespectBonus(SELECTION_ONE_2_ONE, level) * RESPECT_BET_KOEFS[1]);
					final int respectBonus3 = (int) (getRespectBonus(SELECTION_ONE_2_ONE, level) * RESPECT_BET_KOEFS[2]);
					dialog.addButton(new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_BET) + " " + respectBonus1 + " "
							+ RacingSurfaceView.getString(R.string.TXT_RP), new OnClickListener() {

						@Override
						public void click() {
							// The bet is refused if the player has fewer respect points than the
							// stake; otherwise the stake is taken and a win pays double, e.g. a 9
							// RP stake pays 18.
							if (mListener.getPlayerRespectPoints() < respectBonus1) {
								showToast(RacingSurfaceView.getString(R.string.TXT_NOT_RP_FOR_BET));
							} else {
								mListener.makeRespectBet(respectBonus1);

								raceView.raceWinRespectBonus = respectBonus1 * 2;
								Engine.instance.closeDialog();
								mListener.setNewView(raceView, false);
                                MainMenu.instance.setAdVisible(false,true);
								racingApi.setBetandrace(true);
							}
						}
					}, true));
					dialog.addButton(new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_BET) + " " + respectBonus2 + " "
							+ RacingSurfaceView.getString(R.string.TXT_RP), new OnClickListener() {

						@Override
						public void click() {
							if (mListener.getPlayerRespectPoints() < respectBonus2) {
								showToast(RacingSurfaceView.getString(R.string.TXT_NOT_RP_FOR_BET));
							} else {
								mListener.makeRespectBet(respectBonus2);
								raceView.raceWinRespectBonus = respectBonus2 * 2;
								Engine.instance.closeDialog();
								mListener.setNewView(raceView, false);
                                MainMenu.instance.setAdVisible(false,true);
								racingApi.setBetandrace(true);
							}
						}
					}, true));
					dialog.addButton(new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_BET) + " " + respectBonus3 + " "
							+ RacingSurfaceView.getString(R.string.TXT_RP), new OnClickListener() {

								@Override
								public void click() {
									if (mListener.getPlayerRespectPoints() < respectBonus3) {
										showToast(RacingSurfaceView.getString(R.string.TXT_NOT_RP_FOR_BET));
									} else {
										mListener.makeRespectBet(respectBonus3);
										raceView.raceWinRespectBonus = respectBonus3 * 2;
										Engine.instance.closeDialog();
										mListener.setNewView(raceView, false);
                                        MainMenu.instance.setAdVisible(false,true);
										racingApi.setBetandrace(true);
									}
								}
							}, true));
					engine.showDialog(dialog);
				} else {
					// Drivers battle sets the random-car flag on RacingApi before the race view
					// starts.
					if (selectedIdx == SELECTION_DRIVERS_BATTLE) {
						racingApi.setRandomCarBattle(true);
					}
					mListener.setNewView(raceView, false);
                    MainMenu.instance.setAdVisible(false);
				}
			}
		}
	}

    @Override
	public void touchDown(EngineInterface engine, float x, float y) {
		if (loadingGameData) {
			return;
		}
		if (touchDownPressed)
			return;
		touchDownPressed = true;

		mNextButton.touchDown(engine, x, y);
		mChangeCarButton.touchDown(engine, x, y);
		mCashPanel.touchDown(engine, x, y);
	}

	@Override
	public void touchUp(EngineInterface engine, float x, float y) {
		// Cleared before the loading check so a touch made while loading can't leave the flag
		// stuck.
		touchDownPressed = false;
		if (loadingGameData) {
			return;
		}

		// Distance tabs are handled first and end the touch: the choice is saved, then
		// setDistanceSelection reloads it from Options and updates the tab tiles.
		if (engine.isTouched("distance_1_4", x, y, 10)) {
            App.get(Options.class).setBooleanOption("distance400Selected", true);
			setDistanceSelection(engine);
			return;
		}
		if (engine.isTouched("distance_1_2", x, y, 10)) {
            App.get(Options.class).setBooleanOption("distance400Selected", false);
			setDistanceSelection(engine);
			return;
		}

		mNextButton.touchUp(engine, x, y);
		mChangeCarButton.touchUp(engine, x, y);
		mCashPanel.touchUp(engine, x, y);
		// A touched list row moves the highlight from the old row to the new one and saves the
		// index; only the first matching row counts.
		for (int i = 0; i < raceTypes.length; i++) {
			if (engine.isTouched("listitem" + i, x, y, 10)) {
				engine.getSprite("listitem" + selectedIdx).setTexture(engine.getTexture("listitem"));
				selectedIdx = i;
				engine.getSprite("listitem" + selectedIdx).setTexture(engine.getTexture("listitem_hl"));
                App.get(Options.class).setIntOption("raceOnlineSelectedIdx", selectedIdx);
				break;
			}
		}

	}

	/**
	 * Posts the toast to the view handler, since callers include the worker thread in
	 * processGameStartData.
	 */
	private void showToast(final String text) {
		mListener.getViewHandler().post(new Runnable() {

			@Override
			public void run() {
				App.get(ToastHelper.class).showToast(text, null, 2000);
			}
		});
	}

	@Override
	public void init(EngineInterface engine, ViewListener listener) throws Exception {
		mListener = listener;
		proPlayer = listener.isPlayerRegistered();
		engine.setLoadingImage("graphics/loading.jpg");

		engine.setBackgroundColor(0xff888888);

		engine.addTexture("menu_bg", "graphics/menu_bg.jpg", Config.RGB_565);
		engine.addSprite("menu_bg", "menu_bg", 0, 0).setLayer(2);

		electrotomeFont = listener.getMainFont();

		engine.addTexture("listitem", "graphics/menu/listitem.png");
		engine.addTexture("listitem_hl", "graphics/menu/listitem_sel.png");
		// Restores the last race type; a saved value above the last index is clamped to 3.
		selectedIdx = App.get(Options.class).getIntOption("raceOnlineSelectedIdx", 0);
		if (selectedIdx > raceTypes.length - 1) {
			selectedIdx = raceTypes.length - 1;
		}

		// Rows are 50 px apart starting at y 150 (150, 200, 250, 300); drawTexts puts each label
		// 25 px lower, and the pro icon at y 303 sits on the last row.
		int h = 150;
		for (int i = 0; i < raceTypes.length; i++) {
			engine.addSprite("listitem" + i, "listitem", 45, h);
			h += 50;
		}
		engine.getSprite("listitem" + selectedIdx).setTexture(engine.getTexture("listitem_hl"));

		engine.addTexture("divider", "graphics/divider.png", Config.RGB_565);
		engine.addSprite("divider", "divider", 510, 126).setLayer(9);
		engine.addTexture("pro_icon", "graphics/menu/icon_race_pro.png", Config.ARGB_8888);
		engine.addSprite("pro_icon", "pro_icon", 56, 303).setLayer(14);

		engine.addTexture("tab", "graphics/menu/tab.png");
		engine.addSprite("distance_1_4", "tab", 255, 78).setTiles(1, 2);
		engine.addSprite("distance_1_2", "tab", 378, 78).setTiles(1, 2);
		setDistanceSelection(engine);

		// If the car can't be loaded, the error is printed and level keeps its previous value, 1
		// on the first init.
		try {
			CarSetting selectedCarSettings = listener.getSelectedCar();
			Car car = App.get(CarModelData.class).getCar(engine, selectedCarSettings.getCarType());
			car.setUpgrades(selectedCarSettings.getUpgradeLevels());
			level = car.getCarLevel();
		} catch (Exception e) {
			e.printStackTrace();
		}

		mNextButton = new Button(RacingSurfaceView.getString(R.string.TXT_NEXT), new OnClickListener() {

			@Override
			public void click() {
                // The pro branch below ends with return, so only the other three types reach the
                // opponent fetch.
                if(!MainMenu.instance.isNetworkAvailable()) {
                    showToast( RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.appdownloader_notification_download_complete_open) );
                    return;
                }
				if (selectedIdx == SELECTION_PRO) {
					// Registration is checked again on each click until it succeeds, so a player
					// who registers through the user-name dialog can go straight in.
					if(!proPlayer) {
						proPlayer = mListener.isPlayerRegistered();
					}
					if (proPlayer) {
						// Within 60 s of the last check the server isn't contacted and the busy
						// message is shown; e.g. a second click 30 s after the first is refused. A
						// successful check resets the time to 0 so entering again isn't throttled.
						boolean skipConnection = (System.currentTimeMillis() - lastServerCheckTime) < 60000;
						final String serverError = RacingSurfaceView.getString(R.string.TXT_SERVER_BUSY_TRY_LATER);
						showToast(RacingSurfaceView.getString(R.string.TXT_CONNECTING));
						if (skipConnection) {
							showToast(serverError);
							return;
						}
						lastServerCheckTime = System.currentTimeMillis();
						if (!RacingSurfaceView.isServerAvailable()) {
							showToast(serverError);
						} else {
							ProLeagueView proLeagueView = new ProLeagueView();

							mListener.setNewView(proLeagueView, false);
							lastServerCheckTime = 0;
						}
					} else {
						mListener.getViewHandler().post(new Runnable() {
							
							@Override
							public void run() {
								((MainMenu) mListener.getContext()).showDialog(Dialogs.DIALOG_USER_NAME);
							}
						});
					}
					return;
				}

				// Example: half mile with the bet type requests 801; quarter mile with one-to-one
				// requests 400.
				requestDistance = distance400Selected ? 400 : 800;

				if (selectedIdx == SELECTION_BET) {
                    requestDistance += 1;
				} 
				
				loadingGameData = true;
				// The fetch runs off the calling thread; canStarRace is cleared by handleBack, so
				// a reply that arrives after leaving this view starts no race.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						byte[] serverData = App.get(PasswordLayer.class).getRaceData(level, requestDistance);
						if (canStarRace)
							processGameStartData(Engine.instance, serverData);
					}
				});
		        thread.start();
			}
		});
		mNextButton.setXY(690, 417);

		mChangeCarButton = new Button(RacingSurfaceView.getString(R.string.TXT_CHANGE_CAR), new OnClickListener() {

			@Override
			public void click() {
				// The garage is told to come back to this view once a car is chosen.
				mListener.setNewView(new MyGarageView().setNextScreen(RaceOnlineView.class), false);
			}
		});
		mChangeCarButton.setXY(490, 417);

		// Shows the player's cash and respect points, read once here in init.
		mCashPanel = new CashBox(engine, mListener, 735f, 735f, 15f, 15f);
		mCashPanel.setPlayerMoney(mListener.getPlayerCash(), mListener.getPlayerRespectPoints());
		mCashPanel.show();


		initComplete = true;
	}

	/**
	 * Always reads the saved option rather than the field, so callers store the choice in Options
	 * first; the selected tab gets tile 1 and the other tile 0.
	 */
	private void setDistanceSelection(EngineInterface engine) {
		 distance400Selected = App.get(Options.class).getBooleanOption("distance400Selected");
		if (distance400Selected) {
			engine.getSprite("distance_1_4").setTileIndex(1);
			engine.getSprite("distance_1_2").setTileIndex(0);
		} else {
			engine.getSprite("distance_1_4").setTileIndex(0);
			engine.getSprite("distance_1_2").setTileIndex(1);
		}
	}
	/**
	 * Called every frame from process; it clears all texts and rebuilds them, so nothing drawn
	 * here lasts past one frame.
	 */
	private void drawTexts(EngineInterface engine, long dt) {
		engine.clearTexts();

		String s = RacingSurfaceView.getString(R.string.TXT_LEVEL_BIG_SPACE) + " " + (level + 1);

		s += " " + RacingSurfaceView.getString(R.string.TXT_RACES);
		Text t = new Text(s, 55, 115);
		t.setOwnPaint(28, 0xFFFFFFFF, Paint.Align.LEFT, electrotomeFont);
		engine.addText(t);

		if (loadingGameData) {
			// Adds a dot every 200 ms, cycling through zero, one and two dots.
			tickTime += dt;
			if (tickTime > 200) {
				loadingDataCounter++;
				loadingDataCounter = loadingDataCounter % 3;
				tickTime = 0;
			}
			SSprite.hideSprite("createProfile");
			s = RacingSurfaceView.getString(R.string.TXT_SEARCHING_OPPONENTS);
			for (int i = 0; i < loadingDataCounter; i++) {
				s += ".";
			}
			t = new Text(s, 55, 450);
			t.setOwnPaint(28, 0xFFFFFFFF, Paint.Align.LEFT, electrotomeFont);
			engine.addText(t);
		}

		s = RacingSurfaceView.getString(R.string.TXT_RACE_DESCRIPTION);
		t = new Text(s, 550, 115);
		t.setOwnPaint(28, 0xFFFFFFFF, Paint.Align.LEFT, electrotomeFont);
		engine.addText(t);

		t = new Text("", 555, 153);
		t.setOwnPaint(24, 0xFFFFFFFF, Paint.Align.LEFT, electrotomeFont);
		ArrayList<String> linesplit = ((Engine) engine).splitString(raceTypeInfo[selectedIdx],
				t.getOwnPaintWhite(), 220, 0, ' ');
		for (int i = 0; i < linesplit.size(); i++) {
			s = linesplit.get(i);
			t = new Text(s, 555, i * 28 + 155);
			t.setOwnPaint(24, 0xFFFFFFFF, Paint.Align.LEFT, electrotomeFont);
			engine.addText(t);
		}

		for (int i = 0; i < raceTypes.length; i++) {
			int offset = 60;
			if (i == SELECTION_PRO) {
				offset = 130;
			}
			int y = i * 50 + 175;
			s = raceTypes[i];
			t = new Text(s, offset, y + 6);
			t.setOwnPaint(28, 0xFFFFFFFF, Paint.Align.LEFT, electrotomeFont);
			engine.addText(t);

			// The pro row shows no reward figures; its label starts at x 130 to clear the pro
			// icon.
			if (i != SELECTION_PRO) {
				int cash = (int) getCashBonus(i, level);
				s = String.format("$%1$d", cash);
				t = new Text(s, 500, y - 7);
				t.setOwnPaint(20, cash > 0 ? 0xFFFFFFFF : 0xFFEEDAAB, Paint.Align.RIGHT, electrotomeFont);
				engine.addText(t);
				s = "+" + RacingSurfaceView.getString(R.string.TXT_CASH) + ": ";
				// Both texts are right-aligned at x 500, so the label's right edge is moved left
				// by the width of the value just measured.
				t = new Text(s, 500 - (int) t.getTextWidth(), y - 7);
				t.setOwnPaint(20, 0xFFEEDAAB, Paint.Align.RIGHT, electrotomeFont);
				engine.addText(t);

				if (i == SELECTION_BET) {
					// Starts above any stake so the first min takes the real value; at level 2 the
					// range shown is "3-15".
					int respectBonus1 = 100000;
					int respectBonus2 = 0;
					for (int j = 0; j < RESPECT_BET_KOEFS.length; j++) {
						respectBonus1 = Math.min(respectBonus1, (int) (getRespectBonus(SELECTION_ONE_2_ONE, level) * RESPECT_BET_KOEFS[j]));
						respectBonus2 = Math.max(respectBonus2, (int) (getRespectBonus(SELECTION_ONE_2_ONE, level) * RESPECT_BET_KOEFS[j]));
					}

					s = String.format("%1$d-%2$d", respectBonus1, respectBonus2);
					t = new Text(s, 500, y + 11);
					t.setOwnPaint(20, 0xFF8ADDFF, Paint.Align.RIGHT, electrotomeFont);
					engine.addText(t);
				} else {
					int respectBonus1 = (int) getRespectBonus(i, level);
					s = String.format("%1$d", respectBonus1);
					t = new Text(s, 500, y + 11);
					t.setOwnPaint(20, respectBonus1 > 0 ? 0xFF8ADDFF : 0xFFEEDAAB, Paint.Align.RIGHT, electrotomeFont);
					engine.addText(t);

				}
				s = "+" + RacingSurfaceView.getString(R.string.TXT_RP) + ": ";
				// t is the respect value just drawn, so its width places the RP label to its left
				// as with cash.
				t = new Text(s, 500 - (int) t.getTextWidth(), y + 11);
				t.setOwnPaint(20, 0xFFEEDAAB, Paint.Align.RIGHT, electrotomeFont);
				engine.addText(t);
			}
		}

		s = RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.tt_comment_num);
		// The selected tab's label is drawn 4 px higher (y 110 against 114) with the active paint.
		Text text = new Text(s, 323.5f, (distance400Selected ? 30 : 34) + 80);
		text.setOwnPaintWhite(distance400Selected ? App.get(PaintHolder.class).getActiveTabPaint() : App.get(PaintHolder.class).getInactiveTabPaint());
		engine.addText(text);
		s = RacingSurfaceView.getString(R.string.TXT_1_2MI);
		text = new Text(s, 446.5f, (distance400Selected ? 34 : 30) + 80);
		text.setOwnPaintWhite(!distance400Selected ? App.get(PaintHolder.class).getActiveTabPaint() : App.get(PaintHolder.class).getInactiveTabPaint());
		engine.addText(text);

		// Button and cash panel texts must be added again because clearTexts removed them.
		mNextButton.resetText(engine);
		mChangeCarButton.resetText(engine);
		mCashPanel.resetText(engine);
	}

	@Override
	public void unloadView(EngineInterface engine) {
	}

	private boolean initComplete = false;

	@Override
	public boolean handleBack(EngineInterface engine) {
        canStarRace = false;
		mListener.setNewView(new ModeSelectionView(), false);
		return true;
	}

	@Override
	public void keyUp(EngineInterface engine, int keyCode) {
		// Enter or D-pad centre acts like tapping Next, except while a search is running.
		if (keyCode == KeyEvent.KEYCODE_ENTER
			|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			if (selectedIdx >= 0 && !loadingGameData)
				mNextButton.click(engine);
		}
	}

	@Override
	public void keyDown(EngineInterface engine, int keyCode) {

		// Ignored until init has finished, since the handlers use sprites and buttons made there.
		if (!initComplete)
			return;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BUTTON_X:
			mListener.getViewHandler().post(new Runnable() {
				
				@Override
				public void run() {
					((MainMenu) mListener.getContext()).showDialog(Dialogs.DIALOG_USER_NAME);					
				}
			});

			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_BUTTON_L1:
		case KeyEvent.KEYCODE_BUTTON_R1:
			// Flips the distance, saves it, and redraws the tabs from the saved value.
			distance400Selected = !distance400Selected;
            App.get(Options.class).setBooleanOption("distance400Selected", distance400Selected);
			setDistanceSelection(engine);
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			if (selectedIdx >= 0) {
				engine.getSprite("listitem" + selectedIdx).setTexture(engine.getTexture("listitem"));
			}
			selectedIdx -= 1;

			// Up from the first row wraps to the last (0 to 3); down from the last wraps to the
			// first. These keys don't save the index to Options.
			if (selectedIdx < 0) {
				selectedIdx = MAX_BUTTON_IDX;
			}
			engine.getSprite("listitem" + selectedIdx).setTexture(engine.getTexture("listitem_hl"));
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (selectedIdx >= 0) {
				engine.getSprite("listitem" + selectedIdx).setTexture(engine.getTexture("listitem"));
			}
			selectedIdx += 1;
			if (selectedIdx > MAX_BUTTON_IDX) {
				selectedIdx = 0;
			}
			engine.getSprite("listitem" + selectedIdx).setTexture(engine.getTexture("listitem_hl"));
		default:
			return;
		}
	}

	/**
	 * Initialised after raceTypes because field initializers run in the order written, giving 3.
	 */
	private final int MAX_BUTTON_IDX = raceTypes.length - 1;
	private int loadingDataCounter = 0;
	private int tickTime = 0;
}
