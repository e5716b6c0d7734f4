package com.telrilin.jobs;

import static com.telrilin.jobs.OnlineJobsTest.register;
import static com.telrilin.jobs.OnlineJobsTest.run;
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

import com.mastercode.dragracing.thrift.BattleResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.telrilin.DragRacing.GamePlayer;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.RacingApi;
import com.telrilin.DragRacing.api.tourney_events.TourneyEventManager;
import com.telrilin.engine.tournament.event.TournamentEventPool;
import com.telrilin.engine.tournament.event.TournamentEventTicketManager;
import com.telrilin.engine.view.EventTournamentView;
import com.telrilin.engine.view.RacingSurfaceView;
import com.telrilin.engine.view.component.ButtonMain;
import com.telrilin.engine.view.modeselection.ModeSelectionView;
import com.telrilin.engine.view.race.RaceView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.thrift.TSerializer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The ticketed tournament events (J18), against an events server on this machine that runs one
 * event of street cars of levels 1 to 5. The other event jobs (J19 to J22) are never opened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class EventJobsTest {
    /** A street car of level 1, the lowest the event admits. */
    private static final int LEVEL1_CAR = 4;

    private final List<String> posted = new ArrayList<String>();
    private GamePlayer player;
    private HttpServer server;

    @After
    public void tearDown() {
        if (player != null) player.finish();
        System.clearProperty("dragracing.events.url");
        if (server != null) server.stop(0);
    }

    @Test
    public void eventRaceSpendsATicketAndReportsTheResultToTheEventsServer() throws Exception {
        EventTournamentView event = atEvent(true);
        int tickets = TournamentEventTicketManager.getInstance().getTicketCount();
        tap(player, (ButtonMain) field(event, "mRaceButton"));

        RaceView race = player.waitFor(RaceView.class, 10000);
        assertTrue(App.get(RacingApi.class).isEventRace());
        assertEquals(tickets - 1, TournamentEventTicketManager.getInstance().getTicketCount());
        drive(player, race);
        finishRace(player, race);
        player.waitFor(EventTournamentView.class, 10000);
        waitUntil(player, 5000, () -> !posted.isEmpty());
        assertTrue(posted.get(0), posted.get(0).contains("eventId=5"));
        assertEquals(10, TournamentEventPool.getInstance().getFirstEvent().getScore());
    }

    @Test
    public void ownRunAsOpponentIsRefusedWithAToastAndTheTicketIsSpent() throws Exception {
        EventTournamentView event = atEvent(false);
        int tickets = TournamentEventTicketManager.getInstance().getTicketCount();
        tap(player, (ButtonMain) field(event, "mRaceButton"));

        waitUntil(player, 5000, () -> RacingSurfaceView.getString(R.string.TXT_NO_OPPONENT_FOUND).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(tickets - 1, TournamentEventTicketManager.getInstance().getTicketCount());
        assertTrue(player.screen() instanceof EventTournamentView);
    }

    /**
     * Opens the event's screen from the map for a player with a level-1 car; the events server
     * offers a run made before the player took a new name, or one under the player's own name.
     */
    private EventTournamentView atEvent(boolean otherPlayersRun) throws Exception {
        player = atModeSelection(LEVEL1_CAR);
        racedBefore();
        if (otherPlayersRun) {
            startEventsServer(new BattleResponse(run()));
            register(player, "Racer");
        } else {
            register(player, "Racer");
            startEventsServer(new BattleResponse(run()));
        }
        App.get(TourneyEventManager.class).receiveEvent(null);
        waitUntil(player, 5000, () -> TournamentEventPool.getInstance().isLoaded());
        player.activity.getMainView().setNewView(new ModeSelectionView(), false);
        player.waitFor(ModeSelectionView.class, 10000);
        tap(player, pin(player.screen(), "pinEvents"));
        tapRace(player);
        return player.waitFor(EventTournamentView.class, 10000);
    }

    /**
     * The events server: one running event (id 5), an empty leaderboard, the given opponent, and
     * a score of 10 for any race reported.
     */
    private void startEventsServer(BattleResponse opponent) throws Exception {
        final String race = Base64.encodeBase64String(new TSerializer().serialize(opponent));
        final long now = System.currentTimeMillis();
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String body = "{\"rows\":[],\"playerPos\":1,\"score\":10}";
                if (path.endsWith("/events")) {
                    body = "{\"serverTime\":" + now + ",\"events\":[{\"id\":5,\"startTime\":" + (now - 3600000)
                            + ",\"endTime\":" + (now + 3600000) + ",\"eventType\":\"Classic_JUN\"}]}";
                } else if (path.endsWith("/opponent")) {
                    body = "{\"race\":\"" + race + "\"}";
                } else if (path.endsWith("/result")) {
                    synchronized (posted) {
                        posted.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8") + exchange.getRequestURI().getRawQuery());
                    }
                }
                byte[] bytes = body.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        server.start();
        System.setProperty("dragracing.events.url", "http://localhost:" + server.getAddress().getPort() + "/events/");
    }
}
