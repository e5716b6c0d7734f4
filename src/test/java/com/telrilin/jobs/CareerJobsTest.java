package com.telrilin.jobs;

import static com.telrilin.jobs.RaceJobsTest.LEVEL0_CAR;
import static com.telrilin.jobs.RaceJobsTest.atModeSelection;
import static com.telrilin.jobs.RaceJobsTest.drive;
import static com.telrilin.jobs.StartJobsTest.field;
import static com.telrilin.jobs.RaceJobsTest.finishRace;
import static com.telrilin.jobs.RaceJobsTest.pin;
import static com.telrilin.jobs.RaceJobsTest.racedBefore;
import static com.telrilin.jobs.RaceJobsTest.tap;
import static com.telrilin.jobs.RaceJobsTest.tapRace;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cm.common.gdx.app.App;

import com.telrilin.DragRacing.GamePlayer;
import com.telrilin.DragRacing.api.RacingApi;
import com.telrilin.engine.game.Career;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.view.CareerLevelPickView;
import com.telrilin.engine.view.CareerView;
import com.telrilin.engine.view.component.ButtonMain;
import com.telrilin.engine.view.race.RaceView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The career (J14): the level pick, the stage list, a stage race and the way back with the stage
 * marked and saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class CareerJobsTest {
    private GamePlayer player;

    @After
    public void tearDown() {
        if (player != null) player.finish();
    }

    @Test
    public void wonFirstStageIsMarkedSavedAndTheCareerMovesToTheNextStage() {
        player = atModeSelection(LEVEL0_CAR);
        racedBefore();
        tap(player, pin(player.screen(), "pinACareer"));
        tapRace(player);
        tap(player, (ButtonMain) field(player.waitFor(CareerLevelPickView.class, 10000), "mNextButton"));
        tap(player, (ButtonMain) field(player.waitFor(CareerView.class, 10000), "mNextButton"));
        RaceView race = player.waitFor(RaceView.class, 10000);
        assertTrue(App.get(RacingApi.class).isCareerRace());
        assertEquals(0, race.careerRaceLevel);
        assertEquals(0, race.careerRaceStage);

        drive(player, race);
        finishRace(player, race);
        assertTrue("the first career stage is won", (Boolean) field(race, "weAreWinner"));
        player.waitFor(CareerView.class, 10000);

        Career career = App.get(Career.class);
        assertTrue(career.getPassedStages()[0][0]);
        assertEquals(1, career.getStoredSelectedCareer());
        assertTrue(App.get(Options.class).getBooleanOption("optionName0:0", false));
    }
}
