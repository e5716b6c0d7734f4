package com.telrilin.engine.view.race;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;

import cm.common.gdx.app.App;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.ITexture;
import cm.graphics.Point;
import com.badlogic.gdx.scenes.scene2d.UiHelper2;
import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.CarModelData;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.DragRacing.api.RacingApi;
import com.telrilin.DragRacing.api.ToastHelper;
import com.telrilin.DragRacing.api.ads.AdvertisementApi;
import com.telrilin.DragRacing.billing.ShopStaticData;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.SoundManager;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.CarSetting;
import com.telrilin.engine.game.RaceProfile;
import com.telrilin.engine.game.event.EventApi;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.view.BasicView;
import com.telrilin.engine.view.component.Button;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.engine.view.component.ScreenMessage;
import com.telrilin.utils.PlatformConfigurator;
import java.util.Random;

/**
 * Race screen. It loads the race textures, builds the hero and opponent cars from RacingApi, picks
 * the engine sound set and shows the exit dialog when the app pauses. Car state lives in
 * RacingApi, not in this view.
 */
public class RaceView  extends BasicView {
	//result dialog control properties
	public static boolean showRateUsDialog = false;
	public static boolean showFacebookDialog = false;
	private ISprite timer;
	private Button mNextButton;
	private Button upgradesButton;
	private Button bonusX5Button;
	private Button bonusX5GlowButton;
	private Button mHintButton;
	private Button mShareButton;
	
	private Typeface monoFont;
	private Typeface electrotomeFont;
	
	private ScreenMessage mMessage;
	private RaceProfile mRaceProfile;
	private ITexture road_tile;
	
	int carIndexPlayer;
	private RacingApi racingApi = App.get(RacingApi.class);
	private Cockpit cockpit;
	private boolean isWinterMod = false;
	public float difficulty = 0f;
	private float opponentsFinalDrive = 5;
	private float opponentRed =  Float.NaN;
	private float opponentGreen = Float.NaN;
	private float opponentBlue = Float.NaN;
	
	private float opponentRimRed =  Float.NaN;
	private float opponentRimGreen = Float.NaN;
	private float opponentRimBlue = Float.NaN;
	
	private float[] opponentsTransmissionNumbers = null;
	private int opponentsNitroTime = 3000;
	
	public int opponentCarPrice = 0;
	public boolean customTournament = false;
	private int stage = -1;
	int onlineStartRPM = 0;
	boolean initDone = false;
	private String powerButton = "powerButton";

	private boolean tutorialRace = false;
	
	private int resultAdvertTime = 2000;
	
	private String poweranimation;
	
	Random random;
	private boolean mOldSounds;	
	private ViewListener listener;
	
	private float scaleRoad;
	
