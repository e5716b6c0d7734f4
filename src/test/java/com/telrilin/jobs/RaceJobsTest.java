package com.telrilin.jobs;

import static com.telrilin.jobs.StartJobsTest.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import cm.common.gdx.app.App;
import cm.graphics.Engine;
import cm.graphics.ISprite;
import cm.graphics.SSprite;

import com.telrilin.DragRacing.GamePlayer;
import com.telrilin.DragRacing.api.BestResultsManager;
import com.telrilin.DragRacing.api.CarModelData;
import com.telrilin.DragRacing.api.PlayerApi;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.DragRacing.api.RacingApi;
import com.telrilin.DragRacing.api.terms_of_service.TermsServiceManager;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.ui.Group;
import com.telrilin.engine.ui.IActor;
import com.telrilin.engine.ui.RadioButton;
import com.telrilin.engine.view.BrandListView;
import com.telrilin.engine.view.GeneralView;
import com.telrilin.engine.view.MyGarageView;
import com.telrilin.engine.view.SplashView;
import com.telrilin.engine.view.component.ButtonMain;
import com.telrilin.engine.view.component.RacingDialog;
import com.telrilin.engine.view.modeselection.ModeSelectionView;
import com.telrilin.engine.view.race.RaceView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The mode-selection map (J10), the offline quick race (J11) and the race screen's stages, exit
 * and result (J13), played with taps. The helpers here serve the other race job tests too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RaceJobsTest {
    /** The best car of level 0: an offline race against it takes the least time. */
    static final int LEVEL0_CAR = 3;

    private GamePlayer player;

    @After
    public void tearDown() {
        if (player != null) player.finish();
    }

    @Test
    public void carDealerPinOpensTheDealerWhoseBackReturnsToTheMap() {
        player = atModeSelection(LEVEL0_CAR);
        tap(player, pin(player.screen(), "pinBShowroom"));
        tapRace(player);
        player.waitFor(BrandListView.class, 10000);
        player.back();
        player.waitFor(ModeSelectionView.class, 10000);
        // the map comes back with the car dealer's pin (mode 7) still chosen
        assertEquals(7, ModeSelectionView.selectedMode);
    }

    @Test
    public void quickRacePaysTheShownRewardKeepsTheBestTimeAndTheFirstRaceEndsInTheGarage() {
        player = atModeSelection(LEVEL0_CAR);
        PlayerApi api = App.get(PlayerApi.class);
        int cash = api.getPlayerCash();
        tap(player, pin(player.screen(), "pinAQuickRace"));
        tapRace(player);
        RaceView race = player.waitFor(RaceView.class, 10000);
        // Easy with a level-0 car: 0.8 x 300 cash for a win.
        assertEquals(240, race.raceWinBonus);
        // the computer's car waits at the lights with its start revs up, not at the bottom of its curve
        Car opponent = App.get(RacingApi.class).getOpponentCar();
        assertTrue(opponent.getRPM() > opponent.getPowerCurve()[0].x);

        List<Integer> stages = drive(player, race);
        assertEquals(List.of(0, 1, 2, 3), stages);
        Car hero = App.get(RacingApi.class).getHeroCar();
        assertEquals(cash + finishRace(player, race), api.getPlayerCash());
        assertEquals(hero.getRaceTime(), App.get(BestResultsManager.class).getBestRaceTime(0, true), 0.5f);

        MyGarageView garage = player.waitFor(MyGarageView.class, 10000);
        assertTrue(garage.mShowWelcomeTip);
    }

    @Test
    public void backDuringTheRaceAsksFirstAndQuitLeavesWithoutPay() {
        player = atModeSelection(LEVEL0_CAR);
        int cash = App.get(PlayerApi.class).getPlayerCash();
        tap(player, pin(player.screen(), "pinAQuickRace"));
        tapRace(player);
        player.waitFor(RaceView.class, 10000);

        player.back();
        RacingDialog dialog = dialog(player);
        tap(player, dialog.getButton(1));
        assertNull(Engine.instance.getCurrentDialog());
        assertTrue(player.screen() instanceof RaceView);

        player.back();
        tap(player, dialog(player).getButton(0));
        player.waitFor(ModeSelectionView.class, 10000);
        assertEquals(cash, App.get(PlayerApi.class).getPlayerCash());
        assertEquals(0, App.get(PlayerDataHolder.class).getPlayerStatistic().totalRaces);
    }

    /** The picture is a real PNG, as a device writes it, so that MediaStore takes it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareOnTheResultAsksForStorageAndOnceAllowedOffersTheSavedPicture() {
        player = atModeSelection(LEVEL0_CAR);
        tap(player, pin(player.screen(), "pinAQuickRace"));
        tapRace(player);
        RaceView race = player.waitFor(RaceView.class, 10000);
        drive(player, race);
        waitUntil(player, 10000, () -> field(race, "mShareButton") != null && ((ButtonMain) field(race, "mShareButton")).isVisible());

        tap(player, (ButtonMain) field(race, "mShareButton"));
        player.answerPermission(false);
        assertEquals("Permission denied - please try again and choose to allow saving", ShadowToast.getTextOfLatestToast());

        // asked again: the refused request is closed, so this one opens
        tap(player, (ButtonMain) field(race, "mShareButton"));
        player.answerPermission(true);
        waitUntil(player, 5000, () -> shadowOf(player.activity).peekNextStartedActivity() != null
                && Intent.ACTION_CHOOSER.equals(shadowOf(player.activity).peekNextStartedActivity().getAction()));
        Intent share = shadowOf(player.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        File[] pictures = player.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].length() > 0);
    }

    /**
     * Starts the game for a player who has seen the terms and the tutorial and owns the car of the
     * catalogue index, and opens the mode-selection map.
     */
    static GamePlayer atModeSelection(int carIndex) {
        GamePlayer player = new GamePlayer();
        player.waitFor(SplashView.class, 5000);
        App.get(TermsServiceManager.class).onTermsShown();
        App.get(Options.class).setBooleanOption("tutorialDone", true);
        Car car = App.get(CarModelData.class).getCar(carIndex);
        App.get(PlayerApi.class).addPlayerCash(car.getFullPrice());
        App.get(PlayerApi.class).buyCar(car);
        player.activity.getMainView().setNewView(new ModeSelectionView(), false);
        player.waitFor(ModeSelectionView.class, 10000);
        return player;
    }

    /** The map pin drawn with the given image. */
    static RadioButton pin(GeneralView view, String image) {
        for (Object actor : (List<?>) field(view, "actors")) {
            if (actor instanceof RadioButton) {
                String sprite = (String) field(((Group) actor).getChildren().get(0), "spriteName");
                if (sprite.startsWith("graphics/menu/mode_selection/" + image + ".png")) return (RadioButton) actor;
            }
        }
        throw new AssertionError("no pin " + image);
    }

    /** The player has a race behind them: the first race of all ends in the garage. */
    static void racedBefore() {
        App.get(PlayerDataHolder.class).getVar().getStatistics().raceFinished(false, 0, 0, 0f);
    }

    /**
     * Waits for the results to count up to the Next button, taps it and returns the cash the
     * results paid.
     */
    static int finishRace(GamePlayer player, RaceView race) {
        waitUntil(player, 10000, () -> field(race, "mNextButton") != null && ((ButtonMain) field(race, "mNextButton")).isVisible());
        int paid = (Integer) field(race, "maxWinings");
        tap(player, (ButtonMain) field(race, "mNextButton"));
        return paid;
    }

    static void tapRace(GamePlayer player) {
        tap(player, (ButtonMain) field(player.screen(), "race"));
    }

    static RacingDialog dialog(GamePlayer player) {
        waitUntil(player, 5000, () -> Engine.instance.getCurrentDialog() instanceof RacingDialog);
        return (RacingDialog) Engine.instance.getCurrentDialog();
    }

    static void waitUntil(GamePlayer player, long maxMs, java.util.function.BooleanSupplier condition) {
        for (long waited = 0; waited < maxMs && !condition.getAsBoolean(); waited += 50) {
            player.waitMs(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Drives the race as a player does: holds the power button to keep the engine near its best
     * start revs while the lights count down, then shifts up when the shift light says so. Returns
     * the stages the race went through, up to the results.
     */
    static List<Integer> drive(GamePlayer player, RaceView race) {
        ISprite power = Engine.instance.getSprite("powerButton");
        ISprite up = Engine.instance.getSprite((String) field(field(race, "cockpit"), "gearButtonUP"));
        Car hero = App.get(RacingApi.class).getHeroCar();
        List<Integer> stages = new ArrayList<Integer>();
        boolean pressed = false;
        for (int i = 0; i < 2000; i++) {
            int stage = (Integer) field(race, "stage");
            if (stage >= 0 && (stages.isEmpty() || stages.get(stages.size() - 1) != stage)) stages.add(stage);
            if (stage == 3) break;
            if (stage == 0) {
                boolean rev = hero.getRPM() < hero.getBestRPM4Start() - 150;
                if (rev != pressed) touch(player, rev ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, power);
                pressed = rev;
            } else if (pressed) {
                touch(player, MotionEvent.ACTION_UP, power);
                pressed = false;
            } else if (stage == 1 && hero.canGearUp()) {
                int shift = hero.getAccelerationBonus(0);
                if (shift == Car.PERFECT_BONUS || shift == Car.NO_BONUS_LATE) tap(player, up);
            }
            step();
        }
        return stages;
    }

    /**
     * Lets 20 ms pass on the device's clock without drawing a frame, so the race keeps its pace
     * while the player watches the revs.
     */
    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the middle of the sprite's frame, wherever its alignment and its parents put it. */
    static void tap(GamePlayer player, ISprite sprite) {
        SSprite s = (SSprite) sprite;
        float x = s.getX() + s.width() / 2;
        float y = s.getY() + s.height() / 2;
        if (s.getAlignHorisontal() == ISprite.SAlign.ALIGN_HORIZONTAL_CENTER) x -= s.width() / 2;
        if (s.getAlignHorisontal() == ISprite.SAlign.ALIGN_HORIZONTAL_RIGHT) x -= s.width();
        if (s.getAlignVertical() == ISprite.SAlign.ALIGN_VERTICAL_CENTER) y -= s.height() / 2;
        if (s.getAlignVertical() == ISprite.SAlign.ALIGN_VERTICAL_BOTTOM) y -= s.height();
        for (Group parent = s.getParent(); parent != null; parent = parent.getParent()) {
            x += parent.getX();
            y += parent.getY();
        }
        player.tap(x, y);
    }

    static void tap(GamePlayer player, ButtonMain button) {
        tap(player, button.getSprite());
    }

    /** Taps the middle of an actor placed on the screen. */
    static void tap(GamePlayer player, IActor actor) {
        float x = actor.getX() + actor.width() / 2;
        float y = actor.getY() + actor.height() / 2;
        for (Group parent = actor.getParent(); parent != null; parent = parent.getParent()) {
            x += parent.getX();
            y += parent.getY();
        }
        player.tap(x, y);
    }

    private static void touch(GamePlayer player, int action, ISprite sprite) {
        SSprite s = (SSprite) sprite;
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, s.getX() + s.width() / 2, s.getY() + s.height() / 2, 0);
        player.activity.onTouchEvent(event);
        event.recycle();
    }
}
