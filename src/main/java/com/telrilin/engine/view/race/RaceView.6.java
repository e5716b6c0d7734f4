package com.telrilin.engine.view.race;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Vibrator;

import cm.common.gdx.app.App;
import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.Point;
import cm.graphics.RewardText;
import cm.graphics.RewardX5;
import cm.graphics.SSprite;
import cm.graphics.Text;
import com.cm.Bitmap.Config.Color;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.DragRacing.api.RacingApi;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.SoundManager;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.RaceProfile;
import com.telrilin.engine.game.event.KoreanPromoEvent;
import com.telrilin.engine.game.race.StartLights;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.ui.IActor;
import com.telrilin.engine.view.BasicView;
import com.telrilin.engine.view.RacingSurfaceView;
import com.telrilin.engine.view.component.ScreenMessage;
import com.telrilin.utils.PlatformConfigurator;
import java.util.ArrayList;

/**
 * Race screen: each frame it draws the timer and name texts, runs the current race stage, and
 * drives engine, turbo and wheelspin sounds plus vibration from the hero car's RPM.
 */
public class RaceView extends BasicView {
	private RacingApi racingApi = App.get(RacingApi.class);
	private RewardText rewardText;
	private RewardText rpRewardText;
	private RewardX5 rewardX5;
	private ViewListener listener;
	private String opponentName = null; // in case than online player...
	public boolean customTournament = false;

	Text[] upgradeText;
	private int tournamentLevel = 0;
	private Text shiftingHelpText;
	private Typeface electrotomeFont;
	private Typeface monoFont;
	private Cockpit cockpit;
	ArrayList<Text> texts;
	private ArrayList<Point> onlineRaceActions = new ArrayList<Point>();
	boolean initDone = false;
	long totalTime = 0L;
	private boolean debugBooleanStopGame;

	private int stage = -1;
	static float maxWidth;
	static float multyCoef = 0.9f; // little bit squizz arena in width
	private boolean cleanScreenMode = false;
	private StartLights mStartLights;

	/** mobile touareg promo **/
	private boolean wasFreeTouaregPromoShown = false;

	/** tutorial */
	private String tutorArrow = "tutorArrow";
	private boolean tutorialRace = false;
	private int tutorialStep = 1;

	private int tutorialDelay = 0;
	private RaceProfile mRaceProfile;
	private ScreenMessage mMessage;
	private ArrayList<String> upgradeSprites = new ArrayList<String>();

	// display values
	Text textTimer;
	Text opponentNameText;
	Text userNameText;
	private boolean mRevertTimerColor;

	private String car1;

	private String car2;

	private long mStartedEngine;

	private float mSoundRates[];// 3 engine + turbo

	private boolean mOldSounds;

	private long mNextVibration;

	private float[] mRpmRanges;
	boolean powerPressed = false;
	private Vibrator _vibrator;

	private boolean weAreWinner;

	private int arrowDirection;

	private void setDistanceProgress(EngineInterface e) {
		ISprite s = e.getSprite(car1);

		int dis = racingApi.getDistance();

		// Progress bar position: the fraction of the race distance covered, capped at 1, maps to
		// 7..777 px. Example: 200 of 400 m gives 7 + 0.5*770 = 392.
		s.setXY(7 + Math.min(1, getHeroCar().getCarDistanceX() / (dis)) * 770,
				s.getY());

		ISprite op = e.getSprite(car2);
		op.setXY(Math.min(1, (getOpponentCar().getCarDistanceX() / dis)) * 770
				+ 7, op.getY());
	}