	@Override
	public void init(EngineInterface engine, ViewListener listener) throws Exception {
		if (!App.get(EventApi.class).isEventFinished()) {
			App.get(EventApi.class).getClass();
			App.get(EventApi.class).getClass();
		}
	
		// These flags are static and would carry over from the previous race, so each init clears
		// them.
		showRateUsDialog = false;
		showFacebookDialog = false;
		this.listener = listener;
		initVibrator(App.get(Context.class));
		engine.setUseThreadSleep(false);
		monoFont = Typeface.createFromAsset(App.get(Context.class).getAssets(), "digital_mono.ttf");
		electrotomeFont = listener.getMainFont();
		// The tutorial race applies only with fewer than 2 wins and the tutorial option not yet
		// set.
		tutorialRace  = App.get(PlayerDataHolder.class).getVar().getStatistics().wonRaces<2 && !App.get(Options.class).getBooleanOption("tutorialDone");
		
		engine.setLoadingImage("graphics/loading.jpg");
		engine.setBackgroundColor(Color.GRAY);
		engine.addTexture("upgrades", "graphics/garage/upgrades_sm.png");
		engine.addTexture("arrowUP", "graphics/menu/arrowUP.png");
		engine.addTexture("indicators_large", "graphics/indicators_large.png", Config.ARGB_8888);
		engine.addTexture("highlight", "graphics/highlight.png");
		engine.addTexture("hint", "graphics/hint.png");
		engine.addTexture("tab", "graphics/menu/tab.png");
		engine.addTexture("divider", "graphics/divider.png");		
		engine.addTexture(poweranimation, "graphics/poweranimation.png", Config.ARGB_8888);
		if (App.get(Options.class).getSmoke()) {
			engine.addTexture("smoke", "graphics/smoke.png", Config.ARGB_8888);
		}
		mMessage = new ScreenMessage(listener, engine, "", 400, 115, null);
		engine.addTexture("shadow", "graphics/shadow.png", 275, 74, Config.ARGB_8888);
		engine.addTexture("advert", "graphics/advert.jpg", Config.RGB_565);
		engine.addTexture("spot", "graphics/road/spot.png", 547, 56);
		engine.addTexture("wire1", "graphics/road/wire1.png", 555, 21);
		engine.addTexture("wire2", "graphics/road/wire2.png", 426, 21);
		if(App.get(PlatformConfigurator.class).isCurrentPlatform(PlatformConfigurator.Platforms.KOREAN)) {
			engine.addTexture("signs", "graphics/signsKorean.png");
		} else {
			engine.addTexture("signs", "graphics/signs.png");
		}
		if(App.get(PlatformConfigurator.class).isCurrentPlatform(PlatformConfigurator.Platforms.AMAZON, PlatformConfigurator.Platforms.AMAZON_PREMIUM)) {
			scaleRoad = 2;
		}
		// On Amazon platforms scaleRoad is 2, so the 802x300 tile loads at 401x150.
		road_tile = engine.addTexture("road", !isWinterMod? "graphics/road/road_tile.jpg" : "graphics/xmas/road_tile.jpg", 
				(int)(802 / scaleRoad), (int)(300 / scaleRoad), Config.RGB_565); // width=802 height=300
		engine.addTexture("road_start", (!isWinterMod) ? "graphics/road/road_start.jpg" : "graphics/xmas/road_start.jpg", Config.RGB_565);		
		engine.addTexture("start_props", (!isWinterMod) ? "graphics/road/start_props.png" : "graphics/xmas/xmasTree.png" , Config.ARGB_4444);
		engine.addTexture("road_layer1", (!isWinterMod) ? "graphics/road/road_layer1.png" : "graphics/xmas/road_layer1.png", 
				(int)(802 / scaleRoad), (int)(306/ scaleRoad), Config.ARGB_4444); // width=802 height=306
		if(!isWinterMod) {
			engine.addTexture("road_layer1_2", (!isWinterMod) ? "graphics/road/road_layer1_2.png" : "graphics/xmas/road_layer1.png", 
					(int)(802 / scaleRoad), (int)(306/ scaleRoad), Config.ARGB_4444); // width=802 height=306
		}    
		engine.addTexture("road_layer3", (!isWinterMod) ? "graphics/road/road_layer3.jpg" : "graphics/xmas/sky.jpg", Config.RGB_565); 
		
		if (isWinterMod) {
			engine.addTexture("corner_top", "graphics/xmas/frostedCorners.png", Config.ARGB_4444);
			engine.addTexture("corner_bot", "graphics/xmas/frostedCornersEnd.png", Config.ARGB_4444);
		} 
		engine.addTexture("summary", "graphics/menu_bg.jpg", Config.RGB_565);
		engine.addTexture("timer", "graphics/timer.png", Config.ARGB_8888);
		// The texture is loaded only when downshift is allowed and the option to hide it is off.
		if (!App.get(Options.class).getHideDownshift() && downShiftAllowed()) {
			engine.addTexture("shiftDown", "graphics/shiftDown.png", Config.ARGB_8888);
		}
		engine.addTexture(powerButton, "graphics/powerButton.png", Config.ARGB_8888);
		engine.addTexture("race_track", "graphics/race_track.png", 790, 27);
		engine.addTexture("finish", "graphics/finish.png");
		engine.addTexture("nitro", "graphics/nitro.png", 67, 87);
		engine.addTexture("starD", "graphics/starD.png", 25, 25);
		engine.addTexture("starL", "graphics/starL.png", 25, 25);
		
		timer = engine.addSprite("timer", "timer", 682, 35);
		// In builds with DEBUG1, tapping the timer turns on autopilot.
		if (PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.DEBUG1)) {
				timer.addListener(new OnClickListener() {
					@Override
					public void click() {
						racingApi.autopilot();
						App.get(ToastHelper.class).showToast("Autopilot enabled.");
					}
				});
		}
		timer.setLayer(14);
		ISprite indicators = engine.addSprite("indicators_large", "indicators_large", 400, 140);
		indicators.setVisible(false);
		// The indicator sheet is 5 tiles in one row.
		engine.getSprite("indicators_large").setTiles(5, 1);
		engine.getSprite("indicators_large").setLayer(16);
		engine.getSprite("indicators_large").setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
		CarSetting hcSetting = racingApi.getHeroCarSetting(); 
		if (hcSetting == null) {
			hcSetting = listener.getSelectedCar();
			racingApi.setHeroCar(hcSetting);
		}
		// In an online random-car battle the hero car is not built here. It is replaced further
		// down by a copy of the opponent's car.
		if (!racingApi.isRandomCarBattle() || !racingApi.isOnlineOpponent()) { 
			if (getHeroCar()==null) {			
				if (hcSetting == null) {
					hcSetting = listener.getSelectedCar();
				}
				carIndexPlayer = hcSetting.getIdx();
				racingApi.setHeroCar(App.get(CarModelData.class).getCar(null, hcSetting.getCarType()));
				getHeroCar().setSkinName(hcSetting.getSkinName());
				System.out.println("CREATE_HERO_CAR SKINNAME:" + getHeroCar().getSkinName());
				if (hcSetting != null && hcSetting.isPainted()) {
					getHeroCar().setRGB(hcSetting.getRed(), hcSetting.getGreen(), hcSetting.getBlue());
				}
				
				if (hcSetting != null && hcSetting.isRimPainted()) {
					getHeroCar().setRimRGB(hcSetting.getRimRed(), hcSetting.getRimGreen(), hcSetting.getRimBlue());
				}
				
				getHeroCar().createCar(engine, listener, true, false);
				for (Point p : hcSetting.upgrades) {
					getHeroCar().setUpgrade(p.x, p.y);
				}
				if (hcSetting.getTransmission() != null) {
					getHeroCar().setNitroDuration(hcSetting.getNitroTime());
					getHeroCar().setFinalDrive(hcSetting.getFinalDrive());
					getHeroCar().setTransmissionNumbers(hcSetting.getTransmission());
				}
			} else {
				if (hcSetting != null && hcSetting.isPainted()) {
					getHeroCar().setRGB(hcSetting.getRed(), hcSetting.getGreen(), hcSetting.getBlue());
				}
				if (hcSetting != null && hcSetting.isRimPainted()) {
					getHeroCar().setRimRGB(hcSetting.getRimRed(), hcSetting.getRimGreen(), hcSetting.getRimBlue());
				}
				getHeroCar().createCar(engine, listener, true, false);
			}
		}
		// An event opponent is already configured, so only its sprites are created.
		if (getOpponentCar()!= null && getOpponentCar().eventRace) {
			getOpponentCar().createCar(engine, listener, false, true);
		} else if(racingApi.getOpponentCarSetting()== null) {
			if (opponentCarPrice==0) {
				racingApi.setOpponentCar(getOpponentCar(engine, difficulty, racingApi.getDistance(), true));
			} else {
				racingApi.setOpponentCar(getOpponentCarByPrice(engine, opponentCarPrice));
			}
		} else {
			racingApi.setOpponentCar(App.get(CarModelData.class).getCar(engine, racingApi.getOpponentCarSetting().getCarType()));
			String raceMode = racingApi.getRaceTypeName();
			if (isWinterMod && (racingApi.isCareerRace() || 
					            raceMode.equals("f2f") || raceMode.equals("quickrace"))
					&& random.nextInt(10) == 1) {
				getOpponentCar().santaMode = true;
			}
			// NaN means no colour was set for this view. These explicit colours take priority over
			// the ones in the opponent setting.
			if (!Float.isNaN(opponentRed)) {
				getOpponentCar().setRGB(opponentRed, opponentGreen, opponentBlue);
			}
			
			if (!Float.isNaN(opponentRimRed)) {
				getOpponentCar().setRimRGB(opponentRimRed, opponentRimGreen, opponentRimBlue);
			}
			
			// The setting's colour is used only when no explicit body colour was given.
			if (!Float.isNaN(racingApi.getOpponentCarSetting().getRed()) && Float.isNaN(opponentRed)) {
				getOpponentCar().setRGB(racingApi.getOpponentCarSetting().getRed(), racingApi.getOpponentCarSetting().getGreen(), racingApi.getOpponentCarSetting().getBlue());
			}
			if (!Float.isNaN(racingApi.getOpponentCarSetting().getFinalDrive())) {
				getOpponentCar().setFinalDrive(racingApi.getOpponentCarSetting().getFinalDrive());
			}
			if (racingApi.getOpponentCarSetting().getTransmission() != null) {
				getOpponentCar().setTransmissionNumbers(racingApi.getOpponentCarSetting().getTransmission());
			}
			getOpponentCar().createCar(engine, listener, false, !racingApi.isOnlineOpponent());
			getOpponentCar().setUpgrades(racingApi.getOpponentCarSetting().getUpgradeLevels());
			// Added on top of the efficiency the car has after its upgrades are set.
			getOpponentCar().setEngineEfficiency(getOpponentCar().getEngineEfficiency() + racingApi.getOpponentCarSetting().getAdditionEngineEfficiency());
			// This runs after the setting's transmission and final drive, so explicit values here
			// override them.
			if (opponentsTransmissionNumbers != null) {
				getOpponentCar().setTransmissionNumbers(opponentsTransmissionNumbers);
				getOpponentCar().setFinalDrive(opponentsFinalDrive);
				getOpponentCar().setNitroDuration(opponentsNitroTime);
			}
			if (racingApi.isOnlineOpponent()) {
				// An online opponent starts at the given RPM, which is 0 unless set.
				getOpponentCar().setRPM(onlineStartRPM);
			}
		}
		if (!racingApi.isOnlineOpponent() && App.get(PlayerDataHolder.class).getPlayerStatistic().wonRaces==0) {
			// before the first win the offline opponent gets a much heavier car
			getOpponentCar().setWeight((int) (getOpponentCar().getWeight()*2.5f));
			// Runs after the weight change.
			getOpponentCar().applyUpgrades();
		}
        
