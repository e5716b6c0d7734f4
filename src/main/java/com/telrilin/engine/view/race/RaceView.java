/*
 * Runs one drag race screen from loading to results. init loads textures and sounds and builds the
 * hero car, the opponent car and the cockpit. After that, process is called every frame and uses
 * the stage field to pick prepareTrack, power, race, finish or showResult. setStage does the
 * one-time work at each change of stage: it starts the race, posts scores, and builds every
 * results text, button and reward widget. Touch and key handlers pass rev, shift and nitro input
 * to the hero car through the cockpit. Online opponents replay actions decoded by setRaceData.
 * Shift counters, the start bonus and the winner flag collected during the race become prize
 * money, daily task progress and achievements on the results screen. quit and handleBack then
 * choose the next screen by race type.
 */
package com.telrilin.engine.view.race;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.view.KeyEvent;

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
import android.graphics.Paint;
import android.util.Log;
import cm.graphics.SSprite;
import com.badlogic.gdx.scenes.scene2d.CreateHelper;
import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.api.ApiInitializator;
import com.telrilin.DragRacing.api.PlayerApi;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.DragRacing.api.RewardApi;
import com.telrilin.DragRacing.api.ToastHelper;
import com.telrilin.DragRacing.api.tourney_events.TourneyEventManager;
import com.telrilin.engine.PlayerStatistic;
import com.telrilin.engine.SoundManager;
import com.telrilin.engine.Util;
import com.telrilin.engine.daily.tasks.DailyTaskEnum;
import com.telrilin.engine.daily.tasks.DailyTaskManager;
import com.telrilin.engine.game.AchievementApi;
import com.telrilin.engine.game.Career;
import com.telrilin.engine.game.DragRacingConstants;
import com.telrilin.engine.game.booster.BoosterManager;
import com.telrilin.engine.game.event.EventApi;
import com.telrilin.engine.game.starterpack.StarterPackManager;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.tournament.event.TournamentEventPool;
import com.telrilin.engine.ui.Ui;
import com.telrilin.engine.ui.actions.IActions;
import com.telrilin.engine.view.PasswordLayer;
import com.telrilin.engine.view.component.ButtonFixed;
import com.telrilin.engine.view.component.RacingDialog;
import com.telrilin.engine.view.component.UpgradeButton;
import com.telrilin.utils.FlurryEventManager;
import com.telrilin.utils.PlatformConfigurator;
import android.graphics.Color;
import com.telrilin.DragRacing.api.FlurryEventsMapper;
import com.telrilin.engine.PaintHolder;
import com.telrilin.engine.game.CarImage;
import com.telrilin.engine.game.CarSetting;
import com.telrilin.engine.game.PlayerCarSetting;
import com.telrilin.engine.ui.Actor;
import com.telrilin.engine.view.component.ButtonMain;
import java.util.HashMap;
import com.cm.drkeys.common.model.GroupInfo;
import com.cm.drkeys.common.model.RaceInfo;
import com.telrilin.engine.game.AchievementApi.AchievementType;
import com.telrilin.engine.game.AchievementApi.Achivement;
import com.telrilin.engine.game.race.TrafficLightsAnimation;
import com.telrilin.engine.game.race.XmasLights;
import com.telrilin.engine.view.CustomTournamentView;
import com.telrilin.engine.view.ProLeagueView;
import com.telrilin.engine.view.TournamentResultView;
import com.telrilin.utils.CustomTournamentManager;
import android.content.Context;
import com.telrilin.engine.game.event.KoreanPromoEvent;
import com.telrilin.engine.ui.IActor;
import android.os.Build;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import com.telrilin.DragRacing.billing.ShopStaticData;
import com.telrilin.engine.view.CarLotView;
import com.telrilin.engine.view.CareerView;
import com.telrilin.engine.view.EventTournamentView;
import com.telrilin.engine.view.EventView;
import com.telrilin.engine.view.FriendListView;
import com.telrilin.engine.view.PaymentsView;
import com.telrilin.engine.view.RaceRecordsCarsView;
import com.telrilin.engine.view.TuningView;
import com.telrilin.engine.view.modeselection.ModeSelectionView;

/*
 * Race view for both FreeRace and TournamentRace
 */
public class RaceView extends BasicView
{
	//-----------------------------------------------------------
	class BonusText
	{
		/**
		 * Label kept with the sign; processBonus picks the sign only from type and value, so this
		 * text is never drawn.
		 */
		public String text;
		/**
		 * Sign kind read by processBonus. 0 is the start bonus, 1 a shift bonus, 2 a win, 3 a loss
		 * and 4 a late shift. For kinds 0 and 1, value also chooses the perfect tile or the good
		 * tile.
		 */
		int type=0;
		public int value;
		/**
		 * Starts at 300 or 400 and drops by one third of each frame's milliseconds in
		 * processBonus. The sprite is drawn at the smaller of 30 and this value.
		 */
		public int yPosition;
	}
	//-----------------------------------------------------------
	class TextAndValue
	{
		public Text text;
		/**
		 * Running prize total at the point this line appears. showResult adds lines in order, up
		 * to and including the first one whose value is above the animated winnings, so later
		 * lines appear as the counter passes each earlier total.
		 */
		public int switchValue;
		
		public TextAndValue(Text sText, int sValue)
		{
			text=sText;
			switchValue=sValue;
		}
	}
	//-----------------------------------------------------------

	private RacingApi racingApi = App.get(RacingApi.class);
    /**
     * Created in prepareTrack. The first rev in powerUp starts it, power steps it each frame, and
     * the race stage begins once it reports finished.
     */
    private StartLights mStartLights;
    private ViewListener listener;
    /**
     * Opponent actions decoded by setRaceData. x holds the action code and y the opponent race
     * time in milliseconds at which processOnlineOpponent replays it. An entry is removed once it
     * has been played.
     */
    private ArrayList<Point> onlineRaceActions = new ArrayList<Point>();
    /**
     * Start RPM read from the online data; init applies it to the opponent car only for online
     * opponents.
     */
    int onlineStartRPM = 0;
    /**
     * Chosen in init by whether the hero car is a track car. It owns the tacho, gear, nitro and
     * shift-animation controls, and every touch test goes through it.
     */
    private Cockpit cockpit;
    int carIndexOpponent;
    int carIndexPlayer;
    /**
     * When true, switches to the winter road and sky textures, the winter start lights, frosted
     * corners and roadside snowmen, and lowers the advert height. It also gives AI opponents a 1
     * in 10 chance of santaMode.
     */
    private boolean isWinterMod = false;
    
    // SHIFTING VARIABLES	------------------------------------------
    private boolean perfectShift = false;
    /**
     * Wall-clock time of the last touch on the gear-up control. touchDown clears waitForGearUp
     * once 400 ms have passed since it, so a held finger can shift again.
     */
    private long mUpShiftTime;

    /**
     * Star thresholds for showStarsRating. Below 300 gives no stars, 300 to 999 one, 1000 two,
     * 2500 three, 3500 four and 4300 five. MAX_RATING or more draws a single red star instead.
     */
    private static final int ONE_START_RATING = 300;
    private static final int TWO_START_RATING = 1000;
    private static final int THREE_START_RATING = 2500;
    private static final int FOR_START_RATING = 3500;
    //5 star starts at this:
    private static final int FIVE_START_RATING = 4300;
    public static final int MAX_RATING = 5000;
    /**
     * Cash bonuses that the results multiply by car level: the start bonus picked at race start,
     * and the per-shift amounts multiplied by the perfect and good shift counts.
     */
    public static final int GOOD_START_BONUS = 25;
    public static final int PERFECT_START_BONUS = 50;
    public static final int GOOD_SHIFTS_BONUS = 15;
    public static final int PERFECT_SHIFTS_BONUS = 25;
    public static final int PERFECT_RACE_BONUS = 100;

    
    /**
     * Set at the finish only for races that are not pro or custom tournament races; a tie counts
     * as a win. The bet race exit path forces it false, and the debug feature forces it true on
     * the results.
     */
    private boolean weAreWinner;

    /**
     * Milliseconds a pro or custom tournament player gets before power forces the launch. The
     * timer counts down from this value.
     */
    private static final long START_TIME_ALLOWED = 5000	;
    
    /**
     * Elapsed-time marks. Each frame, power moves powerSubstage forward by one once totalTime
     * passes the next mark.
     */
    private static final int POWER_START_TIME[] = {1000, 2000, 3000};
	/**
	 * Width of the wider car sprite, set in prepareTrack. metersToScreen adds it so both car
	 * fronts line up at the same screen offset.
	 */
	static float maxWidth;
	public static final int ACTION_TYPE_UP = 0;
	public static final int ACTION_TYPE_DOWN = 1;
	public static final int ACTION_TYPE_NITRO = 2;

	/**
	 * Stage values in the order process moves through them. Checks such as stage <
	 * STAGE_SHOW_RESULT and stage >= STAGE_RACE depend on this order.
	 */
	public static final int STAGE_PREPARE_TRACK = -1;
	public static final int STAGE_POWER = 0;
	public static final int STAGE_RACE = 1;
	public static final int STAGE_FINISH = 2;
	public static final int STAGE_SHOW_RESULT = 3;

	public static final int SCREEN_UPGRADE = 1;
	public static final int SCREEN_CASH = 2;
	public static final int SCREEN_TUNING = 3;

	private static final int CAR_TRACK_Y = 0;
	/**
	 * Reset in init. Accepting a career boss prize sets one of them: the rate flag on even career
	 * levels and the social flag on odd ones, for a later screen to read.
	 */
	public static boolean showRateUsDialog = false;
	public static boolean showFacebookDialog = false;
	
	/**
	 * Advert layer y. prepareTrack lowers it to 13 in winter mode; because the field is static,
	 * that value carries over to later races.
	 */
	private static int ADVERT_Y = 27;

	private static final int BonusLargeX = 400;
	private static final int BonusLargeY = 140;
	private static final int PowerX = 680;
	private static final int PowerY = 170;
	/**
	 * Period used by setRoad to wrap the advert layers. The second copy of each layer sits one
	 * period to the right of the first.
	 */
	private static final int ROAD_ADVERT_LENGTH = 799;
	/**
	 * Road tile period. setRoad wraps the road position with it and keeps road2 exactly one period
	 * to the right of road1.
	 */
	private static final int ROAD_LENGTH = 800;
	private static final int ROAD_Y = 113;

	/**
	 * Names for the BonusText type codes switched on in processBonus. The code itself stores the
	 * bare numbers.
	 */
	private static final int BONUS_TYPE_PERFECT = 0;
	private static final int BONUS_TYPE_GOOD = 1;
	private static final int BONUS_TYPE_WIN = 2;
	private static final int BONUS_TYPE_LOSE = 3;
	private static final int BONUS_TYPE_LATE = 4;
	/**
	 * Filled once when the class loads, so RacingSurfaceView must already resolve strings by then.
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
    /**
     * Shared scale used by metersToScreen, race and setCarsPosition. The screen width covers 12
     * times this many meters: at 0.9, 10.8 m, or about 74 px per meter on an 800 px screen.
     */
    static float multyCoef = 0.9f;
	private Button mNextButton;
	private Button mShareButton;
	/**
	 * Obtained in initVibrator. vibrate uses it only when the device and the options allow
	 * vibration.
	 */
	private Vibrator _vibrator;
	/**
	 * Earliest wall-clock time for the next vibration pulse. process moves it 20 to 50 ms ahead
	 * after each pulse so pulses are spaced out.
	 */
	private long mNextVibration;
	private Button mHintButton;
	private ScreenMessage mMessage;
	private Button upgradesButton;	
	private int maxTachoRPM;

    private static final int carLeftPosition = 422;
	
	/**
	 * Per-race record created in init. It holds start RPM, shift points, time slips, nitro time,
	 * overrev and wheelspin time, highest gear and stars. The stats tab and showHint read it.
	 */
	private RaceProfile mRaceProfile;
	/**
	 * Results tab: 0 for winnings, 1 for time slips and shift points, 2 for car setup. setupTab
	 * changes it.
	 */
	private int mResultTab;
	/**
	 * Set once setStage has reported an event race result. quit and handleBack report a loss only
	 * when it is still false.
	 */
	private boolean eventResultSend;
    private Typeface electrotomeFont;
    private Typeface monoFont;
	
	private CashBox mCashPanel;
	/**
	 * True when the car lacks any of its three layered engine sounds or the old-sounds option is
	 * on. process then drives one engine loop instead of blending three.
	 */
	private boolean mOldSounds;
	/**
	 * Set when RPM keeps rising in the red zone during the race. The next up-shift is graded late,
	 * and shiftUp clears the flag.
	 */
	private boolean overRev;
	/**
	 * Milliseconds the rev control has been held. On release, more than 700 ms above 60% of max
	 * RPM can trigger blow-off or backfire sounds.
	 */
	private int powerUpTime;
	/**
	 * Full-screen dark tint added at the first tutorial pause. setPaused shows or hides it along
	 * with the pause.
	 */
	private ISprite rectSprite;
	private ITexture road_tile;
	/**
	 * Set to totalTime plus 2000 on an early shift. While totalTime is still below it,
	 * setBonusColor shows the early-shift help in red.
	 */
	private long showTooEarlyTime;
	private ISprite timer;
	private Text totalTxt;

	/**
	 * Career level and stage of this race, set by the caller. A stage equal to the career's race
	 * count marks the boss race.
	 */
	public int careerRaceLevel = 0;
	public int careerRaceStage = 0;
	private boolean mRevertTimerColor;
	private boolean nitroUsed = false; 
	/**
	 * Wall-clock time when the perfect zone was last entered without hitting the redline.
	 * setBonusColor keeps the perfect tile for 300 ms after it, and shiftUp reads that tile, so a
	 * shift just after leaving the zone still grades perfect.
	 */
	private long lastPerfectTime;
	/**
	 * Passed on to the tournament result submission and the tournament result screen.
	 */
	public int originalRating = 0;

	/**
	 * Quick race AI level. setStage counts wins at 0, 1 and 2 toward three separate daily tasks,
	 * and saveAchivements rewards wins at level 2.
	 */
	public int opponentAILevel = 0;
	/**
	 * Respect awarded on a win; the debug feature sets it to 1. The analytics event sends half of
	 * it.
	 */
	public int raceWinRespectBonus = 0;
	/**
	 * Cash added to the prize on a win.
	 */
	public int raceWinBonus = 0;
	/**
	 * Target race time in seconds. init passes it to getOpponentCar when there is no opponent
	 * setting and no price.
	 */
	public float difficulty = 0;
	/**
	 * Opponent tuning taken from online data. A NaN color means none was sent, and init applies
	 * only the colors that are not NaN.
	 */
	private float opponentsFinalDrive = 5.0f;
	private float opponentRed = Float.NaN;
	private float opponentGreen = Float.NaN;
	private float opponentBlue = Float.NaN;
	private float opponentRimRed = Float.NaN;
	private float opponentRimGreen = Float.NaN;
	private float opponentRimBlue = Float.NaN;
	/**
	 * Gear ratios from online data. When non-null, init applies them with the final drive and
	 * nitro time over the opponent setting.
	 */
	private float[] opponentsTransmissionNumbers = null;
	private boolean wasFreeTouaregPromoShown;
	private int opponentsNitroTime = 3000;
	/**
	 * Null when no online name was read. process then creates no opponent name label, and the
	 * results use mini car icons instead of names.
	 */
	private String opponentName = null;
	private int opponentRating = 0;
	/**
	 * When nonzero, init picks the opponent within this budget through getOpponentCarByPrice
	 * instead of by target time.
	 */
	public int opponentCarPrice = 0;
	/**
	 * -1 outside boss races. Otherwise the results show level bossLevel + 1 with the boss label,
	 * and a win records beatBoss.
	 */
	public int bossLevel = -1;
	public int betType = 0;
	/**
	 * Custom tournament races behave like pro races. The opponent is hidden, downshifts are off,
	 * no score is posted, the result comes from the server and the results screen is skipped.
	 */
	public boolean customTournament = false;
	/**
	 * Level 10 changes several paths. It skips score posting and high-score arrows for pro races,
	 * shows upgrade labels over the car, uses the level-10 player rating, allows downshift, and
	 * skips best-time achievements.
	 */
	private int tournamentLevel = 0; 
	
	/**
	 * Shift tallies counted in shiftUp. The results turn them into prize lines, the perfect shifts
	 * row and daily tasks.
	 */
	private int goodShifts = 0;
	private int perfectShifts = 0;
	private int totalShifts = 0;
	private int startBonus = 0;
	
	/**
	 * Set on first use to one third, two thirds and all of max RPM plus 1000. These split the
	 * blend between the low, mid and high engine loops.
	 */
	private float[] mRpmRanges;
	/**
	 * Current stage. setStage changes it; process and the input handlers switch on it.
	 */
	private int stage = STAGE_PREPARE_TRACK; 
	/**
	 * Set near the end of init. process, touchDown and touchUp do nothing before it.
	 */
	boolean initDone = false;
	/**
	 * Cleared on the first downshift. After that, up-shifts score no bonuses and the first-gear
	 * shift animation stays off.
	 */
	boolean allowBonus = true;
	/**
	 * Debounce flags set after a shift or nitro so a held touch does not repeat it. touchUp clears
	 * them when the finger lifts over the matching control.
	 */
	boolean waitForGearUp = false;
	boolean waitForGearDown = false;
	float bestSpeed = 0;
	/**
	 * Unpaused milliseconds summed by process. The pro start countdown, tutorial timing and the
	 * early-shift message all read it.
	 */
	long totalTime = 0;
	/**
	 * Milliseconds spent in the finish stage. It is volatile and updated under the view lock
	 * because server callbacks reset it from another thread. Setting it to -100000 holds off the
	 * next poll until a reply puts it back at 0.
	 */
	volatile long finishTime = 0;
	/**
	 * Cleared the first time the hero is behind the opponent in any race frame. It feeds a daily
	 * task and the domination achievement.
	 */
	private boolean alwaysAhead = true;
    private boolean compelteNitroAchivement = false;
    private boolean compelteOvertakeAchivement = false;
    /**
     * Count of POWER_START_TIME marks already passed.
     */
    private int powerSubstage = 0;
    /**
     * Rev control held. powerUp sets it; touchUp and keyUp clear it.
     */
    boolean powerPressed = false;
	
	/**
	 * Texture names picked at random by addRoadElement for roadside details.
	 */
	private String[] roadDetails = {"spot", "wire1", "wire2"};
    
    private String powerButton = "powerButton";
	private String tutorArrow = "tutorArrow";
	private String waitForPlayers = "waitForPlayers";

	/**
	 * Signs queued for display. processBonus draws them all into one shared bonus sprite, so the
	 * last one in the list sets the tile.
	 */
	ArrayList<BonusText> bonuses = new ArrayList<BonusText>();

    /**
     * When set, hides the power prompt and shift animation and makes processBonus skip signs.
     */
    private boolean cleanScreenMode = false;
    private boolean paused = false;
	//Tutorial
    private boolean tutorialRace = false;
	private int tutorialStep = 1;

	/**
	 * Milliseconds during which touches are ignored after a tutorial pause. process counts it down
	 * while paused.
	 */
	private int tutorialDelay = 0;
	/**
	 * Return codes of setRaceData.
	 */
	public static int OPPONENT_DATA_IS_OK = 1;
	public static int OPPONENT_DATA_IS_NEW = 2;
	public static int OPPONENT_DATA_IS_SAME_NAME_USER = 3;
	public static int OPPONENT_DATA_IS_BROKEN = 4;
	

	/**
	 * Star and upgrade sprite names recorded when added, so race start can remove them.
	 */
	private ArrayList<String> starSprites = new ArrayList<String>();
	private ArrayList<String> upgradeSprites = new ArrayList<String>();
	
	/**
	 * Results texts rebuilt into the engine each frame by showResult.
	 */
	ArrayList<cm.graphics.Text> constantTexts = new ArrayList<cm.graphics.Text>();
	ArrayList<TextAndValue> incomingTexts = new ArrayList<TextAndValue>();

	/**
	 * Animated cash counter. showResult raises it by halfWinnings every resultAdvertTime
	 * milliseconds.
	 */
	float winnings = 0;
	
	/**
	 * Booster label size. It jumps to 200 when the boost animation starts, then shrinks by 172 per
	 * 500 ms down to 28.
	 */
	int boostFontSize = 0;
	
	int boostFontColor = 0xff000000;
	int winningsFontColor = 0xffffffff;

	/**
	 * Final prize after the booster multiplier, while halfWinnings holds the prize before it. For
	 * example, a $600 prize with a 2x booster gives halfWinnings 600 and maxWinings 1200.
	 */
	int maxWinings = 10;
	int halfWinnings = maxWinings/2;
	
	int respectWon = 0;
	/**
	 * Guards the one-time work at the start of showResult: career progress, the boss prize and
	 * saving achievements.
	 */
	boolean advertsShown = false;

	boolean boostAnimationStarted = false;
	
	/**
	 * Milliseconds the counter takes to reach the pre-boost prize. It is set to 0 when the no-ads
	 * item is owned; dividing by it makes the step infinite for a positive prize, so the counter
	 * is clamped to its target on the first frame.
	 */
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

	/**
	 * Texts added by addText2. clearTexts removes them from the engine before the next frame draws
	 * them again.
	 */
	ArrayList<cm.graphics.Text> texts = new ArrayList<cm.graphics.Text>();

