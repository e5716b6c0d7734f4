package com.telrilin.engine.view.race;
import android.graphics.Typeface;
import android.os.Vibrator;

import cm.common.gdx.app.App;
import cm.common.gdx.notice.Notice;
import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.ITexture;
import cm.graphics.Point;
import cm.graphics.RewardText;
import cm.graphics.RewardX5;
import cm.graphics.Text;
import com.badlogic.gdx.scenes.scene2d.UiHelper2;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.CarModelData;
import com.telrilin.DragRacing.api.RacingApi;
import com.telrilin.DragRacing.api.ads.AdvertisementApi;
import com.telrilin.DragRacing.api.ads.IronSourceVideoBannerProvider;
import com.telrilin.DragRacing.api.ads.MockVideoBannerProvider;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.AnimationHandler;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.RaceProfile;
import com.telrilin.engine.game.Upgrade;
import com.telrilin.engine.game.race.StartLights;
import com.telrilin.engine.view.BasicView;
import com.telrilin.engine.view.MyGarageView;
import com.telrilin.engine.view.RacingSurfaceView;
import com.telrilin.engine.view.component.Button;
import com.telrilin.engine.view.component.CashBox;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.engine.view.component.ScreenMessage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/*
 * Race view for both FreeRace and TournamentRace
 */
public class RaceView extends BasicView
{
	//-----------------------------------------------------------
	class BonusText
	{
		public String text;
		int type=0;
		public int value;
		public int yPosition;
	}
	//-----------------------------------------------------------
	class TextAndValue
	{
		public Text text;
		public int switchValue;
		
		public TextAndValue(Text sText, int sValue)
		{
			text=sText;
			switchValue=sValue;
		}
	}
	//-----------------------------------------------------------

	private RacingApi racingApi = App.get(RacingApi.class);
    private StartLights mStartLights;
    private ViewListener listener;
    private ArrayList<Point> onlineRaceActions = new ArrayList<Point>();
    int onlineStartRPM = 0;
    private Cockpit cockpit;
    int carIndexOpponent;
    int carIndexPlayer;
    private boolean isWinterMod = false;
    
    // SHIFTING VARIABLES	------------------------------------------
    private boolean perfectShift = false;
    private long mUpShiftTime;

    /**
     * Star thresholds on the rating scale, ascending up to MAX_RATING of 5000.
     */
    private static final int ONE_START_RATING = 300;
    private static final int TWO_START_RATING = 1000;
    private static final int THREE_START_RATING = 2500;
    private static final int FOR_START_RATING = 3500;
    //5 star starts at this:
    private static final int FIVE_START_RATING = 4300;
    public static final int MAX_RATING = 5000;
    public static final int GOOD_START_BONUS = 25;
    public static final int PERFECT_START_BONUS = 50;
    public static final int GOOD_SHIFTS_BONUS = 15;
    public static final int PERFECT_SHIFTS_BONUS = 25;
    public static final int PERFECT_RACE_BONUS = 100;

    
    private boolean weAreWinner;

    private static final long START_TIME_ALLOWED = 5000	;
    
    private static final int POWER_START_TIME[] = {1000, 2000, 3000};
	static float maxWidth;
	public static final int ACTION_TYPE_UP = 0;
	public static final int ACTION_TYPE_DOWN = 1;
	public static final int ACTION_TYPE_NITRO = 2;

	public static final int STAGE_PREPARE_TRACK = -1;
	public static final int STAGE_POWER = 0;
	public static final int STAGE_RACE = 1;
	public static final int STAGE_FINISH = 2;
	public static final int STAGE_SHOW_RESULT = 3;

	public static final int SCREEN_UPGRADE = 1;
	public static final int SCREEN_CASH = 2;
	public static final int SCREEN_TUNING = 3;

	private static final int CAR_TRACK_Y = 0;
	public static boolean showRateUsDialog = false;
	public static boolean showFacebookDialog = false;
	
	private static int ADVERT_Y = 27;

	private static final int BonusLargeX = 400;
	private static final int BonusLargeY = 140;
	private static final int PowerX = 680;
	private static final int PowerY = 170;
	private static final int ROAD_ADVERT_LENGTH = 799;
	private static final int ROAD_LENGTH = 800;
	private static final int ROAD_Y = 113;