		if (racingApi.isProRace() || customTournament) {
            getOpponentCar().hideCar(engine);
		}
		// Both sides race the same model. The hero gets the opponent's type and upgrade array.
		if (racingApi.isRandomCarBattle() && racingApi.isOnlineOpponent()) {
			setHeroCar(App.get(CarModelData.class).getCar(engine, getOpponentCar().getType()));
			getHeroCar().setUpgrades(getOpponentCar().getUpgradeArray());
			getHeroCar().createCar(engine, listener, true, false);
		}
		// A car whose isTrack is true gets the 4x4 cockpit. All others get the classic one.
		if (getHeroCar().isTrack()) {
			cockpit = new CockPit4x4();
		} else {
			cockpit = new ClassicCockpit();
		}
		cockpit.init(engine, listener, this);
		engine.addTexture("car1", "graphics/mincar1.png", Config.ARGB_4444, getHeroCar().getRedColor(),getHeroCar().getGreenColor(),getHeroCar().getBlueColor());
		// In a pro race or custom tournament the opponent car is hidden, so the second map car
		// takes the hero's colours.
		if (!racingApi.isProRace() && !customTournament) {
			engine.addTexture("car2", "graphics/mincar1.png", Config.ARGB_4444, getOpponentCar().getRedColor(),getOpponentCar().getGreenColor(),getOpponentCar().getBlueColor());
		} else {
			engine.addTexture("car2", "graphics/mincar1.png", Config.ARGB_4444, getHeroCar().getRedColor(),getHeroCar().getGreenColor(),getHeroCar().getBlueColor());
		}
		
