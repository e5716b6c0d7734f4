package com.telrilin.engine.view.race;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import cm.common.gdx.app.App;
import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.RewardText;
import cm.graphics.RewardX5;
import cm.graphics.SSprite;
import cm.graphics.Text;

import com.badlogic.gdx.scenes.scene2d.CreateHelper;
import com.badlogic.gdx.scenes.scene2d.UiHelper2;
import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.ApiInitializator;
import com.telrilin.DragRacing.api.CarModelData;
import com.telrilin.DragRacing.api.PlayerApi;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.DragRacing.api.RacingApi;
import com.telrilin.DragRacing.api.RewardApi;
import com.telrilin.DragRacing.api.ToastHelper;
import com.telrilin.DragRacing.api.ads.AdvertisementApi;
import com.telrilin.DragRacing.api.ads.IronSourceVideoBannerProvider;
import com.telrilin.DragRacing.api.ads.MockVideoBannerProvider;
import com.telrilin.DragRacing.api.tourney_events.TourneyEventManager;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.AnimationHandler;
import com.telrilin.engine.PlayerStatistic;
import com.telrilin.engine.SoundManager;
import com.telrilin.engine.Util;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.daily.tasks.DailyTaskEnum;
import com.telrilin.engine.daily.tasks.DailyTaskManager;
import com.telrilin.engine.game.AchievementApi;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.Career;
import com.telrilin.engine.game.DragRacingConstants;
import com.telrilin.engine.game.RaceProfile;
import com.telrilin.engine.game.booster.BoosterManager;
import com.telrilin.engine.game.event.EventApi;
import com.telrilin.engine.game.race.StartLights;
import com.telrilin.engine.game.starterpack.StarterPackManager;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.tournament.event.TournamentEventPool;
import com.telrilin.engine.ui.Ui;
import com.telrilin.engine.ui.actions.IActions;
import com.telrilin.engine.view.BasicView;
import com.telrilin.engine.view.MyGarageView;
import com.telrilin.engine.view.PasswordLayer;
import com.telrilin.engine.view.RacingSurfaceView;
import com.telrilin.engine.view.component.Button;
import com.telrilin.engine.view.component.ButtonFixed;
import com.telrilin.engine.view.component.CashBox;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.engine.view.component.RacingDialog;
import com.telrilin.engine.view.component.ScreenMessage;
import com.telrilin.engine.view.component.UpgradeButton;
import com.telrilin.utils.FlurryEventManager;
import com.telrilin.utils.PlatformConfigurator;
import java.util.ArrayList;

/**
 * Race screen whose flow is driven by setStage through pre-race, start, finish and results.
 */
public class RaceView extends BasicView {

    private StartLights mStartLights;
    private Cockpit cockpit;
    private boolean weAreWinner;
    private RacingApi racingApi = App.get(RacingApi.class);
    private boolean perfectShift = false;
    private ViewListener listener;
    public int careerRaceLevel = 0;
    public int careerRaceStage = 0;
    private boolean nitroUsed = false;
    private ScreenMessage mMessage;
    private Button mNextButton;
    private Button mShareButton;
    private Button upgradesButton, mHintButton;
    public int originalRating = 0;
    public int opponentAILevel = 0;
    public int raceWinRespectBonus = 0;
    public int raceWinBonus = 0;
    private Typeface electrotomeFont;
    private String opponentName = null;
    private int opponentRating = 0;
    public int bossLevel = -1;
    public boolean customTournament = false;
    private int tournamentLevel = 0;
    private int goodShifts = 0;
    private int perfectShifts = 0;
    private int totalShifts = 0;
    private CashBox mCashPanel;
    private int startBonus = 0;
    private int stage = -1;
    private RaceProfile mRaceProfile;
    private Button bonusX5Button, bonusX5GlowButton;
    boolean waitForGearDown = false;
    long finishTime = 0;
    /**
     * Starts true and is read in stage 3 for the lead-the-whole-race task.
     */
    private boolean alwaysAhead = true;
    private String powerButton = "powerButton";
    private String tutorArrow = "tutorArrow";
    private boolean eventResultSend;
    private RewardText rewardText;
    private RewardText rpRewardText;
    private RewardX5 rewardX5;