	private static final int BONUS_TYPE_PERFECT = 0;
	private static final int BONUS_TYPE_GOOD = 1;
	private static final int BONUS_TYPE_WIN = 2;
	private static final int BONUS_TYPE_LOSE = 3;
	private static final int BONUS_TYPE_LATE = 4;
	/**
	 * Tips 11 and 21 are not in this list.
	 */
	private static final String tipsOfTheDay[] = {
		RacingSurfaceView.getString(R.string.TXT_TIPOFDAY_1),
		RacingSurfaceView.getString(R.string.TXT_TIPOFDAY_2),
		RacingSurfaceView.getString(R.string.TXT_TIPOFDAY_3),
		RacingSurfaceView.getString(R.string.TXT_TIPOFDAY_4),
		RacingSurfaceView.getString(R.string.TXT_TIPOFDAY_5),
		RacingSurfaceView.getString(R.string.TXT_TIPOFDAY_6),
		RacingSurfaceView.getString(R.string.TXT_TIPOFDAY_7),
		RacingSurfaceView.getString(R.string.TXT_TIPOFDAY_8),
		RacingSurfaceView.getString(R.string.TXT_TIPOFDAY_9),
		RacingSurfaceView.getString(R.string.TXT_TIPOFDAY_10),
		RacingSurfaceView.getString(R.string.TXT_TIPOFDAY_12),
		RacingSurfaceView.getString(R.string.TXT_TIPOFDAY_13),
		RacingSurfaceView.getString(R.string.TXT_TIPOFDAY_14),
		RacingSurfaceView.getString(R.string.TXT_TIPOFDAY_15),
		RacingSurfaceView.getString(R.string.TXT_TIPOFDAY_16),
		RacingSurfaceView.getString(R.string.TXT_TIPOFDAY_17),
		RacingSurfaceView.getString(R.string.TXT_TIPOFDAY_18),
		RacingSurfaceView.getString(R.string.TXT_TIPOFDAY_19),
		RacingSurfaceView.getString(R.string.TXT_TIPOFDAY_20),
		RacingSurfaceView.getString(R.string.TXT_TIPOFDAY_22),
		RacingSurfaceView.getString(R.string.TXT_TIPOFDAY_23),
		RacingSurfaceView.getString(R.string.TXT_TIPOFDAY_24)
		};
    static float multyCoef = 0.9f;
	private Button mNextButton;
	private Button mShareButton;
	private Vibrator _vibrator;
	private long mNextVibration;
	private Button mHintButton;
	private ScreenMessage mMessage;
	private Button upgradesButton;	
	private int maxTachoRPM;

    private static final int carLeftPosition = 422;
	
	private RaceProfile mRaceProfile;
	private int mResultTab;
	private boolean eventResultSend;
    private Typeface electrotomeFont;
    private Typeface monoFont;
	
	private CashBox mCashPanel;
	private boolean mOldSounds;
	private boolean overRev;
	private int powerUpTime;
	private ISprite rectSprite;
	private ITexture road_tile;
	private long showTooEarlyTime;
	private ISprite timer;
	private Text totalTxt;

	public int careerRaceLevel = 0;
	public int careerRaceStage = 0;
	private boolean mRevertTimerColor;
	private boolean nitroUsed = false; 
	private long lastPerfectTime;
	public int originalRating = 0;

	public int opponentAILevel = 0;
	public int raceWinRespectBonus = 0;
	public int raceWinBonus = 0;
	public float difficulty = 0;
	private float opponentsFinalDrive = 5.0f;
	/**
	 * NaN is never equal to anything, including itself, so an unset colour has to be tested with
	 * Float.isNaN.
	 */
	private float opponentRed = Float.NaN;
	private float opponentGreen = Float.NaN;
	private float opponentBlue = Float.NaN;
	private float opponentRimRed = Float.NaN;
	private float opponentRimGreen = Float.NaN;
	private float opponentRimBlue = Float.NaN;
	private float[] opponentsTransmissionNumbers = null;
	private boolean wasFreeTouaregPromoShown;
	private int opponentsNitroTime = 3000;
	private String opponentName = null;
	private int opponentRating = 0;
	public int opponentCarPrice = 0;
	public int bossLevel = -1;
	public int betType = 0;
	public boolean customTournament = false;
	private int tournamentLevel = 0; 
	
	private int goodShifts = 0;
	private int perfectShifts = 0;
	private int totalShifts = 0;
	private int startBonus = 0;
	
	private float[] mRpmRanges;
	private int stage = STAGE_PREPARE_TRACK; 
	boolean initDone = false;
	boolean allowBonus = true;
	boolean waitForGearUp = false;
	boolean waitForGearDown = false;
	float bestSpeed = 0;
	long totalTime = 0;
	long finishTime = 0;
	private boolean alwaysAhead = true;
    private boolean compelteNitroAchivement = false;
    private boolean compelteOvertakeAchivement = false;
    private int powerSubstage = 0;
    boolean powerPressed = false;
	
