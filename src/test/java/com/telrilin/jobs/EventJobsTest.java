package com.telrilin.jobs;

import static com.telrilin.jobs.OnlineJobsTest.register;
import static com.telrilin.jobs.OnlineJobsTest.rival;
import static com.telrilin.jobs.OnlineJobsTest.run;
import static com.telrilin.jobs.RaceJobsTest.LEVEL0_CAR;
import static com.telrilin.jobs.RaceJobsTest.atModeSelection;
import static com.telrilin.jobs.RaceJobsTest.drive;
import static com.telrilin.jobs.StartJobsTest.field;
import static com.telrilin.jobs.RaceJobsTest.finishRace;
import static com.telrilin.jobs.RaceJobsTest.pin;
import static com.telrilin.jobs.RaceJobsTest.racedBefore;
import static com.telrilin.jobs.RaceJobsTest.tap;
import static com.telrilin.jobs.RaceJobsTest.tapRace;
import static com.telrilin.jobs.RaceJobsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cm.common.gdx.app.App;
import cm.graphics.Text;

import com.mastercode.dragracing.DragRacingAPI;
import com.telrilin.DragRacing.GamePlayer;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.DragRacing.api.RacingApi;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.tournament.event.TournamentEvent;
import com.telrilin.engine.tournament.event.TournamentEventPool;
import com.telrilin.engine.tournament.event.TournamentEventTicketManager;
import com.telrilin.engine.tournament.event.TournamentEventType;
import com.telrilin.engine.ui.IActor;
import com.telrilin.engine.view.EventTournamentView;
import com.telrilin.engine.view.PasswordLayer;
import com.telrilin.engine.view.RacingSurfaceView;
import com.telrilin.engine.view.component.ButtonMain;
import com.telrilin.engine.view.modeselection.ModeSelectionView;
import com.telrilin.engine.view.race.RaceView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The ticketed tournament events (J18) on the race server, whose events always include one for
 * street cars of levels 1 to 5. The other event jobs (J19 to J22) are never opened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class EventJobsTest {
    private GamePlayer player;

    @After
    public void tearDown() {
        if (player != null) player.finish();
    }

    @Test
    public void eventRaceSpendsATicketAndItsScoreShowsOnTheLeaderboard() throws Exception {
        EventTournamentView event = atEvent(400, true);
        int tickets = TournamentEventTicketManager.getInstance().getTicketCount();
        tap(player, (ButtonMain) field(event, "mRaceButton"));

        RaceView race = player.waitFor(RaceView.class, 10000);
        assertTrue(App.get(RacingApi.class).isEventRace());
        assertEquals(tickets - 1, TournamentEventTicketManager.getInstance().getTicketCount());
        drive(player, race);
        finishRace(player, race);
        EventTournamentView back = player.waitFor(EventTournamentView.class, 10000);
        TournamentEvent active = TournamentEventPool.getInstance().getActiveEvent();
        assertTrue(active.getScore() > 0);
        // the player's row on the board shows the score
        List<?> names = (List<?>) field(back, "txtRacersNames");
        List<?> scores = (List<?>) field(back, "txtRacersScore");
        String me = App.get(PlayerDataHolder.class).getVar().getUserName();
        int row = -1;
        for (int i = 0; i < names.size(); i++) {
            if (((Text) names.get(i)).getText().endsWith(". " + me)) row = i;
        }
        assertTrue(row >= 0);
        assertEquals(String.valueOf(active.getScore()), ((Text) scores.get(row)).getText());
    }

    @Test
    public void ownRunAsOpponentIsRefusedWithAToastAndTheTicketIsSpent() throws Exception {
        EventTournamentView event = atEvent(800, false);
        int tickets = TournamentEventTicketManager.getInstance().getTicketCount();
        tap(player, (ButtonMain) field(event, "mRaceButton"));

        waitUntil(player, 5000, () -> RacingSurfaceView.getString(R.string.TXT_NO_OPPONENT_FOUND).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(tickets - 1, TournamentEventTicketManager.getInstance().getTicketCount());
        assertTrue(player.screen() instanceof EventTournamentView);
    }

    /**
     * Opens the screen of the event for street cars of levels 1 to 5 from the map, for a player
     * with a level-0 car who registered, then started again (which loads the events). The only
     * run of the distance on the server is another player's, or the player's own.
     */
    private EventTournamentView atEvent(int distance, boolean otherPlayersRun) throws Exception {
        player = atModeSelection(LEVEL0_CAR);
        racedBefore();
        App.get(Options.class).setIntOption("tournamendSelecteDistance", distance);
        if (otherPlayersRun) rival(run(), false);
        register(player, "Racer");
        if (!otherPlayersRun) {
            DragRacingAPI.QuickBattleManager.sendQuickBattleBasicRecord(App.get(PasswordLayer.class).getPassword(), 0, distance, 20000, run());
        }
        TournamentEventPool.getInstance().setLoaded(false);
        App.get(PasswordLayer.class).register();
        waitUntil(player, 5000, () -> TournamentEventPool.getInstance().isLoaded());
        // the map shown now was built before the events loaded: wait for the new one
        ModeSelectionView map = new ModeSelectionView();
        player.activity.getMainView().setNewView(map, false);
        waitUntil(player, 10000, () -> player.screen() == map);
        player.waitFor(ModeSelectionView.class, 10000);
        tap(player, pin(player.screen(), "pinEvents"));
        int row = TournamentEventPool.getInstance().getFirstEvent().getEventType() == TournamentEventType.CLASSIC_JUNE ? 0 : 1;
        tap(player, (IActor) ((List<?>) field(field(player.screen(), "groupTournamentEvent"), "members")).get(row));
        tapRace(player);
        return player.waitFor(EventTournamentView.class, 10000);
    }
}