    /**
     * Summary texts that stay fixed. incomingTexts below carry their running prize value.
     */
    ArrayList<Text> constantTexts = new ArrayList<>();
    ArrayList<TextAndValue> incomingTexts = new ArrayList<>();
    Text opponentNameText;
    Text userNameText;

    /**
     * Pairs a summary text with its running prize value.
     */
    class TextAndValue {
        public Text text;
        public int switchValue;

        public TextAndValue(Text text, int switchValue) {
            this.text = text;
            this.switchValue = switchValue;
        }
    }

    /**
     * The bonus text
     */
    class BonusText {
        public String text;
        public int value;
        public int yPosition;
        int type = 0;
    }

    /**
     * The cockpit hit test is reached only when downshifting is allowed, not hidden in options and
     * not waiting for a gear-down.
     */
    private boolean isGearDownPressed(EngineInterface ei, float x, float y) {
        return downShiftAllowed() && !App.get(Options.class).getHideDownshift() && !waitForGearDown && cockpit.isGearDownPressed(ei, x, y);
    }

    ArrayList<BonusText> bonuses = new ArrayList<>();
    private boolean cleanScreenMode = false;

    /**
     * Shows 0 to 5 stars centred on cx. Ratings 300..999 keep the default of 1, ratings below 300
     * show none, and ratings of 5000 or more show one red star. For example, 2700 gives 3 stars
     * starting at cx - 22.
     */
    private void showStarsRating(EngineInterface ei, int rating, int y, float cx) {
        int count = 1;
        y += 10;
        if (rating < 5000) {
            if (rating >= 4300) {
                count = 5;
            } else if (rating >= 3500) {
                count = 4;
            } else if (rating >= 2500) {
                count = 3;
            } else if (rating >= 1000) {
                count = 2;
            } else if (rating < 300) {
                count = 0;
            }
        }

        int sx = (int) cx - (count * 15) / 2;
        for (int i = 0; i < count; i++) {
            // Names include y so the player row (140) and the opponent row (21) never share sprite
            // names. The names are recorded for clearPlayerRating.
            starSprites.add("star" + y + ":" + i);
            ISprite s;
            if (rating < 5000) {
                s = ei.addSprite("star" + y + ":" + i, "starL", sx + i * 15, y);
                s.setScaleIndex(0.66f);
            } else {
                ei.addTexture("starRed", "graphics/starD.png", Config.ARGB_8888, 1.205f, 0.46f, 0.11f);
                // The red star is drawn 10 higher, back at the y passed in by the caller.
                s = ei.addSprite("star" + y + ":" + i, "starRed", sx + i * 15,  y - 10);
            }
            s.setLayer(14);
        }
    }

    private ArrayList<String> starSprites = new ArrayList<>();

    /**
     * Removes every rating star recorded by showStarsRating.
     */
    private void clearPlayerRating(EngineInterface ei) {
        for (String s : starSprites) {
            ei.removeSprite(s);
        }
    }

    private ArrayList<String> upgradeSprites = new ArrayList<>();

    /**
     * Removes every sprite named in upgradeSprites.
     */
    private void clearUpgradeSprites(EngineInterface ei) {
        for (String s : upgradeSprites) {
            ei.removeSprite(s);
        }
    }