	private String[] roadDetails = {"spot", "wire1", "wire2"};
    
    private String powerButton = "powerButton";
	private String tutorArrow = "tutorArrow";
	private String waitForPlayers = "waitForPlayers";

	ArrayList<BonusText> bonuses = new ArrayList<BonusText>();

    private boolean cleanScreenMode = false;
    private boolean paused = false;
	//Tutorial
    private boolean tutorialRace = false;
	private int tutorialStep = 1;

	private int tutorialDelay = 0;
	public static int OPPONENT_DATA_IS_OK = 1;
	public static int OPPONENT_DATA_IS_NEW = 2;
	public static int OPPONENT_DATA_IS_SAME_NAME_USER = 3;
	public static int OPPONENT_DATA_IS_BROKEN = 4;
	

	private ArrayList<String> starSprites = new ArrayList<String>();
	private ArrayList<String> upgradeSprites = new ArrayList<String>();
	
	ArrayList<cm.graphics.Text> constantTexts = new ArrayList<cm.graphics.Text>();
	ArrayList<TextAndValue> incomingTexts = new ArrayList<TextAndValue>();

	float winnings = 0;
	
	int boostFontSize = 0;
	
	int boostFontColor = 0xff000000;
	int winningsFontColor = 0xffffffff;

	int maxWinings = 10;
	/**
	 * Computed once from the initial maxWinings, so it is 5. Changing maxWinings later does not
	 * update it.
	 */
	int halfWinnings = maxWinings/2;
	
	int respectWon = 0;
	boolean advertsShown = false;

	boolean boostAnimationStarted = false;
	
	private int resultAdvertTime = 2000;

	private Button bonusX5Button;
	private Button bonusX5GlowButton;
	
	private RewardX5 rewardX5;
	private RewardText rewardText;
	private RewardText rpRewardText;
	private Text booster2x;
    private Text shiftingHelpText;

	private final int boostAnimationTime = 500;

	public RaceView() {
	}

	ArrayList<cm.graphics.Text> texts = new ArrayList<cm.graphics.Text>();

	boolean isRewardMoneyIsGiven = false;

	ArrayList<RoadElement> roadElements = new ArrayList<RoadElement>();
	
	float car1PositionModX = 0;
	float car2PositionModX = 0;
	float nextRoadElement = 0;
	int roadElementX = 20;
	int roadElementY = 150;
	
	Random random = new Random();
	
	boolean waitForPlayersUp = true;
	
	boolean isOpenedTournamentResultView = false;

	private float mLastArrowRpm = 1500;
	boolean isRoadUdated = false;
	boolean isNeedCreateRoad = false;

	private String car1 = "car1";
	private String car2 = "car2";
	private String road1 = "road1";
	private String road2 = "road2";
	private String layer1_1 = "layer1_1";
	private String layer1_2 = "layer1_2";
	private String layer1_2_1 = "layer1_2_1";
	private String layer1_2_2 = "layer1_2_2";
	private String layer3_1 = "layer3_1";
	private String layer3_2 = "layer3_2";
	private String indicators_large = "indicators_large";
	private String poweranimation = "poweranimation";
	private String startProps = "start_props";

	private AnimationHandler mBonusHandlerLate = new AnimationHandler() {
		@Override
		public void finished(ISprite sprite) {
			// Starts the follow-up animation on the same sprite when the first one finishes.
			sprite.animate(3, 4, 80, false);
		}
	};

	private AnimationHandler mBonusHandlerPerfect = new AnimationHandler() {
		@Override
		public void finished(ISprite sprite) {
			sprite.animate(1, 2, 100, false);
		}
	};

	private float previousRpm = 0;
	float fps = 0;
	float minFps = 100;
	float maxFps = 0;
	Text textTimer = null;
	Text opponentNameText = null;
	Text userNameText = null;
	Text[] upgradeText = new Text[7];
	/**
	 * Long.MAX_VALUE until a start time is stored.
	 */
	private long mStartedEngine = Long.MAX_VALUE;
	private float[] mSoundRates = new float[4];
	private boolean firstTouch = true;
	private int arrowDirection = 1;
	private float scaleRoad = 1;
	private boolean debugBooleanStopGame = false;