	/**
	 * Makes listener.raceFinished pay out only once, whether it is called from the finished
	 * counter or from the boss prize dialog.
	 */
	boolean isRewardMoneyIsGiven = false;

	/**
	 * Track-anchored sprites: finish line, start props, snowmen and random details. setRoad moves
	 * all of them every frame.
	 */
	ArrayList<RoadElement> roadElements = new ArrayList<RoadElement>();
	
	/**
	 * Offset that aligns the front of the narrower car with the wider one; it equals maxWidth
	 * minus this car's width.
	 */
	float car1PositionModX = 0;
	float car2PositionModX = 0;
	/**
	 * Hero distance in meters after which addRoadElement spawns the next detail.
	 */
	float nextRoadElement = 0;
	int roadElementX = 20;
	int roadElementY = 150;
	
	Random random = new Random();
	
	/**
	 * Direction of the waiting sprite's pulse in finish: growing while true, shrinking while
	 * false.
	 */
	boolean waitForPlayersUp = true;
	
	/**
	 * Stops a later server reply from opening the tournament result screen a second time.
	 */
	boolean isOpenedTournamentResultView = false;

	/**
	 * Needle RPM shown by the cockpit. setArrowRotation moves it toward the real RPM at most 20
	 * RPM per millisecond.
	 */
	private float mLastArrowRpm = 1500;
	/**
	 * Set once road1's start texture has been swapped for the repeating tile.
	 */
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

	/**
	 * When the late-shift indicator animation ends, it starts again over frames 3 to 4 so it keeps
	 * blinking while this handler is set.
	 */
	private AnimationHandler mBonusHandlerLate = new AnimationHandler() {
		@Override
		public void finished(ISprite sprite) {
			sprite.animate(3, 4, 80, false);
		}
	};

	private AnimationHandler mBonusHandlerPerfect = new AnimationHandler() {
		@Override
		public void finished(ISprite sprite) {
			sprite.animate(1, 2, 100, false);
		}
	};

	/**
	 * RPM of the previous setBonusColor call, used to tell whether RPM is rising.
	 */
	private float previousRpm = 0;
	float fps = 0;
	float minFps = 100;
	float maxFps = 0;
	Text textTimer = null;
	Text opponentNameText = null;
	Text userNameText = null;
	/**
	 * Six upgrade level labels, plus a title at index 6.
	 */
	Text[] upgradeText = new Text[7];
	/**
	 * Wall-clock time of the first power-stage frame. Engine sounds start 500 ms after it.
	 */
	private long mStartedEngine = Long.MAX_VALUE;
	/**
	 * Playback rates kept between frames for the low, mid and high engine loops and the turbo. A
	 * loop outside its RPM band keeps its last rate.
	 */
	private float[] mSoundRates = new float[4];
	/**
	 * True between a touchUp and the next touchDown, so only a fresh press can end a pause.
	 */
	private boolean firstTouch = true;
	private int arrowDirection = 1;
	/**
	 * Set to 2 on the platforms checked in init. Road and advert textures then load at half size,
	 * and sprites are scaled by this factor.
	 */
	private float scaleRoad = 1;
	private boolean debugBooleanStopGame = false;

	/**
	 * Used by the hint dialog's upgrade and garage buttons. It clears the pause listener so the
	 * race exit dialog is not left attached to the garage screen.
	 */
	final OnClickListener goToGarageScreen = new OnClickListener() {
		@Override
		public void click() {
			listener.setNewView(new MyGarageView(), false);
			MainMenu.instance.setPauseListener(null);
		}
	};

	/**
	 * Handles ad notices registered at the end of init. Only a completed video for the race reward
	 * reason (argument 0), from one of the two provider classes given in argument 1, changes
	 * anything. Argument 2 may carry the reward multiplier.
	 */
	@Override
	public void consumeNotice(Notice notice) {
		super.consumeNotice(notice);
		System.out.println("RaceView.consumeNotice() " + notice);
		if (notice.is(AdvertisementApi.EVENT_VIDEO_COMPLETED, RewardApi.VideoReason.RaceRewardScreen, Notice.ICheck.EQUALS, 0)) {
			Class provider = notice.getArg(Class.class, 1);
			// Only the race reward's video completions from these two providers apply the reward.
			// Other providers, other videos (the bank's) and other notices change nothing here.
			if (provider == MockVideoBannerProvider.class || provider == IronSourceVideoBannerProvider.class) {
				// Hides the x5 offer and returns to the winnings tab so the boosted reward is
				// visible.
				UiHelper2.setVisible(false, bonusX5Button, bonusX5GlowButton);
				setupTab(Engine.instance, 0);
				if (rewardText != null) {
					// reward multiplier defaults to x5 when the notice carries none
					Integer multiplier = notice.getArg(int.class, 2);
					// With no multiplier in the notice, amount is 5, matching the x5 button.
					final int amount = multiplier == null ? 5 : multiplier.intValue();
					rewardX5.setVisible(true);
					// Plays the x5 badge animation, then passes the multiplier to the cash reward
					// text, recolors it and relabels the total, for example to TOTAL (x5):. The
					// booster label is hidden when the multiplier is above 1.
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
	 * Picks an opponent car that fits a price budget. A random unchecked car is accepted when its
	 * base price fits and its fully upgraded price reaches at least 90% of the budget. Random
	 * affordable upgrades are then added until none fits, and the car is created with them. If no
	 * car qualifies, the budget drops by 10% and the whole search repeats.
	 */
	public Car getOpponentCarByPrice(EngineInterface ei, int price) throws IOException {
		boolean[] checkedCars = new  boolean[App.get(CarModelData.class).getAllCars().size()];
		int carIndex = 0;
		
		// Level 6 on all six parts, used to test a car's fully upgraded price.
		int[] carUpgrades = new int[]{6,6,6,6,6,6};
		float priceMod = 0.9f; // opponent may be up to 10% cheaper than the budget
		
		do {
			int checkedCarsCount = 0;

			// Draws random indexes and skips ones already seen, so each car is examined once per
			// pass.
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
				// Rejects cars that stay below 90% of the budget even when maxed. For example, a
				// 100000 budget needs a fully upgraded price of at least 90000.
				if ( testCar.getCarTotalPrice() < price * priceMod) {
				  continue;
				}
				
				// Fresh instance whose upgrade array is built up below, separate from testCar,
				// which was maxed.
				Car car2 = App.get(CarModelData.class).getCar(ei, carIndex);
				int[] upgrades = car2.getUpgradeArray();
				
				int carPrice = car2.getPrice();
				int oldCarPrice = carPrice;
				// carPrice holds the money spent so far. For each part below level 6,
				// upgradeChanges is the money left after buying its next level, priced from the
				// base price. For example, budget 50000, spent 40000 and a 3000 part leaves 7000,
				// and buying it raises carPrice to 43000.
				do {
					int[] upgradeChanges = new int[upgrades.length];
					boolean someUpgradesCanBeIncreased = false;
					for (int i=0; i<upgrades.length; i++) {
						upgradeChanges[i] = -1;
						if (upgrades[i] < 6) {
							upgradeChanges[i] = (price - (int)Upgrade.getPrice(oldCarPrice, i, upgrades[i]+1)) - carPrice;
							if (upgradeChanges[i] >= 0) {
								someUpgradesCanBeIncreased = true;
							}
						}
					}

					// Nothing more is affordable. A new instance gets the built upgrade array and
					// is created for display.
					if (!someUpgradesCanBeIncreased) {
						Car car = App.get(CarModelData.class).getCar(ei, carIndex);

						String raceTypeName = racingApi.getRaceTypeName();
						if (isWinterMod && (racingApi.isCareerRace() || 
								raceTypeName.equals("f2f") || raceTypeName.equals("quickrace")))
	                    {
	                        // In winter mode, career, f2f and quick race opponents get santaMode
	                        // with a 1 in 10 chance.
	                        if(random.nextInt(10) == 1)
	                        {
	                            car.santaMode = true;
	                        }
	                    }

						car.createCar(ei, listener, false, true);
						car.setUpgrades(upgrades);
						return car;
					}
					
					// At least one entry is non-negative here, so this random retry loop finds an
					// affordable part.
					int id = random.nextInt(upgradeChanges.length);
					
					while (upgradeChanges[id] < 0) {
						id = random.nextInt(upgradeChanges.length);
					}
					
					upgrades[id] += 1;
					
					carPrice = price - upgradeChanges[id];
				} while (true);
			}

			// no car fits the budget: lower it and search again
			price = (int)(price * priceMod);
			// The new pass starts with every car unchecked again at the lower budget.
			checkedCars = new  boolean[App.get(CarModelData.class).getAllCars().size()];
		}	while (true);
	}
	
	/**
	 * Picks an AI opponent whose race time over raceDistance is close to timeIn seconds. A random
	 * unchecked level-0 car is accepted when the target lies between its stock time and its fully
	 * upgraded time. If every car is rejected, the last random index is used anyway. An even
	 * upgrade level is then interpolated and adjusted one part at a time.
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
			// Every car has been rejected, so a random one is used without a time check.
			if (checkedCarsCount == App.get(CarModelData.class).getAllCars().size()) {
				carIndex = random.nextInt(App.get(CarModelData.class).getAllCars().size());
				break;
			}

			do {
				carIndex = random.nextInt(App.get(CarModelData.class).getAllCars().size());
			} while (checkedCars[carIndex]);


			checkedCars[carIndex] = true;
			checkedCarsCount++;

			Car car1 = App.get(CarModelData.class).getCar(null, carIndex);
			
			// Only level-0 cars are considered.
			if (car1.getCarLevel() > 0) continue;

			car1.createAITestCar();

			car1.setUpgrades(minUpgrades);
			timeMin = (float)getRaceTime(ei, raceDistance, car1);
			// Even stock this car beats the target, so no upgrade level can match it.
			if (timeMin < (float)time) {
				continue;
			}

			Car car2 = App.get(CarModelData.class).getCar(null, carIndex);
			car2.createAITestCar();

			car2.setUpgrades(maxUpgrades);
			timeMax = (float)getRaceTime(ei, raceDistance, car2);
			// Even fully upgraded this car is slower than the target.
			if (timeMax > (float)time) {
				continue;
			}
			
			// the target time lies between the worst and the best upgraded results of this car
			break;
		} while (true);

		// Linear guess of the even level. For example, stock 14000 ms, maxed 10000 ms and target
		// 12000 ms give 6 × 2000 / 4000 = 3 on every part; the result is clamped to 0..6.
		int upgradePartition = (int)(6*((timeMin-time)/(timeMin-timeMax)));
		if (upgradePartition < 0) upgradePartition = 0;
		if (upgradePartition > 6) upgradePartition = 6;
		int[] upgradeArray = new int[]{upgradePartition, upgradePartition, upgradePartition, upgradePartition, upgradePartition, upgradePartition};

		Car car = 	App.get(CarModelData.class).getCar(null, carIndex);
		car.createAITestCar();
		
		car.setUpgrades(upgradeArray);
		
		float currentTime = (float)getRaceTime(ei, raceDistance, car);
		boolean timeLessThanDesired = currentTime < time;
		// Each pass tries changing every part by one level: up when the start time was below the
		// target, down otherwise. It applies the change with the largest positive time difference.
		// currentTime and the direction are fixed before the loop, and parts at level 6 (or 0) are
		// skipped, which ends the loop once no candidate has a positive difference.
		while (currentTime != time) {
			float[] timeResults = new float[6];
			int timeDiffRelationUpgrade = 0;
			for (int i=0; i<upgradeArray.length; i++) {
				timeResults[i] = -1;
								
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
					timeResults[i] = (float)getRaceTime(ei, raceDistance, testCar) - currentTime;
				} else {
					timeResults[i] = currentTime - (float)getRaceTime(ei, raceDistance, testCar);
				}
				
				// remember the upgrade with the largest positive time difference
				if (timeResults[i] > 0 && timeResults[timeDiffRelationUpgrade] < timeResults[i]) {
					timeDiffRelationUpgrade = i;
				}
			} 
			
			if (timeResults[timeDiffRelationUpgrade] < 0) {
				break;
			}
			
			if (timeLessThanDesired) {
				upgradeArray[timeDiffRelationUpgrade]++;
			} else {
				upgradeArray[timeDiffRelationUpgrade]--;
			}
		}

		// Fresh instance so none of the test simulations leak into the returned car. It is built
		// for display only when requested.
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
	 * Simulates the car alone in 10 ms steps until it covers the distance, then returns its race
	 * time. The car is advanced in place, so callers pass a fresh test instance.
	 */
	public static int getRaceTime(EngineInterface ei, int raceDistance, Car car) {
		float baseDt = 10f;
		
		while (car.getCarDistanceX() < raceDistance) {
			car.move(ei, baseDt, raceDistance);
		}

		return car.getRaceTime();
	}

	/**
	 * Nitro touches count only when the car has nitro and it is still available.
	 */
	private boolean isNitroPressed(EngineInterface ei, float xx, float yy) {
		if (getHeroCar().hasNitro() && getHeroCar().isNitroAvailable()) {
			return cockpit.isNitroPressed(ei, xx, yy);
		} else {
			return false;
		}
	}

	/**
	 * Ignored while the previous up-shift touch has not been released.
	 */
	private boolean isGearUpPressed(EngineInterface ei, float xx, float yy) {
		
		if (waitForGearUp)
			return false;
		
		return cockpit.isGearUpPressed(ei, xx, yy);
	}

	/**
	 * The touch test uses the cockpit's tolerance around the power button.
	 */
	private boolean isPowerPressed(EngineInterface ei, float xx, float yy) {
		return ei.isTouched(powerButton, xx, yy, cockpit.powerRange());
	}

    /**
     * A downshift needs the mode to allow it, the option not to hide it, no pending downshift or
     * nitro release, and a touch on the control.
     */
    private boolean isGearDownPressed(EngineInterface ei, float x, float y) {
        return downShiftAllowed() && !App.get(Options.class).getHideDownshift() && !waitForGearDown && cockpit.isGearDownPressed(ei, x, y);
    }

    /**
     * Adds star sprites centered on cx, 15 px apart, and records their names for
     * clearPlayerRating. For example, rating 2600 gives three stars starting 22 px left of cx, 10
     * px below y. The row y is part of each name so the player row at 140 and the opponent row at
     * 21 never share sprite names.
     */
    private void showStarsRating(EngineInterface ei, int rating, int y, float cx) {
        int count = 1;
        y += 10;
        if (rating < MAX_RATING) {
            if (rating >= FIVE_START_RATING) {
                count = 5;
            } else if (rating >= FOR_START_RATING) {
                count = 4;
            } else if (rating >= THREE_START_RATING) {
                count = 3;
            } else if (rating >= TWO_START_RATING) {
                count = 2;
            } else if (rating < ONE_START_RATING) {
                count = 0;
            }
        }

        int sx = (int) cx - (count * 15) / 2;
        for (int i = 0; i < count; i++) {
            starSprites.add("star" + y + ":" + i);
            ISprite s;
            if (rating < MAX_RATING) {
                s = ei.addSprite("star" + y + ":" + i, "starL", sx + i * 15, y);
                s.setScaleIndex(0.66f);
            } else {
                ei.addTexture("starRed", "graphics/starD.png", Config.ARGB_8888, 1.205f, 0.46f, 0.11f);
                s = ei.addSprite("star" + y + ":" + i, "starRed", sx + i * 15,  y - 10);
            }
            s.setLayer(14);
        }
    }

    private void clearPlayerRating(EngineInterface ei) {
        for (String s : starSprites) {
            ei.removeSprite(s);
        }
    }

    private void clearUpgradeSprites(EngineInterface ei) {
        for (String s : upgradeSprites) {
            ei.removeSprite(s);
        }
    }

    /**
     * Tells the player API about the new stage, stores it, and does that stage's one-time work;
     * process then runs the stage's per-frame routine. Pre-race shows ratings and the power
     * prompt. Race start clears them, takes the start RPM and grades the launch. Finish posts the
     * result. Show-result frees race textures, records tasks and events, and builds the whole
     * results screen.
     */
    private void setStage(EngineInterface ei, int stage) {
        App.get(PlayerApi.class).setRaceState(stage, racingApi.getRaceTypeName());

        this.stage = stage;
        final int distance = racingApi.getDistance();
        switch (stage) {
            case STAGE_POWER:
                // pre-race
                if (cleanScreenMode) {
                    ei.getSprite(poweranimation).setAlpha(0);
                    ei.getSprite(powerButton).setAlpha(0);
                    cockpit.setAlphaShiftAnimation(0);
                }
                int rating = 0;
                // Custom tournaments keep rating 0; pro races at tournament level 10 use the
                // level-10 rating instead of the car level's.
                if (!customTournament)
                    rating = App.get(PasswordLayer.class).getPlayerRating(getHeroCar().getCarLevel());

                if (racingApi.isProRace() && tournamentLevel == 10)
                    rating = App.get(PasswordLayer.class).getPlayerRating(10);

                if (userNameText != null) {
                    showStarsRating(ei, rating, 140, userNameText.getX());
                }
                if (opponentNameText != null) {
                    showStarsRating(ei, opponentRating, 21, opponentNameText.getX());
                }

                cockpit.hideAlphaShiftAnimation();

                // Pulses the power prompt. The handler restarts the pulse each time it ends until
                // the start lights are running.
                ei.getSprite(poweranimation).animateCustomFrames(new int[]{0, 1, 2, 1}, 80, false);
                ei.getSprite(poweranimation).setAnimationHandler(new AnimationHandler() {
                    @Override
                    public void finished(ISprite s) {
                        if (mStartLights == null || !mStartLights.isStarted())
                            s.animateCustomFrames(new int[]{0, 1, 2, 1}, 100, false);
                    }
                });
                break;
            case STAGE_RACE:
                // start of race
                if (cleanScreenMode) {
                    ei.getSprite(poweranimation).setAlpha(0);
                    ei.getSprite(powerButton).setAlpha(0);
                    cockpit.setAlphaShiftAnimation(0);
                }
                clearPlayerRating(ei);
                clearUpgradeSprites(ei);
                // The API returns the RPM the car had at launch, which the stats tab shows for
                // gear 1.
                mRaceProfile.mStartRPM = racingApi.startRace();

                SSprite.hideSprite(powerButton);
                SSprite.hideSprite(poweranimation);

                // Launch grade from the car. GOOD_BONUS earns 25 per car level on the results; any
                // other positive value earns the perfect 50, sets the perfect start flag and
                // completes its daily task.
                int value = getHeroCar().getStartBonus();
                if (value > 0) {
                    if (value == Car.GOOD_BONUS) {
                        startBonus = GOOD_START_BONUS;
                    } else {
                        startBonus = PERFECT_START_BONUS;
                        perfectShift = true;

                        DailyTaskManager.getInstance().setComplete(DailyTaskEnum.StartPerfectRace);
                    }

                    BonusText bt = new BonusText();
                    bt.type = 0;
                    bt.text = "start";
                    bt.value = value;
                    bt.yPosition = 300;
                    bonuses.add(bt);
                }

                cockpit.updateTacho(ei, 0);
                break;
            case STAGE_FINISH:
                // finish of race
                racingApi.raceFinished();
                mRaceProfile.mHighestGear = getHeroCar().getCurrentGear();

                // Pro races at tournament level 10, random car battles, test races and custom
                // tournaments post no score.
                boolean postScore = true;

                if ((racingApi.isProRace() && tournamentLevel == 10) || racingApi.isRandomCarBattle() || racingApi.isTestRace())
                    postScore = false;

                if (customTournament)
                    postScore = false;

                if (postScore) racingApi.updateRaceResult(perfectShifts);

                // Pro and custom tournament results are sent off the frame thread under a waiting
                // message. finish then polls the server for the outcome.
                if (racingApi.isProRace()) {
                    mMessage.setText(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.appdownloader_notification_download_delete));
                    mMessage.show(ei);

                    App.runAsync(new Runnable() {
                        @Override
                        public void run() {
                            racingApi.setTournamentRaceResult(originalRating);
                            MainMenu.instance.setAdVisible(true, true);
                        }
                    });
                } else if (customTournament) {
                    mMessage.setText(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.appdownloader_notification_download_delete));
                    mMessage.show(ei);

                    App.runAsync(new Runnable() {
                        @Override
                        public void run() {
                            racingApi.sendTournamentResult();
                            MainMenu.instance.setAdVisible(true, true);
                        }
                    });
                }

                // A new record is published in the background; on success a toast shows and world
                // best results are fetched again.
                if (racingApi.checkIsNewRecord()) {
                    App.runAsync(new Runnable() {
                        @Override
                        public void run() {
                            if (racingApi.publishBestData()) {
                                App.get(ToastHelper.class).showToast(RacingSurfaceView.getString(R.string.TXT_WORLD_RECORD));
                                App.get(ApiInitializator.class).getWorldBestResults();
                            }
                        }
                    });
                }

                // Restarts the finish timer, which finish uses to switch to the results after 1500
                // ms.
                finishTime = 0;
                SSprite.hideSprite(indicators_large);
                break;
            case STAGE_SHOW_RESULT:
                // show results
                ei.closeDialog();
                ei.removeTexture("dialog_frame");
                ei.removeTexture("dialog_close");

                ei.removeTexture("dialog_tutor" + RacingDialog.tutorID);
                ei.removeTexture("start_props");
                ei.removeTexture("indicators_large");

                ei.removeTexture("road_start");
                ei.removeTexture(powerButton);
                ei.removeTexture(tutorArrow);
                ei.removeTexture("signs");
                ei.removeTexture(poweranimation);
                cockpit.clear();

                // free memory
                try {
                    ei.removeTexture("road");
                    ei.removeTexture("advert");
                    ei.removeTexture("wire1");
                    ei.removeTexture("wire2");
                    if (App.get(Options.class).getSmoke())
                        ei.removeTexture("smoke");
                    ei.removeTexture("race_track");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ei.removeTexture("shiftDown");
                ei.removeTexture("shiftUp");

                if (ei.getCurrentDialog() != null) {
                    ei.closeDialog();
                }
                // Progress for the five-miles task: the 400 distance adds 0.25, the 800 distance
                // 0.5, and any other distance 1.
                float multi = 1.0f;
                if (distance == DragRacingConstants.DISTANCE_400) {
                    multi = 0.25f;
                }
                if (distance == DragRacingConstants.DISTANCE_800) {
                    multi = 0.5f;
                }
                Log.d("daily", "dist=" + multi);
                DailyTaskManager.getInstance().addProgress(DailyTaskEnum.Drive5miles, multi);
                if (weAreWinner)
                    DailyTaskManager.getInstance().setComplete(DailyTaskEnum.WinFirstRace);

                if (alwaysAhead)
                    DailyTaskManager.getInstance().addProgress(DailyTaskEnum.Win3OnlineRacesLeadWholeTime);
                Log.d("daily", "   getHeroCar().getSmokeTime()=" + getHeroCar().getSmokeTime());
                // Burnout progress in seconds of smoke.
                DailyTaskManager.getInstance().addProgress(DailyTaskEnum.Perform15secondsBurnout, getHeroCar().getSmokeTime() / 1000);

                // Reports the event race result once and marks it sent, so quit and handleBack do
                // not report a loss afterwards.
                if (racingApi.isEventRace()) {
                    eventResultSend = true;
                    App.get(TourneyEventManager.class).setRaceResult(getHeroCar(), getOpponentCar(), weAreWinner,
                            racingApi.getRaceData(), TournamentEventPool.getInstance().getActiveEvent().getId());
                }

                if (weAreWinner) {
                    if (racingApi.isFace2face()) {
                        DailyTaskManager.getInstance().addProgress(DailyTaskEnum.Win3Face2FaceRow);
                        DailyTaskManager.getInstance().addProgress(DailyTaskEnum.Win5Face2Face);
                    }
                    if (racingApi.isOnlineOpponent()) {
                        DailyTaskManager.getInstance().setComplete(DailyTaskEnum.WinMultiplayer);
                        if (!nitroUsed)
                            DailyTaskManager.getInstance().addProgress(DailyTaskEnum.Win10OnlineRacesWithoutNitro);
                    }
                    if (racingApi.isRandomCarBattle())
                        DailyTaskManager.getInstance().addProgress(DailyTaskEnum.Win10DriversBattles);
                    if (racingApi.isCareerRace()) {
                        // The boss race is the stage equal to the career's race count; this task
                        // counts it only at career level 0.
                        if (careerRaceStage == App.get(Career.class).getCareerStageRacesCount() && careerRaceLevel == 0)
                            DailyTaskManager.getInstance().setComplete(DailyTaskEnum.BeatCareerBoss);
                    }

                    if (racingApi.getRaceTypeName().equals("quickrace")) {
                        Log.d("daily", "   opponentAILevel=" + opponentAILevel);
                        if (opponentAILevel == 0) {
                            DailyTaskManager.getInstance().addProgress(DailyTaskEnum.Win10QuickEasyRaces);
                        } else if (opponentAILevel == 2) {
                            DailyTaskManager.getInstance().addProgress(DailyTaskEnum.Win3QuickProRaces);
                        } else if (opponentAILevel == 1) {
                            DailyTaskManager.getInstance().addProgress(DailyTaskEnum.Win5QuickHardRaces);
                        }

                    }

                    if (racingApi.isFriendRace()) {
                        DailyTaskManager.getInstance().addProgress(DailyTaskEnum.Beat5friends);
                    }
                    if (racingApi.isBetandrace()) {
                        DailyTaskManager.getInstance().addProgress(DailyTaskEnum.Win5BetRace);
                    }
                    // Every up-shift that scored was perfect. This also holds with no shifts,
                    // since 0 equals 0.
                    if (perfectShifts == totalShifts) {
                        DailyTaskManager.getInstance().addProgress(DailyTaskEnum.Win3RacePerfectShifts);
                    }
                } else {
                    if (racingApi.isFace2face())
                        DailyTaskManager.getInstance().clearProgress(DailyTaskEnum.Win3Face2FaceRow);
                }
                if (perfectShifts == totalShifts) {
                    DailyTaskManager.getInstance().setComplete(DailyTaskEnum.CompleteOnlyPerfectShifts);
                }

                // Event opponents: a win advances the event stage, and past stage 5 it shows the
                // final popup and grants the prize. A loss beyond stage 1 resets progress and
                // offers to restore it for respect points.
                if (getOpponentCar().eventRace) {
                    if (weAreWinner) {
                        App.get(EventApi.class).incProgress();
                        if (App.get(EventApi.class).getStageProgress() > 5) {
                            App.get(EventApi.class).showFinalPopup(ei);
                            App.get(EventApi.class).getPrize();
                        }
                    } else {
                        if (App.get(EventApi.class).getStageProgress() > 1) {
                            Button b;
                            final int prevProgress = App.get(EventApi.class).getStageProgress();
                            App.get(EventApi.class).resetProgress();

                            // Restore price indexed by the lost stage minus one. For example,
                            // losing at stage 3 costs 300 RP. The replay button closes the dialog
                            // only when the player can pay.
                            final int rpPrice[] = {0, 100, 300, 500, 1000, 2000};

                            RacingDialog d = new RacingDialog(RacingSurfaceView.getString(R.string.TXT_SAVE_PROGRESS), String.format(RacingSurfaceView.getString(R.string.TXT_SAVE_PROGRESS_MESSAGE), rpPrice[prevProgress - 1]), 2);
                            d.setDismissable(false);

                            d.addButton(new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_RESET), new OnClickListener() {
                                @Override
                                public void click() {
                                    App.get(EventApi.class).resetProgress();
                                    Engine.instance.closeDialog();
                                }
                            }));

                            b = new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_REPLAY), new OnClickListener() {
                                @Override
                                public void click() {
                                    RacingSurfaceView view = MainMenu.instance.getMainView();
                                    if (view.getPlayerRespectPoints() >= rpPrice[prevProgress - 1]) {
                                        view.addRespect(-rpPrice[prevProgress - 1]);
                                        App.get(EventApi.class).setStageProgress(prevProgress);
                                        Engine.instance.closeDialog();
                                    }
                                }
                            });
                            b.setTextColor(0xFF8ADDFF);
                            b.select();

                            d.addButton(b);

                            ei.showDialog(d);
                        }
                    }
                }

