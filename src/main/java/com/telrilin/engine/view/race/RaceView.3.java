package com.telrilin.engine.view.race;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import cm.common.gdx.app.App;
import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.RewardText;
import cm.graphics.Text;
import com.badlogic.gdx.scenes.scene2d.UiHelper2;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.FlurryEventsMapper;
import com.telrilin.DragRacing.api.PlayerApi;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.DragRacing.api.RacingApi;
import com.telrilin.DragRacing.api.RewardApi;
import com.telrilin.DragRacing.api.ToastHelper;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.PaintHolder;
import com.telrilin.engine.Util;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.AchievementApi;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.CarImage;
import com.telrilin.engine.game.CarSetting;
import com.telrilin.engine.game.Career;
import com.telrilin.engine.game.PlayerCarSetting;
import com.telrilin.engine.game.RaceProfile;
import com.telrilin.engine.game.booster.BoosterManager;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.ui.Actor;
import com.telrilin.engine.view.BasicView;
import com.telrilin.engine.view.MyGarageView;
import com.telrilin.engine.view.RacingSurfaceView;
import com.telrilin.engine.view.component.Button;
import com.telrilin.engine.view.component.ButtonFixed;
import com.telrilin.engine.view.component.ButtonMain;
import com.telrilin.engine.view.component.CashBox;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.engine.view.component.RacingDialog;
import com.telrilin.utils.FlurryEventManager;
import com.telrilin.utils.PlatformConfigurator;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class RaceView extends BasicView {
	public static boolean showRateUsDialog = false;
	public static boolean showFacebookDialog = false;

	private RacingApi racingApi = App.get(RacingApi.class);
	private ViewListener listener;
	private Button upgradesButton;
	private int mResultTab;
	private Button mNextButton, mHintButton, mShareButton, bonusX5Button, bonusX5GlowButton;
	private boolean weAreWinner;
	private CashBox mCashPanel;
	private RewardText rewardText, rpRewardText;

	public int careerRaceLevel = 0;
	public int careerRaceStage = 0;
	public int bossLevel = -1;
	public boolean customTournament = false;
	private int tournamentLevel = 0;

	private RaceProfile mRaceProfile;
	private Typeface electrotomeFont;

	private Text totalTxt;
	private Text booster2x;

	private int perfectShifts = 0;

	ArrayList<Text> constantTexts = new ArrayList<Text>();
	class TextAndValue {
		public Text text;
		public int switchValue;
		public TextAndValue(Text text, int switchValue) {
			this.text = text;
			this.switchValue = switchValue;
		}
	};
	ArrayList<TextAndValue> incomingTexts = new ArrayList<TextAndValue>();
	float winnings = 0;
	int boostFontSize = 0;
	int boostFontColor = Color.BLACK;
	int winningsFontColor = Color.WHITE;
	int maxWinings = 10;
	/**
	 * Computed once from the initial maxWinings (10 gives 5). It does not follow later changes to
	 * maxWinings.
	 */
	int halfWinnings = maxWinings / 2;
	int respectWon = 0;
	boolean advertsShown = false;
	boolean boostAnimationStarted = false;
	private int resultAdvertTime = 2000;

	/**
	 * Order matters. A boss race that is also a career race is labelled as a boss race, because
	 * bossLevel is checked first.
	 */
	private String getRaceType() {
		if (racingApi.isTuningDrive()) {
			return RacingSurfaceView.getString(R.string.TXT_TEST);
		} else if (racingApi.isTestRace()) {
			return RacingSurfaceView.getString(R.string.TXT_TEST);
		} else if (racingApi.isFriendRace()) {
			return "FR";
		} else if (racingApi.isRecordRace()) {
			return "WR";
		} else if (bossLevel >= 0) {
			return RacingSurfaceView.getString(R.string.TXT_BOSS).toUpperCase(); 
		} else if (racingApi.isCareerRace()) {
			return RacingSurfaceView.getString(R.string.TXT_CAREER);
		} else if (racingApi.isOnlineOpponent()) {
			return RacingSurfaceView.getString(R.string.TXT_ONLINE).toUpperCase();
		} else {
			return RacingSurfaceView.getString(R.string.TXT_OFFLINE).toUpperCase();
		}
	}

	private void setShortPlayerName(Text playerName, final float maxLength) {
		String newText = playerName.getText();
		boolean addDots = false;
		// cut one character at a time until the name fits
		while (playerName.getTextWidth() > maxLength) {
			playerName.setText(newText.substring(0, newText.length() - 1));
			newText = playerName.getText();
			addDots = true;
		}
		playerName.setText(addDots ? newText + "..." : newText);
	}

	private String getRaceTime(int raceTime) {
		// Milliseconds are padded to three digits. 12345 gives "12.345" and 12005 gives "12.005".
		String raceTimeString = (raceTime / 1000) + ".";
		int ms = raceTime % 1000;
		if (ms < 10) {
			raceTimeString += "00";
		} else if (ms < 100) {
			raceTimeString += "0";
		}
		raceTimeString += ms;
		return raceTimeString;
	}

	private void addMiniCar(EngineInterface engine, String carImage, int x, int y, float scale, Car fromCar) {
		CarImage image = new CarImage(fromCar, scale, 11, false);
		image.setAlign(Actor.H_ALIGN.LEFT, Actor.V_ALIGN.BOTTOM);
		image.setCoordinates(x, y);
		addActor(image);
	}

	boolean isRewardMoneyIsGiven;

	private void showResult(EngineInterface engine, long interpolationTime) {
		// showResult runs every frame. This block does the one-time career, prize and achievement
		// work.
		if (!advertsShown) { 
			// The analytics event must be checked before setPassedStage below. Once the stage is
			// marked, the not-yet-passed test is false.
			if (racingApi.isCareerRace() && weAreWinner && !App.get(Career.class).getPassedStages()[careerRaceLevel][careerRaceStage]) {
				App.get(FlurryEventManager.class).CAREER_STAGE_FINISHED(careerRaceLevel, careerRaceStage);
			}
			// The last stage, where the index equals the stage count, is left out here. Its passed
			// flag is what the prize-car branch below tests.
			if (racingApi.isCareerRace() && weAreWinner && careerRaceStage != App.get(Career.class).getCareerStageRacesCount()) {
				App.get(Career.class).setPassedStage(careerRaceLevel, careerRaceStage);
			}
			advertsShown = true;
			MainMenu.instance.setAdVisible(true, true);
			if (weAreWinner && careerRaceStage == App.get(Career.class).getCareerStageRacesCount()) {
				if (!App.get(Career.class).getPassedStages()[careerRaceLevel][careerRaceStage]) {
					App.get(Career.class).setPassedStage(careerRaceLevel, careerRaceStage);
					// -10 means no prize car was bought (the purchase threw). The OK handler then
					// does nothing.
					int prizeCarIdx = -10;
					try {
						prizeCarIdx = listener.buyNewCar(listener.getBaseCar(engine, App.get(Career.class).getPrizeCarID(careerRaceLevel)), 0, 0, 0, 0)
								.getIdx();
						App.get(PlayerDataHolder.class).getCarSetting(prizeCarIdx).carName = String.format(
								RacingSurfaceView.getString(R.string.TXT_CAREER_STAGE_X_PRIZE), careerRaceLevel + 1);
					} catch (IOException e) {
						e.printStackTrace();
					}
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("Cash", "$" + listener.getPlayerCashRange());
					params.put("RP", listener.getPlayerRespectPointsRange() + "");
					params.put("Cars", App.get(PlayerDataHolder.class).getVar().getPlayerCars().size() + "");
					params.put("Level", String.valueOf(App.get(PlayerApi.class).getPlayerCarMaxLevel()));

					App.get(FlurryEventsMapper.class).onEvent("career_won_level" + careerRaceLevel, params);

					String title = RacingSurfaceView.getString(R.string.TXT_BOSS_DEFEATED_TITLE); 
					String message = String.format(
						RacingSurfaceView.getString(R.string.TXT_BOSS_DEFEATED_MSG), careerRaceLevel + 1
					);
					RacingDialog dialog = new RacingDialog(title, message, true);

					// A final copy is needed so the anonymous listener can read it.
					final int prizeCarIdxFinal = prizeCarIdx;
					String buttonCaption = RacingSurfaceView.getString(R.string.TXT_OK); 
					OnClickListener buttonListener = new OnClickListener() {
						@Override
						public void click() {
							if (prizeCarIdxFinal != -10) {
								// This flag is shared with the animation path. raceFinished runs
								// once, whether the prize dialog or the finished count gets there
								// first.
								if (!isRewardMoneyIsGiven) {
									isRewardMoneyIsGiven = true;
									listener.raceFinished(weAreWinner, maxWinings, respectWon, racingApi.getDistance(), perfectShifts, getHeroCar().getRaceTime());
								}
								App.get(Options.class).setIntOption("SELECTED_CAR_IDX", prizeCarIdxFinal);
								// Even career levels lead to the rate-us prompt and odd ones to
								// the Facebook prompt. The close listener and the already-passed
								// branch follow the same rule.
								if (careerRaceLevel % 2 == 0) {
									RaceView.showRateUsDialog = true;
								} else {
									RaceView.showFacebookDialog = true;
								}
								listener.setNewView(new MyGarageView(), true);
							}
						}
					};
					dialog.addButton(new ButtonFixed(buttonCaption, buttonListener, true));
					dialog.setCloseListener(new OnClickListener() {
						@Override
						public void click() {
							if (careerRaceLevel % 2 == 0) {
								RacingSurfaceView.showRateUsDialog(Engine.instance, RacingSurfaceView.instance);
							} else {
								RacingSurfaceView.showFaceBookDialog(Engine.instance, RacingSurfaceView.instance);
							}
						}
					});

					engine.showDialog(dialog);
				} else {
					if (careerRaceLevel % 2 == 0) {
						RacingSurfaceView.showRateUsDialog(engine, RacingSurfaceView.instance);
					} else {
						RacingSurfaceView.showFaceBookDialog(engine, RacingSurfaceView.instance);
					}
				}
				// The toast is posted through the view handler rather than shown from here.
				listener.getViewHandler().post(new Runnable() {
					@Override
					public void run() { 
						App.get(ToastHelper.class)
							.showToast(String.format(RacingSurfaceView.getString(R.string.TXT_BOSS_DEFEATED),
									careerRaceLevel + 1));
					}
				});
			}
			// Achievements are saved off the calling thread.
			App.runAsync(new Runnable() {
				@Override
				public void run() {
					saveAchivements();
				}
			});
		}
		// All texts are cleared and re-added on each call. Nothing added below persists to the
		// next frame unless re-added.
		clearTexts();
		for (Text currentText : constantTexts) {
			addText2(currentText);
		}
		UiHelper2.setVisible(false, rpRewardText, rewardText);
		if (mResultTab == 0) {
			for (TextAndValue currentTextAndValue : incomingTexts) {
				addText2(currentTextAndValue.text);
				// Rows are revealed as winnings grow. The first row whose switchValue exceeds the
				// current amount is still shown, and later rows are not.
				if (currentTextAndValue.switchValue > (int) winnings) {
					break;
				}
			}
			if (totalTxt == null) {
				String totalText = RacingSurfaceView.getString(R.string.TXT_TOTAL_LABEL); 
				totalTxt = new Text(totalText, 435, 385);
				totalTxt.setOwnPaint(28, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
			}
			addText2(totalTxt);
			UiHelper2.setVisible(true, rpRewardText, rewardText);
			if (booster2x == null) {
				// The multiplier is captured once, when the label is first built.
				String totalBoosterText = "[Boost x" + App.get(BoosterManager.class).getCashMultiplier() + "]";
				booster2x = new Text(totalBoosterText, 510, 385);
			}
			// The paint is set every frame because boostFontSize and boostFontColor change during
			// the boost animation.
			booster2x.setOwnPaint(boostFontSize, boostFontColor, Paint.Align.LEFT, electrotomeFont);
			addText2(booster2x);
		} else if (mResultTab == 1) {
			// Time slips: distance, time and speed per row
			int Y = 172;
			for (int i = 0; i < mRaceProfile.mTimeSlips.length; ++i) {
				String timeSlipText = "";
				if (Util.isMetricWeightSpeed()) {
					// Feet to metres, truncated. For example, 1320 ft gives 402 m.
					timeSlipText += (int) (mRaceProfile.mTimeSlipLengths[i] * 0.3048006f) + " m:";
				} else {
					timeSlipText += (mRaceProfile.mTimeSlipLengths[i]) + " ft:";
				}
				Text myText = new Text(timeSlipText, 435, Y + 24 * (i));
				myText.setOwnPaint(25, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
				engine.addText(myText);

				timeSlipText = "" + (mRaceProfile.mTimeSlips[i] != 0 ? (mRaceProfile.mTimeSlips[i] / 1000) + "."
						+ (mRaceProfile.mTimeSlips[i] % 1000) : RacingSurfaceView.getString(R.string.TXT_NA_LABEL)) + " @ ";
				myText = new Text(timeSlipText, 646, Y + 24 * (i));
				myText.setOwnPaint(25, Color.WHITE, Paint.Align.RIGHT, electrotomeFont);
				addText2(myText);
				
				timeSlipText = "" + (mRaceProfile.mTimeSlipSpeeds[i] != 0 ? Util.getSpeedUnitString(mRaceProfile.mTimeSlipSpeeds[i])
						: RacingSurfaceView.getString(R.string.TXT_NA_LABEL));
				myText = new Text(timeSlipText, 740, Y + 24 * (i));
				myText.setOwnPaint(25, Color.WHITE, Paint.Align.RIGHT, electrotomeFont);
				addText2(myText);
			}
			// Gear 1 shows the start RPM. Entry i-1 of mShiftPoints is the RPM of the shift into
			// gear i+1.
			String timeSlipText = String.format("%1$d @ %2$d RPM", 1, mRaceProfile.mStartRPM);
			Text myText = new Text(timeSlipText, 435, 325);
			myText.setOwnPaint(25, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
			addText2(myText);
			int i = 1;
			// Stops at the array end or at the first shift point that is not positive.
			while (i < mRaceProfile.mShiftPoints.length && mRaceProfile.mShiftPoints[i - 1] > 0) {
				timeSlipText = String.format("%1$d @ %2$d RPM", i + 1, (int) mRaceProfile.mShiftPoints[i - 1]);
				float x = 435;
				// Rows 0 to 3 go in the left column and later rows in the right column at x 600. y
				// wraps with i % 4, so gear 5 sits level with gear 1.
				if (i >= 4) {
					x = 600;
				}
				float y = 325 + 24 * (i % 4);
				myText = new Text(timeSlipText, x, y);
				myText.setOwnPaint(25, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
				addText2(myText);
				i++;
			}
			// The nitro row takes the next free slot after the last gear, using the i left by the
			// loop.
			if (mRaceProfile.mNitroTime > 0) {
				timeSlipText = String.format("N @ %.3f " + RacingSurfaceView.getString(R.string.TXT_SECOND_SIGN), mRaceProfile.mNitroTime / 1000f);
				float x = 435;
				if (i >= 4) {
					x = 600;
				}
				float y = 325 + 24 * (i % 4);
				myText = new Text(timeSlipText, x, y);
				myText.setOwnPaint(25, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
				addText2(myText);
			}
		} else if (mResultTab == 2) {
			// Car setup
			int [] upgradeArray = getHeroCar().getUpgradeArray();
			String upgradeString = "";
			// Only the first six upgrade entries are shown, each minus one. The array needs at
			// least six entries.
			for (int i = 0; i < 6; i++) {
				upgradeString += (upgradeArray[i] - 1) + " ";
			}
			String carInfo = getHeroCar().getShortDescription(); 
			Text myText = new Text(carInfo, 435, 172);
			myText.setOwnPaint(25, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
			addText2(myText);

			carInfo = RacingSurfaceView.getString(R.string.TXT_UPGRADES) + ": " + upgradeString;
			myText = new Text(carInfo, 435, 172 + 25);
			myText.setOwnPaint(25, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
			addText2(myText);

			carInfo = RacingSurfaceView.getString(R.string.TXT_GEARS) + ": ";
			myText = new Text(carInfo, 435, 172 + 50);
			myText.setOwnPaint(25, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
			addText2(myText);

			float[] transmissionRations = getHeroCar().getTransmissionNumbers();
			int i = 0;

			for (i = 0; i < transmissionRations.length; ++i) {
				String timeSlipText = String.format("%1$d: %2$.3f", i + 1, transmissionRations[i]);
				float x = 435;
				if (i >= 4) {
					x = 600;
				}
				float y = 247 + 25 * (i % 4);
				myText = new Text(timeSlipText, x, y);
				myText.setOwnPaint(25, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
				addText2(myText);
			}
			String timeSlipText = String.format("Fd: %.3f", getHeroCar().getFinalDrive());
			float x = 435;
			// The final-drive row takes the slot after the last gear, using the same two-column
			// layout.
			if (i >= 4) {
				x = 600;
			}
			float y = 247 + 25 * (i % 4);
			myText = new Text(timeSlipText, x, y);
			myText.setOwnPaint(25, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
			addText2(myText);

			if (getHeroCar().hasNitro()) {
				timeSlipText = String.format("N2O: %.3f " + RacingSurfaceView.getString(R.string.TXT_SECOND_SIGN), getHeroCar().getNitroDuration() / 1000f);
				myText = new Text(timeSlipText, 435, 172 + 175);
				myText.setOwnPaint(25, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
				addText2(myText);
			}
		}

		// animate values
		winnings += halfWinnings * (float) interpolationTime / resultAdvertTime;
		// A zero maxWinings enters this branch at once, so the results finish without any
		// count-up.
		if (winnings >= halfWinnings || maxWinings == 0) {
			// UPDATES THE REWARD
			if (App.get(BoosterManager.class).getCashMultiplier() > 1 && !boostAnimationStarted) {
				winnings = halfWinnings;
				boostAnimationStarted = true;
				boostFontSize = 200;
				boostFontColor = 0xFF33CC33;
			} else if (boostFontSize > 28) {
				// Shrinks 172 units per 500 ms. 200 reaches 28 in 500 ms, and then the label turns
				// green.
				boostFontSize = (int) (boostFontSize - interpolationTime * 172.0f / 500.0f);
				winnings = halfWinnings;
				if (boostFontSize <= 28) {
					boostFontSize = 28;
					winningsFontColor = 0xFF33CC33;
				}
			} else if (!(winnings < maxWinings) && !mNextButton.isVisible()) {
				// send the data to server
				racingApi.sendRaceData();

				if (!isRewardMoneyIsGiven){
					isRewardMoneyIsGiven = true;
					listener.raceFinished(weAreWinner, maxWinings, respectWon, racingApi.getDistance(), perfectShifts, getHeroCar().getRaceTime());
				}
				if (weAreWinner && bossLevel >= 0) {
					App.get(Options.class).beatBoss(bossLevel, racingApi.getDistance());
				}

				mNextButton.show();
				mNextButton.select();
				// Under MOCK_ADS the bonus buttons are not hidden first. A losing race then leaves
				// them as they were.
				if (!PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.MOCK_ADS)) {
					UiHelper2.setVisible(false, bonusX5Button, bonusX5GlowButton);
				}

				if (!weAreWinner) {	
					mHintButton.setVisible(true);
				} else {
					UiHelper2.setVisible(App.get(RewardApi.class).isVideoAvailableAfterRace(), bonusX5Button, bonusX5GlowButton);
				}
				
				mShareButton.show();
				mCashPanel.show();
				upgradesButton.show();
			}
			// Clamp, since a large frame step can overshoot.
			if (winnings > maxWinings) {
				winnings = maxWinings;
			}
		}

		// The tab sprites are looked up by name and created only once.
		if (engine.getSprite("winnings") == null) {
			ISprite winningsTab = engine.addSprite("winnings", "tab", 420, 83);
			winningsTab.setLayer(14);
			winningsTab.setTiles(1, 2);
			winningsTab.setTileIndex(1);
			winningsTab.setScaleIndex(0.9f);
		}
		if (engine.getSprite("stats") == null) {
			ISprite statsTab = engine.addSprite("stats", "tab", 641.4f, 83);
			statsTab.setLayer(14);
			statsTab.setTiles(1, 2);
			statsTab.setTileIndex(0);
			statsTab.setScaleIndex(0.9f);
		}
		if (engine.getSprite("carsetup") == null) {
			ISprite setupTab = engine.addSprite("carsetup", "tab", 530.7f, 83);
			setupTab.setLayer(14);
			setupTab.setTiles(1, 2);
			setupTab.setTileIndex(0);
			setupTab.setScaleIndex(0.9f);
		}

		// tab captions: the active tab caption sits slightly higher
		String titleText = RacingSurfaceView.getString(R.string.TXT_WINNINGS);
		// The active tab caption sits at y 114 and the inactive ones at 118.
		Text winningsTitle = new Text(titleText, 480.35f, (mResultTab == 0 ? 30 : 34) + 84);
		winningsTitle.setOwnPaintWhite(mResultTab == 0 ? App.get(PaintHolder.class).getActiveTabPaint()
				: App.get(PaintHolder.class).getInactiveTabPaint());
		addText2(winningsTitle);

		titleText = RacingSurfaceView.getString(R.string.TXT_STATS_SMALL);
		Text statsTitle = new Text(titleText, 701.75f, (mResultTab == 1 ? 30 : 34) + 84);
		statsTitle.setOwnPaintWhite(mResultTab == 1 ? App.get(PaintHolder.class).getActiveTabPaint()
				: App.get(PaintHolder.class).getInactiveTabPaint());
		addText2(statsTitle);

		titleText = RacingSurfaceView.getString(R.string.TXT_SETUP);
		Text setupTitle = new Text(titleText, 591.05f, (mResultTab == 2 ? 30 : 34) + 84);
		setupTitle.setOwnPaintWhite(mResultTab == 2 ? App.get(PaintHolder.class).getActiveTabPaint()
				: App.get(PaintHolder.class).getInactiveTabPaint());
		addText2(setupTitle);

		App.get(PlayerDataHolder.class).getPlayerStatistic();
		// Statistics are not updated in these modes: pro race at tournament level 10, random car
		// battle, test race or custom tournament.
		boolean regularRaceMode = (racingApi.isProRace() && tournamentLevel == 10) || 
				racingApi.isRandomCarBattle() || 
				racingApi.isTestRace() || 
				customTournament;
		CarSetting playerCar = racingApi.getHeroCarSetting();		
		boolean allowSave = !regularRaceMode;
		if (allowSave && playerCar instanceof PlayerCarSetting) {
			App.get(AchievementApi.class).updateStatistics(racingApi.getDistance(), getHeroCar(), ((PlayerCarSetting)playerCar).getCarStats());
		}

		ButtonMain.process(interpolationTime, mNextButton, mHintButton, upgradesButton, mShareButton, bonusX5Button, bonusX5GlowButton);
		mCashPanel.process(engine, interpolationTime);
		mCashPanel.setPlayerMoney(listener.getPlayerCash(), listener.getPlayerRespectPoints());
		ButtonMain.resetText(upgradesButton, mNextButton, mHintButton, mShareButton, bonusX5Button, bonusX5GlowButton);
		mCashPanel.resetText(engine);
	}

}