	final OnClickListener goToGarageScreen = new OnClickListener() {
		@Override
		public void click() {
			// The view is switched first, then the pause listener is cleared so pausing no longer
			// reaches this race.
			listener.setNewView(new MyGarageView(), false);
			MainMenu.instance.setPauseListener(null);
		}
	};

	@Override
	public void consumeNotice(Notice notice) {
		super.consumeNotice(notice);
		System.out.println("RaceView.consumeNotice() " + notice);
		if (notice.is(AdvertisementApi.EVENT_VIDEO_COMPLETED)) {
			Class provider = notice.getArg(Class.class, 1);
			// Only video completions from these two providers apply the reward. Other providers
			// and other notices change nothing here.
			if (provider == MockVideoBannerProvider.class || provider == IronSourceVideoBannerProvider.class) {
				UiHelper2.setVisible(false, bonusX5Button, bonusX5GlowButton);
				setupTab(Engine.instance, 0);
				if (rewardText != null) {
					// reward multiplier defaults to x5 when the notice carries none
					Integer multiplier = notice.getArg(int.class, 2);
					// Argument 2 of the notice carries the multiplier. When it is absent, x5 is
					// used.
					final int amount = multiplier == null ? 5 : multiplier.intValue();
					rewardX5.setVisible(true);
					rewardX5.animate(0.5f, 0.9f, 310f, 110f, 0.2f, new Runnable() {
						@Override
						public void run() {
							float rewardMultiplier = amount;
							if (rewardText != null) {
								rewardText.setRewardMultiplier(rewardMultiplier);
								rewardText.setColor(-600749);
							}
							RewardText text = rpRewardText;
							if (totalTxt != null) {
								// Both branches set the same total label. The booster label is
								// hidden only when the multiplier is above 1.
								if (booster2x != null && amount > 1) {
									booster2x.setVisible(false);
									totalTxt.setText("TOTAL (x" + amount + "):");
								} else {
									totalTxt.setText("TOTAL (x" + amount + "):");
								}
							}
						}
					});
				}
			}
		}
	}
	
	/**
	 * Picks a random car the opponent can afford and spends the rest of the budget on random
	 * upgrades. Cars whose base price exceeds the budget are skipped, as are cars whose fully
	 * upgraded total (all six upgrades at level 6) stays below 90% of the budget. For example,
	 * with a budget of 100000 the fully upgraded total must reach 90000. The method only leaves
	 * its loops by returning a car.
	 */
	public Car getOpponentCarByPrice(EngineInterface ei, int price) throws IOException {
		boolean[] checkedCars = new  boolean[App.get(CarModelData.class).getAllCars().size()];
		int carIndex = 0;
		
		int[] carUpgrades = new int[]{6,6,6,6,6,6};
		float priceMod = 0.9f; // opponent may be up to 10% cheaper than the budget
		
		do {
			int checkedCarsCount = 0;

			// Draws random indexes and skips those already seen, so each car is tested exactly
			// once per pass, in random order.
			while (checkedCarsCount != App.get(CarModelData.class).getAllCars().size()) {
				carIndex = random.nextInt(App.get(CarModelData.class).getAllCars().size());
				if (checkedCars[carIndex]) {
					continue;
				}

				checkedCarsCount++;
				checkedCars[carIndex] = true;

				Car testCar = App.get(CarModelData.class).getCar(ei, carIndex);
				
				if (testCar.getPrice()> price) {
					continue;
				}
				
				testCar.setUpgrades(carUpgrades);
				if ( testCar.getCarTotalPrice() < price * priceMod) {
				  continue;
				}
				
				Car car2 = App.get(CarModelData.class).getCar(ei, carIndex);
				int[] upgrades = car2.getUpgradeArray();
				
				int carPrice = car2.getPrice();
				int oldCarPrice = carPrice;
				do {
					int[] upgradeChanges = new int[upgrades.length];
					boolean someUpgradesCanBeIncreased = false;
					for (int i=0; i<upgrades.length; i++) {
						upgradeChanges[i] = -1;
						if (upgrades[i] < 6) {
							// Holds the budget left over after buying the next level of upgrade i
							// on top of what has been spent so far. It stays -1 for upgrades
							// already at level 6, and a negative value means the upgrade is
							// unaffordable.
							upgradeChanges[i] = (price - (int)Upgrade.getPrice(oldCarPrice, i, upgrades[i]+1)) - carPrice;
							if (upgradeChanges[i] >= 0) {
								someUpgradesCanBeIncreased = true;
							}
						}
					}

					// Nothing more fits the budget, so a fresh car is built with the upgrade
					// levels reached.
					if (!someUpgradesCanBeIncreased) {
						Car car = App.get(CarModelData.class).getCar(ei, carIndex);

						String raceTypeName = racingApi.getRaceTypeName();
						if (isWinterMod && (racingApi.isCareerRace() || 
								raceTypeName.equals("f2f") || raceTypeName.equals("quickrace")))
	                    {
	                        if(random.nextInt(10) == 1)
	                        {
	                            car.santaMode = true;
	                        }
	                    }

						car.createCar(ei, listener, false, true);
						car.setUpgrades(upgrades);
						return car;
					}
					
					int id = random.nextInt(upgradeChanges.length);
					
					// This ends because at least one entry is non-negative, as
					// someUpgradesCanBeIncreased was set.
					while (upgradeChanges[id] < 0) {
						id = random.nextInt(upgradeChanges.length);
					}
					
					upgrades[id] += 1;
					
					// Becomes the running total spent: the previous total plus the cost of the
					// chosen upgrade.
					carPrice = price - upgradeChanges[id];
				} while (true);
			}

			// no car fits the budget: lower it and search again
			price = (int)(price * priceMod);
			// Every car was rejected at this budget, so the next pass starts with a cleared set of
			// seen cars and a budget 10% lower, e.g. 100000 becomes 90000.
			checkedCars = new  boolean[App.get(CarModelData.class).getAllCars().size()];
		}	while (true);
	}
	
