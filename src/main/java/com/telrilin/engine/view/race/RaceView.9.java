package com.telrilin.engine.view.race;

import cm.common.gdx.app.App;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.Text;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.FlurryEventsMapper;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.DragRacing.api.RacingApi;
import com.telrilin.DragRacing.api.tourney_events.TourneyEventManager;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.SoundManager;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.Career;
import com.telrilin.engine.game.RaceProfile;
import com.telrilin.engine.game.Upgrade;
import com.telrilin.engine.game.starterpack.StarterPackManager;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.tournament.event.TournamentEventPool;
import com.telrilin.engine.view.BasicView;
import com.telrilin.engine.view.CarLotView;
import com.telrilin.engine.view.CareerView;
import com.telrilin.engine.view.CustomTournamentView;
import com.telrilin.engine.view.EventTournamentView;
import com.telrilin.engine.view.EventView;
import com.telrilin.engine.view.FriendListView;
import com.telrilin.engine.view.MyGarageView;
import com.telrilin.engine.view.PasswordLayer;
import com.telrilin.engine.view.PaymentsView;
import com.telrilin.engine.view.ProLeagueView;
import com.telrilin.engine.view.RaceRecordsCarsView;
import com.telrilin.engine.view.RacingSurfaceView;
import com.telrilin.engine.view.TuningView;
import com.telrilin.engine.view.component.Button;
import com.telrilin.engine.view.component.ButtonFixed;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.engine.view.component.RacingDialog;
import com.telrilin.engine.view.modeselection.ModeSelectionView;
import com.telrilin.utils.FlurryEventManager;
import com.telrilin.utils.PlatformConfigurator;
import java.util.HashMap;
import java.util.Random;

public class RaceView extends BasicView {
    private RacingApi racingApi = App.get(RacingApi.class);

    private boolean eventResultSend;
    private boolean perfectShift = false;
    public int raceWinRespectBonus = 0;
    public int betType = 0;
    public boolean customTournament = false;
    /**
     * if going to pro league this equals to the level of tournament. 0 - if were not in tournament
     */
    private int tournamentLevel = 0;
    private int goodShifts = 0;
    private int perfectShifts = 0;
    private int stage = -1;
    private ISprite rectSprite;
    private Button mNextButton;
    /**
     * The race profile
     */
    private RaceProfile mRaceProfile;
    private boolean weAreWinner;
    private ViewListener listener;