                SoundManager.stopAllSounds();
                // lets the opponent car finish the distance
                while (getOpponentCar().getCarDistanceX() < distance) {
                    // Runs the opponent in 20 ms steps until it finishes, so its race time exists
                    // for the summary.
                    getOpponentCar().move(ei, 20, distance);
                }

                PlayerStatistic playerStatistic = App.get(PlayerDataHolder.class).getPlayerStatistic();

                Car playerCar;
                // reference AI car of the same type with the player's upgrades
                try {
                    // Reference AI car of the hero's type with the hero's upgrades; its time
                    // serves as par for performance. If it cannot be built, the results screen is
                    // not built.
                    playerCar = App.get(CarModelData.class).getCar(null, getHeroCar().getType());
                    playerCar.createAITestCar();
                    playerCar.setUpgrades(getHeroCar().getUpgradeArray());
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                while (playerCar.getCarDistanceX() < distance) {
                    playerCar.move(ei, 20, distance);
                }

                int carLevel = getHeroCar().getCarLevel() + 1;

                // Clears every race sprite before the summary background is drawn.
                ei.clearSprites();
                playerCar.updateRaceTime();
                // Par time over the player's time, clamped to 0.3..1.3. For example, par 10000 ms
                // and a player time of 11000 ms give about 0.91. It scales the race prize and sets
                // the stars.
                float performance = (float) playerCar.getRaceTime() / (float) getHeroCar().getRaceTime();
                if (performance > 1.3f){
                    performance = 1.3f;
                } else if (performance < 0.3f){
                    performance = 0.3f;
                }
                ISprite s = ei.addSprite("summary", "summary", 0, 0);
                s.setLayer(3);

                // The winner's row uses the warm tint and the other row plain white.
                int opponentTextColor = weAreWinner ? 0xffffffff : 0xffffeec5;
                int playerTextColor = weAreWinner ? 0xffffeec5 : 0xffffffff;

                Text t = new Text((weAreWinner) ? RacingSurfaceView.getString(R.string.TXT_YOU_WIN_BIG) : RacingSurfaceView.getString(R.string.TXT_YOU_LOSE_BIG), 55, 115);
                t.setOwnPaint(35, 0xffffffff, Paint.Align.LEFT, electrotomeFont);
                constantTexts.add(t);

                t = new Text("", 50, 440);
                t.setOwnPaint(28, 0xffffffff, Paint.Align.LEFT, electrotomeFont);
                constantTexts.add(t);

                // The player time is right-aligned at x 350. Its width limits the name widths
                // placed to its left.
                t = new Text(String.format("%1$s " + RacingSurfaceView.getString(R.string.TXT_SECOND_SIGN), getRaceTime(getHeroCar().getRaceTime())), 350, 180);
                t.setOwnPaint(30, playerTextColor, Paint.Align.RIGHT, electrotomeFont);
                float playerNameWidth = t.getTextWidth();

                constantTexts.add(t);
                // Positive when the hero finished first. Online wins by more than 1 s and by more
                // than 3 s complete separate tasks.
                long difTime = getOpponentCar().getRaceTime() - getHeroCar().getRaceTime();
                Log.d("daily", "difTime=" + difTime + "   getHeroCar().getRaceTime()=" + getHeroCar().getRaceTime() + " getOpponentCar=" + getOpponentCar().getRaceTime());
                if (racingApi.isOnlineOpponent()) {
                    if (difTime > 1000)
                        DailyTaskManager.getInstance().setComplete(DailyTaskEnum.DefeatOnlineby1sec);
                    if (difTime > 3000)
                        DailyTaskManager.getInstance().setComplete(DailyTaskEnum.DefeatOnlineby3sec);
                }
                t = new Text(String.format("%1$s " + RacingSurfaceView.getString(R.string.TXT_SECOND_SIGN), getRaceTime(getOpponentCar().getRaceTime())), 350, 220);
                t.setOwnPaint(30, opponentTextColor, Paint.Align.RIGHT, electrotomeFont);
                constantTexts.add(t);

                // Same exclusions as score posting. Only those races compare against stored bests.
                boolean displayHighScoreSuccess = (!racingApi.isProRace() || !(tournamentLevel == 10)) && !racingApi.isRandomCarBattle() && !racingApi.isTestRace() && !customTournament;

                // The arrow marks a time better than the stored best for this distance; any
                // distance other than 400 compares with the 800 best.
                if (displayHighScoreSuccess) {
                    if (distance == DragRacingConstants.DISTANCE_400) {
                        if (playerStatistic.best400mTime > getHeroCar().getRaceTime()) {
                            ei.addSprite("arrowUpTime", "arrowUP", 350 + 8, 160).setLayer(13);
                        }
                    } else {
                        if (playerStatistic.best800mTime > getHeroCar().getRaceTime()) {
                            ei.addSprite("arrowUpTime", "arrowUP", 350 + 8, 160).setLayer(13);
                        }
                    }
                }

                t = new Text(RacingSurfaceView.getString(R.string.TXT_MAX_SPEED), 55, 260);
                t.setOwnPaint(28, 0xffffffff, Paint.Align.LEFT, electrotomeFont);
                constantTexts.add(t);

                t = new Text(Util.getSpeedUnitString(getHeroCar().getMaxSpeed()), 352, 260);
                t.setOwnPaint(28, 0xffffffff, Paint.Align.RIGHT, electrotomeFont);
                constantTexts.add(t);

                AchievementApi achievement = App.get(AchievementApi.class);
                // The arrow marks a top speed above the stored achievement value.
                if (achievement.getOption(AchievementApi.AchievementType.PEDAL_TO_THE_METAL) < getHeroCar().getMaxSpeed()) {
                    ei.addSprite("arrowUpMaxSpeed", "arrowUP", 350 + 8, 240).setLayer(13);
                }

                t = new Text((Util.isMetricWeightSpeed()) ? "0-100 km/h:" : "0-60 mph:", 55, 285);
                t.setOwnPaint(28, 0xffffffff, Paint.Align.LEFT, electrotomeFont);
                constantTexts.add(t);

                // NaN means the car never reached that speed, so N/A is shown.
                if (Float.isNaN(getHeroCar().getFrom0to60Time())) {
                    t = new Text(RacingSurfaceView.getString(R.string.TXT_NA_LABEL), 352, 285);
                } else {
                    t = new Text(String.format("%.2f " + RacingSurfaceView.getString(R.string.TXT_SECOND_SIGN), getHeroCar().getFrom0to60Time() / 1000f), 352, 285);
                }
                t.setOwnPaint(28, 0xffffffff, Paint.Align.RIGHT, electrotomeFont);
                constantTexts.add(t);

                // Lower is better for the launch record, so the arrow marks a time below it.
                if (achievement.getOption(AchievementApi.AchievementType.LAUNCH_CONTROL) > getHeroCar().getFrom0to60Time() / 1000f) {
                    ei.addSprite("arrowUp60", "arrowUP", 350 + 8, 285 - 18).setLayer(13);
                }

                t = new Text((Util.isMetricWeightSpeed()) ? "0-160 km/h:" : "0-100 mph:", 55, 310);
                t.setOwnPaint(28, 0xffffffff, Paint.Align.LEFT, electrotomeFont);
                constantTexts.add(t);

                if (Float.isNaN(getHeroCar().getFrom0to100Time())) {
                    t = new Text(RacingSurfaceView.getString(R.string.TXT_NA_LABEL), 352, 310);
                } else {
                    t = new Text(String.format("%.2f " + RacingSurfaceView.getString(R.string.TXT_SECOND_SIGN), getHeroCar().getFrom0to100Time() / 1000f), 352, 310);
                }
                t.setOwnPaint(28, 0xffffffff, Paint.Align.RIGHT, electrotomeFont);
                constantTexts.add(t);

                t = new Text(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.tt_dislike_header_tv_title), 55, 335);
                t.setOwnPaint(28, 0xffffffff, Paint.Align.LEFT, electrotomeFont);
                constantTexts.add(t);

                t = new Text(String.format("%.2f " + RacingSurfaceView.getString(R.string.TXT_SECOND_SIGN), getHeroCar().getTime400m() / 1000f), 352, 335);
                t.setOwnPaint(28, 0xffffffff, Paint.Align.RIGHT, electrotomeFont);
                constantTexts.add(t);

                t = new Text(RacingSurfaceView.getString(R.string.TXT_PERFECT_SHIFTS), 55, 360);
                t.setOwnPaint(28, 0xffffffff, Paint.Align.LEFT, electrotomeFont);
                constantTexts.add(t);

                t = new Text(perfectShifts + "/" + totalShifts, 352, 360);
                t.setOwnPaint(28, 0xffffffff, Paint.Align.RIGHT, electrotomeFont);
                constantTexts.add(t);

                t = new Text(RacingSurfaceView.getString(R.string.TXT_RACE_RATING), 55, 385);
                t.setOwnPaint(28, 0xffffffff ,Paint.Align.LEFT, electrotomeFont);
                constantTexts.add(t);

                int lvl = carLevel;
                // Boss races show the boss level instead of the car level.
                if (bossLevel >= 0) lvl = bossLevel + 1;
                t = new Text(RacingSurfaceView.getString(R.string.TXT_LEVEL_BIG_SPACE) + " " + lvl + " " + getRaceType() + " " + RacingSurfaceView.getString(R.string.TXT_RACE), 435, 175);
                t.setOwnPaint(28, 0xffffffff, Paint.Align.LEFT, electrotomeFont);
                incomingTexts.add(new TextAndValue(t, 0));

                t = new Text(RacingSurfaceView.getString(R.string.TXT_RACE_BONUS), 435, 200);
                t.setOwnPaint(28, 0xffffffff, Paint.Align.LEFT, electrotomeFont);
                incomingTexts.add(new TextAndValue(t, 0));

                // Race prize grows with the square of performance. At level 3, performance 1.0
                // gives 300 and performance 0.9 about 243. Tuning drives give no race prize.
                int prize = (int) (100 * performance * performance * carLevel);
                if (racingApi.isTuningDrive()) {
                    prize = 0;
                }

                t = new Text("+$" + prize, 740, 200);
                t.setOwnPaint(28, 0xffffffff, Paint.Align.RIGHT, electrotomeFont);
                // Label lines carry the total before their value, and value lines the total after
                // it, so showResult reveals each pair as the counter passes.
                incomingTexts.add(new TextAndValue(t, prize));

                t = new Text(RacingSurfaceView.getString(R.string.TXT_LAUNCH_BONUS), 435, 225);
                t.setOwnPaint(28, 0xffffffff, Paint.Align.LEFT, electrotomeFont);
                incomingTexts.add(new TextAndValue(t, prize));

                // Level-scaled launch bonus; for example, a perfect start at level 3 gives 50 × 3
                // = 150.
                startBonus *= carLevel;
                int temp = prize + startBonus;

                t = new Text("+$" + startBonus, 740, 225);
                t.setOwnPaint(28, 0xffffffff, Paint.Align.RIGHT, electrotomeFont);
                incomingTexts.add(new TextAndValue(t, temp));
                prize = temp;

                t = new Text(RacingSurfaceView.getString(R.string.TXT_PERFECT_SHIFT) + ":", 435, 250);
                t.setOwnPaint(28, 0xffffffff, Paint.Align.LEFT, electrotomeFont);
                incomingTexts.add(new TextAndValue(t, prize));

                // For example, 4 perfect shifts at level 3 give 4 × 25 × 3 = 300.
                temp = perfectShifts * PERFECT_SHIFTS_BONUS * carLevel;
                prize += temp;

                t = new Text("+$" + temp, 740, 250);
                t.setOwnPaint(28, 0xffffffff, Paint.Align.RIGHT, electrotomeFont);
                incomingTexts.add(new TextAndValue(t, prize));

                t = new Text(RacingSurfaceView.getString(R.string.TXT_GOOD_SHIFT), 435, 275);
                t.setOwnPaint(28, 0xffffffff, Paint.Align.LEFT, electrotomeFont);
                incomingTexts.add(new TextAndValue(t, prize));

                // For example, 2 good shifts at level 3 give 2 × 15 × 3 = 90.
                temp = goodShifts * GOOD_SHIFTS_BONUS * carLevel;
                prize += temp;

                t = new Text("+$" + temp, 740, 275);
                t.setOwnPaint(28, 0xffffffff, Paint.Align.RIGHT, electrotomeFont);
                incomingTexts.add(new TextAndValue(t, prize));

                t = new Text(RacingSurfaceView.getString(R.string.TXT_RACE_PRIZE), 435, 300);
                t.setOwnPaint(28, 0xffffffff, Paint.Align.LEFT, electrotomeFont);
                incomingTexts.add(new TextAndValue(t, prize));

                temp = 0;
                if (weAreWinner) {
                    temp = raceWinBonus;
                }
                prize += temp;

                t = new Text("+$" + temp, 740, 300);
                t.setOwnPaint(28, 0xffffffff, Paint.Align.RIGHT, electrotomeFont);
                incomingTexts.add(new TextAndValue(t, prize));
                // Pre-boost total. The counter stops here first while a booster animation plays.
                halfWinnings = prize;

                maxWinings = prize * App.get(BoosterManager.class).getCashMultiplier();