	/**
	 * Finds a car whose simulated race time over raceDistance can be tuned to timeIn seconds by
	 * choosing upgrade levels. timeIn is scaled by 1000 to match getRaceTime, e.g. 12.5 becomes
	 * 12500.
	 */
	public Car getOpponentCar(EngineInterface ei, float timeIn, int raceDistance, boolean createCarModel) throws IOException {

		int time = (int)(timeIn*1000);

		boolean[] checkedCars = new  boolean[App.get(CarModelData.class).getAllCars().size()];

		int carIndex = 0;
		float timeMin = 1f;
		float timeMax = 1f;

		int[] minUpgrades = new int[]{0,0,0,0,0,0};
		int[] maxUpgrades = new int[]{6,6,6,6,6,6};

		int checkedCarsCount = 0;

		do {
			// Once every car has been tested without a match, a random one is taken instead. It
			// may have a car level above 0 and a time range that does not include the target.
			if (checkedCarsCount == App.get(CarModelData.class).getAllCars().size()) {
				carIndex = random.nextInt(App.get(CarModelData.class).getAllCars().size());
				break;
			}

			do {
				carIndex = random.nextInt(App.get(CarModelData.class).getAllCars().size());
			} while (checkedCars[carIndex]);


			checkedCars[carIndex] = true;
			checkedCarsCount++;

			// A fresh car is fetched for each measurement because getRaceTime moves the car to the
			// finish. A car that has already been measured would return at once.
			Car car1 = App.get(CarModelData.class).getCar(null, carIndex);
			
			if (car1.getCarLevel() > 0) continue;

			car1.createAITestCar();

			car1.setUpgrades(minUpgrades);
			timeMin = (float)getRaceTime(ei, raceDistance, car1);
			// With no upgrades the car is already faster than the target, so it cannot be slowed
			// enough.
			if (timeMin < (float)time) {
				continue;
			}

			Car car2 = App.get(CarModelData.class).getCar(null, carIndex);
			car2.createAITestCar();

			car2.setUpgrades(maxUpgrades);
			timeMax = (float)getRaceTime(ei, raceDistance, car2);
			// Even fully upgraded the car is slower than the target.
			if (timeMax > (float)time) {
				continue;
			}
			
			// the target time lies between the worst and the best upgraded results of this car
			break;
		} while (true);

		// Linear interpolation between the no-upgrade and full-upgrade times. For example, timeMin
		// 14000, timeMax 12000 and a target of 13000 give 6*(1000/2000) = 3. Clamping keeps the
		// fallback car, whose range may miss the target, within levels 0..6.
		int upgradePartition = (int)(6*((timeMin-time)/(timeMin-timeMax)));
		if (upgradePartition < 0) upgradePartition = 0;
		if (upgradePartition > 6) upgradePartition = 6;
		int[] upgradeArray = new int[]{upgradePartition, upgradePartition, upgradePartition, upgradePartition, upgradePartition, upgradePartition};

		Car car = 	App.get(CarModelData.class).getCar(null, carIndex);
		car.createAITestCar();
		
		car.setUpgrades(upgradeArray);
		
		float currentTime = (float)getRaceTime(ei, raceDistance, car);
		// The search direction is fixed from this first measurement and is not re-evaluated inside
		// the loop.
		boolean timeLessThanDesired = currentTime < time;
		// Exact float equality with the target is the only normal exit. Otherwise the loop stops
		// when the chosen candidate's difference is negative.
		while (currentTime != time) {
			float[] timeResults = new float[6];
			int timeDiffRelationUpgrade = 0;
			for (int i=0; i<upgradeArray.length; i++) {
				timeResults[i] = -1;
								
				// Slots already at the limit for the current direction (6 when raising, 0 when
				// lowering) are skipped and keep -1.
				boolean levelLimitCondition = upgradeArray[i] >= 6;
				if (!timeLessThanDesired) {
					levelLimitCondition = upgradeArray[i] <= 0;
				}
				
				if (levelLimitCondition) {
					continue;
				}
				
				int[] newUpgradeArray = new int[]{upgradeArray[0], upgradeArray[1], upgradeArray[2], 
						upgradeArray[3], upgradeArray[4], upgradeArray[5]};
				
				if (timeLessThanDesired) { 
					newUpgradeArray[i]++;
				} else {
					newUpgradeArray[i]--;
				} 
				
				Car testCar = App.get(CarModelData.class).getCar(null, carIndex);
				testCar.createAITestCar();
				testCar.setUpgrades(newUpgradeArray);
				
				if (timeLessThanDesired) {
					// Positive when raising this upgrade makes the time longer than currentTime.
					timeResults[i] = (float)getRaceTime(ei, raceDistance, testCar) - currentTime;
				} else {
					// Positive when lowering this upgrade makes the time shorter than currentTime.
					timeResults[i] = (float)currentTime - (float)getRaceTime(ei, raceDistance, testCar);
				}
				
				// remember the upgrade with the largest positive time difference
				if (timeResults[i] > 0 && timeResults[timeDiffRelationUpgrade] < timeResults[i]) {
					timeDiffRelationUpgrade = i;
				}
			} 
			
			// The selected index defaults to 0, so this also stops when slot 0 was skipped and no
			// other slot gave a positive difference.
			if (timeResults[timeDiffRelationUpgrade] < 0) {
				break;
			}
			
			if (timeLessThanDesired) {
				upgradeArray[timeDiffRelationUpgrade]++;
			} else {
				upgradeArray[timeDiffRelationUpgrade]--;
			}
		}

		// A fresh copy is taken so the returned car carries no simulated race progress. Only its
		// upgrades are applied, plus the model when createCarModel is set.
		car = App.get(CarModelData.class).getCar(null, carIndex);
		if (createCarModel) {
			String raceTypeName = racingApi.getRaceTypeName();
			if (isWinterMod && (racingApi.isCareerRace() || 
					raceTypeName.equals("f2f") || raceTypeName.equals("quickrace")))
            {
                if(random.nextInt(10) == 1)
                {
                    car.santaMode = true;
                }
            }

			car.createCar(ei, listener, false, true);
		}
		car.setUpgrades(upgradeArray);
		return car;
	}