    @Override
    public boolean handleBack(EngineInterface engineInterface) {
        // race is not over yet: close the open dialog or ask whether to leave
        if (stage != 3) {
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

        // The starter pack only learns the race outcome when monetization is enabled.
        if (App.get(PlatformConfigurator.class).isMonetizationEnabled()) App.get(StarterPackManager.class).onRaceFinished(weAreWinner);
        //Clear the pause listener
        MainMenu.instance.setPauseListener(null);


        // A custom tournament takes precedence over every race-type check below, so such a race
        // always returns to the custom tournament view.
        if (customTournament) {
            listener.setNewView(new CustomTournamentView(), false);
            return true;
        }
        // The opponent car's event flag is checked before any racingApi race type, so an event
        // opponent returns to the event view even during a tuning drive or a friend race.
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
            // Ads are hidden when returning to the career screen.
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
            // This dereferences the active event, so an active event must exist whenever an event
            // race is left without a sent result.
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

    private void sendRaceOverFlurryEvent() {
        String race_type = racingApi.getRaceTypeName();
        System.out.println("sendRaceOverFlurryEvent: " + race_type);

        // The first race overall is reported as "tutorial" instead of its race type name.
        if (App.get(PlayerDataHolder.class).getPlayerStatistic().totalRaces == 1) race_type = "tutorial";

        try {
            // The respect bonus is halved with integer division, so 7 is sent as 3. Analytics
            // failures are caught so they never interrupt the race flow.
            App.get(FlurryEventManager.class).RACE_FINISHED(race_type, weAreWinner, racingApi.getDistance(), getHeroCar().getType(), getHeroCar().getCarLevel(), betType, raceWinRespectBonus/2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void quit(EngineInterface ei) {
        // restore audio of whole game
        SoundManager.setMusicVolume(1);
        //Start the background music
        SoundManager.resumeMusic();
        //Clear the pause listener
        MainMenu.instance.setPauseListener(null);

        //Log whether the player won
        System.out.println("weAreWinner = " + weAreWinner);

        // The player's first race ever goes to the garage with the welcome tip, whatever the race
        // type, because this branch is checked before all others.
        if (App.get(PlayerDataHolder.class).getPlayerStatistic().totalRaces == 1) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("weAreWinner", "" + weAreWinner);
            params.put("perfectShifts", "" + perfectShifts);
            params.put("goodShifts", "" + goodShifts);
            params.put("good_or_perfect", "" + (perfectShifts + goodShifts));
            // Rounds the start RPM to the nearest thousand: 6450 gives 6000 and 6500 gives 7000.
            params.put("startRPM", "" + (Math.round(mRaceProfile.mStartRPM / 1000.0f) * 1000));
            // The hero car may be null here; only these three parameters depend on it, and the
            // event is sent either way.
            if (this.getHeroCar() != null) {
                // The race time is divided by 1000 and rounded, so 12600 is reported as 13.
                params.put("raceTime", "" + (Math.round(this.getHeroCar().getRaceTime() / 1000.0f)));
                params.put("heroCarType", "" + this.getHeroCar().getType());
                // Reports the distance between the best start RPM and the actual start RPM,
                // rounded to the nearest thousand: best 7200 with start 6000 gives 1000.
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
                // A win below the stage count stores the next stage, and any other win wraps to 0.
                // With a count of 5, a win at stage 4 stores 5 and a win at stage 5 stores 0.
                if (currentStg < App.get(Career.class).getCareerStageRacesCount()) {
                    App.get(Career.class).storeSelectedCareer(currentStg + 1);
                } else {
                    App.get(Career.class).storeSelectedCareer(0);
                }
            }
            listener.setNewView(new CareerView(), false);
            MainMenu.instance.setAdVisible(false, true);
        } else if (racingApi.isProRace()) {
            // Quitting a pro race cancels the tournament for this race id, level and distance
            // before leaving.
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

    /** Power state field */
    boolean powerPressed = false;
    private boolean paused = false;

    @Override
    public void keyDown(EngineInterface engineInterface, int keyCode) {
        // Key handling is gated by stage. Power-up works only in stage 0 (POWER), and shifting and
        // nitro only in stage 1 (RACE).
        switch (keyCode) {
            case 19:  // dpad up
            case 66:  // enter
            case 100: // gamepad Y
            case 103: // gamepad R1
                if (stage == 1)
                    // Shifting up
                    shiftUp(engineInterface);
                break;
            case 20:  // dpad down
            case 102: // gamepad L1
                // Shifting down
                if (stage == 1 && !App.get(Options.class).getHideDownshift() && downShiftAllowed())
                    shiftDown(engineInterface);

                break;
            case 23: // dpad center
            case 62: // space
                if (stage == 0)
                    // We are powering up
                    powerUp(engineInterface);
                break;
            case 29: // A
            case 45: // Q
            case 99: // gamepad X
                if (stage == 1)
                    // We are racing, so use nitro
                    useNitro(engineInterface);
                break;
            default:
                break;
        }
    }

    /**
     * Pro races allow downshifting only from tournament level 10, so level 9 gives false. Custom
     * tournaments never allow it.
     */
    public boolean downShiftAllowed() {
        return (!racingApi.isProRace() || (tournamentLevel >= 10)) && !customTournament;
    }

    @Override
    public void keyUp(EngineInterface engineInterface, int keyCode) {

        switch (keyCode) {
            case 23: // dpad center
                if (stage == 3) {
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
            case 62: // space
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

    private void showHint(EngineInterface engineInterface) {
        int hintType; // 0 - only message, 1 - upgrade, 2 - add cash, 3 - tune
        String text;

        // Hints are chosen in priority order, and only the first matching condition is shown. An
        // mNitroTime of -1 means nitro never fired during the race.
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
            // Too few good or perfect shifts compared with the gears used: with a highest gear of
            // 6, at least 4 are needed.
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

            // There are six upgrade slots. A slot counts only if its level is below 6 and buying
            // the next level keeps the car's total price under the maximum for its car level.
            for (int i = 0; i < 6; i++) {
                if ((upgrades[i] < 6) &&
                        (getHeroCar().getCarTotalPrice()
                                + Upgrade.getPrice(getHeroCar().getPrice(), i, upgrades[i] + 1))
                                < careerLevelMaxPrice) {
                    upgradeCount++;
                    minRespectPrice = Math.min(minRespectPrice, Upgrade.getRespectPrice(getHeroCar().getPrice(), i, upgrades[i] + 1));
                }
            }

            // With no eligible upgrade, minRespectPrice stays at Float.MAX_VALUE, which is above
            // 0, so the add-cash hint is chosen.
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
            // On configurations without a shop screen, the button is labelled OK and leads to the
            // garage instead of payments.
            boolean useGarageScreen = PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.NO_SHOP_SCREEN);
            // This local shadows the field listener within this block.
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

    /**
     * Being final, this must be assigned by every constructor.
     */
    final OnClickListener goToGarageScreen;

    public int getStage() {
        return stage;
    }

    private boolean isPaused() {
        return paused;
    }

    private void setPaused(boolean paused) {
        this.paused = paused;
        // rectSprite may not exist yet. When it does, it is shown exactly while the view is
        // paused.
        if (rectSprite != null) {
            rectSprite.setVisible(paused);
        }
    }

    class TextAndValue {
        public Text text;
        public int switchValue;

        public TextAndValue(Text txt, int value) {
            text = txt;
            switchValue = value;
        }
    }

    class BonusText {
        public String text;
        public int value;

        /**
         * Y position on screen
         */
        public int yPosition;

        /**
         * Type of bonus
         */
        int type = 0;
    }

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

        /**
         * Returns null for an id that matches no stage.
         */
        public static RaceStage find(int stageId) {
            for (RaceStage s : RaceStage.values()) {
                if (s.stage == stageId) {
                    return s;
                }
            }
            return null;
        }
    }

    class RoadElement {
        private String spriteName;
        private float y;
        private float roadX;

        public RoadElement(EngineInterface engineInterface, ISprite beginSprite, String baseName, float spriteY, float wheelsX) {
            roadX = wheelsX;
            y = spriteY;
            // The random suffix gives each element its own sprite name, so many elements can share
            // one base name.
            spriteName = baseName + new Random().nextDouble();
            // The sprite is added later rather than immediately, so move() may not find it yet and
            // will leave it unplaced until the next call.
            engineInterface.addSpriteLater(beginSprite, spriteName);
            move(engineInterface);
        }

        public RoadElement(EngineInterface engineInterface, String baseName, float spriteY, float wheelsX) {
            roadX = wheelsX;
            y = spriteY;
            spriteName = baseName + new Random().nextDouble();
            // Sprites created from a base name are placed on layer 5 at x 0, then moved to their
            // road position right away.
            engineInterface.addSprite(spriteName, baseName, 0, spriteY).setLayer(5,true);
            move(engineInterface);
        }

        public void move(EngineInterface engineInterface) {
            float screenX = metersToScreen(engineInterface, roadX);
            ISprite sprite = engineInterface.getSprite(spriteName);
            // A missing sprite, whether not added yet or already removed, makes move() do nothing.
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