                // The debug feature forces a win with 1 respect point.
                if (PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.DEBUG1)) {
                    raceWinRespectBonus = 1;
                    weAreWinner = true;
                }

                if (weAreWinner) {
                    respectWon = raceWinRespectBonus;
                    if (raceWinRespectBonus > 0) {
                        t = new Text(RacingSurfaceView.getString(R.string.TXT_RESPECT_WON), 435, 330);
                        t.setOwnPaint(32, 0xff8addff, Paint.Align.LEFT, electrotomeFont);
                        incomingTexts.add(new TextAndValue(t, 0));

                        // Respect reward widget, shown only on wins that grant respect. showResult
                        // shows it only on the winnings tab.
                        rpRewardText = Ui.actor(Engine.instance, new RewardText()).image("graphics/menu/rp-icon.png").name("rpRewardText").color(0xff8addff).pos(740, 310).layer(16).done();
                        rpRewardText.setVisible(false);
                        rpRewardText.setReward(respectWon);

                    }
                }

                // With both name labels known, names head the rows; otherwise small car images are
                // used.
                if (opponentNameText != null && userNameText != null) {
                    // create names for header
                    t = new Text(opponentName, 55, 220);
                    t.setOwnPaint(32, opponentTextColor, Paint.Align.LEFT, electrotomeFont);
                    // Both names share the space left of the player's time: 275 px minus the time
                    // width.
                    float maxWidth = 275 - playerNameWidth;

                    setShortPlayerName(t, maxWidth);
                    constantTexts.add(t);

                    t = new Text(App.get(PlayerDataHolder.class).getVar().getUserName(), 55, 180);
                    t.setOwnPaint(32, playerTextColor, Paint.Align.LEFT, electrotomeFont);

                    setShortPlayerName(t, maxWidth);

                    constantTexts.add(t);
                } else {
                    // create mini cars like icons
                    addMiniCar(ei, "opponentCar", 55, 225, 0.3f, getOpponentCar());
                    addMiniCar(ei, "heroCar", 55, 184, 0.3f, getHeroCar());
                }

                // draw result stars
                int pNum = 3;
                // Three stars at par or better. Below 0.995 loses one and below 0.95 a second. The
                // profile keeps that count for showHint. A loss below 0.9 loses a third on screen,
                // so a loss at 0.85 shows none.
                if (performance < 0.995) {
                    pNum--;
                }
                if (performance < 0.95f) {
                    pNum--;
                }
                mRaceProfile.mNumStars = pNum;
                if (performance < 0.9f && !weAreWinner) {
                    pNum--;
                }
                for (int i = 0; i < pNum; i++) {
                    ei.addSprite("star" + i, "starL", 270 + i * 30, 365).setLayer(14);
                }
                for (int i = pNum; i < 3; i++) {
                    ei.addSprite("star" + i, "starD", 270 + i * 30, 365).setLayer(14);
                }

                s = ei.addSprite("divider", "divider", 400, 126);
                s.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
                s.setLayer(14);

                // Buttons start hidden; showResult reveals them once the counter reaches the
                // total.
                mNextButton = new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_NEXT), new OnClickListener() {
                    @Override
                    public void click() {
                        if (App.get(PlatformConfigurator.class).isMonetizationEnabled()) {
                            App.get(StarterPackManager.class).onRaceFinished(weAreWinner);
                        }
                        quit(Engine.instance);
                    }
                });
                mNextButton.hide();
                mNextButton.setXY(690, 417);
                mShareButton = new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_SHARE), new OnClickListener() {
                    @Override
                    public void click() {
                        ((MainMenu) listener.getContext()).takeScreenshot();
                    }
                });

                mShareButton.hide();
                mShareButton.setXY(105, 417);

                upgradesButton = new UpgradeButton(RacingSurfaceView.getString(R.string.TXT_UPGRADES), new OnClickListener() {
                    @Override
                    public void click() {
                        RacingSurfaceView.instance.setNewView(new MyGarageView(), false, "TAB", MyGarageView.TabMode.Upgrades);
                    }
                });
                upgradesButton.setXY(300, 417);
                upgradesButton.hide();

                mHintButton = new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_HINT), new OnClickListener() {
                    @Override
                    public void click() {
                        App.get(FlurryEventManager.class).HINT_CLICKED(weAreWinner);
                        showHint(Engine.instance);
                    }
                });
                mHintButton.hide();
                mHintButton.setXY(495, 417);

                bonusX5GlowButton = new ButtonFixed("graphics/menu/glow.png", "", null);
                bonusX5GlowButton.setTiles(1, 1);
                bonusX5Button = new ButtonFixed("graphics/menu/button_x5.png", "", new OnClickListener() {
                    @Override
                    public void click() {
                        UiHelper2.setVisible(false, bonusX5Button, bonusX5GlowButton);
                        // Registers the boosted total as the video reward before playing.
                        // consumeNotice applies the multiplier when the video completes.
                        App.get(RewardApi.class).setVideoReward(maxWinings, 0);
                        if (PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.MOCK_ADS)) {
                            App.get(AdvertisementApi.class).showVideo(MockVideoBannerProvider.class, RewardApi.VideoReason.RaceRewardScreen);
                        } else {
                            App.get(AdvertisementApi.class).showVideo(IronSourceVideoBannerProvider.class, RewardApi.VideoReason.RaceRewardScreen);
                        }
                    }
                });
                bonusX5GlowButton.setDisableAutoFade(true);
                bonusX5GlowButton.addAction(IActions.forever(IActions.sequence(IActions.alpha(0.0f), IActions.fadeIn(0.35f), IActions.fadeOut(0.35f))));
                bonusX5Button.setTiles(1, 1);
                bonusX5Button.setDisableAutoFade(true);
                bonusX5Button.setXY(495, 419);
                bonusX5GlowButton.setXY(495, 404);
                // Outside mock ads the offer stays hidden until showResult decides whether a video
                // is available after a win.
                if (!PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.MOCK_ADS)) {
                    UiHelper2.setVisible(false, bonusX5Button, bonusX5GlowButton);
                }

                mCashPanel = new CashBox(ei, listener, 735, 735, 15, 15);
                mCashPanel.hide();


                // Cash reward widget shown on the winnings tab with a dollar prefix. It starts at
                // the boosted total.
                rewardText = Ui.actor(Engine.instance, new RewardText()).image("graphics/menu/gold-icon.png").name("reward Text"
                        ).pos(740, 360).layer(16).done();
                rewardText.setPrefix("$");
                rewardText.setReward(maxWinings);

                rewardX5 = Ui.actor(Engine.instance, new RewardX5()).align(CreateHelper.Align.CENTER).hide().layer(16).done();

                break;
        }
    }

	/**
	 * Race type label for the results header. The first matching check wins, so a boss race inside
	 * the career shows the boss label and not the career one.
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

	/**
	 * Removes the last character until the text fits maxLength, then appends three dots if
	 * anything was cut. The dots are added after the fit check.
	 */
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

	/**
	 * Formats milliseconds as seconds with a three-digit fraction. 12045 gives 12.045 and 9005
	 * gives 9.005.
	 */
	private String getRaceTime(int raceTime) {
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

	/**
	 * Adds a 0.3-scale car image anchored at its bottom-left on layer 11. The image name argument
	 * is not used.
	 */
	private void addMiniCar(EngineInterface engine, String carImage, int x, int y, float scale, Car fromCar) {
		CarImage image = new CarImage(fromCar, scale, 11, false);
		image.setAlign(Actor.H_ALIGN.LEFT, Actor.V_ALIGN.BOTTOM);
		image.setCoordinates(x, y);
		addActor(image);
	}

	/**
	 * Runs every results frame. The first call settles career progress, the boss prize and
	 * achievements. Each call redraws the active tab's texts, advances the prize counter and
	 * booster animation, reveals the buttons when the counter reaches the total, and processes the
	 * buttons and cash panel.
	 */
	private void showResult(EngineInterface engine, long interpolationTime) {
		if (!advertsShown) { 
			// Analytics event for a first-time win of this career stage.
			if (racingApi.isCareerRace() && weAreWinner && !App.get(Career.class).getPassedStages()[careerRaceLevel][careerRaceStage]) {
				App.get(FlurryEventManager.class).CAREER_STAGE_FINISHED(careerRaceLevel, careerRaceStage);
			}
			// Ordinary career stages are marked passed here; the boss stage is handled below so
			// its first win can grant the prize car.
			if (racingApi.isCareerRace() && weAreWinner && careerRaceStage != App.get(Career.class).getCareerStageRacesCount()) {
				App.get(Career.class).setPassedStage(careerRaceLevel, careerRaceStage);
			}
			advertsShown = true;
			MainMenu.instance.setAdVisible(true, true);
			// Boss win. The first time grants the prize car and shows a dialog whose OK pays out,
			// selects the car and opens the garage; repeat wins go straight to the rate or social
			// dialog by level parity.
			if (weAreWinner && careerRaceStage == App.get(Career.class).getCareerStageRacesCount()) {
				if (!App.get(Career.class).getPassedStages()[careerRaceLevel][careerRaceStage]) {
					App.get(Career.class).setPassedStage(careerRaceLevel, careerRaceStage);
					// -10 marks a failed car purchase; the OK button then does nothing.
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

					final int prizeCarIdxFinal = prizeCarIdx;
					String buttonCaption = RacingSurfaceView.getString(R.string.TXT_OK); 
					OnClickListener buttonListener = new OnClickListener() {
						@Override
						public void click() {
							if (prizeCarIdxFinal != -10) {
								if (!isRewardMoneyIsGiven) {
									isRewardMoneyIsGiven = true;
									listener.raceFinished(weAreWinner, maxWinings, respectWon, racingApi.getDistance(), perfectShifts, getHeroCar().getRaceTime());
								}
								App.get(Options.class).setIntOption("SELECTED_CAR_IDX", prizeCarIdxFinal);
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
				listener.getViewHandler().post(new Runnable() {
					@Override
					public void run() { 
						App.get(ToastHelper.class)
							.showToast(String.format(RacingSurfaceView.getString(R.string.TXT_BOSS_DEFEATED),
									careerRaceLevel + 1));
					}
				});
			}
			// Achievements are saved off the frame thread; their toasts are posted back to the
			// view handler.
			App.runAsync(new Runnable() {
				@Override
				public void run() {
					saveAchivements();
				}
			});
		}
		clearTexts();
		for (Text currentText : constantTexts) {
			addText2(currentText);
		}
		// Reward widgets show only on the winnings tab; they are hidden here and shown again below
		// for tab 0.
		UiHelper2.setVisible(false, rpRewardText, rewardText);
		if (mResultTab == 0) {
			// Adds lines up to and including the first whose running total is above the counter,
			// so figures appear as the count passes them.
			for (TextAndValue currentTextAndValue : incomingTexts) {
				addText2(currentTextAndValue.text);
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
				String totalBoosterText = "[Boost x" + App.get(BoosterManager.class).getCashMultiplier() + "]";
				booster2x = new Text(totalBoosterText, 510, 385);
			}
			booster2x.setOwnPaint(boostFontSize, boostFontColor, Paint.Align.LEFT, electrotomeFont);
			addText2(booster2x);
		} else if (mResultTab == 1) {
			// Time slips: distance, time and speed per row
			int Y = 172;
			for (int i = 0; i < mRaceProfile.mTimeSlips.length; ++i) {
				String timeSlipText = "";
				if (Util.isMetricWeightSpeed()) {
					timeSlipText += (int) (mRaceProfile.mTimeSlipLengths[i] * DragRacingConstants.FEET_TO_METER) + " m:";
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
			// Gear 1 is listed at the launch RPM. Later gears come from mShiftPoints, three rows
			// under it and then a right column starting at the top. For example, i = 4 lands at x
			// 600, y 325.
			String timeSlipText = String.format("%1$d @ %2$d RPM", 1, mRaceProfile.mStartRPM);
			Text myText = new Text(timeSlipText, 435, 325);
			myText.setOwnPaint(25, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
			addText2(myText);
			int i = 1;
			// Stops at the first gear with no recorded shift point.
			while (i < mRaceProfile.mShiftPoints.length && mRaceProfile.mShiftPoints[i - 1] > 0) {
				timeSlipText = String.format("%1$d @ %2$d RPM", i + 1, (int) mRaceProfile.mShiftPoints[i - 1]);
				float x = 435;
				if (i >= 4) {
					x = 600;
				}
				float y = 325 + 24 * (i % 4);
				myText = new Text(timeSlipText, x, y);
				myText.setOwnPaint(25, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
				addText2(myText);
				i++;
			}
			// Nitro firing time continues the same row layout after the last gear.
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
			for (int i = 0; i < 6; i++) {
				// Each upgrade level is shown minus one.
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

			// Gear ratios use the same two columns of four rows, and the final drive takes the
			// slot after the last gear.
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
		// Once the counter reaches the pre-boost prize (or the prize is 0): with a booster the
		// counter is held there while the label grows to 200, shrinks back to 28 and turns green.
		// The counter then runs on to the boosted total. When it arrives, race data is sent,
		// payout happens once and the buttons appear.
		if (winnings >= halfWinnings || maxWinings == 0) {
			// UPDATES THE REWARD
			if (App.get(BoosterManager.class).getCashMultiplier() > 1 && !boostAnimationStarted) {
				winnings = halfWinnings;
				boostAnimationStarted = true;
				boostFontSize = 200;
				boostFontColor = 0xFF33CC33;
			} else if (boostFontSize > 28) {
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
				// Boss beats are recorded per boss level and distance.
				if (weAreWinner && bossLevel >= 0) {
					App.get(Options.class).beatBoss(bossLevel, racingApi.getDistance());
				}

				mNextButton.show();
				mNextButton.select();
				if (!PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.MOCK_ADS)) {
					UiHelper2.setVisible(false, bonusX5Button, bonusX5GlowButton);
				}

				// Losers get the hint button; winners get the video bonus offer when a video is
				// available.
				if (!weAreWinner) {	
					mHintButton.setVisible(true);
				} else {
					UiHelper2.setVisible(App.get(RewardApi.class).isVideoAvailableAfterRace(), bonusX5Button, bonusX5GlowButton);
				}
				
				mShareButton.show();
				mCashPanel.show();
				upgradesButton.show();
			}
			// Keeps large frame steps from overshooting the total.
			if (winnings > maxWinings) {
				winnings = maxWinings;
			}
		}

		// Tab sprites are created once. Tile 1 marks the active tab, as setupTab also sets.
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
		// The active tab's caption sits 4 px higher and uses the active paint.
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
		// Same exclusions as score posting; only other races update car statistics.
		boolean specialRaceMode = (racingApi.isProRace() && tournamentLevel == 10) || 
				racingApi.isRandomCarBattle() || 
				racingApi.isTestRace() || 
				customTournament;
		CarSetting playerCar = racingApi.getHeroCarSetting();		
		boolean allowSave = !specialRaceMode;
		// Only player-owned car settings carry statistics to update.
		if (allowSave && playerCar instanceof PlayerCarSetting) {
			App.get(AchievementApi.class).updateStatistics(racingApi.getDistance(), getHeroCar(), ((PlayerCarSetting)playerCar).getCarStats());
		}

		// Buttons and cash panel are processed, then their texts are rebuilt for this frame.
		ButtonMain.process(interpolationTime, mNextButton, mHintButton, upgradesButton, mShareButton, bonusX5Button, bonusX5GlowButton);
		mCashPanel.process(engine, interpolationTime);
		mCashPanel.setPlayerMoney(listener.getPlayerCash(), listener.getPlayerRespectPoints());
		ButtonMain.resetText(upgradesButton, mNextButton, mHintButton, mShareButton, bonusX5Button, bonusX5GlowButton);
		mCashPanel.resetText(engine);
	}

	/**
	 * Draws the text on layer 14 and records it so clearTexts removes it at the start of the next
	 * redraw.
	 */
	private void addText2(Text text) {
		text.setLayer(14);
		text.setUpdatedLayer(true);
		Engine.instance.addActor(text);
		texts.add(text);
	}

	/**
	 * Records distance driven per manufacturer, mileage, best times, top speed, shift and
	 * perfect-start achievements. It then toasts and rewards every completed achievement and
	 * clears the list. Test races record nothing, and tournament level 10 skips the best-time, top
	 * speed and launch records.
	 */
	private void saveGeneralAchivements() {
		if (racingApi.isTestRace()) return;
		boolean tuturial = tournamentLevel == 10;
		// The 400 distance counts 0.25 and any other distance 0.5 toward mileage and the
		// manufacturer total.
		if (racingApi.getDistance() == DragRacingConstants.DISTANCE_400) {
			App.get(AchievementApi.class).drivedCar(getHeroCar().getManufacturerLogo(), 0.25F);
			if (!tuturial) App.get(AchievementApi.class).saveNewAchivementIfLess(AchievementType.QUARTER_MILE, getHeroCar().getRaceTime()/ 1000f);

			App.get(AchievementApi.class).increaseAchivement(AchievementType.MILEAGE_BONUS, 0.25F);
		} else {
			App.get(AchievementApi.class).drivedCar(getHeroCar().getManufacturerLogo(), 0.5F);
			if (!tuturial) App.get(AchievementApi.class).saveNewAchivementIfLess(AchievementType.HALF_MILE, getHeroCar().getRaceTime()/ 1000f);

			App.get(AchievementApi.class).increaseAchivement(AchievementType.MILEAGE_BONUS, 0.5F);
		}
		if (!tuturial) App.get(AchievementApi.class).saveNewAchivementIfMore(AchievementType.PEDAL_TO_THE_METAL, getHeroCar().getMaxSpeed());
		App.get(AchievementApi.class).increaseAchivement(AchievementType.PRECISE_SHIFTING, perfectShifts);

		if (perfectShift) {
			App.get(AchievementApi.class).increaseAchivement(AchievementType.PERFECT_TIMING);
		}
		if (!tuturial) App.get(AchievementApi.class).saveNewAchivementIfLess(AchievementType.LAUNCH_CONTROL, getHeroCar().getFrom0to60Time()/ 1000f);

		// completed achivements
		for (Achivement achivement : App.get(AchievementApi.class).getCompleteAchivements()) {
			showAchivementToast(achivement.getHeader(), achivement.price);
			App.get(FlurryEventManager.class).ACHIEVEMENT_COMPLETE(achivement.getHeader());
		}
		App.get(AchievementApi.class).clearCompleteAchivements();
	}

	/**
	 * Saves win-dependent achievements, then the general ones. Winning with a cheaper car than the
	 * opponent counts as an underdog win outside the tutorial. A boss win at the boss stage
	 * records the career boss.
	 */
	private void saveAchivements() {
		if (racingApi.isTestRace()) return;

		if (weAreWinner) {
			if (!racingApi.isTestRace() && !racingApi.isTuningDrive()) App.get(AchievementApi.class).wonRace(getHeroCar().getManufacturerLogo());
			if (getHeroCar().getCarTotalPrice() < getOpponentCar().getCarTotalPrice() && !tutorialRace) {
				App.get(AchievementApi.class).wonUnderdogRace(getHeroCar().getCarTotalPrice(), getOpponentCar().getCarTotalPrice());
			}
			if (racingApi.isOnlineOpponent()) {
				App.get(AchievementApi.class).increaseAchivement(AchievementType.HUMAN_FACTOR);
				Options options = App.get(Options.class);
				// Online win streak kept in options. An online loss here, or leaving an unfinished
				// online race in unloadView, resets it.
				int winnedInARow = options.getIntOption("WON_IN_A_ROW_ONLINE", 0) + 1;
				options.setIntOption("WON_IN_A_ROW_ONLINE", winnedInARow);
				App.get(AchievementApi.class).saveNewAchivementIfMore(AchievementType.HOT_STREAK, winnedInARow);
			}
			if (opponentAILevel == 2) {
				App.get(AchievementApi.class).increaseAchivement(AchievementType.PRO_RACER);
			}
			if (alwaysAhead) {
				App.get(AchievementApi.class).saveNewAchivementIfMore(AchievementType.DOMINATION, 1);
			}
			if (compelteNitroAchivement) {
				App.get(AchievementApi.class).saveNewAchivementIfMore(AchievementType.FIREWORKS, 1);
			}
			if (compelteOvertakeAchivement) {
				App.get(AchievementApi.class).saveNewAchivementIfMore(AchievementType.AMAZING_COMEBACK, 1);
			}
		} else if (racingApi.isOnlineOpponent()) {
			App.get(Options.class).setIntOption("WON_IN_A_ROW_ONLINE", 0);
		}
		if (racingApi.isCareerRace() && careerRaceStage == App.get(Career.class).getCareerStageRacesCount() && weAreWinner) {
			App.get(AchievementApi.class).careerBossBeaten(careerRaceLevel);
		}
		saveGeneralAchivements();
	
	}

	/**
	 * Posted to the view handler because achievements are saved from background tasks. The
	 * achievement value is shown and added as respect.
	 */
	private void showAchivementToast(final String header, final int value) {
		listener.getViewHandler().post(new Runnable() {
			@Override
			public void run() {
				App.get(ToastHelper.class).showToast(String.format(RacingSurfaceView.getString(R.string.TXT_ACHIEVEMENT_UNLOCKED), header, Integer.valueOf(value)));
				listener.addRespect(value);
			}
		});
	}

	/**
	 * One-time setup run by the first process frame. It sets up cockpit controls, shift points and
	 * RPM zones, the power button, the progress track, road and parallax layers, the finish line,
	 * start props and winter decorations. It then moves to the pre-race stage and places the start
	 * lights on the props.
	 */
	private void prepareTrack(EngineInterface ei) {
		cockpit.setupGearSwitches();

		if (getHeroCar().hasNitro()) {
			cockpit.setupNitro();
		}
		getHeroCar().calculateShiftPoints();
		cockpit.prepare();
		racingApi.precalculateRpmZones(ei);
		cockpit.updateTacho(ei, 0);

		ei.addSprite(powerButton, powerButton ,680 , 170).setLayer(14);
		ei.getSprite(powerButton).setTiles(3, 1);
		ei.getSprite(powerButton).setTileIndex(0);

		// background
		ei.addSprite("race_track", "race_track", 5, 5).setLayer(13);
		ei.addSprite("car2", "car2", 7, 3).setLayer(14);
		ei.addSprite("car1", "car1", 7, 13).setLayer(14);
		// Tournament races race alone, so the opponent's progress marker is hidden.
		if (racingApi.isProRace() || customTournament) {
			SSprite.hideSprite(car2);
		}

		// road1 starts with the start-line texture; setRoad swaps it for the repeating tile once
		// it has scrolled off.
		ei.addSprite(road1, "road_start", 0, ROAD_Y).setLayer(4);
		ISprite sprite = ei.addSprite(road2, "road", ROAD_LENGTH, ROAD_Y);
		sprite.setLayer(4);
		sprite.setScaleIndex(scaleRoad);

		// max car width
		float heroCarWidth = getHeroCar().getCarWidth(ei);
		float opponentCarWidth = getOpponentCar().getCarWidth(ei);
		maxWidth = heroCarWidth > opponentCarWidth ? heroCarWidth : opponentCarWidth;

    // Finish line element placed at the race distance in meters, at y 148.
    roadElements.add(new RoadElement(ei, "finish", 148, racingApi.getDistance()));

		// CAR POSITION
		car1PositionModX = maxWidth - heroCarWidth;
		car2PositionModX = maxWidth - opponentCarWidth;
		getOpponentCar().setCarPosition(ei, 0 + car2PositionModX, 0);
		getHeroCar().setCarPosition(ei, 0 + car1PositionModX, 0);

		getHeroCar().setRPM(1500);

		ei.addSprite(layer3_1, "road_layer3", 0, 0).setLayer(2);
		ei.addSprite(layer3_2, "road_layer3", 0, 0).setLayer(2);

		if (isWinterMod) ADVERT_Y = 13;
		ISprite advert = ei.addSprite(layer1_1, "road_layer1", 0, ADVERT_Y);
		advert.setScaleIndex(scaleRoad);
		advert.setLayer(3);
		advert.setTiles(1, 3);
		advert = ei.addSprite(layer1_2, "road_layer1", 0, ADVERT_Y);
		advert.setLayer(3);
		advert.setScaleIndex(scaleRoad);
		advert.setTiles(1, 3);
		// The alternating advert set uses the second texture except in winter, when both sets
		// share one.
		String roadLayer1_2 = isWinterMod ? "road_layer1" : "road_layer1_2";
		advert = ei.addSprite(layer1_2_1, roadLayer1_2, 0, ADVERT_Y);
		advert.setLayer(3);
		advert.setScaleIndex(scaleRoad);
		advert.setTiles(1, 3);
		advert.setVisible(false);
		advert = ei.addSprite(layer1_2_2, roadLayer1_2, 0, ADVERT_Y);
		advert.setLayer(3);
		advert.setScaleIndex(scaleRoad);
		advert.setTiles(1, 3);
		advert.setVisible(false);

		setRoad(ei);

    final ISprite gift = ei.createSprite(ei.getTexture(poweranimation));
    gift.setXY(670, 160);
    gift.setTiles(3, 1);
    gift.setLayer(13);
    ei.addSpriteLater(gift, poweranimation);

		// Start props are a road element at -1 m (0 m in winter). The element appends a random
		// suffix, so startProps takes the generated name.
		final ISprite create = ei.createSprite(ei.getTexture("start_props"));
		create.setXY(0, 0);
		create.setLayer(10);
		final RoadElement element = new RoadElement(ei, create, startProps, 32, isWinterMod ? 0 : -1);
		startProps = element.spriteName;
		roadElements.add(element);

		if (isWinterMod) {
			ISprite corner = ei.addSprite("corner_top_left", "corner_top");
			corner.setScale(-1, 1);
			corner.setXY(800, 0);
			corner.setLayer(17);
			corner = ei.addSprite("corner_top_right", "corner_top");
			corner.setScale(1, 1);
			corner.setXY(0, 0);
			corner.setLayer(17);
			corner = ei.addSprite("corner_bot_left", "corner_bot");
			corner.setScale(-1, 1);
			corner.setXY(721, 449);
			corner.setLayer(17);
			corner = ei.addSprite("corner_bot_right", "corner_bot");
			corner.setScale(1, 1);
			corner.setXY(79, 449);
			corner.setLayer(17);

			ei.addTexture("snowman", "graphics/xmas/snowman.png");
			for (int i = 0; i < 10; i++) {
				final ISprite sp = ei.createSprite(ei.getTexture("snowman"));
				sp.setXY(0, 0);
				sp.setLayer(6);
				// Ten snowmen: the first at 3 m, then about 80 m apart with up to 150 m of random
				// extra.
				RoadElement element1 = new RoadElement(ei, sp, "snowman" + i, 83, i == 0 ? 3 : 3 + i * 80 + random.nextFloat() * 150);
				roadElements.add(element1);
			}
		}
		System.gc();

		// STAGE POINT
		setStage(ei, STAGE_POWER);
		// Start lights are created after setStage, and then aligned to the start props' screen x.
		mStartLights = !isWinterMod ? new TrafficLightsAnimation(ei) : new XmasLights(ei);
		final ISprite propsSprite = ei.getSprite(startProps);
		if (propsSprite != null)  mStartLights.move(ei, propsSprite.getX());
	}

	/**
	 * Every 40 m of hero travel spawns a random spot or wire detail 20 to 39 m ahead, at a random
	 * y between 153 and 353.
	 */
	private void addRoadElement(EngineInterface ei) {
		if (getHeroCar().getCarDistanceX() > nextRoadElement) {
			nextRoadElement = getHeroCar().getCarDistanceX() + roadElementX * 2;

			int index = random.nextInt(roadDetails.length);
			int roadDistance = (int) (random.nextFloat() * 200.0F + 113.0F + 40.0F);
			float roadX = getHeroCar().getCarDistanceX() + random.nextInt(roadElementX) + roadElementX;
			roadElements.add(new RoadElement(ei, roadDetails[index], roadDistance, roadX));
		}
	}

	/**
	 * Finish stage frame. Ordinary races switch to the results once finishTime reaches 1500 ms.
	 * Pro and custom tournaments keep the cars rolling to a stop, pulse the waiting sprite and
	 * poll the server, switching screens when a result arrives. The finish stage remains in effect
	 * until then.
	 */
	private void finish(EngineInterface ei, long timeBetween) {
		// Locked because server callbacks reset finishTime from other threads.
		synchronized (this) {
			finishTime += timeBetween;
		}
		if (finishTime >= 1500 && !racingApi.isProRace() && !customTournament) {
			// go to the finish stage
			setStage(ei, STAGE_SHOW_RESULT);
		} else {
			if (finishTime >= 1500 && racingApi.isProRace()) {
				DailyTaskManager.getInstance().setComplete(DailyTaskEnum.WinProLeague);
			}
			// Value passed to stop for both cars. It is 25000 normally; in tournaments it is 2000
			// up to 50 mph, then 10000, 20000, and 35000 above 100 mph of hero speed.
			int firstCarPrise = 25000;
			if (racingApi.isProRace() || customTournament) {
				firstCarPrise = 2000;
				if (getHeroCar().getSpeedInMPH() > 50) firstCarPrise = 10000;
				if (getHeroCar().getSpeedInMPH() > 70) firstCarPrise = 20000;
				if (getHeroCar().getSpeedInMPH() > 100) firstCarPrise = 35000;

				ISprite waitForPlayersSprite = ei.getSprite(waitForPlayers);
				if (waitForPlayersSprite != null) {
					float sc = waitForPlayersSprite.getScaleIndex();

					// Scale swings between about 0.95 and 1.05 at 0.2 per second.
					if (waitForPlayersUp) {
						if (sc < 1.05f) {
							sc += (timeBetween/1000f)/5;							
						} else {
							waitForPlayersUp = false;
						}
					} else {
						if (sc > 0.95f) {
							sc -= (timeBetween/1000f)/5;
						} else {
							waitForPlayersUp = true;
						}
					}
					waitForPlayersSprite.setScaleIndex(sc);
				}
			}
			int racedistance = racingApi.getDistance();
			// The opponent moves in 1 ms steps, switching to stop once it crosses the line.
			for (int i = 0; i < timeBetween; i++) {
				if (getOpponentCar().getCarDistanceX() >= racedistance) {
					getOpponentCar().stop(ei, 1, firstCarPrise);
				} else {
					getOpponentCar().move(ei, 1, racedistance);
				}
			}
			getHeroCar().stop(ei, timeBetween, firstCarPrise);
			setArrowRotation(ei, timeBetween);
			setCarsPosition(ei, timeBetween);
			setRoad(ei);
			processBonus(ei, timeBetween);
			// First poll 1500 ms into the finish. -100000 blocks further polls until the reply
			// returns finishTime to 0.
			if (racingApi.isProRace() && finishTime > 1500) {
				finishTime = -100000;
				App.runAsync(new Runnable() {
					@Override
					public void run() {
						int status = RacingSurfaceView.getIntTournamentStatus(ProLeagueView.proRaceID, getHeroCar().getCarLevel(), racingApi
								.getOnlineDataDistance());
						// -1 means the status request failed. The player is sent back to the pro
						// league screen.
						if (status == -1) { // connection failed
							failedTournamentConnection();
						} else {
							synchronized (RaceView.this) {
								finishTime = 0;
							}
							// Status 3 means the result is ready. It is opened once, and general
							// achievements are saved in the background.
							if (status == 3 && !isOpenedTournamentResultView) {
								finishTime = -100000;
								isOpenedTournamentResultView = true;
								String result = RacingSurfaceView.getTournamentResult(ProLeagueView.proRaceID);
								if (result == null) {
									failedTournamentConnection();
									return;
								}
								TournamentResultView tournamentResult = new TournamentResultView();
								tournamentResult.result = result;
								tournamentResult.level = getTournamentLevel();
								tournamentResult.originalRating = originalRating;
								listener.setNewView(tournamentResult, false);
								MainMenu.instance.setPauseListener(null);
								// save achivements
								App.runAsync(new Runnable() {
									@Override
									public void run() {
										saveGeneralAchivements();
									}
								});
							}
						}
					}
				});
			} else if (customTournament && finishTime > 1500) {
				finishTime = -100000;
				App.runAsync(new Runnable() {
					@Override
					public void run() {
						GroupInfo info = App.get(CustomTournamentManager.class).getResultFomServer();
						if (info == null) {
							App.get(ToastHelper.class).showToast("Connection failed, please try again later");
							listener.setNewView(new CustomTournamentView(), false);
							MainMenu.instance.setPauseListener(null);
						} else {
							synchronized (RaceView.this) {
								finishTime = 0;
							}
							// Only a closed group with pass data opens the result. A null race
							// info list sends the player back with a connection message.
							if (info.state == GroupInfo.STATE_CLOSED && info.passed != null
									&& !isOpenedTournamentResultView) {
								finishTime = -100000;
								isOpenedTournamentResultView = true;
								if (info.raceInfos == null) {
									System.out.println("TOURNIR RANDOME RESULT RACE INFOS NULL");
								} else {
									for (RaceInfo raceInfo : info.raceInfos) {
										if (raceInfo == null) {
											System.out.println("TOURNIR RANDOME RESULT INFO IN RESE RUSULT NULL");
											continue;
										}
										System.out.println("TOURNIR RANDOME RESULT: " + raceInfo.playerId + " "
												+ raceInfo.raceTime);
									}
								}
								if (info.raceInfos == null) {
									App.get(ToastHelper.class).showToast("Connection failed, please try again later");
									listener.setNewView(new CustomTournamentView(), false);
									MainMenu.instance.setPauseListener(null);
									return;
								}
								App.get(CustomTournamentManager.class).setRusult(info);
								listener.setNewView(new CustomTournamentView(CustomTournamentView.Mode.RESULT), false);
								MainMenu.instance.setPauseListener(null);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Shows the connection toast and returns to the pro league screen without the pause listener.
	 */
	private void failedTournamentConnection() {
		App.get(ToastHelper.class).showToast("Connection failed, please try again later");
		listener.setNewView(new ProLeagueView(), false);
		MainMenu.instance.setPauseListener(null);
	}

    /**
     * Pre-race frame. It advances the tutorial, revs the engine up or down with the rev control,
     * and forces the launch in tournaments after the allowed time. It plays rev-release sounds,
     * moves the needle, runs the start lights and switches to the race stage when they finish. It
     * also keeps both cars on the start line.
     */
    private void power(EngineInterface engine, long totalTime) {
        if (tutorialRace) {
            // After 400 ms the tutorial pauses with the hand on the power button, a dark tint and
            // a 500 ms touch lockout.
            if (tutorialStep == 1 && this.totalTime > 400) {
                tutorialStep++;
                cockpit.setGearSwitchesAlpha(0.5f);
                engine.addTexture(tutorArrow, "graphics/tutor_hand.png", Config.ARGB_4444);
                ISprite sprite = engine.addSprite(tutorArrow, tutorArrow, 550, 200);
                sprite.setRotationDegree(90);
                sprite.setLayer(16);

                rectSprite = engine.createSprite(0, 0, 800, 480, 0xBB101010);
                engine.addSpriteLater(rectSprite, "rvTint")
                        .setLayer(15);

                engine.getSprite(poweranimation).setLayer(16);
                tutorialDelay = 500;
                setPaused(true);
            }
        }

        if (powerPressed) {
            getHeroCar().powerUp(totalTime);
        } else {
            getHeroCar().powerDown(totalTime);
        }

        // Tournament players who have not revved within START_TIME_ALLOWED get the lights started
        // without holding the revs.
        if ((racingApi.isProRace() || customTournament) && !powerPressed && !mStartLights.isStarted() && this.totalTime > START_TIME_ALLOWED) {
            powerUp(engine);
            powerPressed = false;
        }

        if (!powerPressed) {
            if (powerUpTime > 700) { //hero was revved for more than 0.7 second
                if (getHeroCar().getRPM() > getHeroCar().getMAX_RPM() * 0.6) { //hero revved above 60% of max RPM
                    if (getHeroCar().hasTurbo()) {
                        // Turbo cars get the blow-off sound with 80% chance; the backfire below
                        // has 20% when its sound exists.
                        if (Math.random() > 0.2f)
                            SoundManager.playSound(SoundManager.SND_BOV, false);
                    }
                    if (SoundManager.mSoundIds[SoundManager.SND_BACKFIRE] > -1 && Math.random() > 0.8) {
                        SoundManager.playSound(SoundManager.SND_BACKFIRE, false, 150 + (int) (Math.random() * 100));
                    }
                }
            }
            powerUpTime = 0;
        } else {
            powerUpTime += totalTime;
        }

        setArrowRotation(engine, totalTime);

        // Moves forward at most one mark per frame.
        if (POWER_START_TIME.length > powerSubstage && POWER_START_TIME[powerSubstage] < this.totalTime) {
            powerSubstage++;
        }

        setBonusColor(engine, getHeroCar().getStartBonus());

        if (mStartLights.isStarted()) {
            mStartLights.process(engine, totalTime);
            if (mStartLights.isFinished()) {
                setStage(engine, STAGE_RACE);
            }
        }

        getOpponentCar().setCarPosition(engine, 0 + car2PositionModX, 0);
        getHeroCar().setCarPosition(engine, 0 + car1PositionModX, 0);
    }

    /**
     * Moves the displayed needle toward the engine RPM at most 20 RPM per millisecond. For
     * example, from 1500 to a real 6000 in a 100 ms frame the needle reaches 3500.
     */
    private void setArrowRotation(EngineInterface engine, long totalTime) {
        float rpm = getHeroCar().getRPM();
        float rpmDerivative = (rpm - mLastArrowRpm) / totalTime;
        if (rpmDerivative > 20) rpmDerivative = 20;
        if (rpmDerivative < -20) rpmDerivative = -20;
        mLastArrowRpm += rpmDerivative * totalTime;

        cockpit.setRPM(mLastArrowRpm);
    }
    /**
     * Loads the repeating road tile and puts it on road1, and on road2 once the start texture has
     * been swapped.
     */
    private void createRoad(EngineInterface engine) {
        road_tile = engine.addTexture("road", isWinterMod ? "graphics/xmas/road_tile.jpg" : "graphics/road/road_tile.jpg", Config.RGB_565);
        engine.getSprite(road1).setTexture(road_tile);
        if (isRoadUdated) {
            engine.getSprite(road2).setTexture(road_tile);
        }
        isNeedCreateRoad = false;
    }

    /**
     * Places the road, advert and sky layers from the hero's distance. The road scrolls at full
     * speed, adverts at 0.7 and the sky at 0.03. Each layer has two copies one period apart, so
     * the wrapped position always has a copy covering the screen. It also moves every road element
     * and the start lights.
     */
    private void setRoad(EngineInterface engine) {
        // Screen x of the -6.5 m mark. It falls as the hero moves on, so cp below lies in (-800,
        // 0].
        final float distance = metersToScreen(engine, -6.5f);
        float cp = distance % ROAD_LENGTH;
        // Swap the first road texture once the cars have moved far enough
        if (distance <= -600 && !isRoadUdated) {
            // Once the start texture has scrolled 600 px off, it is freed and road1 reuses the
            // tile.
            engine.getSprite(road1).getTexture().recycle();
            isRoadUdated = true;
            engine.getSprite(road1).setTexture(road_tile);
            engine.getSprite(road1).setScaleIndex(scaleRoad);
        }
        if (isNeedCreateRoad) {
            createRoad(engine);
        }

        engine.getSprite(road1).setXY(cp, ROAD_Y);
        engine.getSprite(road2).setXY(cp + ROAD_LENGTH, ROAD_Y);
        final float distance0_1 = distance * 0.7f;
        float currentPosition0_1 = distance0_1 % ROAD_ADVERT_LENGTH;
        // A wrapped position larger than the current x means a new advert period has begun. The
        // visible copies are rotated between the two texture sets; the (int)(d / 799) / -13 % 2
        // test alternates the first copy every 13 periods.
        if (currentPosition0_1 > engine.getSprite(layer1_1).getX()) {
            if (engine.getSprite(layer1_1).isVisible() == engine.getSprite(layer1_2).isVisible()) {
                if (((int) (distance0_1 / ROAD_ADVERT_LENGTH)) / -13 % 2 == 1) {
                    engine.getSprite(layer1_2).setVisible(false);
                    engine.getSprite(layer1_2_2).setVisible(true);
                } else {
                    engine.getSprite(layer1_2).setVisible(true);
                    engine.getSprite(layer1_2_2).setVisible(false);
                }
            } else {
                if (engine.getSprite(layer1_2).isVisible() == true) {
                    engine.getSprite(layer1_1).setVisible(true);
                    engine.getSprite(layer1_2_1).setVisible(false);
                } else {
                    engine.getSprite(layer1_1).setVisible(false);
                    engine.getSprite(layer1_2_1).setVisible(true);
                }
            }
        }

        engine.getSprite(layer1_1).setXY(currentPosition0_1, ADVERT_Y);
        engine.getSprite(layer1_2).setXY(currentPosition0_1 + ROAD_ADVERT_LENGTH, ADVERT_Y);
        engine.getSprite(layer1_2_1).setXY(currentPosition0_1, ADVERT_Y);
        engine.getSprite(layer1_2_2).setXY(currentPosition0_1 + ROAD_ADVERT_LENGTH, ADVERT_Y);

        // Tile 0 up to 50 mph, 1 up to 80 mph, 2 above.
        int new_tile_index = 0;
        if (getHeroCar().getSpeedInMPH() > 50) {
            new_tile_index++;
        }
        if (getHeroCar().getSpeedInMPH() > 80) {
            new_tile_index++;
        }
        engine.getSprite(layer1_1).setTileIndex(new_tile_index);
        engine.getSprite(layer1_2).setTileIndex(new_tile_index);
        engine.getSprite(layer1_2_1).setTileIndex(new_tile_index);
        engine.getSprite(layer1_2_2).setTileIndex(new_tile_index);

        float cp3 = ((distance * 0.03f) % 800);
        engine.getSprite(layer3_1).setXY(cp3, 0);
        engine.getSprite(layer3_2).setXY(cp3 + 800, 0);

        for (int i = 0; i < roadElements.size(); i++) {
            final RoadElement roadElement = roadElements.get(i);
            roadElement.move(engine);
        }
        if (mStartLights != null && engine.getSprite(startProps) != null) {
            mStartLights.move(engine, engine.getSprite(startProps).getX());
        }
    }

    /**
     * Shows the indicator for the current shift grade and updates the tutorial help text. The Car
     * grade code may be overridden: perfect is held for 300 ms after it was last seen, overrev
     * forces late, and in the tutorial revving above 95% of max before the start counts as late.
     */
    private void setBonusColor(EngineInterface engine, int bonus) {

        SSprite.hideSprite(indicators_large);
        // The large indicator shows only during the race and only when the indicator option is on.
        if (bonus != Car.NO_BONUS && stage != STAGE_POWER) {
            if (App.get(Options.class).getIndicator()) {
                SSprite.showSprite(indicators_large);
            }
        }
        if (System.currentTimeMillis() - lastPerfectTime < 300) {
            bonus = Car.PERFECT_BONUS;
        } else {
            if (bonus == Car.PERFECT_BONUS && !getHeroCar().hitRedline) {
                lastPerfectTime = System.currentTimeMillis();
            }
        }

        // RPM counts as rising when it grew since the last call or sits at the limiter, and only
        // after 1 s of race time.
        boolean rpmIncreasing = ((getHeroCar().getRPM() > previousRpm) ||
                (getHeroCar().getRPM() >= getHeroCar().getMAX_RPM())) &&
                        getHeroCar().getRaceTime() > 1000; // exclude rpm = max at the beginning of the race
        previousRpm = getHeroCar().getRPM();

        if (overRev) {
            bonus = Car.NO_BONUS_LATE;
        }
        if (tutorialRace && stage == STAGE_POWER && getHeroCar().getRPM() >= getHeroCar().getMAX_RPM() * 0.95f)
            bonus = Car.NO_BONUS_LATE;


        // Good shows tile 0 and perfect tile 2. Late starts the blinking animation over tiles 3
        // and 4.
        switch (bonus) {
            case Car.GOOD_BONUS:
                engine.getSprite(indicators_large).setAnimationHandler(null);
                engine.getSprite(indicators_large).setAnimationStarted(false);
                engine.getSprite(indicators_large).setTileIndex(0);
                if (shiftingHelpText != null) {
                    if (stage != STAGE_POWER) {
                        if (tutorialStep > 3) {
                            shiftingHelpText.setText(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.appdownloader_notification_download_resume));
                            SSprite.showSprite(tutorArrow);
                        } else {
                            shiftingHelpText.setText("");
                        }
                    }
                    if (stage != STAGE_POWER) {
                        shiftingHelpText.setOwnPaintColor(0xFF00FF00);
                    }
                }
                break;
            case Car.NO_BONUS:
                //check if player revved too early
                if (shiftingHelpText != null) {
                    if (tutorialStep < 3) {

                    } else if (showTooEarlyTime > totalTime) {
                        shiftingHelpText.setText(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.appdownloader_notification_download_restart));
                        shiftingHelpText.setOwnPaintColor(0xFFFF0000);
                        SSprite.showSprite("rpm_highlight");
                    } else {
                        if (stage == STAGE_POWER) {
                            shiftingHelpText.setText(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.appdownloader_notification_download_install));
                        } else if (tutorialStep > 3) {
                            SSprite.hideSprite(tutorArrow);
                            shiftingHelpText.setText(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.appdownloader_notification_download_failed));
                        } else {
                            shiftingHelpText.setText("");
                        }
                        shiftingHelpText.setOwnPaintColor(0xFFFFFFFF);

                    }
                }
                break;
            case Car.PERFECT_BONUS:
                //perfect shift
                engine.getSprite(indicators_large).setAnimationHandler(null);
                engine.getSprite(indicators_large).setAnimationStarted(false);
                engine.getSprite(indicators_large).setTileIndex(2);
                if (shiftingHelpText != null) {
                    if (stage == STAGE_POWER) {
                        shiftingHelpText.setText(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.appdownloader_notification_download_open));
                    } else if (tutorialStep > 3) {
                        shiftingHelpText.setText(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.appdownloader_notification_download_resume));
                        SSprite.showSprite(tutorArrow);
                    } else {
                        shiftingHelpText.setText("");
                    }
                    shiftingHelpText.setOwnPaintColor(0xFF00FF00);
                }
                // The first time the needle climbs into the perfect zone in tutorial step 3, the
                // race pauses. Tacho divisions whose texture name ends in either suffix are raised
                // above the tint. A highlight goes on the first _g division, or the last marked
                // one if none has that suffix. The hand moves to the gear-up control.
                if (tutorialRace && tutorialStep == 3 && stage != STAGE_POWER) {
                    if (rpmIncreasing) {
                        tutorialStep++;
                        tutorialDelay = 500;
                        setPaused(true);

                        float rpmx = 0;
                        float rpmy = 0;
                        boolean found = true;
                        // Steps through division sprites every 125 RPM up to maxTachoRPM.
                        for (int rpm = 0; rpm <= maxTachoRPM; rpm += 500 / 4) {
                            ISprite sprite = engine.getSprite("tacho_div" + rpm);
                            if (sprite != null) {
                                String name = sprite.getTexture().getTextureName();
                                if (name.endsWith("_g.png") || name.endsWith("_b.png")) {
                                    if (found) {
                                        rpmx = sprite.getX();
                                        rpmy = sprite.getY();
                                    }
                                    if (name.endsWith("_g.png") && rpmx > 0) {
                                        found = false;
                                    }
                                    sprite.setLayer(16);
                                } else {
                                    sprite.setLayer(13);
                                }
                            }
                        }

                        engine.addTexture("rpm_highlight", "graphics/rpm_highlight.png", Config.ARGB_8888);
                        ISprite sprite = engine.addSprite("rpm_highlight", "rpm_highlight", rpmx, rpmy);
                        sprite.setLayer(16);
                        sprite.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
                        sprite.setAlignVertical(ISprite.SAlign.ALIGN_VERTICAL_CENTER);

                        cockpit.bringFrontArrow();
                        final ISprite sprite2 = engine.getSprite(tutorArrow);
                        sprite2.setRotationDegree(180);
                        sprite2.setXY(540, 180);
                        sprite2.setVisible(true);

                        cockpit.setGearSwitchesAlpha(1f);
                        cockpit.bringFrontGearUp();
                    }
                }
                break;
            case Car.NO_BONUS_LATE:
                //animate over red
                if (stage >= STAGE_RACE && rpmIncreasing == true) {
                    overRev = true;
                }
                if (engine.getSprite(indicators_large).isAnimationStarted() == false) {
                    engine.getSprite(indicators_large).animate(3, 4, 50, false);
                }
                engine.getSprite(indicators_large).setAnimationHandler(mBonusHandlerLate);
                if (shiftingHelpText != null) {
                    if (stage == STAGE_POWER) {
                        shiftingHelpText.setText(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.appdownloader_notification_download_pause));
                    } else if (tutorialStep > 3) {
                        shiftingHelpText.setText(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.appdownloader_notification_download_space_failed));
                    } else {
                        shiftingHelpText.setText("");
                    }
                    shiftingHelpText.setOwnPaintColor(0xFFFF0000);
                }

                break;
        }
    }

    /**
     * Draws queued bonus signs into one sprite that drifts up. All signs share that sprite and
     * stay queued, so the last one added sets the tile every frame. Start signs use tile 0 for
     * perfect and 3 otherwise, shift signs 2 and 1, win 4, loss 5, late 6.
     */
    private void processBonus(EngineInterface engine, long totalTime) {
        if (cleanScreenMode) {
            return;
        }

        for (int i = 0; i < bonuses.size(); i++) {
            BonusText bt = bonuses.get(i);
            if (engine.getSprite("bonus") == null) {
                final ISprite sprite = engine.addSprite("bonus", "signs", 187, bt.yPosition);
                sprite.setLayer(14);
                engine.getSprite("bonus").setTiles(1, 7);
            }
            switch (bt.type) {
                case 0:
                    if (bt.value == Car.PERFECT_BONUS) {
                        engine.getSprite("bonus").setTileIndex(0);

                    } else {
                        engine.getSprite("bonus").setTileIndex(3);
                    }
                    break;
                case 1:
                    if (bt.value == Car.PERFECT_BONUS) {
                        engine.getSprite("bonus").setTileIndex(2);

                    } else {
                        engine.getSprite("bonus").setTileIndex(1);
                    }
                    break;
                case 2:
                    engine.getSprite("bonus").setTileIndex(4);
                    break;
                case 3:
                    engine.getSprite("bonus").setTileIndex(5);
                    break;
                case 4:
                    engine.getSprite("bonus").setTileIndex(6);
                    break;
            }
            // Moves up 1 px per 3 ms; for example, a 33 ms frame moves it 11 px.
            bt.yPosition -= totalTime / 3;

            engine.getSprite("bonus").setXY(212, Math.min(30, bt.yPosition));
        }
    }

    /**
     * Race and analyze all conditions
     *
     * @param engine
     * @param totalTime
     */
    private void race(EngineInterface engine, long totalTime) {
        // Scales the simulated time per frame by the API's race multiplier before any step uses
        // it.
        totalTime *= racingApi.getRaceMultiplier();
        addRoadElement(engine);

        cockpit.setWheelSpin();
        if (!paused) {
            getHeroCar().setWheelSpinSmoke(engine, totalTime);
            if (!racingApi.isProRace() && !customTournament) {
                getOpponentCar().setWheelSpinSmoke(engine, totalTime);
            }
        }
        processBonus(engine, totalTime);

        setArrowRotation(engine, totalTime);
        if (getHeroCar().getCarSpeed() > bestSpeed) {
            bestSpeed = getHeroCar().getCarSpeed();
        }

        final int distance = racingApi.getDistance();

        int accelerationBonus;
        if (getHeroCar().getCarDistanceX() < distance) {
            // Both cars move in 1 ms steps, the opponent first with its online actions applied
            // between, so replayed shifts land on their recorded millisecond. A car past the line
            // coasts without acceleration.
            for (int i = 0; i < totalTime; i++) {
                if (getOpponentCar().getCarDistanceX() < distance) {
                    getOpponentCar().move(engine, 1, distance);
                } else {
                    getOpponentCar().moveWithoutAcceleration(1);
                }

                processOnlineOpponent(engine);

                if (getHeroCar().getCarDistanceX() < distance) {
                    getHeroCar().move(engine, 1, distance);
                } else {
                    getHeroCar().moveWithoutAcceleration(1);
                }

            }
            // Equivalent to hero plus opponent distance under 6.3 m (2 × 0.9 × 3.5). Near the
            // start both cars are drawn at their absolute distance at about 74 px per meter; after
            // that, setCarsPosition frames them around their midpoint.
            if (getHeroCar().getCarDistanceX() < multyCoef * 3.5f + getHeroCar().getCarDistanceX() / 2 - getOpponentCar().getCarDistanceX() / 2) {
                final float pos1 = getHeroCar().getCarDistanceX() * 800 / 12 / multyCoef;
                final float pos2 = getOpponentCar().getCarDistanceX() * 800 / 12 / multyCoef;
                getOpponentCar().setCarPosition(engine, pos2 + car2PositionModX, totalTime);
                getHeroCar().setCarPosition(engine, pos1 + car1PositionModX, totalTime);
            } else {
                setCarsPosition(engine, totalTime);
            }

            if (alwaysAhead && getHeroCar().getCarDistanceX() < getOpponentCar().getCarDistanceX()) {
                alwaysAhead = false;
            }
            // Being still behind with under 4 m to go completes the daily task and flags the
            // comeback, which saveAchivements records only on a win.
            if (!compelteOvertakeAchivement && distance - getHeroCar().getCarDistanceX() < 4f && getHeroCar().getCarDistanceX() < getOpponentCar().getCarDistanceX()) {
                compelteOvertakeAchivement = true;
                DailyTaskManager.getInstance().setComplete(DailyTaskEnum.OvertakeAtFinishLine);
            }

            setRoad(engine);

            setDistanceProgress(engine);

            accelerationBonus = getHeroCar().getAccelerationBonus(totalTime);

            // Late-zone time after the start feeds the overrev hint.
            if (accelerationBonus == Car.NO_BONUS_LATE && stage >= STAGE_RACE) {
                mRaceProfile.mOverrevTime += totalTime;// overrev time
            }
            // A pending gear change shows no grade.
            if (getHeroCar().waitingGear) {
                accelerationBonus = Car.NO_BONUS;
            }
            setBonusColor(engine, accelerationBonus);
        } else {
            // finish
            if (getHeroCar().getCarDistanceX() > getOpponentCar().getCarDistanceX() && racingApi.isOnlineOpponent() && getHeroCar().isNitroOn()) {
                // Finishing ahead of an online opponent with nitro still burning earns the
                // fireworks achievement.
                compelteNitroAchivement = true;
            }
            setStage(engine, STAGE_FINISH);
            // Tournament results come from the server, so only other races decide the winner here.
            if (!racingApi.isProRace() && !customTournament) {
                getHeroCar().updateRaceTime();
                getOpponentCar().updateRaceTime();
                // An opponent still short of the line loses; equal times go to the hero.
                if (getOpponentCar().getCarDistanceX() >= distance)
                    weAreWinner = getHeroCar().getRaceTime() <= getOpponentCar().getRaceTime();
                else {
                    weAreWinner = true;
                }

                // Show bonus
                final BonusText bt = new BonusText();
                bt.value = 0;
                bt.text = RacingSurfaceView.getString(R.string.TXT_YOU_WIN);
                bt.type = weAreWinner ? 2 : 3;
                bt.yPosition = 400;
                bonuses.add(bt);
            }
            sendRaceOverFlurryEvent();
            accelerationBonus = Car.NO_BONUS;
        }
        for (int i = 0; i < mRaceProfile.mTimeSlips.length; i++) {
            // time slip lengths are in feet, car distance in meters
            if (getHeroCar().getCarDistanceX() >= mRaceProfile.mTimeSlipLengths[i] * DragRacingConstants.FEET_TO_METER && mRaceProfile.mTimeSlips[i] == 0) {
                // Each mark keeps the first race time and whole mph at which the hero passed it.
                mRaceProfile.mTimeSlips[i] = getHeroCar().getRaceTime();
                mRaceProfile.mTimeSlipSpeeds[i] = (int) (getHeroCar().getSpeedInMPH());
            }
        }

        // Sitting at the redline in first gear with bonuses still allowed shows the shift
        // animation.
        if (accelerationBonus == Car.NO_BONUS_LATE && getHeroCar().getCurrentGear() == 0 && allowBonus) {
            cockpit.showShiftAnimations();
        }
    }

    /**
     * Places the cars symmetrically around their midpoint at about 74 px per meter. For example, a
     * 1 m hero lead gives hero x (3.15 + 0.5) / 10.8 × 800 ≈ 270 and opponent x ≈ 196. Only the
     * hero's x is clamped, to 0..422.
     */
    private void setCarsPosition(EngineInterface engine, long totalTime) {
        float pos1 = (RaceView.multyCoef * 3.5f + getHeroCar().getCarDistanceX() / 2 - getOpponentCar().getCarDistanceX() / 2) / 12 / multyCoef * 800;
        float pos2 = (RaceView.multyCoef * 3.5f - getHeroCar().getCarDistanceX() / 2 + getOpponentCar().getCarDistanceX() / 2) / 12 / multyCoef * 800;
        if (pos1 > 422) pos1 = 422;
        else if (pos1 < 0) pos1 = 0;
        getOpponentCar().setCarPosition(engine, pos2 + car2PositionModX, totalTime);
        getHeroCar().setCarPosition(engine, pos1 + car1PositionModX, totalTime);
    }

	/**
	 * Progress markers run from x 7 to 777 across the track bar, capped at the finish.
	 */
	private void setDistanceProgress(EngineInterface e) {
		ISprite s = e.getSprite(car1);

		int dis = racingApi.getDistance();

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

	/**
	 * Skips when the device lacks vibration or the option is off.
	 */
	public void vibrate(long ml) {
		if (!MainMenu.isVibroAvailible()) return;
		if (App.get(Options.class).getVibration()) {
			_vibrator.vibrate(ml);
		}
	}

	/** переводит расстояние в метрах в положение спрайта на экране */
	public float metersToScreen(EngineInterface e, float meters) {
		// Relative to the hero. For example, on an 800 px screen a point 2 m ahead of the hero
		// sits about 148 px right of maxWidth plus the hero's screen x.
		return e.getWidth() / 12 / multyCoef * (meters - getHeroCar().getCarDistanceX()) + maxWidth + getHeroCar().getScreenX();
	}

	/**
	 * Replays every recorded action whose time the opponent's race time has reached, then removes
	 * those actions so each plays once. It does nothing for offline opponents.
	 */
	private void processOnlineOpponent(EngineInterface e) {

		if (!racingApi.isOnlineOpponent()) return;
		// process opponent commands for online race
		int raceTime = getOpponentCar().getRaceTime();
		// Played entries are collected and removed after the loop so the indexes do not shift
		// while iterating.
		ArrayList<Point> toExclude = new ArrayList<Point>();
		for (int i = 0; i < onlineRaceActions.size(); i++) {
			if (onlineRaceActions.get(i).y <= raceTime) {
				toExclude.add(onlineRaceActions.get(i));

				// x holds the command: 0 shift up, 1 shift down, 2 nitro
				switch (onlineRaceActions.get(i).x) {
				case RacingApi.ACTION_SHIFT_UP:
					getOpponentCar().nextGear();
					break;
				case RacingApi.ACTION_SHIFT_DOWN:
					getOpponentCar().previousGear();
					break;
				case RacingApi.ACTION_NITRO:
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

	/**
	 * Per-frame entry point. It updates messages and reward widgets and runs the tutorial pause
	 * and hand bobbing. After init, and while not paused, it replays online actions, adds to
	 * totalTime, redraws HUD texts, runs the current stage routine, and drives engine, turbo and
	 * tyre sounds and vibration.
	 */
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
				// The touch lockout counts down only while paused.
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
				// The hand bobs 160..180 px vertically from step 3 on, and 530..550 px
				// horizontally in step 2, at 0.1 px per ms.
				if (tutorialStep >= 3) {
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

			if (stage == STAGE_POWER) {
				if (textTimer != null) {
					textTimer.setAlpha(1);
					cockpit.setAlpha(1);
				}
				if (opponentNameText != null) opponentNameText.setAlpha(1);
			}

			// Engine texts and this view's texts are cleared each frame and added again below.
			e.clearTexts();
			clearTexts();

			if (getHeroCar() != null && stage < STAGE_SHOW_RESULT) {
				// opponent name
				if (opponentNameText == null && opponentName != null) {
					ISprite carSprite = e.getSprite(getOpponentCar().getCarSpriteName());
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

				// Level 10 and custom tournaments show the hero's upgrade levels, each minus one,
				// in six icons centered over the opponent car's position.
				if (tournamentLevel == 10 || customTournament) {
					if (upgradeText[0] == null) {
						ISprite carSprite = e.getSprite(getOpponentCar().getCarSpriteName());

						int baseX = (int) (carSprite.getX() + (carSprite.getSpriteWidth() / 2) - 102);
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

				if (stage == STAGE_POWER && (racingApi.isProRace() || customTournament)) {
					if (mStartLights == null || (!powerPressed && !mStartLights.isStarted())) {
						// Countdown before the forced launch. For example, totalTime 3200 shows
						// -1.800; after 5000 ms it shows 00.000 in red.
						if (totalTime > START_TIME_ALLOWED) {
							textTimer.setText(String.format("%02d.%03d", 0, 0));
							textTimer.setOwnPaint(30, Color.argb(255, 255, 10, 10), monoFont);
							mRevertTimerColor = true;
						} else textTimer.setText(String.format("-%1d.%03d", (START_TIME_ALLOWED - totalTime) / 1000,
								(START_TIME_ALLOWED - totalTime) % 1000));
					} else textTimer.setText(String.format("%02d.%03d", 0, 0));
				} else {
					// Race timer; for example, 9045 ms shows 09.045. The color returns to dark
					// after the red countdown.
					textTimer.setText(String.format("%02d.%03d", getHeroCar().getRaceTime() / 1000, getHeroCar().getRaceTime() % 1000));
					if (mRevertTimerColor) textTimer.setOwnPaint(30, Color.argb(255, 10, 10, 10), monoFont);
					mRevertTimerColor = false;

				}
				// Should be on top of everything
				if (stage < STAGE_RACE) {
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

			// prepareTrack runs once, because it ends by moving the stage to STAGE_POWER.
			switch (stage) {
			case STAGE_PREPARE_TRACK:
				SoundManager.fadeOut(l, 1000);
				prepareTrack(e);
				break;
			case STAGE_POWER:
				SoundManager.fadeOut(l, 1000);
				power(e, l);
				break;
			case STAGE_RACE:
				race(e, l);
				break;
			case STAGE_FINISH:
				SoundManager.fadeIn(l, 2500);
				finish(e, l);
				break;
			case STAGE_SHOW_RESULT:
				SoundManager.fadeIn(l, 2500);
				showResult(e, l);
				break;
			}

			if (stage == STAGE_POWER) {
				SoundManager.isPlaying(SoundManager.SND_ENGINE_START);
				if (mStartedEngine == Long.MAX_VALUE) mStartedEngine = System.currentTimeMillis();
			}

			// Sounds start 500 ms after the first pre-race frame. For the next 200 ms the engine
			// is revved up until it reaches 1500 RPM, even without input.
			if (stage < STAGE_SHOW_RESULT && System.currentTimeMillis() - mStartedEngine > 500) {
				{// race engine sounds, turbo, vibration, etc
					// step 1 start workaround
					if (System.currentTimeMillis() - mStartedEngine < 700 && !powerPressed
							&& getHeroCar().getRPM() < 1500f) getHeroCar().powerUp(l);

					// step 2 engine sound
					if (mOldSounds) {
						if (!SoundManager.isPlaying(SoundManager.SND_ENGINE)) {
							SoundManager.playSound(SoundManager.SND_ENGINE, true);
						}
						// Single-loop mode. Rate runs from 0.5 at 1500 RPM to 2.0 at max, and
						// volume from 0.7 to 1.0.
						SoundManager.setRate(SoundManager.SND_ENGINE, 0.5f + 1.5f
								* ((getHeroCar().getRPM() - 1500f) / (getHeroCar().getMAX_RPM() - 1500f)));

						SoundManager.setVolume(SoundManager.SND_ENGINE, 0.7f
								+ (0.3f * ((getHeroCar().getRPM() - 1500f) / (getHeroCar().getMAX_RPM() - 1500f))));

					} else {
						if (!SoundManager.isPlaying(SoundManager.SND_ENGINE_LOW)) {
							SoundManager.playSound(SoundManager.SND_ENGINE_LOW, true);
							SoundManager.playSound(SoundManager.SND_ENGINE_MID, true);
							SoundManager.playSound(SoundManager.SND_ENGINE_HIGH, true);
						}
						// The layered bands reach 1000 past max RPM. For example, max 7000 gives
						// band limits near 2667, 5333 and 8000.
						float delta = 1000;
						float maxRPM = getHeroCar().getMAX_RPM() + delta;
						float minRPM = getHeroCar().getMAX_RPM();

						float rpm = Math.min(getHeroCar().getRPM(), maxRPM);
						float volumeCofficient = 0.8f;

						if (mRpmRanges == null) {
							mRpmRanges = new float[] { maxRPM * 0.33333334f, maxRPM * 0.6666667f, maxRPM };
						}

						// Base volume runs from 0.8 to 1.0 between 800 RPM and the top band; for
						// example, 4400 of 8000 gives 0.9. Pausing silences it, and a pending gear
						// cuts it by 20%.
						volumeCofficient += 0.2f * Math.pow((Math.max(rpm, 1500f) - 800f) / (maxRPM - 800f), 1);

						if (isPaused()) {
							volumeCofficient = 0.0f;
						}

						if (getHeroCar().waitingGear) {
							volumeCofficient *= 0.8f;
						}

						// In the lowest band the low loop fades out as the mid loop fades in. At
						// 1733 RPM of 800..2667 each plays at half volume.
						if (rpm <= mRpmRanges[0]) {
							mSoundRates[0] = 1.f + (rpm - 800) / (mRpmRanges[0] - 800) * 1.f;
							mSoundRates[1] = 0.5f + (rpm - 800) / (mRpmRanges[1] - 800) * 1.1f;

							SoundManager.setVolume(SoundManager.SND_ENGINE_LOW, volumeCofficient * (mRpmRanges[0] - rpm) / (mRpmRanges[0] - 800));
							SoundManager.setVolume(SoundManager.SND_ENGINE_MID, volumeCofficient * (rpm - 800) / (mRpmRanges[0] - 800));
							SoundManager.setVolume(SoundManager.SND_ENGINE_HIGH, 0.0f);
						} else if (rpm <= mRpmRanges[1]) {
							// In the middle band the mid loop fades out and the high loop rises
							// toward max RPM.
							mSoundRates[1] = 0.5f + (rpm - 800) / (mRpmRanges[1] - 800) * 1.1f;
							mSoundRates[2] = 0.5f + (rpm - 800) / (mRpmRanges[2] - 800) * 1.2f;

							SoundManager.setVolume(SoundManager.SND_ENGINE_LOW, 0.0f);
							SoundManager.setVolume(SoundManager.SND_ENGINE_MID, volumeCofficient * (mRpmRanges[1] - rpm) / (mRpmRanges[1] - mRpmRanges[0] - 200));
							SoundManager.setVolume(SoundManager.SND_ENGINE_HIGH, volumeCofficient * (rpm - mRpmRanges[0]) / (minRPM - mRpmRanges[0]));
						} else {

							mSoundRates[2] = 0.5f + (rpm - 800) / (mRpmRanges[2] - 800) * 1.2f;
							SoundManager.setVolume(SoundManager.SND_ENGINE_LOW, 0.0f);
							SoundManager.setVolume(SoundManager.SND_ENGINE_MID, 0.0f);
							SoundManager.setVolume(SoundManager.SND_ENGINE_HIGH, volumeCofficient * (rpm - mRpmRanges[0]) / (minRPM - mRpmRanges[0]));
						}

						SoundManager.setRate(SoundManager.SND_ENGINE_LOW, mSoundRates[0]);
						SoundManager.setRate(SoundManager.SND_ENGINE_MID, mSoundRates[1]);
						SoundManager.setRate(SoundManager.SND_ENGINE_HIGH, mSoundRates[2]);
					}
					// turbo sound
					if (getHeroCar().hasTurbo()) {
						// Turbo whine above 2000 RPM. Volume rises from 0 to 1 and rate from 1 to
						// 1.5 up to max RPM; it is muted while paused or changing gear.
						if (getHeroCar().getRPM() > 2000) {
							if (!SoundManager.isPlaying(SoundManager.SND_TURBO)) {
								SoundManager.playSound(SoundManager.SND_TURBO, true);
							}

							if (getHeroCar().waitingGear || isPaused()) {
								SoundManager.setVolume(SoundManager.SND_TURBO, 0f);
							} else {
								SoundManager.setVolume(SoundManager.SND_TURBO, Math.max(
										0.f,
										(0 + (getHeroCar().getRPM() - 2000) / (getHeroCar().getMAX_RPM() - 2000) * 1)));
							}

							mSoundRates[3] = 1 + ((getHeroCar().getRPM() - 2000) * 0.5f / (getHeroCar().getMAX_RPM() - 2000));
							SoundManager.setRate(SoundManager.SND_TURBO, mSoundRates[3]);
						} else {
							SoundManager.setVolume(SoundManager.SND_TURBO, 0f);
						}
					}
					// step3 wheel spin
					if (getHeroCar().isSpining() && !isPaused()) {
						// Wheelspin adds to the profile's spin time. The tyre sound gets louder as
						// grip drops, with short pulses at most every 20 ms.
						if (getHeroCar().isSpining()) {
							mRaceProfile.mWheelspinTime += l;
							float vol = 1 - getHeroCar().getGripCoef();
							if (!SoundManager.isPlaying(SoundManager.SND_TIRES)) {
								SoundManager.playSound(SoundManager.SND_TIRES, true);
							}
							SoundManager.setRate(SoundManager.SND_TIRES, 0.6f + 0.4f * getHeroCar().getRPM() / (getHeroCar().getMAX_RPM()));
							SoundManager.setVolume(SoundManager.SND_TIRES, 0.75f + 0.5f * vol);

							if (System.currentTimeMillis() > mNextVibration) {
								vibrate((long) (5 + 10 * getHeroCar().getRPM() / (getHeroCar().getMAX_RPM())));
								mNextVibration = System.currentTimeMillis() + 20;
							}
						}
					} else {
						SoundManager.setVolume(SoundManager.SND_TIRES, 0);
					}
					// step 5 vibration
					if (System.currentTimeMillis() > mNextVibration) {
						// A car-requested pulse takes priority. Otherwise the finish pulses scale
						// with speed, and the pre-race pulses with idle engine sound.
						if (getHeroCar().needVibrate) {
							vibrate(15);
							getHeroCar().needVibrate = false;
							mNextVibration = System.currentTimeMillis() + 40;
						} else {
							if (stage == STAGE_FINISH) {
								vibrate((long) (3 + 10 * getHeroCar().getSpeedInMPH() / getHeroCar().getMaxSpeed()));
								mNextVibration = System.currentTimeMillis() + 50;
							} else if (stage == STAGE_POWER && ((!mOldSounds && SoundManager.isPlaying(SoundManager.SND_ENGINE_LOW))
									|| (mOldSounds && SoundManager.isPlaying(SoundManager.SND_ENGINE))
									|| !App.get(Options.class).getSound())) {
								// Lower revs give longer pulses. With max 7000, 1500 RPM gives 15
								// ms and 7000 RPM about 5 ms, with the gap growing with the pulse.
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
				// The results screen clears engine buttons each frame.
				e.clearButtons();
			}
			// mobile touareg promo stuff
			if (App.get(PlatformConfigurator.class).isFreeTouaregPromoEnabled() && !wasFreeTouaregPromoShown
					&& stage == STAGE_SHOW_RESULT && weAreWinner) {
				// The promo fires once, after a win in one of these online race types.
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
	 * Removes every text added through addText2 and empties the list.
	 */
	private void clearTexts() {
		for (IActor text : texts)
			Engine.instance.remove(text);
		texts.clear();
	}

	/**
	 * display exit dialog. if confirmed - quit the race
	 */
	private void showExitDialog(EngineInterface e) {
		// Pro races warn about losing rank points; other races use the plain leave warning.
		String text = RacingSurfaceView.getString(R.string.TXT_LOSE_RANK_POINT);
		// outside pro races, don't show the rank points caution
		if (! racingApi.isProRace()) {
			text = RacingSurfaceView.getString(R.string.TXT_DONT_LEAVE);
		}

		RacingDialog dialog = new RacingDialog(RacingSurfaceView.getString(R.string.TXT_YOU_SURE_QUESTION), text, 0);
		dialog.addButton(new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_QUIT), new OnClickListener() {

			@Override
			public void click() {
				// Quitting resets event progress, counts a bet race as a loss for analytics, and
				// leaves through quit.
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

		// Closing the dialog also ends the pause set by the pause listener.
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

	/**
	 * Decodes a recorded online opponent. The data holds a car type byte, six upgrade bytes, the
	 * start RPM, and a counted list of action byte and time int pairs. These are followed by final
	 * drive, gear ratios, nitro time, name, rating and optional body and rim colors. Returns NEW
	 * for an unknown type or a failed basic block, BROKEN for a failed extended block, SAME_NAME
	 * when the name matches the registered player's, else OK.
	 */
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

			// The opponent setting and the action list are stored before the extended block, so
			// they stay set even when BROKEN is returned.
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
				// Out-of-range values are replaced: final drive outside 1..5 or NaN becomes 4.0,
				// ratios outside 0.4..5 or NaN become 1.0, and nitro time outside 2000..5000
				// becomes 3000.
				opponentsFinalDrive = dis.readFloat();
				if (Float.isNaN(opponentsFinalDrive)) {
					opponentsFinalDrive = 4.0f;
				}
				// The ratio count is a signed byte; a negative count throws and is reported as
				// broken.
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

	/**
	 * Marks one result tab active and stores it for showResult. A null engine is ignored, and
	 * missing tab sprites are caught and logged.
	 */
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

	/**
	 * Routes a touch by stage. Before init nothing happens; in the tutorial, touches are ignored
	 * before step 2 and during the lockout. A fresh press while paused ends the pause, and in the
	 * tutorial only the power button at step 2 or the gear-up control at step 4 does so.
	 */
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
			case STAGE_POWER:
				// Only the first press starts the rev; the prompt animation hides and tutorial
				// step 2 moves to 3.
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
			case STAGE_RACE:
				// Tutorial step 3 ignores race touches until the needle reaches the perfect zone.
				if (tutorialStep == 3) {
					break;
				}
				if (isNitroPressed(e, x, y)) {
					useNitro(e);
				} else if (isGearDownPressed(e, x, y)) {
					shiftDown(e);
				}
				// On API level 5 and above, a gear-up touch more than 400 ms after the previous
				// one clears the debounce without needing a touchUp.
				if (waitForGearUp && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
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
			case STAGE_SHOW_RESULT:
				ButtonMain.touchDown(e, x, y, mNextButton, mHintButton, upgradesButton, mShareButton, bonusX5Button, bonusX5GlowButton);
				mCashPanel.touchDown(e, x, y);
				break;
		}
		firstTouch = false;
	}

	/**
	 * Lifting a finger marks the next press as fresh, even while paused. In the race it clears the
	 * debounce of the control under the finger; on the results it selects the touched tab with 20
	 * px slack.
	 */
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
			case STAGE_POWER:
				powerPressed = false;
				if (e.getSprite(powerButton).getTileIndex()!=0){
					e.getSprite(powerButton).animateCustomFrames(new int[]{1,0}, 40, false);
				}
				break;
			case STAGE_RACE:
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
			case STAGE_SHOW_RESULT:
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

	/**
	 * The first press starts the start lights; later presses only hold the revs.
	 */
	private void powerUp(EngineInterface e) {
		powerPressed = true;
		if (!mStartLights.isStarted()) {
			mStartLights.start();
		}
	}

	/**
	 * Only when the cockpit shows nitro and the car accepts it. The action is recorded for online
	 * replay and the firing time for the stats tab, and waitForGearDown blocks a downshift until
	 * release.
	 */
	private void useNitro(EngineInterface e) {
		if (cockpit.hasNitro() && getHeroCar().useNitro(e)) {
			vibrate(250);
			racingApi.action(RacingApi.ACTION_NITRO);
			mRaceProfile.mNitroTime = getHeroCar().getRaceTime();
			cockpit.onNitroUsed();
			SoundManager.playSound(SoundManager.SND_NITRO);
			waitForGearDown = true;
			nitroUsed = true;
			DailyTaskManager.getInstance().addProgress(DailyTaskEnum.UseNitro3times);
		}
	}

	/**
	 * From second gear up: records the action, updates the tacho for the lower gear, and turns off
	 * shift bonuses for the rest of the race.
	 */
	private void shiftDown(EngineInterface e) {
		if (getHeroCar().getCurrentGear() > 0) {
			vibrate(70);
			racingApi.action(RacingApi.ACTION_SHIFT_DOWN);
			cockpit.shiftDown();
			cockpit.updateTacho(e, getHeroCar().getCurrentGear() - 1);
			getHeroCar().previousGear();
			allowBonus = false;
			waitForGearDown = true;
			SoundManager.playSound(SoundManager.SND_GEAR);
		}
	}

	/**
	 * Grades the shift unless bonuses are off or a gear change is pending. The car's current grade
	 * becomes perfect while the indicator shows the perfect tile (including its 300 ms hold), and
	 * late after an overrev. The shift RPM is then stored for the gear being left, and the gear
	 * changes.
	 */
	private void shiftUp(EngineInterface e) {
		if (getHeroCar().canGearUp()) {
			cockpit.hideAlphaShiftAnimation();
			vibrate(70);
			racingApi.action(RacingApi.ACTION_SHIFT_UP);
			if (allowBonus && !getHeroCar().waitingGear) {
				totalShifts++;
				int bonus = getHeroCar().getAccelerationBonus(0L);
				if (e.getSprite(indicators_large)!=null && (e.getSprite(indicators_large).isVisible())){
					if(e.getSprite(indicators_large).getTileIndex()==2){
						bonus=Car.PERFECT_BONUS;
					}
				}
				if (overRev) {
					bonus = Car.NO_BONUS_LATE;
				}
				if (!overRev || bonus == Car.NO_BONUS_LATE) {
					if (bonus == Car.PERFECT_BONUS) {
						perfectShifts++;
					} else if (bonus == Car.GOOD_BONUS) {
						goodShifts++;
					} else if (bonus == Car.NO_BONUS) {
						// An early shift shows the early-shift help for 2 s.
						showTooEarlyTime = totalTime + 2000;
					}
					
					// The tutorial counts as done after three good or perfect shifts.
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
					if (bonus == Car.NO_BONUS_LATE) {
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
			SoundManager.playSound(SoundManager.SND_GEAR);
			if (getHeroCar().getRPM() > getHeroCar().getMAX_RPM() * 0.6f) {
				if (getHeroCar().hasTurbo()) {
					SoundManager.playSound(SoundManager.SND_BOV, false, 50);
				}
				if (SoundManager.mSoundIds[SoundManager.SND_BACKFIRE] > -1 && Math.random() > 0.8) {
					SoundManager.playSound(SoundManager.SND_BACKFIRE, false, (int) (Math.random() * 100) + 150);
				}
			}
			// The tacho is updated for the next gear before the car changes to it.
			cockpit.updateTacho(e, getHeroCar().getCurrentGear() + 1);
			getHeroCar().nextGear();
			cockpit.shiftUp();
			waitForGearUp = true;
		}
	}


	/**
	 * Replaces the opponent car with a preloaded test car carrying the setting's upgrades, and
	 * returns that car's level.
	 */
	public int getOpponentCarLevel(ViewListener viewListener) throws IOException {
		racingApi.setOpponentCar(App.get(CarModelData.class).getCarPreloaded(racingApi.getOpponentCarSetting().getCarType()));

		getOpponentCar().createAITestCar();

		getOpponentCar().setUpgrades(racingApi.getOpponentCarSetting().getUpgradeLevels());
		return getOpponentCar().getCarLevel();
	}
	
	/**
	 * Sets up the race. It loads fonts, textures and the timer, and builds the hero and opponent
	 * cars for the race type. It chooses the cockpit, maps engine sound resources, creates the
	 * race profile and registers the pause listener. initDone is set near the end, so process and
	 * the touch handlers wait for all of this.
	 */
	@Override
	public void init(EngineInterface engine, ViewListener listener) throws Exception {
		if (!App.get(EventApi.class).isEventFinished()) {
			App.get(EventApi.class).getClass();
			App.get(EventApi.class).getClass();
		}
	
		showRateUsDialog = false;
		showFacebookDialog = false;
		this.listener = listener;
		initVibrator(App.get(Context.class));
		engine.setUseThreadSleep(false);
		monoFont = Typeface.createFromAsset(App.get(Context.class).getAssets(), "digital_mono.ttf");
		electrotomeFont = listener.getMainFont();
		// The tutorial runs while the player has fewer than 2 wins and the done flag is unset.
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
		// Road and advert textures load at 802 by 300 (or 306) divided by scaleRoad.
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
		// In the debug configuration, tapping the timer turns on the autopilot.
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
		engine.getSprite("indicators_large").setTiles(5, 1);
		engine.getSprite("indicators_large").setLayer(16);
		engine.getSprite("indicators_large").setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
		// With no hero setting in the API, the listener's selected car is used and stored.
		CarSetting hcSetting = racingApi.getHeroCarSetting(); 
		if (hcSetting == null) {
			hcSetting = listener.getSelectedCar();
			racingApi.setHeroCar(hcSetting);
		}
		// Unless this is an online random car battle, the hero car is built from its setting when
		// the API has none; an existing car is recolored and created.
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
				// Upgrades are stored as points of part index and level.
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
		// The opponent is the event car, or a generated car when no setting exists: chosen by
		// target time, or by budget when a price is set. Otherwise it is built from the setting.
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
			if (!Float.isNaN(opponentRed)) {
				getOpponentCar().setRGB(opponentRed, opponentGreen, opponentBlue);
			}
			
			if (!Float.isNaN(opponentRimRed)) {
				getOpponentCar().setRimRGB(opponentRimRed, opponentRimGreen, opponentRimBlue);
			}
			
			// Setting colors apply only when no online body color was read.
			if (!Float.isNaN(racingApi.getOpponentCarSetting().getRed()) && Float.isNaN(opponentRed)) {
				getOpponentCar().setRGB(racingApi.getOpponentCarSetting().getRed(), racingApi.getOpponentCarSetting().getGreen(), racingApi.getOpponentCarSetting().getBlue());
			}
			if (!Float.isNaN(racingApi.getOpponentCarSetting().getFinalDrive())) {
				getOpponentCar().setFinalDrive(racingApi.getOpponentCarSetting().getFinalDrive());
			}
			if (racingApi.getOpponentCarSetting().getTransmission() != null) {
				getOpponentCar().setTransmissionNumbers(racingApi.getOpponentCarSetting().getTransmission());
			}
			// The last flag is true only for offline opponents.
			getOpponentCar().createCar(engine, listener, false, !racingApi.isOnlineOpponent());
			getOpponentCar().setUpgrades(racingApi.getOpponentCarSetting().getUpgradeLevels());
			getOpponentCar().setEngineEfficiency(getOpponentCar().getEngineEfficiency() + racingApi.getOpponentCarSetting().getAdditionEngineEfficiency());
			// Online tuning overrides the setting's drivetrain values.
			if (opponentsTransmissionNumbers != null) {
				getOpponentCar().setTransmissionNumbers(opponentsTransmissionNumbers);
				getOpponentCar().setFinalDrive(opponentsFinalDrive);
				getOpponentCar().setNitroDuration(opponentsNitroTime);
			}
			if (racingApi.isOnlineOpponent()) {
				getOpponentCar().setRPM(onlineStartRPM);
			}
		}
		if (!racingApi.isOnlineOpponent() && App.get(PlayerDataHolder.class).getPlayerStatistic().wonRaces==0) {
			// before the first win the offline opponent gets a much heavier car
			getOpponentCar().setWeight((int) (getOpponentCar().getWeight()*2.5f));
			getOpponentCar().applyUpgrades();
		}
        
		if (racingApi.isProRace() || customTournament) {
            getOpponentCar().hideCar(engine);
		}
		// Online random car battles give the hero the opponent's model and upgrades.
		if (racingApi.isRandomCarBattle() && racingApi.isOnlineOpponent()) {
			setHeroCar(App.get(CarModelData.class).getCar(engine, getOpponentCar().getType()));
			getHeroCar().setUpgrades(getOpponentCar().getUpgradeArray());
			getHeroCar().createCar(engine, listener, true, false);
		}
		if (getHeroCar().isTrack()) {
			cockpit = new CockPit4x4();
		} else {
			cockpit = new ClassicCockpit();
		}
		cockpit.init(engine, listener, this);
		// Progress markers are tinted with car colors. In tournaments both use the hero's, because
		// the opponent is hidden.
		engine.addTexture("car1", "graphics/mincar1.png", Config.ARGB_4444, getHeroCar().getRedColor(),getHeroCar().getGreenColor(),getHeroCar().getBlueColor());
		if (!racingApi.isProRace() && !customTournament) {
			engine.addTexture("car2", "graphics/mincar1.png", Config.ARGB_4444, getOpponentCar().getRedColor(),getOpponentCar().getGreenColor(),getOpponentCar().getBlueColor());
		} else {
			engine.addTexture("car2", "graphics/mincar1.png", Config.ARGB_4444, getHeroCar().getRedColor(),getHeroCar().getGreenColor(),getHeroCar().getBlueColor());
		}
		
		// A missing sound id on any of the three layers switches to single-loop mode.
		int[] es = new int[]{getHeroCar().engineSoundLow,getHeroCar().engineSoundMid,getHeroCar().engineSoundHigh};
		for (int i=0;i<3;i++) {
			if (es[i]==0) {
				Log.w("RaceView", "Car "+getHeroCar().getDescription()+" missing engine sound(s)!");
				mOldSounds = true;
			}
		}

		if (App.get(Options.class).getOldSounds() || mOldSounds) {
			mOldSounds = true;
			// Old engine loop: 7000 RPM or less with power above 200000 uses 0, under 7000 uses 1,
			// under 7500 uses 2, otherwise 3. For example, exactly 7000 RPM with low power gives
			// 2.
			int engOld = (getHeroCar().getMAX_RPM()<=7000 && getHeroCar().getMaxPower()>200000) ? R.raw.engine_old_0 : getHeroCar().getMAX_RPM()<7000 ? R.raw.engine_old_1 : getHeroCar().getMAX_RPM()<7500 ? R.raw.engine_old_2 : R.raw.engine_old_3;   
			SoundManager.mSoundIds[SoundManager.SND_ENGINE] = engOld;
			SoundManager.mSoundIds[SoundManager.SND_ENGINE_START] = R.raw.engine_0_start; 
			SoundManager.mSoundIds[SoundManager.SND_BOV] = R.raw.bov0;
			SoundManager.mSoundIds[SoundManager.SND_ENGINE_LOW] = -1;
			SoundManager.mSoundIds[SoundManager.SND_ENGINE_MID] = -1;
			SoundManager.mSoundIds[SoundManager.SND_ENGINE_HIGH] = -1;
			SoundManager.mSoundIds[SoundManager.SND_BACKFIRE] = -1;
		} else { 
			SoundManager.mSoundIds[SoundManager.SND_ENGINE] = -1;
			// Raw resource ids are built from the car's sound numbers, for example engine_3_idle.
			SoundManager.mSoundIds[SoundManager.SND_ENGINE_LOW] = listener.getContext().getResources().getIdentifier("engine_" + es[0] + "_idle", "raw", listener.getContext().getPackageName());
			SoundManager.mSoundIds[SoundManager.SND_ENGINE_MID] = listener.getContext().getResources().getIdentifier("engine_" + es[1] + "_middle", "raw", listener.getContext().getPackageName());
			SoundManager.mSoundIds[SoundManager.SND_ENGINE_HIGH] = listener.getContext().getResources().getIdentifier("engine_" + es[2] + "_max", "raw", listener.getContext().getPackageName());
			SoundManager.mSoundIds[SoundManager.SND_ENGINE_START] = listener.getContext().getResources().getIdentifier("engine_" + getHeroCar().startSound + "_start", "raw", listener.getContext().getPackageName());
			SoundManager.mSoundIds[SoundManager.SND_BOV] = listener.getContext().getResources().getIdentifier("bov" + getHeroCar().bovSound, "raw", listener.getContext().getPackageName());
			SoundManager.mSoundIds[SoundManager.SND_TURBO] = listener.getContext().getResources().getIdentifier("turbo_" + getHeroCar().turboSound, "raw", listener.getContext().getPackageName());
			String gear ="";
			// Backfire sound: class 0 without AWD uses the gear change clip; class 2 uses one of
			// four exhaust clips chosen by car type.
			if (getHeroCar().carClass==0&&getHeroCar().carAWD==0) {
				gear = "gearchange1"; 
			}
			if (getHeroCar().carClass==2) {
				gear = "supercar_exhaust_shot_"+ ((getHeroCar().getType()%4)+1);
			}
			if (gear.length()>1) {
				SoundManager.mSoundIds[SoundManager.SND_BACKFIRE] = listener.getContext().getResources().getIdentifier(gear, "raw", listener.getContext().getPackageName());
			}
		}

		// The no-ads item makes the prize counter jump straight to its target.
		if (MainMenu.mPayingInterface != null && MainMenu.mPayingInterface.hasItem(ShopStaticData.SKUS.DISABLE_ADS))
			resultAdvertTime = 0;
		mRaceProfile = new RaceProfile(getHeroCar());
		
		
		SoundManager.mInitComplete = false;
		SoundManager.init();
		initDone = true;
		// Leaving the app mid-race shows the exit dialog and pauses, first closing any open
		// dialog. The results stage is left alone.
		MainMenu.instance.setPauseListener(new MainMenu.PauseListener() {
			@Override
			public void onPause() {
				if (stage != STAGE_SHOW_RESULT) {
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
		// Subscribes to ad notices so consumeNotice sees video completions.
		consumeEventsFor(AdvertisementApi.class);
	}

	// finds the player's own car setting with the given index
	private CarSetting getOwnCarSetting(int selectedcar) {
		for (CarSetting cs : App.get(PlayerDataHolder.class).getVar().getPlayerCars()) {
			if (cs.getIdx()==selectedcar) {
				return cs;
			}
		}
		return null;
	}
	
	@Override
	public void unloadView(EngineInterface engine) {
		if (racingApi.isOnlineOpponent() && getHeroCar()!= null && (getHeroCar().getCarDistanceX()<racingApi.getDistance())) {
			App.get(Options.class).setIntOption("WON_IN_A_ROW_ONLINE", 0);
		}

		SoundManager.releaseSounds();
		UiHelper2.dispose(mNextButton, mHintButton, upgradesButton, mShareButton, bonusX5Button, bonusX5GlowButton);

		if (road_tile != null && road_tile.isBitmapLoaded()) {
			road_tile.recycle();
			road_tile = null;
		}
		
		timer = null;
	}
	
	/**
	 * Both cars live in the racing API, so other screens see the same instances.
	 */
	public Car getHeroCar() {
		return racingApi.getHeroCar();
	}
	private void setHeroCar(Car racingApi) {
		this.racingApi.setHeroCar(racingApi);
	}

    /**
     * Back mid-race closes the open dialog or asks whether to leave. On the results, back is
     * ignored until the Next button shows. It then restores music and picks the next screen by
     * race type; unlike quit, it does not advance the career or handle the player's first race.
     */
    @Override
    public boolean handleBack(EngineInterface engineInterface) {
        // race is not over yet: close the open dialog or ask whether to leave
        if (stage != STAGE_SHOW_RESULT) {
            if (engineInterface.getCurrentDialog() != null) {
                engineInterface.closeDialog();
            } else {
                showExitDialog(engineInterface);
            }
            return true;
        }
        else if (!mNextButton.isVisible()) return true;
        // restore audio of whole game
        SoundManager.setMusicVolume(1);
        //Start the background music
        SoundManager.resumeMusic();

        //Log whether the player won
        System.out.println("weAreWinner = " + weAreWinner);

        if (App.get(PlatformConfigurator.class).isMonetizationEnabled()) App.get(StarterPackManager.class).onRaceFinished(weAreWinner);
        //Clear the pause listener
        MainMenu.instance.setPauseListener(null);


        if (customTournament) {
            listener.setNewView(new CustomTournamentView(), false);
            return true;
        }
        if (getOpponentCar() != null && getOpponentCar().eventRace) {
            listener.setNewView(new EventView(), false);
        } else if (racingApi.isTuningDrive()) {
            listener.setNewView(new TuningView(), false);
        } else if (racingApi.isFriendRace()) {
            listener.setNewView(new FriendListView(), false);
        } else if (racingApi.isRecordRace()) {
            listener.setNewView(new RaceRecordsCarsView(), false);
        } else if (racingApi.isCareerRace()) {
            listener.setNewView(new CareerView(), false);
            MainMenu.instance.setAdVisible(false, true);
        } else if (racingApi.isProRace()) {
            listener.setNewView(new ProLeagueView(), false);
        } else if (racingApi.isOnlineOpponent()) {
            listener.setNewView(new ModeSelectionView(), false);
        } else if (racingApi.isTestRace()) {
            //Return to the car lot
            listener.setNewView(new CarLotView(CarLotView.mLastFilterString, listener), false);
        } else if (racingApi.isEventRace())
        // Event race: report a loss if no result was sent yet, then return to the event tournament view
        {
            // Reports a loss only when setStage did not already send the event result.
            if (false == eventResultSend)
                App.get(TourneyEventManager.class).setRaceResult(getHeroCar(), getOpponentCar(), false, null, TournamentEventPool.getInstance().getActiveEvent().getId());

            listener.setNewView(new EventTournamentView(), false);
        } else if (customTournament) {
            listener.setNewView(new CustomTournamentView(), false);
        } else {
            listener.setNewView(new ModeSelectionView(), false);
        }

        return true;
    }

    private Car getOpponentCar() {
        return racingApi.getOpponentCar();
    }

    /**
     * Reports the race end to analytics. The player's first race is labelled tutorial, and the
     * respect bonus is sent halved.
     */
    private void sendRaceOverFlurryEvent() {
        String race_type = racingApi.getRaceTypeName();
        System.out.println("sendRaceOverFlurryEvent: " + race_type);

        if (App.get(PlayerDataHolder.class).getPlayerStatistic().totalRaces == 1) race_type = "tutorial";

        try {
            App.get(FlurryEventManager.class).RACE_FINISHED(race_type, weAreWinner, racingApi.getDistance(), getHeroCar().getType(), getHeroCar().getCarLevel(), betType, raceWinRespectBonus/2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores music and leaves for the screen that matches the race type. The player's first race
     * logs its results and opens the garage with the welcome tip. A won career race moves the
     * stored selection to the next stage, back to 0 after the last. Leaving a pro race cancels the
     * tournament entry.
     */
    private void quit(EngineInterface ei) {
        // restore audio of whole game
        SoundManager.setMusicVolume(1);
        //Start the background music
        SoundManager.resumeMusic();
        //Clear the pause listener
        MainMenu.instance.setPauseListener(null);

        //Log whether the player won
        System.out.println("weAreWinner = " + weAreWinner);

        if (App.get(PlayerDataHolder.class).getPlayerStatistic().totalRaces == 1) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("weAreWinner", "" + weAreWinner);
            params.put("perfectShifts", "" + perfectShifts);
            params.put("goodShifts", "" + goodShifts);
            params.put("good_or_perfect", "" + (perfectShifts + goodShifts));
            // Values are rounded to whole thousands; for example, a 3460 start RPM logs 3000.
            params.put("startRPM", "" + (Math.round(mRaceProfile.mStartRPM / 1000.0f) * 1000));
            if (this.getHeroCar() != null) {
                params.put("raceTime", "" + (Math.round(this.getHeroCar().getRaceTime() / 1000.0f)));
                params.put("heroCarType", "" + this.getHeroCar().getType());
                params.put("perfectRpmDiff", "" + (Math.round(Math.abs(this.getHeroCar().getBestRPM4Start() - mRaceProfile.mStartRPM) / 1000.0f) * 1000));
            }
            App.get(FlurryEventsMapper.class).onEvent("tutorial_firstrace_result", params);

            MyGarageView garageView = new MyGarageView();
            garageView.mShowWelcomeTip = true;
            listener.setNewView(garageView, false);
        } else if (racingApi.isTuningDrive()) {
            listener.setNewView(new TuningView(), false);
        } else if (customTournament) {
            listener.setNewView(new CustomTournamentView(), false);
        } else if (racingApi.isFriendRace()) {
            listener.setNewView(new FriendListView(), false);
        } else if (racingApi.isRecordRace()) {
            listener.setNewView(new RaceRecordsCarsView(), false);
        } else if (racingApi.isCareerRace()) {
            if (weAreWinner) {
                // jump to the next stage
                int currentStg = App.get(Career.class).getStoredSelectedCareer();
                if (currentStg < App.get(Career.class).getCareerStageRacesCount()) {
                    App.get(Career.class).storeSelectedCareer(currentStg + 1);
                } else {
                    App.get(Career.class).storeSelectedCareer(0);
                }
            }
            listener.setNewView(new CareerView(), false);
            MainMenu.instance.setAdVisible(false, true);
        } else if (racingApi.isProRace()) {
            App.get(PasswordLayer.class).cancelTournament(ProLeagueView.proRaceID, tournamentLevel, racingApi.getDistance());
            listener.setNewView(new ProLeagueView(), false);
        } else if (racingApi.isEventRace())
        // Event race: report a loss if no result was sent yet, then return to the event tournament view
        {
            if (false == eventResultSend)
                App.get(TourneyEventManager.class).setRaceResult(getHeroCar(), getOpponentCar(), false, null, TournamentEventPool.getInstance().getActiveEvent().getId());

            listener.setNewView(new EventTournamentView(), false);
        } else if (racingApi.isOnlineOpponent()) {
            listener.setNewView(new ModeSelectionView(), false);
        } else if (racingApi.isTestRace()) {
            //Return to the car lot
            listener.setNewView(new CarLotView(CarLotView.mLastFilterString, listener), false);
        } else {
            //Return to game
            listener.setNewView(new ModeSelectionView(), false);
        }
    }

    /**
     * Keyboard and gamepad: up, enter, Y and R1 shift up; down and L1 shift down where allowed;
     * center and space rev before the start; A, Q and X fire nitro.
     */
    @Override
    public void keyDown(EngineInterface engineInterface, int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_BUTTON_Y:
            case KeyEvent.KEYCODE_BUTTON_R1:
                if (stage == STAGE_RACE)
                    // Shifting up
                    shiftUp(engineInterface);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_BUTTON_L1:
                // Shifting down
                if (stage == STAGE_RACE && !App.get(Options.class).getHideDownshift() && downShiftAllowed())
                    shiftDown(engineInterface);

                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_SPACE:
                if (stage == STAGE_POWER)
                    // We are powering up
                    powerUp(engineInterface);
                break;
            case KeyEvent.KEYCODE_A:
            case KeyEvent.KEYCODE_Q:
            case KeyEvent.KEYCODE_BUTTON_X:
                if (stage == STAGE_RACE)
                    // We are racing, so use nitro
                    useNitro(engineInterface);
                break;
            default:
                break;
        }
    }

    /**
     * Downshift is allowed outside pro races, or in pro races at tournament level 10 and above,
     * and never in custom tournaments.
     */
    public boolean downShiftAllowed() {
        return (!racingApi.isProRace() || (tournamentLevel >= 10)) && !customTournament;
    }

    /**
     * Center on the results leaves for tuning or the garage, and in friend races for the friend
     * list. Center then falls through to space, which releases the revs.
     */
    @Override
    public void keyUp(EngineInterface engineInterface, int keyCode) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (stage == STAGE_SHOW_RESULT) {
                    //The result dialog is shown
                    //Back to the game
                    MainMenu.instance.setPauseListener(null);
                    if (racingApi.isTuningDrive()) {
                        listener.setNewView(new TuningView(), false);
                    } else {
                        listener.setNewView(new MyGarageView(), false);
                    }
                }

                if (racingApi.isFriendRace()) {
                    //Back to the game
                    MainMenu.instance.setPauseListener(null);
                    listener.setNewView(new FriendListView(), false);
                }
                // fall through
            case KeyEvent.KEYCODE_SPACE:
                powerPressed = false;

                break;
        }
    }

    public int getTournamentLevel() {
        return tournamentLevel;
    }

    public void setTournamentLevel(int tournamentLevel) {
        this.tournamentLevel = tournamentLevel;
    }

    /**
     * Picks one hint, checked in this order: unused nitro, over 3 s of overrev, over 3 s of
     * wheelspin, fewer than 3 stars, random car battle, then upgrade, cash or tuning advice, and
     * test races last. The hint type chooses the dialog button.
     */
    private void showHint(EngineInterface engineInterface) {
        int hintType; // 0 - only message, 1 - upgrade, 2 - add cash, 3 - tune
        String text;

        // The profile's nitro time stays -1 until useNitro records a firing time.
        if (mRaceProfile.mNitroTime == -1 && getHeroCar().hasNitro()) {
            // player has nitro but did not use it
            text = RacingSurfaceView.getString(R.string.TXT_DRIVING_HINT_1);
            hintType = 0;
        } else if (mRaceProfile.mOverrevTime > 3000) {
            text = RacingSurfaceView.getString(R.string.TXT_DRIVING_HINT_2);
            hintType = 0;
        } else if (mRaceProfile.mWheelspinTime > 3000) {
            text = RacingSurfaceView.getString(R.string.TXT_DRIVING_HINT_3);
            hintType = 0;
        } else if (mRaceProfile.mNumStars < 3) {
            // Too few scored shifts for the top gear reached gives the first shift hint; then a
            // missing perfect start; otherwise the last one.
            if (goodShifts + perfectShifts < mRaceProfile.mHighestGear - 2) {
                text = RacingSurfaceView.getString(R.string.TXT_DRIVING_HINT_4);
            } else if (!perfectShift) {
                text = RacingSurfaceView.getString(R.string.TXT_DRIVING_HINT_5);
            } else {
                text = RacingSurfaceView.getString(R.string.TXT_DRIVING_HINT_6);
            }
            hintType = 0;
        } else if (racingApi.isRandomCarBattle()) {
            text = RacingSurfaceView.getString(R.string.TXT_DRIVING_HINT_7);
            hintType = 0;
        } else if (!racingApi.isTestRace()) {
            // retrieving which part or rod should be tuned
            int[] upgrades = getHeroCar().getUpgradeArray();
            for (int i = 0; i < 6; i++) {
            }

            int careerLevelMaxPrice = Car.getCarLevelMaxPrice(getHeroCar().getCarLevel());
            int upgradeCount = 0;
            float minRespectPrice = Float.MAX_VALUE;

            // Counts parts below level 6 whose next level keeps the car under its level's price
            // cap, and keeps the cheapest respect price among them.
            for (int i = 0; i < 6; i++) {
                if ((upgrades[i] < 6) &&
                        (getHeroCar().getCarTotalPrice()
                                + Upgrade.getPrice(getHeroCar().getPrice(), i, upgrades[i] + 1))
                                < careerLevelMaxPrice) {
                    upgradeCount++;
                    minRespectPrice = Math.min(minRespectPrice, Upgrade.getRespectPrice(getHeroCar().getPrice(), i, upgrades[i] + 1));
                }
            }

            // When no part qualifies, the minimum stays at Float.MAX_VALUE, so the add-cash hint
            // is chosen.
            if (upgradeCount > 0 && listener.getPlayerRespectPoints() >= minRespectPrice) {
                // enough respects to upgrade
                text = RacingSurfaceView.getString(R.string.TXT_PROFILE_5);
                hintType = 1;
            } else if (minRespectPrice > 0) {
                text = RacingSurfaceView.getString(R.string.TXT_DRIVING_HINT_8);
                hintType = 2;
            } else {
                text = RacingSurfaceView.getString(R.string.TXT_DRIVING_HINT_9);
                hintType = 3;
            }
        } else {
            text = RacingSurfaceView.getString(R.string.TXT_DRIVING_HINT_10);
            hintType = 0;
        }

        RacingDialog dialog = new RacingDialog(RacingSurfaceView.getString(R.string.TXT_HINT), text, 1);
        if (hintType == 1) {
            dialog.addButton(new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_UPGRADE), goToGarageScreen, true));
        } else if (hintType == 2) {
            // Without a shop screen, the button says OK and goes to the garage.
            boolean useGarageScreen = PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.NO_SHOP_SCREEN);
            OnClickListener listener = useGarageScreen ? goToGarageScreen : PaymentsView.getPaymentViewListener(MyGarageView.class);
            dialog.addButton(new ButtonFixed(RacingSurfaceView.getString(useGarageScreen ? R.string.TXT_OK : R.string.TXT_ADD_CASH),
                    listener, true));
        } else if (hintType == 3) {
            dialog.addButton(new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_TUNE), new OnClickListener() {
                @Override
                public void click() {
                    RaceView.this.listener.setNewView(new TuningView(), true);
                    MainMenu.instance.setPauseListener(null);
                }
            }, true));
        } else {
            dialog.addButton(new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_OK), OnClickListener.Methods.closeDialog(), true));
        }
        engineInterface.showDialog(dialog);
    }

    public int getStage() {
        return stage;
    }

    private boolean isPaused() {
        return paused;
    }

    /**
     * The tutorial tint follows the pause state.
     */
    private void setPaused(boolean paused) {
        this.paused = paused;
        if (rectSprite != null) {
            rectSprite.setVisible(paused);
        }
    }

    /**
     * Enum form of the int stage constants. find maps an id back and returns null for an unknown
     * id.
     */
    public enum RaceStage {

        PREPARE_TRACK(-1),
        POWER(0),
        RACE(1),
        FINISH(2),
        SHOW_RESULT(3);

        private int stage;

        RaceStage(int stage) {
            this.stage = stage;
        }

        public static RaceStage find(int stageId) {
            for (RaceStage s : RaceStage.values()) {
                if (s.stage == stageId) {
                    return s;
                }
            }
            return null;
        }
    }

    /**
     * Sprite anchored at a track distance in meters. move turns it into a screen x every frame and
     * removes the sprite once it is more than 800 px off the left edge.
     */
    class RoadElement {
        private String spriteName;
        private float y;
        private float roadX;

        /**
         * Registers an already created sprite under a unique name. Adding it later means the first
         * move may find no sprite yet and skip.
         */
        public RoadElement(EngineInterface engineInterface, ISprite beginSprite, String baseName, float spriteY, float wheelsX) {
            roadX = wheelsX;
            y = spriteY;
            // A random suffix keeps names unique, so many elements can share one texture.
            spriteName = baseName + new Random().nextDouble();
            engineInterface.addSpriteLater(beginSprite, spriteName);
            move(engineInterface);
        }

        public RoadElement(EngineInterface engineInterface, String baseName, float spriteY, float wheelsX) {
            roadX = wheelsX;
            y = spriteY;
            spriteName = baseName + new Random().nextDouble();
            // Creates the sprite from the texture named baseName on layer 5.
            engineInterface.addSprite(spriteName, baseName, 0, spriteY).setLayer(5,true);
            move(engineInterface);
        }

        /**
         * Does nothing once the sprite is gone. A removed element stays in roadElements and
         * returns here every frame.
         */
        public void move(EngineInterface engineInterface) {
            float screenX = metersToScreen(engineInterface, roadX);
            ISprite sprite = engineInterface.getSprite(spriteName);
            if (sprite == null) {
                return;
            }
            // drop sprites that went far off screen
            if (screenX < -800) {
                engineInterface.removeSprite(spriteName);
            } else {
                sprite.setXY(screenX, y);
            }
        }
    }
}