	public void initVibrator(Context ctx) {
		try {
			_vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void vibrate(long ml) {
		if (!MainMenu.isVibroAvailible()) return;
		if (App.get(Options.class).getVibration()) {
			_vibrator.vibrate(ml);
		}
	}

	/** переводит расстояние в метрах в положение спрайта на экране */
	public float metersToScreen(EngineInterface e, float meters) {
		// Pixels per metre is screen width / 12 / 0.9, relative to the hero car. Example: width
		// 1200 gives about 111 px/m, so 3 m ahead of the hero lands about 333 px right of the
		// hero's screen X plus maxWidth.
		return e.getWidth() / 12 / multyCoef * (meters - getHeroCar().getCarDistanceX()) + maxWidth + getHeroCar().getScreenX();
	}

	private void processOnlineOpponent(EngineInterface e) {

		if (!racingApi.isOnlineOpponent()) return;
		// process opponent commands for online race
		int raceTime = getOpponentCar().getRaceTime();
		ArrayList<Point> toExclude = new ArrayList<Point>();
		// Commands are collected and removed after the loop, so the list is never changed while it
		// is indexed. y is the opponent race time at which the command fires. Every command due by
		// now runs in this frame.
		for (int i = 0; i < onlineRaceActions.size(); i++) {
			if (onlineRaceActions.get(i).y <= raceTime) {
				toExclude.add(onlineRaceActions.get(i));

				// x holds the command: 0 shift up, 1 shift down, 2 nitro
				switch (onlineRaceActions.get(i).x) {
				case 0:
					getOpponentCar().nextGear();
					break;
				case 1:
					getOpponentCar().previousGear();
					break;
				case 2:
					getOpponentCar().useNitro(e);
					break;
				default:
					break;
				}
			}
		}
		for (Point point : toExclude) {
			onlineRaceActions.remove(point);
		}
	}

	@Override
	public void process(EngineInterface e, long l) {
		// step zero
		if (debugBooleanStopGame) return;

		// step 0.1
		mMessage.update(e, l);
		IActor.Methods.update(l, rewardText, rpRewardText, rewardX5);

		// step1 tutorial
		if (tutorialRace) {
			if (isPaused()) {
				tutorialDelay -= l;

				String text = null;
				switch (tutorialStep) {
				case 2:
					text = RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.appdownloader_notification_need_wifi_for_size);
					break;
				case 3:
					text = RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.appdownloader_notification_paused_in_background);
					break;
				case 4:
					text = RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.appdownloader_wifi_recommended_body);
					break;
				default:
					break;
				}
				if (text != null) {
					mMessage.setText(text);
					mMessage.show(e);
				}
			} else {
				mMessage.hide(e);
				SSprite.hideSprite("rpm_highlight");
			}
			ISprite tutorialSprite = e.getSprite(tutorArrow);
			if (tutorialSprite != null) {
				if (tutorialStep >= 3) {
					// The arrow moves 0.1 px per ms in arrowDirection. It bounces between Y 160
					// and 180, or in step 2 between X 530 and 550.
					tutorialSprite.setY(tutorialSprite.getY() + l * 0.1f * arrowDirection);

					if (tutorialSprite.getY() > 180.0f) arrowDirection = -1;
					if (tutorialSprite.getY() < 160.0f) arrowDirection = 1;
				} else if (tutorialStep == 2) {
					tutorialSprite.setX(tutorialSprite.getX() + l * 0.1f * arrowDirection);
					if (tutorialSprite.getX() > 550) arrowDirection = -1;
					if (tutorialSprite.getX() < 530) arrowDirection = +1;
				}
			}
		}