		int[] es = new int[]{getHeroCar().engineSoundLow,getHeroCar().engineSoundMid,getHeroCar().engineSoundHigh};
		// A single zero sound id is enough to drop the whole car back to the old sound set,
		// because the layered set needs all three.
		for (int i=0;i<3;i++) {
			if (es[i]==0) {
				Log.w("RaceView", "Car "+getHeroCar().getDescription()+" missing engine sound(s)!");
				mOldSounds = true;
			}
		}

		// In the old set, slots 7 to 10 are set to -1 so that no layered idle, middle, max or gear
		// sound plays over the single loop in slot 0.
		if (App.get(Options.class).getOldSounds() || mOldSounds) {
			mOldSounds = true;
			// Old engine loop by hero car: MAX_RPM 7000 with power 250000 gives engine_old_0, 6500
			// gives engine_old_1, 7000 with power 150000 gives engine_old_2, 8000 gives
			// engine_old_3.
			int engOld = (getHeroCar().getMAX_RPM()<=7000 && getHeroCar().getMaxPower()>200000) ? R.raw.engine_old_0 : getHeroCar().getMAX_RPM()<7000 ? R.raw.engine_old_1 : getHeroCar().getMAX_RPM()<7500 ? R.raw.engine_old_2 : R.raw.engine_old_3;   
			SoundManager.mSoundIds[0] = engOld;
			SoundManager.mSoundIds[6] = R.raw.engine_0_start; 
			SoundManager.mSoundIds[4] = R.raw.bov0;
			SoundManager.mSoundIds[7] = -1;
			SoundManager.mSoundIds[8] = -1;
			SoundManager.mSoundIds[9] = -1;
			SoundManager.mSoundIds[10] = -1;
		} else { 
			SoundManager.mSoundIds[0] = -1;
			// Names are built from the car's sound ids, e.g. es[0] = 3 looks up raw
			// "engine_3_idle". getIdentifier returns 0 when no resource has that name.
			SoundManager.mSoundIds[7] = listener.getContext().getResources().getIdentifier("engine_" + es[0] + "_idle", "raw", listener.getContext().getPackageName());
			SoundManager.mSoundIds[8] = listener.getContext().getResources().getIdentifier("engine_" + es[1] + "_middle", "raw", listener.getContext().getPackageName());
			SoundManager.mSoundIds[9] = listener.getContext().getResources().getIdentifier("engine_" + es[2] + "_max", "raw", listener.getContext().getPackageName());
			SoundManager.mSoundIds[6] = listener.getContext().getResources().getIdentifier("engine_" + getHeroCar().startSound + "_start", "raw", listener.getContext().getPackageName());
			SoundManager.mSoundIds[4] = listener.getContext().getResources().getIdentifier("bov" + getHeroCar().bovSound, "raw", listener.getContext().getPackageName());
			SoundManager.mSoundIds[5] = listener.getContext().getResources().getIdentifier("turbo_" + getHeroCar().turboSound, "raw", listener.getContext().getPackageName());
			String gear ="";
			if (getHeroCar().carClass==0&&getHeroCar().carAWD==0) {
				gear = "gearchange1"; 
			}
			if (getHeroCar().carClass==2) {
				// For a non-negative type this picks one of four shots, e.g. type 10 gives
				// supercar_exhaust_shot_3.
				gear = "supercar_exhaust_shot_"+ ((getHeroCar().getType()%4)+1);
			}
			// Empty means neither rule matched. Slot 10 is then left as it was.
			if (gear.length()>1) {
				SoundManager.mSoundIds[10] = listener.getContext().getResources().getIdentifier(gear, "raw", listener.getContext().getPackageName());
			}
		}

