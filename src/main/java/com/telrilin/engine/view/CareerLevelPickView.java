/*
 * Career stage picker screen: it builds a scrolling row of stage buttons coloured by status, shows
 * the chosen stage's unlock conditions and prize car, and decides whether the Next button may
 * start that stage. init builds every sprite and text once, and stageSelected starts at the level
 * of the player's car. process runs each frame: on the first frame it initialises the scroll, then
 * it drives a car crossfade through drawSelectedCar and setCurrentCar. touchUp changes
 * stageSelected and queues a new prize car in mNextCar, which the crossfade then fades out and
 * swaps in. The Next click reads the same stageSelected to pick the dialog it shows or the view it
 * opens.
 */
package com.telrilin.engine.view;

import android.graphics.Color;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.util.Log;

import cm.common.gdx.app.App;
import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.Text;

import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.CarModelData;
import com.telrilin.DragRacing.api.FlurryEventsMapper;
import com.telrilin.DragRacing.api.PlayerApi;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.DragRacing.api.model.Resource;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.PlayerStatistic;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.CarImage;
import com.telrilin.engine.game.Career;
import com.telrilin.engine.game.PlayerCarSetting;
import com.telrilin.engine.view.component.Button;
import com.telrilin.engine.view.component.ButtonFixed;
import com.telrilin.engine.view.component.ButtonMain;
import com.telrilin.engine.view.component.CashBox;
import com.telrilin.engine.view.component.HorisontalScroll;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.engine.view.component.RacingDialog;
import com.telrilin.engine.view.modeselection.ModeSelectionView;
import com.telrilin.utils.FlurryEventManager;
import com.telrilin.utils.PlatformConfigurator;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CareerLevelPickView extends GeneralView {
	/**
	 * Anchor passed to CarImage.setCoordinates: horizontal centre and bottom edge of the prize car
	 * picture.
	 */
	private static final float CAR_CENTER_X = 240f;
	private static final float CAR_BOTTOM_Y = 290f;
	/**
	 * Milliseconds, compared against differences of System.currentTimeMillis(); it sets the length
	 * of both the fade-out and the fade-in.
	 */
	private static final float FADE_DURATION = 130;
	Typeface electrotomeFont;
	ViewListener mListener;
	String stagePrefix;
	private Career.CAREER_MODE careerMode;
	HorisontalScroll horisontalScroll;
	private CashBox mCashPanel;

	private ButtonMain mChangeCarButton;
	private ButtonMain mNextButton;
	/**
	 * Defers horisontalScroll.init() to the first process call, after init has added every sprite
	 * to the scroll.
	 */
	private boolean isFirstTime = true;
	Text mTitleText;
	private Text unlock_text;
	Text condition1, condition2, condition3, mCarName;
	CarImage carImage;
	/**
	 * Car currently on screen; null until the first frame, which makes drawSelectedCar call
	 * setCurrentCar at once.
	 */
	private Car mSelectedCar;
	/**
	 * Set only in setCurrentCar, so both the fade-out and the fade-in timings are measured from
	 * the last car swap.
	 */
	private long mAlphaStartTime;
	/**
	 * Pending car to show next; while it is non-null drawSelectedCar fades the current car out,
	 * and setCurrentCar resets it to null.
	 */
	private Car mNextCar;
	private int mSelectedCarIdx;
	private int mNextCarIdx;
	/**
	 * Name of the current logo sprite without its "_Logo" suffix, built as carName + "_" + stage
	 * index, e.g. a stage 3 car gives "<name>_3".
	 */
	private String mLastTextureNamePrexif;

	/**
	 * Linear search of the player's owned cars by idx; returns the first match, or null when none
	 * matches.
	 */
	private PlayerCarSetting getOwnCarSetting(int i) {
		for (final PlayerCarSetting _playerCarSetting : App.get(PlayerDataHolder.class).getVar().getPlayerCars()) {
			if (_playerCarSetting.getIdx() == i) {
				return _playerCarSetting;
			}
		}
		return null;
	}

	/**
	 * Builds the whole scene in order: background, cash panel, title, stage buttons, glow, text
	 * panel, buttons, then texts. Layer 2 is the background, 3 the panels and 4 the buttons and
	 * logos.
	 */
	@Override
	public void init(final EngineInterface engine_, ViewListener listener) throws Exception {
		mListener = listener;
		engine_.setLoadingImage("graphics/loading.jpg");
		engine_.setBackgroundColor(Color.GRAY);
		electrotomeFont = mListener.getMainFont();
		engine_.addTexture("menu_bg", "graphics/menu_bg.jpg", Config.RGB_565);
		engine_.addSprite("menu_bg", "menu_bg", 0, 0).setLayer(2);
		mCashPanel = new CashBox(engine_, mListener, 735, 735, 15, 15);
		mCashPanel.show();
		// The selected car must be non-null; its type id and level set the starting stage below.
		PlayerCarSetting playerCar = getSelectedCar();

		int carClientID = playerCar.getCarType();
		Car car = App.get(CarModelData.class).getCar(null, carClientID);
		car.setUpgrades(playerCar.upgrades);
		// The screen opens on the stage whose index equals the player's car level.
		stageSelected = car.getCarLevel();
		careerMode = App.get(Career.class).getSelectedMode();
		stagePrefix = RacingSurfaceView.getString(R.string.TXT_CLASSIC).toUpperCase();
		// In 4x4 mode the localized classic prefix is replaced by the literal "4x4".
		if (careerMode == Career.CAREER_MODE.MODE_4x4) {
			stagePrefix = "4x4";
		}
		// Stage indices are 0-based, but the title shows them 1-based: stageSelected 0 reads as
		// stage 1.
		mTitleText = new Text(stagePrefix + " " + RacingSurfaceView.getString(R.string.TXT_CAREER_STAGE_BIG) + " " + (stageSelected + 1), 55, 115);
		mTitleText.setOwnPaint(28, Color.WHITE, Align.LEFT, electrotomeFont);
		engine_.addText(mTitleText);

		engine_.addTexture("car_bg", "graphics/menu/career_lvl_pick/career_pic.jpg", Config.RGB_565);
		engine_.addSprite("car_bg", "car_bg", 28, 128).setLayer(3);
		// horisontal scroll
		horisontalScroll = new HorisontalScroll(742, 80, 28, 331);
		engine_.addTexture("career_done", "graphics/menu/career_lvl_pick/stage_done.png", Config.ARGB_8888);
		engine_.addTexture("career_locked", "graphics/menu/career_lvl_pick/stage_locked.png", Config.ARGB_8888);
		engine_.addTexture("career_unlocked", "graphics/menu/career_lvl_pick/stage_unlock.png", Config.ARGB_8888);
		engine_.addTexture("career_connector", "graphics/menu/career_lvl_pick/connector_arrow.png", Config.ARGB_8888);
		engine_.addTexture("career_glow", "graphics/menu/career_lvl_pick/career_btn_glow.png", Config.ARGB_8888);
		engine_.addTexture("shadow", "graphics/shadow.png", Config.ARGB_8888);
		final int careerLevels = App.get(Career.class).getCareerStageCount();
		// Clamps a car level above the last stage, e.g. 12 stages and car level 14 give stage 11.
		if (stageSelected >= careerLevels) {
			stageSelected = careerLevels - 1;
		}
		// Button i sits at x = i*102 + 104 - 48, so stage 0 is at 56 and stage 1 at 158. Connector
		// i sits at i*102 + 110, between buttons i and i+1, and is skipped after the last stage.
		// Button names "career_button"+i are what touchUp tests for hits.
		for (int i = 0; i < careerLevels; i++) {
			Log.d("career", "i=" + i + " stage=" + App.get(Career.class).getCareerLevelStatus(mListener, i));

			switch (App.get(Career.class).getCareerLevelStatus(mListener, i)) {
				case DONE:
					engine_.addSprite("career_button" + i, "career_done", i * STEP_X + PADDING_X - BTN_S, BTN_Y).setLayer(4);
					break;
				case UNLOCKED:
					engine_.addSprite("career_button" + i, "career_unlocked", i * STEP_X + PADDING_X - BTN_S, BTN_Y).setLayer(4);
					break;
				case LOCKED:
					engine_.addSprite("career_button" + i, "career_locked", i * STEP_X + PADDING_X - BTN_S, BTN_Y).setLayer(4);
					break;
			default:
				break;
			}
			// Every button and connector is registered with the scroll so they move together when
			// it is dragged.
			ISprite sprite = engine_.getSprite("career_button" + i);
			horisontalScroll.addSprite(sprite);
			if (i < careerLevels - 1) {
				engine_.addSprite("career_connector" + i, "career_connector", i * STEP_X + 158 - BTN_S, BTN_Y + 16).setLayer(4);
				ISprite connector = engine_.getSprite("career_connector" + i);
				horisontalScroll.addSprite(connector);
			}
		}

		// Loads the starting stage's prize car as pending; the first frame promotes it through
		// setCurrentCar.
		mNextCar = App.get(Career.class).getStageCar(engine_, mListener, stageSelected);
		mNextCarIdx = stageSelected;

		// The glow uses the same x formula as the buttons, so it starts over the selected stage;
		// touchUp moves it later.
		engine_.addSprite("glow_btn", "career_glow", stageSelected * STEP_X + PADDING_X - BTN_S, BTN_Y).setLayer(4);
		ISprite sprite = engine_.getSprite("glow_btn");
		horisontalScroll.addSprite(sprite);
		engine_.addTexture("divider", "graphics/divider.png", Config.ARGB_8888);
		engine_.addSprite("divider", "divider", 447, 128).setLayer(3);
		// The divider and text_bg sprites are clipped to the same rectangle, which starts at the
		// car panel's origin 28,128.
		engine_.getSprite("divider").setClip(28, 128, 744, 203);

		engine_.addTexture("text_bg", "graphics/menu/career_lvl_pick/career_txt_bg.png", Config.ARGB_8888);
		engine_.addSprite("text_bg", "text_bg", 482, 128).setLayer(3);
		engine_.getSprite("text_bg").setClip(28, 128, 744, 203);
		// The Next click runs its checks in order: locked stage, then car level, then the
		// isTrack/mode match. Each failing check shows a dialog and returns; only when all pass
		// does it open CareerView.
		mNextButton = new Button(RacingSurfaceView.getString(R.string.TXT_NEXT), new OnClickListener() {
			@Override
			public void click() {
				final CareerView _careerView = new CareerView();
				App.get(Career.class).selectedLevel = stageSelected;
				try {
					// Rebuilds the car from the type id captured in init, with the upgrades of the
					// currently selected car.
					final Car car = App.get(CarModelData.class).getCar(null, carClientID);
					car.setUpgrades(getSelectedCar().upgrades);
					final Career.CAREER_MODE selectedMode = App.get(Career.class).getSelectedMode();
					// Stage 0 is never handled as locked here.
					if (stageSelected > 0 && App.get(Career.class).getCareerLevelStatus(mListener, stageSelected) == Career.CAREER_LEVEL_STATUS.LOCKED) {
						String desc = RacingSurfaceView.getString(R.string.TXT_UNLOCK_CONDITIONS);
						// Picks the stronger message when the previous stage's passed flag at
						// index 4 is false, or when that stage is only UNLOCKED.
						boolean skippedToBigNumLvl = stageSelected > 0
								&& (!App.get(Career.class).getPassedStages()[stageSelected - 1][4] || App.get(Career.class).getCareerLevelStatus(mListener,
										stageSelected - 1) == Career.CAREER_LEVEL_STATUS.UNLOCKED);
						if (skippedToBigNumLvl) {
							desc = RacingSurfaceView.getString(R.string.TXT_MEET_ALL_CONDITIONS);
						}
						RacingDialog dial = new RacingDialog(RacingSurfaceView.getString(R.string.TXT_CAREER_STAGE) + " " + (stageSelected + 1) + " "
								+ RacingSurfaceView.getString(R.string.TXT_LOCKED), desc);
						dial.addButton(new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_CHANGE_CAR), new OnClickListener() {
							@Override
							public void click() {
								// This change-car route sends the garage on to ModeSelectionView,
								// unlike the plain Change Car button.
								mListener.setNewView(new MyGarageView().setNextScreen(ModeSelectionView.class), false);
								Engine.instance.closeDialog();
							}
						}, true));

						// Price is 2*(stage+1)^3.5, truncated, then rounded down to a multiple of
						// 50 above 200, else to a multiple of 5. For stage index 1: 22.6 gives 22,
						// minus 2 gives 20. For stage index 4: 559.0 gives 559, minus 9 gives 550.
						int value = (int) (2 * Math.pow(stageSelected + 1, 3.5));
						final int diff = (value > 200) ? (value % 50) : (value % 5);
						final int unlockPrice = value - diff;
						dial.addButton(new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_SKIP) + " (" + unlockPrice + " " + RacingSurfaceView.getString(R.string.TXT_RP)
								+ ")", new OnClickListener() {
							@Override
							public void click() {
								// With too few RP, the unlock dialog closes and a no-money dialog
								// opens; its single button either just closes or opens payments
								// for Respect, depending on NO_SHOP_SCREEN.
								if (mListener.getPlayerRespectPoints() < unlockPrice) {
									Engine.instance.closeDialog();
									App.get(FlurryEventManager.class).NOT_ENOUGHT_RP("unlock_career");
									RacingDialog noMoneyDialog = new RacingDialog(RacingSurfaceView.getString(R.string.TXT_NOT_MONEY), String.format(RacingSurfaceView.getString(R.string.TXT_NOT_RP), " " + RacingSurfaceView.getString(R.string.TXT_THE_STAGE_PASS)));
									boolean noShopScreen = PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.NO_SHOP_SCREEN);
									OnClickListener listener = noShopScreen ? OnClickListener.Methods.closeDialog() : PaymentsView.getPaymentDialogViewListener(CareerLevelPickView.class, Resource.Respect);
									String textName = RacingSurfaceView.getString(noShopScreen ? R.string.TXT_OK : R.string.TXT_ADD_RP);
									noMoneyDialog.addButton(new ButtonFixed(textName, listener, true));
									Engine.instance.showDialog(noMoneyDialog);
									return;
								}
								// Deducts the RP and unlocks every stage from 0 up to the chosen
								// one, so no earlier stage stays locked. It then replaces this
								// view with a new picker so the button sprites are rebuilt with
								// the new statuses.
								mListener.addRespect(-unlockPrice);
								for (int i = 0; i <= stageSelected; i++) {
									App.get(Career.class).setUnlockedLevel(i);
								}
								App.get(Career.class).selectedLevel = stageSelected;
								mListener.setNewView(new CareerLevelPickView(), false);
								Map<String, String> metrics = new HashMap<String, String>();
								metrics.put("Cash", "$" + mListener.getPlayerCashRange());
								metrics.put("RP", "" + mListener.getPlayerRespectPointsRange());
								metrics.put("maxCarLevel", String.valueOf(App.get(PlayerApi.class).getPlayerCarMaxLevel()));
								// The event name carries the 0-based stage index, e.g.
								// "career_skip_level3".
								App.get(FlurryEventsMapper.class).onEvent("career_skip_level" + stageSelected, metrics);
								Engine.instance.closeDialog();
							}
						}, true));
						Engine.instance.showDialog(dial);
						return;
					}
					// The DEBUG1 feature skips both the car-level check and the isTrack check.
					if (!PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.DEBUG1)) {
						// The car's level must equal the stage index exactly; both higher and
						// lower levels are refused.
						if (car.getCarLevel() != stageSelected) {
							boolean haveCarOnLevel = false;
							// Scans owned cars by the level derived from their full price; this
							// only chooses the dialog text and button label. Both paths open the
							// garage, which returns to this picker.
							for (PlayerCarSetting playerCarSettings : App.get(PlayerDataHolder.class).getVar().getPlayerCars()) {
								int carLevel = Car.getCarLevel(playerCarSettings.getFullPrice());
								if (carLevel == stageSelected) {
									haveCarOnLevel = true;
								}
							}
							String dialogMsg = haveCarOnLevel ? RacingSurfaceView.getString(R.string.TXT_SWITCH_CAR) : RacingSurfaceView.getString(R.string.TXT_UPDOWNGRADE_CAR);
							RacingDialog dial = new RacingDialog(String.format(RacingSurfaceView.getString(R.string.TXT_LEVEL_X_CAR_REQUIRED), stageSelected + 1),
									String.format(RacingSurfaceView.getString(R.string.TXT_LEVEL_X_CAR_ALLOWED), stageSelected + 1) + dialogMsg, 1);
							dial.addButton(new ButtonFixed(haveCarOnLevel ? RacingSurfaceView.getString(R.string.TXT_CHANGE_CAR) : RacingSurfaceView.getString(R.string.TXT_GARAGE), new OnClickListener() {
								@Override
								public void click() {
									mListener.setNewView(new MyGarageView().setNextScreen(CareerLevelPickView.class), false);
									Engine.instance.closeDialog();
								}
							}, true));
							Engine.instance.showDialog(dial);
							return;
						}
					}
					if (!PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.DEBUG1)) {
						// An isTrack car is refused in CLASSIC mode, and a car without it is
						// refused in MODE_4x4.
						if (car.isTrack() && selectedMode == Career.CAREER_MODE.CLASSIC) {
							RacingDialog dial = new RacingDialog(RacingSurfaceView.getString(R.string.TXT_CAREER), RacingSurfaceView.getString(R.string.TXT_NOT_TRACK));
							Engine.instance.showDialog(dial);
							return;
						} else if (!car.isTrack() && selectedMode == Career.CAREER_MODE.MODE_4x4) {
							RacingDialog dial = new RacingDialog(RacingSurfaceView.getString(R.string.TXT_CAREER), RacingSurfaceView.getString(R.string.TXT_TRACK_ONLY));
							Engine.instance.showDialog(dial);
							return;

						}
					}

					// Writes selectedLevel again right before CareerView is opened.
					App.get(Career.class).selectedLevel = stageSelected;
					mListener.setNewView(_careerView, false);
					MainMenu.instance.setAdVisible(false, true);
					return;

				} catch (Exception e) {

				}
			}
		});
		mNextButton.setXY(690, 417);
		// Opens the garage set to come back to this picker.
		mChangeCarButton = new Button(RacingSurfaceView.getString(R.string.TXT_CHANGE_CAR), new OnClickListener() {
			@Override
			public void click() {
				mListener.setNewView(new MyGarageView().setNextScreen(CareerLevelPickView.class), false);
			}
		});
		mChangeCarButton.setXY(490, 417);
		unlock_text = new Text(RacingSurfaceView.getString(R.string.TXT_UNLOCK_CONDITIONS) + ": ", 492, 155);
		unlock_text.setOwnPaint(22, Color.WHITE, Align.LEFT, electrotomeFont);
		engine_.addText(unlock_text);

		// Three condition lines filled by setConditionText; updateUnlockTexts clears them all
		// first so old lines do not linger.
		condition1 = new Text("", 492, 195);
		condition1.setOwnPaint(21, Color.WHITE, Align.LEFT, mListener.getMainFont());
		condition2 = new Text("", 492, 225);
		condition2.setOwnPaint(21, Color.WHITE, Align.LEFT, mListener.getMainFont());
		condition3 = new Text("", 492, 250);
		condition3.setOwnPaint(21, Color.WHITE, Align.LEFT, mListener.getMainFont());

		engine_.addText(condition1);
		engine_.addText(condition2);
		engine_.addText(condition3);
		updateUnlockTexts(stageSelected);
		// mCarName first holds the static "prize" label, then it is reassigned to the value line
		// at y 300. Only that second Text is updated later by setCurrentCar.
		mCarName = new Text(RacingSurfaceView.getString(R.string.TXT_STAGE_PRIZE) + ":", 492, 270);
		mCarName.setOwnPaint(22, Color.WHITE, Align.LEFT, mListener.getMainFont());
		engine_.addText(mCarName);
		mCarName = new Text("", 492, 300);
		mCarName.setOwnPaint(22, Color.WHITE, Align.LEFT, mListener.getMainFont());
		engine_.addText(mCarName);
	}

	private PlayerCarSetting getSelectedCar() {
		return mListener.getSelectedCar();
	}


		private void updateUnlockTexts(int stageSelected) {
			condition1.setText("");
			condition2.setText("");
			condition3.setText("");
		if (stageSelected != 0 && (App.get(Career.class).getCareerLevelStatus(mListener, stageSelected) != Career.CAREER_LEVEL_STATUS.UNLOCKED)
				&& (App.get(Career.class).getCareerLevelStatus(mListener, stageSelected) != Career.CAREER_LEVEL_STATUS.DONE)) {
			unlock_text.setText(RacingSurfaceView.getString(R.string.TXT_UNLOCK_CONDITIONS) + ": ");
			int lineNum = 1;
			if (stageSelected > 0 && !App.get(Career.class).getPassedStages()[stageSelected - 1][4]) {
				setConditionText(lineNum++, "- " + RacingSurfaceView.getString(R.string.TXT_COMPLETE_STAGE) + " " + stageSelected);
			}

			PlayerStatistic statistic = App.get(PlayerDataHolder.class).getPlayerStatistic();
			int needRaces = App.get(Career.class).needRacesToUnlock(stageSelected);
			if (statistic.totalRaces < needRaces) {
				setConditionText(lineNum++, "- " + String.format(RacingSurfaceView.getString(R.string.TXT_WIN_X_RACES), needRaces) + " ("
						+ statistic.totalRaces + "/" + needRaces + ")");
			}

		} else {
			unlock_text.setText(RacingSurfaceView.getString(R.string.TXT_STAGE_UNLOCKED));
		}
	}

	/**
	 * Maps a 1-based line number to condition1..3; any other n is ignored.
	 */
	private void setConditionText(int n, String text) {
		switch (n) {
			case 1 :
				condition1.setText(text);
				return;
			case 2 :
				condition2.setText(text);
				return;
			case 3 :
				condition3.setText(text);
				return;
		default:
			break;
		}
	}

	/**
	 * Removes every text from the engine, then resets the unlock label's string.
	 */
	private void recreateTexts(EngineInterface engine_) {
		engine_.clearTexts();
		unlock_text.setText(RacingSurfaceView.getString(R.string.TXT_UNLOCK_CONDITIONS) + ": ");
	}

	@Override
	public void process(EngineInterface engine_, long timeElapsed) {
		if (isFirstTime) {
			isFirstTime = false;
			horisontalScroll.init();
		}
		// The cash panel is refreshed every frame from the listener's current cash and RP.
		mCashPanel.setPlayerMoney(mListener.getPlayerCash(), mListener.getPlayerRespectPoints());
		mCashPanel.process(engine_, timeElapsed);
		drawSelectedCar(engine_, timeElapsed);
	}

	/**
	 * Three phases in turn. While a pending car exists and under 130 ms have passed, alpha = 1 -
	 * t/130 (t = 65 gives 0.5). Then the pending car is swapped in. With nothing pending it fades
	 * in after 100 ms: alpha = (t-100)/130, which reaches 1 at t = 230.
	 */
	private void drawSelectedCar(EngineInterface engine, long timeElapsed) {
		if (mSelectedCar == null) {
			setCurrentCar(engine);
			return;
		}
		int timeElapsedAfterChange = (int) (System.currentTimeMillis() - mAlphaStartTime);
		if (null != mNextCar && (float) timeElapsedAfterChange < FADE_DURATION) {
			// prepare to apply fadeout
			float alpha = 1.f - ((float) timeElapsedAfterChange / FADE_DURATION);
			if (carImage != null) {
				carImage.setAlpha(alpha);
			}
			ISprite sprite = engine.getSprite(mLastTextureNamePrexif + "_Logo");
			sprite.setAlpha(alpha);

			return;
		} else if (mNextCar != null) {
			// actually change texture
			setCurrentCar(engine);
		} else {
			// do fade-in
			timeElapsedAfterChange -= 100;
			float alpha = ((float) timeElapsedAfterChange / FADE_DURATION);
			if (carImage != null) {
				carImage.setAlpha(alpha);
			}
			ISprite sprite = engine.getSprite(mLastTextureNamePrexif + "_Logo");
			sprite.setAlpha(alpha);
		}
	}

	/**
	 * Swaps the pending car in. The old image is removed, but the old logo is only hidden at alpha
	 * 0 because its sprite stays in the engine.
	 */
	private void setCurrentCar(EngineInterface engine) {
		try {
			if (carImage != null) {
				carImage.remove();
			}
			if (mLastTextureNamePrexif != null) {
				ISprite oldLogo = engine.getSprite(mLastTextureNamePrexif + "_Logo");
				if (oldLogo != null) {
					oldLogo.setAlpha(0);
				}
			}
			mSelectedCar = mNextCar;
			mSelectedCarIdx = mNextCarIdx;

			// Clearing the pending car sends the next frames to the fade-in branch.
			mNextCarIdx = -1;
			mNextCar = null;
			mLastTextureNamePrexif = mSelectedCar.getCarName() + "_" + mSelectedCarIdx;

			// isTrack cars are drawn at 1.1 scale and the others at 0.9.
			float mScale = mSelectedCar.isTrack() ? 1.1f : 0.9F;
			carImage = new CarImage(mSelectedCar, mScale, 6, false);
			carImage.setCoordinates(CAR_CENTER_X, CAR_BOTTOM_Y);
			addActor(carImage);

			ISprite sprite = engine.addSprite(mLastTextureNamePrexif + "_Logo", mLastTextureNamePrexif + "_Logo", 350, 165);
			sprite.setLayer(4);
			sprite.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
			sprite.setAlignVertical(ISprite.SAlign.ALIGN_VERTICAL_CENTER);
			// The new image and logo start invisible, and the timestamp restarts so the fade-in
			// begins from zero.
			if (carImage != null) {
				carImage.setAlpha(0);
			}
			engine.getSprite(mLastTextureNamePrexif + "_Logo").setAlpha(0);
			mCarName.setText(mSelectedCar.getShortDescription());
			mAlphaStartTime = System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void touchDown(EngineInterface engine_, float x, float y) {
		// The scroll gets the touch first; a touch it consumes never reaches the buttons.
		if (horisontalScroll.touchDown(x, y)) {
			return;
		}
		mNextButton.touchDown(engine_, x, y);
		mChangeCarButton.touchDown(engine_, x, y);
	}

	/**
	 * Button row geometry used by init: first button x = PADDING_X - BTN_S = 56, then STEP_X per
	 * stage.
	 */
	private static final int PADDING_X = 104;
	private static final int STEP_X = 102;
	private static final int BTN_S = 48;
	private static final int BTN_Y = 336;
	/**
	 * Index of the chosen stage, shared by the title, the condition texts, the glow and the Next
	 * click.
	 */
	private int stageSelected = 0;

	@Override
	public void touchUp(EngineInterface engine_, float x, float y) {
		// horisontal scroll
		if (horisontalScroll.touchUp(x, y)) {
			return;
		}

		// Tests the fixed names career_button0 to career_button9 for a hit.
		for (int i = 0; i < 10; i++) {
			ISprite sprite = engine_.getSprite("career_button" + i);
			
			if (engine_.isTouched("career_button" + i, x, y)) {
				final ISprite glow = engine_.getSprite("glow_btn");
				// Moves the glow onto the tapped button and re-registers it so the scroll offset
				// is applied.
				glow.setXY(sprite.getX(), sprite.getY());
				horisontalScroll.updateSpritePosition(glow);
				// Only a different stage loads a new car and texts; tapping the same stage again
				// just moves the glow.
				if (stageSelected != i) {
					try {
						mNextCar = App.get(Career.class).getStageCar(engine_, mListener, i);
					} catch (IOException e) {
						e.printStackTrace();
					}
					mNextCarIdx = i;
					mTitleText.setText(stagePrefix + " " + RacingSurfaceView.getString(R.string.TXT_CAREER_STAGE_BIG) + " " + (i + 1));
					updateUnlockTexts(i);
				}
				stageSelected = i;
			}
		}
		// The cash panel consumes its own touches before the Next and Change Car buttons see them.
		if (mCashPanel.isShown() && mCashPanel.touchUp(engine_, x, y)) {
			return;
		}
		mNextButton.touchUp(engine_, x, y);
		mChangeCarButton.touchUp(engine_, x, y);
	}

	@Override
	public void keyDown(EngineInterface engine_, int keyCode) {
	}

	@Override
	public void keyUp(EngineInterface engine_, int keyCode) {
	}

	/**
	 * Back always returns to ModeSelectionView and reports the key as handled.
	 */
	@Override
	public boolean handleBack(EngineInterface engine_) {
		mListener.setNewView(new ModeSelectionView(), false);
		return true;
	}

	@Override
	public void unloadView(EngineInterface engineInterface) {

	}
}