	/**
	 * Simulates the race in fixed steps of 10 until the car reaches raceDistance, and returns the
	 * time the car reports. The loop ends only once the car's distance reaches raceDistance.
	 */
	public static int getRaceTime(EngineInterface ei, int raceDistance, Car car) {
		float baseDt = 10f;
		
		while (car.getCarDistanceX() < raceDistance) {
			car.move(ei, baseDt, raceDistance);
		}

		return car.getRaceTime();
	}

	private boolean isNitroPressed(EngineInterface ei, float xx, float yy) {
		// Nitro touches count only when the hero car has nitro and it is available. Otherwise the
		// cockpit is not asked.
		if (getHeroCar().hasNitro() && getHeroCar().isNitroAvailable()) {
			return cockpit.isNitroPressed(ei, xx, yy);
		} else {
			return false;
		}
	}

	private boolean isGearUpPressed(EngineInterface ei, float xx, float yy) {
		
		// While a shift up is still pending, further gear-up touches are ignored so one shift
		// cannot be triggered twice.
		if (waitForGearUp)
			return false;
		
		return cockpit.isGearUpPressed(ei, xx, yy);
	}

	private boolean isPowerPressed(EngineInterface ei, float xx, float yy) {
		return ei.isTouched(powerButton, xx, yy, cockpit.powerRange());
	}
}