		// Owning the ad-removal item turns the result advert delay from 2000 down to 0.
		if (MainMenu.mPayingInterface != null && MainMenu.mPayingInterface.hasItem(ShopStaticData.SKUS.DISABLE_ADS))
			resultAdvertTime = 0;
		mRaceProfile = new RaceProfile(getHeroCar());
		
		
		// The flag is cleared first so nothing treats the sounds as ready before init finishes
		// loading them.
		SoundManager.mInitComplete = false;
		SoundManager.init();
		initDone = true;
		MainMenu.instance.setPauseListener(new MainMenu.PauseListener() {
			@Override
			public void onPause() {
				// When stage is 3 a pause is ignored. Otherwise any open dialog is closed first so
				// the exit dialog replaces it.
				if (stage!=3) {
					if (engine.getCurrentDialog() != null) {
						engine.closeDialog();
						showExitDialog(engine);
						setPaused(true);
					} else {
						showExitDialog(engine);
						setPaused(true);
					}
				}
			}
		});
		consumeEventsFor(AdvertisementApi.class);
	}

	// finds the player's own car setting with the given index
	private CarSetting getOwnCarSetting(int selectedcar) {
		for (CarSetting cs : App.get(PlayerDataHolder.class).getVar().getPlayerCars()) {
			if (cs.getIdx()==selectedcar) {
				return cs;
			}
		}
		// Null when the player owns no car with this index.
		return null;
	}
	
	@Override
	public void unloadView(EngineInterface engine) {
		// Leaving an online race before the hero covered the race distance resets the online win
		// streak.
		if (racingApi.isOnlineOpponent() && getHeroCar()!= null && (getHeroCar().getCarDistanceX()<racingApi.getDistance())) {
			App.get(Options.class).setIntOption("WON_IN_A_ROW_ONLINE", 0);
		}

		SoundManager.releaseSounds();
		UiHelper2.dispose(mNextButton, mHintButton, upgradesButton, mShareButton, bonusX5Button, bonusX5GlowButton);

		// Recycled only when its bitmap is loaded. The field is cleared so a later unload does not
		// recycle it again.
		if (road_tile != null && road_tile.isBitmapLoaded()) {
			road_tile.recycle();
			road_tile = null;
		}
		
		timer = null;
	}
	
	public Car getHeroCar() {
		return racingApi.getHeroCar();
	}
	private void setHeroCar(Car racingApi) {
		this.racingApi.setHeroCar(racingApi);
	}
}
