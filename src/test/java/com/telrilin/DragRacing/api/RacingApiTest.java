package com.telrilin.DragRacing.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cm.common.gdx.app.App;

import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.DragRacingConstants;
import com.telrilin.engine.view.race.RaceView;
import com.telrilin.utils.RaceApiStressTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The hero's run as RacingApi records it: replayable as an online opponent, and kept as a best
 * only when the race counts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android")
public class RacingApiTest {
    private MainMenu activity;
    private RacingApi racing;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainMenu.class).setup().get();
        racing = App.get(RacingApi.class);
        racing.reset();
    }

    @After
    public void tearDown() {
        MainMenu.mPayingInterface = null;
    }

    /** Drives the hero's gearbox by itself over the distance, as a finished race. */
    private Car drive(int distance) {
        Car car = App.get(CarModelData.class).getCar(3);
        car.setUpgrades(new int[]{1, 2, 0, 0, 3, 0});
        racing.setDistance(distance);
        racing.setHeroCar(car);
        racing.startRace();
        car.createAITestCar();
        RaceApiStressTest.getRaceTime(null, distance, car);
        racing.action(RacingApi.ACTION_SHIFT_UP);
        racing.raceFinished();
        return car;
    }

    @Test
    public void recordedRunComesBackAsTheOnlineOpponent() {
        Car hero = drive(DragRacingConstants.DISTANCE_400);
        App.get(PlayerDataHolder.class).getVar().setUserName("Sender");
        byte[] data = racing.getRaceData();
        // the run is raced by another player
        App.get(PlayerDataHolder.class).getVar().setUserName("Receiver");

        racing.reset();
        assertEquals(RaceView.OPPONENT_DATA_IS_OK, new RaceView().setRaceData(data, activity.getMainView()));
        assertEquals(hero.getType(), racing.getOpponentCarSetting().getCarType());
        assertArrayEquals(hero.getUpgradeArray(), racing.getOpponentCarSetting().getUpgradeLevels());
    }

    @Test
    public void onlyRacesThatCountBecomeTheBest() {
        BestResultsManager best = App.get(BestResultsManager.class);
        racing.setTestRace(true);
        Car hero = drive(DragRacingConstants.DISTANCE_800);
        racing.updateRaceResult(0);
        assertEquals(-1f, best.getBestRaceTime(hero.getCarLevel(), false), 0);

        racing.reset();
        hero = drive(DragRacingConstants.DISTANCE_800);
        racing.updateRaceResult(0);
        assertEquals(hero.getRaceTime(), best.getBestRaceTime(hero.getCarLevel(), false), 0);
        assertFalse(best.updateBestRace(hero.getCarLevel(), false, hero.getRaceTime() + 1, racing.getRaceData()));
        assertTrue(best.updateBestRace(hero.getCarLevel(), false, hero.getRaceTime() - 1, racing.getRaceData()));
    }
}
