package com.telrilin.engine.view.race;
import android.os.Build;

import cm.common.gdx.app.App;
import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.Point;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.CarModelData;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.DragRacing.api.RacingApi;
import com.telrilin.engine.SoundManager;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.daily.tasks.DailyTaskEnum;
import com.telrilin.engine.daily.tasks.DailyTaskManager;
import com.telrilin.engine.game.CarSetting;
import com.telrilin.engine.game.RaceProfile;
import com.telrilin.engine.game.event.EventApi;
import com.telrilin.engine.game.race.StartLights;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.view.BasicView;
import com.telrilin.engine.view.RacingSurfaceView;
import com.telrilin.engine.view.component.Button;
import com.telrilin.engine.view.component.ButtonFixed;
import com.telrilin.engine.view.component.ButtonMain;
import com.telrilin.engine.view.component.CashBox;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.engine.view.component.RacingDialog;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class RaceView extends BasicView {
	public static int OPPONENT_DATA_IS_OK = 1, OPPONENT_DATA_IS_NEW = 2, OPPONENT_DATA_IS_SAME_NAME_USER = 3, OPPONENT_DATA_IS_BROKEN = 4;

	private RacingApi racingApi = App.get(RacingApi.class);
	private Button mNextButton; // next
	private Button mHintButton; // get hint
	private Button bonusX5Button, bonusX5GlowButton;
	private Button upgradesButton;
	private Button mShareButton; // share button
	private CashBox mCashPanel; // Cash panel
	
	private StartLights mStartLights; // Start Lights.

	private RaceProfile mRaceProfile;
	private ISprite timer;

	private boolean weAreWinner;

	private int mResultTab;
	private long mUpShiftTime;

	/** Did we use our Nitro yet? */
	private boolean nitroUsed = false;
	private float opponentsFinalDrive = 5.0f, opponentRed = Float.NaN, opponentGreen = Float.NaN, opponentBlue = Float.NaN, opponentRimRed = Float.NaN, opponentRimGreen = Float.NaN, opponentRimBlue = Float.NaN;
	private float[] opponentsTransmissionNumbers = null;
	private int opponentsNitroTime = 3 * 1000;
	private String opponentName = null;
	private int opponentRating = 0;

	/**
	 * Statistics about shift performance
	 */
	private int goodShifts = 0;
	private int perfectShifts = 0;
	private int totalShifts = 0;
	private boolean overRev;
	private int stage = -1;
	int onlineStartRPM = 0;

	private ArrayList<Point> onlineRaceActions = new ArrayList<Point>();

	boolean initDone = false;
	boolean allowBonus = true, waitForGearUp = false, waitForGearDown = false;
	long totalTime = 0;
	private long showTooEarlyTime;
	boolean powerPressed = false;
	private Cockpit cockpit;
	private String powerButton = "powerButton";
	private String tutorArrow = "tutorArrow";
	private String indicators_large;
	private String poweranimation;
	ArrayList<BonusText> bonuses = new ArrayList<BonusText>();

	class BonusText {
		public int value;
		public String text;
		public int yPosition;
		int type = 0;
	}

	private boolean tutorialRace = false;
	private int tutorialStep = 1;
	private int tutorialDelay = 0;
	private boolean firstTouch;

	/**
	 * display exit dialog. if confirmed - quit the race
	 */
	private void showExitDialog(EngineInterface e) {
		String text = RacingSurfaceView.getString(R.string.TXT_LOSE_RANK_POINT);
		// outside pro races, don't show the rank points caution
		if (! racingApi.isProRace()) {
			text = RacingSurfaceView.getString(R.string.TXT_DONT_LEAVE);
		}

		RacingDialog dialog = new RacingDialog(RacingSurfaceView.getString(R.string.TXT_YOU_SURE_QUESTION), text, 0);
		dialog.addButton(new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_QUIT), new OnClickListener() {

			@Override
			public void click() {
				Engine.instance.closeDialog();

				// if we are doing EVENT, reset its progress
				if (getOpponentCar().eventRace) {
					App.get(EventApi.class).resetProgress();
				}
				
				if (racingApi.isBetandrace()) {
					weAreWinner = false;
					sendRaceOverFlurryEvent();
				}

				quit(Engine.instance);
			}
		}, true));
		dialog.addButton(new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_CANCEL_1), new OnClickListener() {

			@Override
			public void click() {
				Engine.instance.closeDialog();
				Engine.instance.removeTexture("dialog_frame");
				Engine.instance.removeTexture("dialog_close");
			}
		}, true));

		dialog.setCloseListener(new OnClickListener() {

			@Override
			public void click() {
				Engine.instance.closeDialog();
				Engine.instance.removeTexture("dialog_frame");
				Engine.instance.removeTexture("dialog_close");
				setPaused(false);
			}
		});

		e.showDialog(dialog);
	}

	public int setRaceData(byte data[], ViewListener viewListener) {
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(data);

			DataInputStream dis = new DataInputStream(bais);
			int type = dis.read();
			System.out.println("CAR DATA TYPE: " + type);
			final int carTypes = App.get(CarModelData.class).getAllCars().size();
			if (type >= carTypes) {
				return OPPONENT_DATA_IS_NEW;
			}

			int upgrades[] = new int[6];
			for (int i = 0; i < upgrades.length; i++) {
				upgrades[i] = dis.read();
				System.out.println("CAR DATA UPGRADE " + i + ": " + upgrades[i]);
			}

			racingApi.setOpponentCar(new CarSetting(type, upgrades));
			onlineStartRPM = dis.readInt();
			System.out.println("CAR DATA onlineStartRPM: " + onlineStartRPM);

			onlineRaceActions.clear();
			int raceActionCount = dis.readInt();

			for (int i = 0; i < raceActionCount; i++) {
				int actionType = dis.read();
				int time = dis.readInt();
				onlineRaceActions.add(new Point(actionType, time));
				System.out.println("actionType: " + actionType + " time: " + time);
			}

			try {
				opponentsFinalDrive = dis.readFloat();
				if (Float.isNaN(opponentsFinalDrive)) {
					opponentsFinalDrive = 4.0f;
				}
				opponentsTransmissionNumbers = new float[(int) (dis.readByte())];
				for (int i = 0; i < opponentsTransmissionNumbers.length; i++) {
					opponentsTransmissionNumbers[i] = dis.readFloat();
					if (Float.isNaN(opponentsTransmissionNumbers[i])) {
						opponentsTransmissionNumbers[i] = 1.0f;
					}
					if (opponentsTransmissionNumbers[i] < 0.4f || opponentsTransmissionNumbers[i] > 5.0f) {
						opponentsTransmissionNumbers[i] = 1.0f;
					}
				}
				opponentsNitroTime = dis.readInt();
				opponentName = dis.readUTF();
				opponentRating = dis.readInt();
				if (opponentsNitroTime < 2000 || opponentsNitroTime > 5000) {
					opponentsNitroTime = 3000;
				}
				if (opponentsFinalDrive < 1.0f || opponentsFinalDrive > 5.0f) {
					opponentsFinalDrive = 4.0f;
				}

				// Read body colors
				if (dis.available() > 0) {
					opponentRed = dis.readFloat();
					opponentGreen = dis.readFloat();
					opponentBlue = dis.readFloat();
				}

				// Read rim colors
				if (dis.available() > 0) {
					opponentRimRed = dis.readFloat();
					opponentRimGreen = dis.readFloat();
					opponentRimBlue = dis.readFloat();
				}

				//is it ok or same user's car?
				if (viewListener.isPlayerRegistered()) {
					final String opponent = opponentName;
					String me = App.get(PlayerDataHolder.class).getVar().getUserName();
					if (me.equals(opponent)) {
						return OPPONENT_DATA_IS_SAME_NAME_USER;
					}
				}

			} catch (Exception ex) {
				// incomplete or broken extended data
				ex.printStackTrace();
				System.out.println("CAR DATA IS BROKEN CATCH: " + ex.getMessage());
				return OPPONENT_DATA_IS_BROKEN;
			}

		} catch (Exception e) {
			return OPPONENT_DATA_IS_NEW;
		}

		return OPPONENT_DATA_IS_OK;
	}

	private void setupTab(EngineInterface e, int tab) {
		if (e == null) {
			return;
		}
		mResultTab = tab;
		try {
			e.getSprite("winnings").setTileIndex(0);
			e.getSprite("stats").setTileIndex(0);
			e.getSprite("carsetup").setTileIndex(0);

			switch (mResultTab) {
				case 0:
					Engine.instance.getSprite("winnings").setTileIndex(1);
					break;
				case 1:
					Engine.instance.getSprite("stats").setTileIndex(1);
					break;
				case 2:
					Engine.instance.getSprite("carsetup").setTileIndex(1);
					break;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	@Override
	public void touchDown(EngineInterface e, float x, float y) {
		if (!initDone) {
			return;
		}
		if (tutorialRace && (tutorialStep < 2 || tutorialDelay > 0)) {
			return;
		}
		if (isPaused() && firstTouch) {
			boolean allow = !tutorialRace;
			if (tutorialStep == 2 && e.isTouched(powerButton, x, y)) {
				allow = true;
			} else if (tutorialStep == 4 && cockpit.isGearUpPressed(e, x, y)) {
				allow = true;
			}
			if (!allow) {
				return;
			}
			ISprite sp = e.getSprite(tutorArrow);
			if (sp != null) {
				sp.setVisible(false);
			}
			cockpit.bringBehindArrow();

			setPaused(false);
		}
		if (timer != null) {
			timer.touchDown(x, y);
		}

		switch (stage) {
			case 0:
				if (!powerPressed && isPowerPressed(e, x, y)) {
					powerUp(e);
					if (e.getSprite(powerButton).getTileIndex()==0){
						e.getSprite(powerButton).animate(1, 2, 40, false);
					}
					ISprite s = e.getSprite(poweranimation);
					if (s.isVisible()) {
						s.setVisible(false);
						if (tutorialRace && tutorialStep == 2) {
							tutorialStep++;
						}
					}
				}
				break;
			case 1:
				if (tutorialStep == 3) {
					break;
				}
				if (isNitroPressed(e, x, y)) {
					useNitro(e);
				} else if (isGearDownPressed(e, x, y)) {
					shiftDown(e);
				}
				if (waitForGearUp && Build.VERSION.SDK_INT >= 5) {
					if (System.currentTimeMillis() - mUpShiftTime > 400) {
						waitForGearUp = false;
					}
				}
				if (cockpit.isGearUpPressed(e, x, y)) {
					mUpShiftTime = System.currentTimeMillis();
				}
				if (isGearUpPressed(e, x, y)) {
					shiftUp(e);
				}
				break;
			case 3: // results
				ButtonMain.touchDown(e, x, y, mNextButton, mHintButton, upgradesButton, mShareButton, bonusX5Button, bonusX5GlowButton);
				mCashPanel.touchDown(e, x, y);
				break;
		}
		firstTouch = false;
	}

	@Override
	public void touchUp(EngineInterface e, float x, float y) {
		firstTouch = true;
		if (!initDone || isPaused()) {
			return;
		}
		if (timer != null) {
			timer.touchUp(x, y);
		}
		switch (stage) {
			case 0:
				powerPressed = false;
				if (e.getSprite(powerButton).getTileIndex()!=0){
					e.getSprite(powerButton).animateCustomFrames(new int[]{1,0}, 40, false);
				}
				break;
			case 1:
				// release nitro
				if (cockpit.isNitroPressed(e, x, y)) {
					waitForGearDown = false;
				}
				if (cockpit.isGearUpPressed(e, x, y)) {
					waitForGearUp = false;
				}
				if (downShiftAllowed()) {
					if (! App.get(Options.class).getHideDownshift()) {
						if (cockpit.isGearDownPressed(e, x, y)) {
							waitForGearDown = false;
						}
					}
				}
				break;
			case 3: // results
				ButtonMain.touchUp(e, x, y, mNextButton, mHintButton, upgradesButton, mShareButton, bonusX5Button, bonusX5GlowButton);
				mCashPanel.touchUp(e, x, y);
				if (e.isTouched("carsetup", x, y, 20.0f)) {
					setupTab(e, 2);
				} else if (e.isTouched("stats", x, y, 20.0f)) {
					setupTab(e, 1);
				} else if (e.isTouched("winnings", x, y, 20.0f)) {
					setupTab(e, 0);
				}
				break;

		}
	}

	private void powerUp(EngineInterface e) {
		powerPressed = true;
		if (!mStartLights.isStarted()) {
			mStartLights.start();
		}
	}

	private void useNitro(EngineInterface e) {
		if (cockpit.hasNitro() && getHeroCar().useNitro(e)) {
			vibrate(250);
			racingApi.action(2);
			mRaceProfile.mNitroTime = getHeroCar().getRaceTime();
			cockpit.onNitroUsed();
			SoundManager.playSound(3);
			waitForGearDown = true;
			nitroUsed = true;
			DailyTaskManager.getInstance().addProgress(DailyTaskEnum.UseNitro3times);
		}
	}

	private void shiftDown(EngineInterface e) {
		if (getHeroCar().getCurrentGear() > 0) {
			vibrate(70);
			racingApi.action(1); // shift down
			cockpit.shiftDown();
			cockpit.updateTacho(e, getHeroCar().getCurrentGear() - 1);
			getHeroCar().previousGear();
			allowBonus = false;
			waitForGearDown = true;
			SoundManager.playSound(2);
		}
	}

	private void shiftUp(EngineInterface e) {
		if (getHeroCar().canGearUp()) {
			cockpit.hideAlphaShiftAnimation();
			vibrate(70);
			racingApi.action(0); // shift up
			if (allowBonus && !getHeroCar().waitingGear) {
				totalShifts++;
				int bonus = getHeroCar().getAccelerationBonus(0L);
				if (e.getSprite(indicators_large)!=null && (e.getSprite(indicators_large).isVisible())){
					if(e.getSprite(indicators_large).getTileIndex()==2){
						bonus=2;
					}
				}
				if (overRev) {
					bonus = -1;
				}
				if (!overRev || bonus == -1) {
					if (bonus == 2) {
						perfectShifts++;
					} else if (bonus == 1) {
						goodShifts++;
					} else if (bonus == 0) {
						showTooEarlyTime = totalTime + 2000;
					}
					
					if (tutorialRace && goodShifts+perfectShifts>=3){
						App.get(Options.class).setBooleanOption("tutorialDone", true);
					}
					if (bonus > 0) {
						BonusText text = new BonusText();
						text.type = 1;
						text.text = "good shift";
						text.value = bonus;
						text.yPosition = 300;
						bonuses.add(text);
					}
					if (bonus == -1) {
						BonusText text = new BonusText();
						text.type = 4;
						text.value = bonus;
						text.yPosition = 300;
						bonuses.add(text);
					}
				}
			}
			getHeroCar().hitRedline = false;
			overRev = false;
			mRaceProfile.mShiftPoints[getHeroCar().getCurrentGear()] = getHeroCar().getRPM();
			SoundManager.playSound(2);
			if (getHeroCar().getRPM() > getHeroCar().getMAX_RPM() * 0.6f) {
				if (getHeroCar().hasTurbo()) {
					SoundManager.playSound(4, false, 50);
				}
				if (SoundManager.mSoundIds[10] > -1 && Math.random() > 0.8) {
					SoundManager.playSound(10, false, (int) (Math.random() * 100) + 150);
				}
			}
			cockpit.updateTacho(e, getHeroCar().getCurrentGear() + 1);
			getHeroCar().nextGear();
			cockpit.shiftUp();
			waitForGearUp = true;
		}
	}


	public int getOpponentCarLevel(ViewListener viewListener) throws IOException {
		racingApi.setOpponentCar(App.get(CarModelData.class).getCarPreloaded(racingApi.getOpponentCarSetting().getCarType()));

		getOpponentCar().createAITestCar();

		getOpponentCar().setUpgrades(racingApi.getOpponentCarSetting().getUpgradeLevels());
		return getOpponentCar().getCarLevel();
	}

	
}