		// step2 business logic
		if (!initDone) return;
		if (!isPaused()) {
			// process opponent commands for online race
			processOnlineOpponent(e);
			totalTime += l;

			if (stage == 0) {
				if (textTimer != null) {
					textTimer.setAlpha(1);
					cockpit.setAlpha(1);
				}
				if (opponentNameText != null) opponentNameText.setAlpha(1);
			}

			// Texts are rebuilt every frame, so both the engine's list and this view's list are
			// emptied first.
			e.clearTexts();
			clearTexts();

			if (getHeroCar() != null && stage < 3) {
				// opponent name
				if (opponentNameText == null && opponentName != null) {
					ISprite carSprite = e.getSprite(getOpponentCar().getCarSpriteName());
					// A null texture leaves the name text null, so creation is retried on the next
					// frame.
					if (carSprite.getTexture() == null) {
						// texture is not loaded yet
					} else {
						float carWidth = carSprite.getSpriteWidth();

						ISprite myCar = e.getSprite(getHeroCar().getCarSpriteName());
						float myCarWidth = myCar.getSpriteWidth();
						opponentNameText = new Text(opponentName, (int) (myCarWidth - carWidth / 2), 60f);
						opponentNameText.setOwnPaint(22, -1, Paint.Align.CENTER, electrotomeFont);
						opponentNameText.getOwnPaintWhite().setShadowLayer(3f, 0f, 0f, -16777216);
						opponentNameText.setAlpha(0);
					}
				}

				if (tournamentLevel == 10 || customTournament) {
					if (upgradeText[0] == null) {
						ISprite carSprite = e.getSprite(getOpponentCar().getCarSpriteName());

						// Six icons 34 px apart, starting 102 px left of the opponent car's
						// centre. With centre 400: icons at 298..468, and the label at baseX+85 =
						// 383 sits midway.
						int baseX = (int) (carSprite.getX() + (carSprite.getSpriteWidth() / 2) - 102);
						// Icons are created only once. If they already exist, upgradeText[0] stays
						// null, so this block runs again every frame and the icon texts are not
						// drawn.
						if (e.getSprite("upgrades0") == null) {
							for (int i = 0; i < 6; i++) {
								String name = "upgrades" + i;
								float x = baseX + (i * 34);
								ISprite s = e.addSprite(name, "upgrades", x, 95);
								s.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
								s.setTiles(2, 3);
								s.setTileIndex(i);
								s.setLayer(15);
								upgradeSprites.add("upgrades" + i);

								// Shows the upgrade level minus one.
								upgradeText[i] = new Text("" + (getHeroCar().getUpgradeArray()[i] - 1), x, 141);
								upgradeText[i].setOwnPaint(25, -1, Paint.Align.CENTER, electrotomeFont);
								upgradeText[i].getOwnPaintWhite().setShadowLayer(3f, 0f, 0f, -16777216);
							}
						}

						upgradeText[6] = new Text(RacingSurfaceView.getString(R.string.TXT_INSTALLED_UPGRADES), baseX + 85, 91);
						upgradeText[6].setOwnPaint(25, -1, Paint.Align.CENTER, electrotomeFont);
						upgradeText[6].getOwnPaintWhite().setShadowLayer(3f, 0f, 0f, -16777216);
					}
				}

				// user profile name
				if (userNameText == null && listener.isPlayerRegistered()) {
					ISprite carSprite = e.getSprite(getHeroCar().getCarSpriteName());
					if (carSprite.getTexture() == null) {
						// texture is not loaded yet
					} else {
						float carWidth = carSprite.getSpriteWidth();
						userNameText = new Text(App.get(PlayerDataHolder.class).getVar().getUserName(), (int) carWidth / 2,
								180f);
						userNameText.setOwnPaint(22, -1, Paint.Align.CENTER, electrotomeFont);
						userNameText.getOwnPaintWhite().setShadowLayer(3f, 0f, 0f, -16777216);
					}
				}

				if (textTimer == null) {
					textTimer = new Text("00:000", 748, 69);

					textTimer.setOwnPaint(30, Color.argb(255, 10, 10, 10), monoFont);
					textTimer.setAlpha(0);
				}

				cockpit.initTexts();

				if (tutorialRace) {
					if (shiftingHelpText == null) {
						shiftingHelpText = new Text("", 400, 300);
						shiftingHelpText.setOwnPaint(32, -1, electrotomeFont);
					}
				}

				// Pro and custom races show a 5 s countdown before power. Example: totalTime 1250
				// gives "-3.750". Once it expires without power or started lights, the timer shows
				// 00.000 in red.
				if (stage == 0 && (racingApi.isProRace() || customTournament)) {
					if (mStartLights == null || (!powerPressed && !mStartLights.isStarted())) {
						if (totalTime > 5000) {
							textTimer.setText(String.format("%02d.%03d", 0, 0));
							textTimer.setOwnPaint(30, Color.argb(255, 255, 10, 10), monoFont);
							mRevertTimerColor = true;
						} else textTimer.setText(String.format("-%1d.%03d", (5000 - totalTime) / 1000,
								(5000 - totalTime) % 1000));
					} else textTimer.setText(String.format("%02d.%03d", 0, 0));
				} else {
					// Race time in ms as seconds.millis, e.g. 12345 gives "12.345". The red
					// countdown colour is reset only once.
					textTimer.setText(String.format("%02d.%03d", getHeroCar().getRaceTime() / 1000, getHeroCar().getRaceTime() % 1000));
					if (mRevertTimerColor) textTimer.setOwnPaint(30, Color.argb(255, 10, 10, 10), monoFont);
					mRevertTimerColor = false;

				}
				// Should be on top of everything
				if (stage < 1) {
					// should be shown only on race's stages
					if (opponentNameText != null) e.addText(opponentNameText);
					if (upgradeText[0] != null) {
						for (int i = 0; i < upgradeText.length; i++) {
							e.addText(upgradeText[i]);
						}
					}

					if (userNameText != null) {
						if (!cleanScreenMode) {
						}
					}
				}
				e.addText(textTimer);

				if (tutorialRace) {
					e.addText(shiftingHelpText);
				}
			}

			switch (stage) {
			case -1:
				SoundManager.fadeOut(l, 1000);
				prepareTrack(e);
				break;
			case 0:
				SoundManager.fadeOut(l, 1000);
				power(e, l);
				break;
			case 1:
				race(e, l);
				break;
			case 2:
				SoundManager.fadeIn(l, 2500);
				finish(e, l);
				break;
			case 3:
				SoundManager.fadeIn(l, 2500);
				showResult(e, l);
				break;
			}

			if (stage == 0) {
				SoundManager.isPlaying(6);
				// Long.MAX_VALUE means the engine has not started yet. It is replaced on the first
				// stage-0 frame. Until then the elapsed time below is negative, so the sound and
				// vibration block stays off.
				if (mStartedEngine == Long.MAX_VALUE) mStartedEngine = System.currentTimeMillis();
			}

			// Before the engine has run for 500 ms, and from the result stage on, this whole block
			// is skipped and buttons are cleared instead.
			if (stage < 3 && System.currentTimeMillis() - mStartedEngine > 500) {
				{// race engine sounds, turbo, vibration, etc
					// step 1 start workaround
					if (System.currentTimeMillis() - mStartedEngine < 700 && !powerPressed
							&& getHeroCar().getRPM() < 1500f) getHeroCar().powerUp(l);

					// step 2 engine sound
					if (mOldSounds) {
						if (!SoundManager.isPlaying(0)) {
							SoundManager.playSound(0, true);
						}
						// Old engine sound: the rate goes from 0.5 at 1500 RPM to 2.0 at MAX_RPM,
						// and the volume from 0.7 to 1.0.
						SoundManager.setRate(0, 0.5f + 1.5f
								* ((getHeroCar().getRPM() - 1500f) / (getHeroCar().getMAX_RPM() - 1500f)));

						SoundManager.setVolume(0, 0.7f
								+ (0.3f * ((getHeroCar().getRPM() - 1500f) / (getHeroCar().getMAX_RPM() - 1500f))));

					} else {
						if (!SoundManager.isPlaying(7)) {
							SoundManager.playSound(7, true);
							SoundManager.playSound(8, true);
							SoundManager.playSound(9, true);
						}
						float delta = 1000;
						float maxRPM = getHeroCar().getMAX_RPM() + delta;
						float minRPM = getHeroCar().getMAX_RPM();

						float rpm = Math.min(getHeroCar().getRPM(), maxRPM);
						float volumeCofficient = 0.8f;

						// Built once and kept for the view's life. With MAX_RPM 7000, maxRPM is
						// 8000 and the bands end at about 2667, 5333 and 8000.
						if (mRpmRanges == null) {
							mRpmRanges = new float[] { maxRPM * 0.33333334f, maxRPM * 0.6666667f, maxRPM };
						}

						// Volume grows from 0.8 toward 1.0, and RPM is floored at 1500. With
						// maxRPM 8000 and rpm 4400: (4400-800)/7200 = 0.5, giving 0.9.
						volumeCofficient += 0.2f * Math.pow((Math.max(rpm, 1500f) - 800f) / (maxRPM - 800f), 1);

						if (isPaused()) {
							volumeCofficient = 0.0f;
						}

						if (getHeroCar().waitingGear) {
							volumeCofficient *= 0.8f;
						}

						// Low band: loop 7 fades out while loop 8 fades in, between 800 RPM and
						// the first band edge. Loop 9 stays silent.
						if (rpm <= mRpmRanges[0]) {
							mSoundRates[0] = 1.f + (rpm - 800) / (mRpmRanges[0] - 800) * 1.f;
							mSoundRates[1] = 0.5f + (rpm - 800) / (mRpmRanges[1] - 800) * 1.1f;

							SoundManager.setVolume(7, volumeCofficient * (mRpmRanges[0] - rpm) / (mRpmRanges[0] - 800));
							SoundManager.setVolume(8, volumeCofficient * (rpm - 800) / (mRpmRanges[0] - 800));
							SoundManager.setVolume(9, 0.0f);
						} else if (rpm <= mRpmRanges[1]) {
							mSoundRates[1] = 0.5f + (rpm - 800) / (mRpmRanges[1] - 800) * 1.1f;
							mSoundRates[2] = 0.5f + (rpm - 800) / (mRpmRanges[2] - 800) * 1.2f;

							SoundManager.setVolume(7, 0.0f);
							SoundManager.setVolume(8, volumeCofficient * (mRpmRanges[1] - rpm) / (mRpmRanges[1] - mRpmRanges[0] - 200));
							SoundManager.setVolume(9, volumeCofficient * (rpm - mRpmRanges[0]) / (minRPM - mRpmRanges[0]));
						} else {

							mSoundRates[2] = 0.5f + (rpm - 800) / (mRpmRanges[2] - 800) * 1.2f;
							SoundManager.setVolume(7, 0.0f);
							SoundManager.setVolume(8, 0.0f);
							SoundManager.setVolume(9, volumeCofficient * (rpm - mRpmRanges[0]) / (minRPM - mRpmRanges[0]));
						}

						SoundManager.setRate(7, mSoundRates[0]);
						SoundManager.setRate(8, mSoundRates[1]);
						SoundManager.setRate(9, mSoundRates[2]);
					}
					// turbo sound
					if (getHeroCar().hasTurbo()) {
						if (getHeroCar().getRPM() > 2000) {
							if (!SoundManager.isPlaying(5)) {
								SoundManager.playSound(5, true);
							}

							if (getHeroCar().waitingGear || isPaused()) {
								SoundManager.setVolume(5, 0f);
							} else {
								SoundManager.setVolume(5, Math.max(
										0.f,
										(0 + (float) (getHeroCar().getRPM() - 2000) / (float) (getHeroCar().getMAX_RPM() - 2000) * 1)));
							}

							// The turbo rate goes from 1.0 at 2000 RPM to 1.5 at MAX_RPM.
							mSoundRates[3] = 1 + ((float) (getHeroCar().getRPM() - 2000) * 0.5f / (float) (getHeroCar().getMAX_RPM() - 2000));
							SoundManager.setRate(5, mSoundRates[3]);
						} else {
							SoundManager.setVolume(5, 0f);
						}
					}
					// step3 wheel spin
					if (getHeroCar().isSpining() && !isPaused()) {
						if (getHeroCar().isSpining()) {
							mRaceProfile.mWheelspinTime += l;
							float vol = 1 - getHeroCar().getGripCoef();
							if (!SoundManager.isPlaying(1)) {
								SoundManager.playSound(1, true);
							}
							SoundManager.setRate(1, 0.6f + 0.4f * getHeroCar().getRPM() / (getHeroCar().getMAX_RPM()));
							SoundManager.setVolume(1, 0.75f + 0.5f * vol);

							// mNextVibration throttles pulses. Wheelspin pulses last 5–15 ms,
							// scaled by RPM, at most every 20 ms.
							if (System.currentTimeMillis() > mNextVibration) {
								vibrate((long) (5 + 10 * getHeroCar().getRPM() / (getHeroCar().getMAX_RPM())));
								mNextVibration = System.currentTimeMillis() + 20;
							}
						}
					} else {
						SoundManager.setVolume(1, 0);
					}
					// step 5 vibration
					if (System.currentTimeMillis() > mNextVibration) {
						if (getHeroCar().needVibrate) {
							vibrate(15);
							getHeroCar().needVibrate = false;
							mNextVibration = System.currentTimeMillis() + 40;
						} else {
							if (stage == 2) {
								vibrate((long) (3 + 10 * getHeroCar().getSpeedInMPH() / getHeroCar().getMaxSpeed()));
								mNextVibration = System.currentTimeMillis() + 50;
							} else if (stage == 0 && ((!mOldSounds && SoundManager.isPlaying(7))
									|| (mOldSounds && SoundManager.isPlaying(0))
									|| !App.get(Options.class).getSound())) {
								// Idle pulses are stronger at low RPM. With MAX_RPM 7000: 15 at
								// 1500 RPM, about 5.6 at 7000. Values under 5 are dropped.
								float kohef = 3
										+ (((getHeroCar().getMAX_RPM() - getHeroCar().getRPM() + 1500f) / getHeroCar()
												.getMAX_RPM()) * 12);
								if (kohef >= 5) {
									vibrate((long) kohef);
									mNextVibration = System.currentTimeMillis() + 20 + (int) (kohef * 2.5f);
								}
							}
						}
					}
				}
			} else {
				e.clearButtons();
			}
			// mobile touareg promo stuff
			if (App.get(PlatformConfigurator.class).isFreeTouaregPromoEnabled() && !wasFreeTouaregPromoShown
					&& stage == 3 && weAreWinner) {
				String raceTypeName = racingApi.getRaceTypeName();
				if (raceTypeName.equals("friendRace") || raceTypeName.equals("recordRace")
						|| raceTypeName.equals("proRace") || raceTypeName.equals("randomCarBattle")
						|| raceTypeName.equals("betandrace") || raceTypeName.equals("f2f")) {
					KoreanPromoEvent.get().onOnlineRaceWon(e, listener);
					wasFreeTouaregPromoShown = true;
				}
			}
		}
	}

	/**
	 * Texts are removed from the engine before the list is cleared, so the engine keeps none of
	 * them.
	 */
	private void clearTexts() {
		for (IActor text : texts)
			Engine.instance.remove(text);
		texts.clear();
	}
}