    /**
     * The race state is reported to PlayerApi before the stage changes. Stages are 0 pre-race, 1
     * start, 2 finish and 3 results.
     */
    private void setStage(EngineInterface ei, int stage) {
        App.get(PlayerApi.class).setRaceState(stage, racingApi.getRaceTypeName());

        this.stage = stage;
        final int distance = racingApi.getDistance();
        switch (stage) {
            case 0:
                // pre-race
                if (cleanScreenMode) {
                    ei.getSprite(poweranimation).setAlpha(0);
                    ei.getSprite(powerButton).setAlpha(0);
                    cockpit.setAlphaShiftAnimation(0);
                }
                // Custom tournaments show a rating of 0. Level-10 pro races always use the
                // level-10 rating.
                int rating = 0;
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

                // The power animation plays once at 80 ms per frame. The handler then replays it
                // at 100 ms until the start lights have started.
                ei.getSprite(poweranimation).animateCustomFrames(new int[]{0, 1, 2, 1}, 80, false);
                ei.getSprite(poweranimation).setAnimationHandler(new AnimationHandler() {
                    @Override
                    public void finished(ISprite s) {
                        if (mStartLights == null || !mStartLights.isStarted())
                            s.animateCustomFrames(new int[]{0, 1, 2, 1}, 100, false);
                    }
                });
                break;
            case 1:
                // start of race
                if (cleanScreenMode) {
                    ei.getSprite(poweranimation).setAlpha(0);
                    ei.getSprite(powerButton).setAlpha(0);
                    cockpit.setAlphaShiftAnimation(0);
                }
                clearPlayerRating(ei);
                clearUpgradeSprites(ei);
                // The start RPM returned by startRace is stored in the race profile.
                mRaceProfile.mStartRPM = racingApi.startRace();

                SSprite.hideSprite(powerButton);
                SSprite.hideSprite(poweranimation);

                // A start bonus of 1 is worth 25. Any higher value is worth 50 and also counts as
                // a perfect shift.
                int value = getHeroCar().getStartBonus();
                if (value > 0) {
                    if (value == 1) {
                        startBonus = 25;
                    } else {
                        startBonus = 50;
                        perfectShift = true;

                        DailyTaskManager.getInstance().setComplete(DailyTaskEnum.StartPerfectRace);
                    }

                    // A type-0 bonus text is queued at y 300 to announce the launch.
                    BonusText bt = new BonusText();
                    bt.type = 0;
                    bt.text = "start";
                    bt.value = value;
                    bt.yPosition = 300;
                    bonuses.add(bt);
                }

                cockpit.updateTacho(ei, 0);
                break;
            case 2:
                // finish of race
                racingApi.raceFinished();
                mRaceProfile.mHighestGear = getHeroCar().getCurrentGear();

                // No score is posted for level-10 pro races, random car battles, test races or
                // custom tournaments. The same set is excluded from the high-score arrows in stage
                // 3.
                boolean postScore = true;

                if ((racingApi.isProRace() && tournamentLevel == 10) || racingApi.isRandomCarBattle() || racingApi.isTestRace())
                    postScore = false;

                if (customTournament)
                    postScore = false;

                if (postScore) racingApi.updateRaceResult(perfectShifts);

                if (racingApi.isProRace()) {
                    mMessage.setText(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.appdownloader_notification_download_delete));
                    mMessage.show(ei);

                    // The tournament result is sent off the render thread, and ads are made
                    // visible once it returns.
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

                // A new record is published asynchronously. The toast and the world-results
                // refresh happen only if publishing returns true.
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

                finishTime = 0;
                SSprite.hideSprite(indicators_large);
                break;
            case 3:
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

                // A dialog may still be open after the removals, so it is closed again if present.
                if (ei.getCurrentDialog() != null) {
                    ei.closeDialog();
                }
                // Drive5miles progress per race is 0.25 for the 400 distance, 0.5 for the 800
                // distance and 1.0 for any other.
                float multi = 1.0f;
                if (distance == DragRacingConstants.DISTANCE_400) {
                    multi = 0.25f;
                }
                if (distance == DragRacingConstants.DISTANCE_800) {
                    multi = 0.5f;
                }
                Log.d("daily", "dist=" + multi);
                DailyTaskManager.getInstance().addProgress(DailyTaskEnum.Drive5miles, multi);
                DailyTaskManager.getInstance().setComplete(DailyTaskEnum.WinFirstRace);

                if (alwaysAhead)
                    DailyTaskManager.getInstance().addProgress(DailyTaskEnum.Win3OnlineRacesLeadWholeTime);
                Log.d("daily", "   getHeroCar().getSmokeTime()=" + getHeroCar().getSmokeTime());
                // The smoke time is divided by 1000 before it is added as burnout progress.
                DailyTaskManager.getInstance().addProgress(DailyTaskEnum.Perform15secondsBurnout, getHeroCar().getSmokeTime() / 1000);

                // eventResultSend is set before the result goes to the tourney manager.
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
                        // The career boss is the race at the last stage of level 0.
                        if (careerRaceStage == App.get(Career.class).getCareerStageRacesCount() && careerRaceLevel == 0)
                            DailyTaskManager.getInstance().setComplete(DailyTaskEnum.BeatCareerBoss);
                    }

                    if (racingApi.getRaceTypeName().equals("quickrace")) {
                        Log.d("daily", "   opponentAILevel=" + opponentAILevel);
                        // AI level 0 counts as easy, 1 as hard and 2 as pro. Any other value adds
                        // no progress.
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
                    // This is also true when no shifts were made (0 == 0), so a race with no
                    // shifts counts as all-perfect.
                    if (perfectShifts == totalShifts) {
                        DailyTaskManager.getInstance().addProgress(DailyTaskEnum.Win3RacePerfectShifts);
                    }
                } else {
                    // A face-to-face loss clears the winning-row streak.
                    if (racingApi.isFace2face())
                        DailyTaskManager.getInstance().clearProgress(DailyTaskEnum.Win3Face2FaceRow);
                }
                // The all-perfect-shift task is completed whether or not the race was won.
                if (perfectShifts == totalShifts) {
                    DailyTaskManager.getInstance().setComplete(DailyTaskEnum.CompleteOnlyPerfectShifts);
                }

                if (getOpponentCar().eventRace) {
                    if (weAreWinner) {
                        App.get(EventApi.class).incProgress();
                        // Reaching a stage progress above 5 shows the final popup and grants the
                        // prize right after the increment.
                        if (App.get(EventApi.class).getStageProgress() > 5) {
                            App.get(EventApi.class).showFinalPopup(ei);
                            App.get(EventApi.class).getPrize();
                        }
                    } else {
                        if (App.get(EventApi.class).getStageProgress() > 1) {
                            Button b;
                            final int prevProgress = App.get(EventApi.class).getStageProgress();
                            // Progress is reset before the dialog appears, so closing without
                            // paying keeps the reset. Replay restores prevProgress only when the
                            // player has enough RP.
                            App.get(EventApi.class).resetProgress();

                            // The buy-back price is indexed by prevProgress - 1, so the table
                            // covers progress values 1 to 6. For example, losing at progress 2
                            // offers a restore for 100 RP.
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
                                    // With too few RP the click does nothing, and the dialog,
                                    // which cannot be dismissed, stays open.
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
                    getOpponentCar().move(ei, 20, distance);
                }

                PlayerStatistic playerStatistic = App.get(PlayerDataHolder.class).getPlayerStatistic();

                Car playerCar;
                // reference AI car of the same type with the player's upgrades
                try {
                    playerCar = App.get(CarModelData.class).getCar(null, getHeroCar().getType());
                    playerCar.createAITestCar();
                    playerCar.setUpgrades(getHeroCar().getUpgradeArray());
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // The reference car is run to the full distance in steps of 20 so that its race
                // time is complete before it is compared.
                while (playerCar.getCarDistanceX() < distance) {
                    playerCar.move(ei, 20, distance);
                }

                // carLevel is offset by one, so level 0 still gives a multiplier of 1 in every
                // cash line.
                int carLevel = getHeroCar().getCarLevel() + 1;

                // All race sprites are cleared only after both simulations, just before the
                // summary is drawn.
                ei.clearSprites();
                playerCar.updateRaceTime();
                // Performance is the reference car's time divided by the hero's time, so a hero
                // faster than the reference scores above 1. For example, 12000 / 10000 = 1.2. The
                // result is clamped to 0.3..1.3, which bounds the squared prize factor to
                // 0.09..1.69.
                float performance = (float) playerCar.getRaceTime() / (float) getHeroCar().getRaceTime();
                if (performance > 1.3f){
                    performance = 1.3f;
                } else if (performance < 0.3f){
                    performance = 0.3f;
                }
                ISprite s = ei.addSprite("summary", "summary", 0, 0);
                s.setLayer(3);

                // Text colours swap with the result so the winner's row stands out from the other.
                int opponentTextColor = weAreWinner ? 0xffffffff : 0xffffeec5;
                int playerTextColor = weAreWinner ? 0xffffeec5 : 0xffffffff;

                Text t = new Text((weAreWinner) ? RacingSurfaceView.getString(R.string.TXT_YOU_WIN_BIG) : RacingSurfaceView.getString(R.string.TXT_YOU_LOSE_BIG), 55, 115);
                t.setOwnPaint(35, 0xffffffff, Paint.Align.LEFT, electrotomeFont);
                constantTexts.add(t);

                t = new Text("", 50, 440);
                t.setOwnPaint(28, 0xffffffff, Paint.Align.LEFT, electrotomeFont);
                constantTexts.add(t);

                t = new Text(String.format("%1$s " + RacingSurfaceView.getString(R.string.TXT_SECOND_SIGN), getRaceTime(getHeroCar().getRaceTime())), 350, 180);
                t.setOwnPaint(30, playerTextColor, Paint.Align.RIGHT, electrotomeFont);
                // The width of the hero's time text caps both names at 275 minus that width, so
                // the names do not overlap the times.
                float playerNameWidth = t.getTextWidth();

                constantTexts.add(t);
                // difTime is positive when the hero finished first. The online margin tasks need
                // more than 1000 and more than 3000.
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

                // Stored bests are compared only when a score would have been posted. Every
                // distance other than 400 is compared with the 800 best.
                boolean displayHighScoreSuccess = (!racingApi.isProRace() || !(tournamentLevel == 10)) && !racingApi.isRandomCarBattle() && !racingApi.isTestRace() && !customTournament;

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
                if (achievement.getOption(AchievementApi.AchievementType.PEDAL_TO_THE_METAL) < getHeroCar().getMaxSpeed()) {
                    ei.addSprite("arrowUpMaxSpeed", "arrowUP", 350 + 8, 240).setLayer(13);
                }

                t = new Text((Util.isMetricWeightSpeed()) ? "0-100 km/h:" : "0-60 mph:", 55, 285);
                t.setOwnPaint(28, 0xffffffff, Paint.Align.LEFT, electrotomeFont);
                constantTexts.add(t);

                // A NaN time shows the N/A label instead of a number.
                if (Float.isNaN(getHeroCar().getFrom0to60Time())) {
                    t = new Text(RacingSurfaceView.getString(R.string.TXT_NA_LABEL), 352, 285);
                } else {
                    t = new Text(String.format("%.2f " + RacingSurfaceView.getString(R.string.TXT_SECOND_SIGN), getHeroCar().getFrom0to60Time() / 1000f), 352, 285);
                }
                t.setOwnPaint(28, 0xffffffff, Paint.Align.RIGHT, electrotomeFont);
                constantTexts.add(t);

                // A NaN time compares false here, so no arrow appears for it.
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

                // A boss race shows the boss level instead of the car level.
                int lvl = carLevel;
                if (bossLevel >= 0) lvl = bossLevel + 1;
                t = new Text(RacingSurfaceView.getString(R.string.TXT_LEVEL_BIG_SPACE) + " " + lvl + " " + getRaceType() + " " + RacingSurfaceView.getString(R.string.TXT_RACE), 435, 175);
                t.setOwnPaint(28, 0xffffffff, Paint.Align.LEFT, electrotomeFont);
                // Each summary line is paired with a running prize total. A label carries the
                // total before its amount and the amount carries the total including it. Keep this
                // order if lines are added or moved.
                incomingTexts.add(new TextAndValue(t, 0));

                t = new Text(RacingSurfaceView.getString(R.string.TXT_RACE_BONUS), 435, 200);
                t.setOwnPaint(28, 0xffffffff, Paint.Align.LEFT, electrotomeFont);
                incomingTexts.add(new TextAndValue(t, 0));

                // Base prize is 100 × performance² × carLevel, truncated to int. For example,
                // performance 1.2 and carLevel 3 give 100 × 1.44 × 3 = 432. Tuning drives always
                // pay 0 here.
                int prize = (int) (100 * performance * performance * carLevel);
                if (racingApi.isTuningDrive()) {
                    prize = 0;
                }

                t = new Text("+$" + prize, 740, 200);
                t.setOwnPaint(28, 0xffffffff, Paint.Align.RIGHT, electrotomeFont);
                incomingTexts.add(new TextAndValue(t, prize));

                t = new Text(RacingSurfaceView.getString(R.string.TXT_LAUNCH_BONUS), 435, 225);
                t.setOwnPaint(28, 0xffffffff, Paint.Align.LEFT, electrotomeFont);
                incomingTexts.add(new TextAndValue(t, prize));

                // startBonus was set to 25 or 50 at race start and is scaled by carLevel only
                // here. For example, 50 at carLevel 3 becomes 150. Scaling it again elsewhere
                // would double-count.
                startBonus *= carLevel;
                int temp = prize + startBonus;

                t = new Text("+$" + startBonus, 740, 225);
                t.setOwnPaint(28, 0xffffffff, Paint.Align.RIGHT, electrotomeFont);
                incomingTexts.add(new TextAndValue(t, temp));
                prize = temp;

                t = new Text(RacingSurfaceView.getString(R.string.TXT_PERFECT_SHIFT) + ":", 435, 250);
                t.setOwnPaint(28, 0xffffffff, Paint.Align.LEFT, electrotomeFont);
                incomingTexts.add(new TextAndValue(t, prize));

                // Each perfect shift pays 25 × carLevel and each good shift (below) 15 × carLevel.
                // For example, 4 perfect shifts at carLevel 2 give 200.
                temp = perfectShifts * 25 * carLevel;
                prize += temp;

                t = new Text("+$" + temp, 740, 250);
                t.setOwnPaint(28, 0xffffffff, Paint.Align.RIGHT, electrotomeFont);
                incomingTexts.add(new TextAndValue(t, prize));

                t = new Text(RacingSurfaceView.getString(R.string.TXT_GOOD_SHIFT), 435, 275);
                t.setOwnPaint(28, 0xffffffff, Paint.Align.LEFT, electrotomeFont);
                incomingTexts.add(new TextAndValue(t, prize));

                temp = goodShifts * 15 * carLevel;
                prize += temp;

                t = new Text("+$" + temp, 740, 275);
                t.setOwnPaint(28, 0xffffffff, Paint.Align.RIGHT, electrotomeFont);
                incomingTexts.add(new TextAndValue(t, prize));

                t = new Text(RacingSurfaceView.getString(R.string.TXT_RACE_PRIZE), 435, 300);
                t.setOwnPaint(28, 0xffffffff, Paint.Align.LEFT, electrotomeFont);
                incomingTexts.add(new TextAndValue(t, prize));

                // The win bonus is added only for a winner. A loss shows +$0.
                temp = 0;
                if (weAreWinner) {
                    temp = raceWinBonus;
                }
                prize += temp;

                t = new Text("+$" + temp, 740, 300);
                t.setOwnPaint(28, 0xffffffff, Paint.Align.RIGHT, electrotomeFont);
                incomingTexts.add(new TextAndValue(t, prize));
                // halfWinnings keeps the total before the booster. maxWinings applies the cash
                // multiplier and is what the reward text and the x5 video reward use.
                halfWinnings = prize;

                maxWinings = prize * App.get(BoosterManager.class).getCashMultiplier();

                // DEBUG1 forces a win only after the cash lines, text colours and win bonus are
                // already fixed. Only the respect reward, the star penalty and the Next button see
                // the forced win.
                if (PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.DEBUG1)) {
                    raceWinRespectBonus = 1;
                    weAreWinner = true;
                }

                if (weAreWinner) {
                    // The respect line and the RP reward actor are created only for a win with a
                    // positive respect bonus.
                    respectWon = raceWinRespectBonus;
                    if (raceWinRespectBonus > 0) {
                        t = new Text(RacingSurfaceView.getString(R.string.TXT_RESPECT_WON), 435, 330);
                        t.setOwnPaint(32, 0xff8addff, Paint.Align.LEFT, electrotomeFont);
                        incomingTexts.add(new TextAndValue(t, 0));

                        rpRewardText = (RewardText) Ui.actor(Engine.instance, new RewardText()).image("graphics/menu/rp-icon.png").name("rpRewardText").color(0xff8addff).pos(740, 310).layer(16).done();
                        rpRewardText.setVisible(false);
                        rpRewardText.setReward(respectWon);

                    }
                }

                // Names are drawn only when both header name texts exist. Otherwise mini car icons
                // stand in for them.
                if (opponentNameText != null && userNameText != null) {
                    // create names for header
                    t = new Text(opponentName, 55, 220);
                    t.setOwnPaint(32, opponentTextColor, Paint.Align.LEFT, electrotomeFont);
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
                // These result stars are named "star" + i, which cannot clash with the rating
                // stars named "star" + y + ":" + i.
                for (int i = 0; i < pNum; i++) {
                    ei.addSprite("star" + i, "starL", 270 + i * 30, 365).setLayer(14);
                }
                for (int i = pNum; i < 3; i++) {
                    ei.addSprite("star" + i, "starD", 270 + i * 30, 365).setLayer(14);
                }

                s = ei.addSprite("divider", "divider", 400, 126);
                s.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
                s.setLayer(14);

                // The starter pack hears about the race result only when monetization is enabled.
                // Quitting happens in every case.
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
                        // Both x5 buttons are hidden before the video starts so the reward cannot
                        // be requested twice.
                        UiHelper2.setVisible(false, bonusX5Button, bonusX5GlowButton);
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
                // Outside MOCK_ADS the x5 buttons start hidden here.
                if (!PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.MOCK_ADS)) {
                    UiHelper2.setVisible(false, bonusX5Button, bonusX5GlowButton);
                }

                mCashPanel = new CashBox(ei, listener, 735, 735, 15, 15);
                mCashPanel.hide();


                rewardText = (RewardText) Ui.actor(Engine.instance, new RewardText()).image("graphics/menu/gold-icon.png").name("reward Text"
                        ).pos(740, 360).layer(16).done();
                rewardText.setPrefix("$");
                rewardText.setReward(maxWinings);

                rewardX5 = (RewardX5) Ui.actor(Engine.instance, new RewardX5()).align(CreateHelper.Align.CENTER).hide().layer(16).done();

                break;
        }
    }

    /**
     * These defaults apply until stage 3 overwrites them. halfWinnings is 5 from the initial
     * maxWinings of 10.
     */
    int maxWinings = 10;
    int halfWinnings = maxWinings / 2;
    int respectWon = 0;

    private String indicators_large;

    private String poweranimation;


}
