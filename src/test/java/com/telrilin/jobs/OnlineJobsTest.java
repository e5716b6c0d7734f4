package com.telrilin.jobs;

import static com.telrilin.jobs.RaceJobsTest.LEVEL0_CAR;
import static com.telrilin.jobs.RaceJobsTest.atModeSelection;
import static com.telrilin.jobs.RaceJobsTest.drive;
import static com.telrilin.jobs.StartJobsTest.field;
import static com.telrilin.jobs.StartJobsTest.startAtMainMenu;
import static com.telrilin.jobs.RaceJobsTest.finishRace;
import static com.telrilin.jobs.RaceJobsTest.pin;
import static com.telrilin.jobs.RaceJobsTest.racedBefore;
import static com.telrilin.jobs.RaceJobsTest.tap;
import static com.telrilin.jobs.RaceJobsTest.tapRace;
import static com.telrilin.jobs.RaceJobsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import cm.common.gdx.app.App;
import cm.graphics.Engine;
import cm.graphics.ISprite;
import cm.graphics.Text;

import com.mastercode.dragracing.DragRacingAPI;
import com.mastercode.dragracing.thrift.OsType;
import com.mastercode.dragracing.thrift.UserResponse;
import com.telrilin.DragRacing.GamePlayer;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.CarModelData;
import com.telrilin.DragRacing.api.PlayerApi;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.DragRacing.api.RacingApi;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.Racer;
import com.telrilin.engine.game.WorldRecordData;
import com.telrilin.engine.game.WorldRecordManager;
import com.telrilin.engine.view.FriendListView;
import com.telrilin.engine.view.FriendsLoader;
import com.telrilin.engine.view.PasswordLayer;
import com.telrilin.engine.view.ProLeagueView;
import com.telrilin.engine.view.RaceFriendView;
import com.telrilin.engine.view.RaceRecordsCarsView;
import com.telrilin.engine.view.RacingSurfaceView;
import com.telrilin.engine.view.TournamentResultView;
import com.telrilin.engine.view.WaitingView;
import com.telrilin.engine.view.component.ButtonMain;
import com.telrilin.engine.view.modeselection.ModeSelectionView;
import com.telrilin.engine.view.race.RaceView;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The online jobs against the race server: PvP (J12), the pro league (J15), the friend race (J16)
 * and the world records (J17), which are the best runs the server has been sent. Another player's runs are put on the server first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class OnlineJobsTest {
    /** A street car of level 1: no other test's run is of it. */
    private static final int LEVEL1_CAR = 4;

    private GamePlayer player;

    @After
    public void tearDown() {
        if (player != null) player.finish();
    }

    @Test
    public void faceToFaceRacesAnotherPlayersRunAndPaysTheWinBonus() throws Exception {
        player = atModeSelection(LEVEL0_CAR);
        racedBefore();
        rival(run(), false);
        register(player, "Racer");
        int cash = App.get(PlayerApi.class).getPlayerCash();
        tap(player, pin(player.screen(), "pinABattle"));
        tap(player, pin(player.screen(), "pvpButton"));
        tapRace(player);

        RaceView race = player.waitFor(RaceView.class, 10000);
        RacingApi racing = App.get(RacingApi.class);
        assertTrue(racing.isOnlineOpponent());
        assertTrue(racing.isFace2face());
        assertEquals(App.get(PlayerApi.class).getOnlineWinBonus(0, 0), race.raceWinBonus);
        drive(player, race);
        int paid = finishRace(player, race);
        assertEquals(cash + paid, App.get(PlayerApi.class).getPlayerCash());
        player.waitFor(ModeSelectionView.class, 10000);
    }

    @Test
    public void proLeagueTournamentIsWaitedForRacedAndItsStandingsShown() throws Exception {
        player = atModeSelection(LEVEL0_CAR);
        racedBefore();
        register(player, "Racer");
        tap(player, pin(player.screen(), "pinAProLeague"));
        tapRace(player);
        ProLeagueView league = player.waitFor(ProLeagueView.class, 10000);
        tap(player, Engine.instance.getSprite(RacingSurfaceView.getString(R.string.TXT_LEVEL_BIG_SPACE) + 0));
        tap(player, (ButtonMain) field(league, "mNextButton"));
        player.waitFor(WaitingView.class, 10000);

        RaceView race = player.waitFor(RaceView.class, 30000);
        assertTrue(App.get(RacingApi.class).isProRace());
        drive(player, race);
        TournamentResultView result = player.waitFor(TournamentResultView.class, 30000);
        // alone in the tournament, the player takes the first place's prize
        assertTrue((Integer) field(result, "cashPrice") > 0);
        assertTrue(result.ratingDiff > 0);
        player.back();
        league = player.waitFor(ProLeagueView.class, 10000);
        // the level shows the rating the tournament gave
        Text rank = ((Text[]) field(league, "ranktexts"))[0];
        assertEquals(RacingSurfaceView.getString(R.string.TXT_RANK) + " " + (result.originalRating + result.ratingDiff), rank.getText());
    }

    @Test
    public void proLeagueResultWithTwoTimedOutDriversSortsItsTable() {
        player = startAtMainMenu();
        TournamentResultView result = new TournamentResultView();
        result.result = "a~RacerA~EE~1~100000~100~~b~RacerB~EE~1~100000~100~~c~RacerC~EE~1~25000~150";
        player.activity.getMainView().setNewView(result, false);
        player.waitFor(TournamentResultView.class, 10000);
        List<Racer> racers = (List<Racer>) field(result, "racers");
        assertEquals(3, racers.size());
        assertEquals("RacerC", racers.get(0).name);
    }

    @Test
    public void friendAddedByNameIsRacedOnTheirBestRunAndTheRaceEndsOnTheFriendList() throws Exception {
        player = atModeSelection(LEVEL0_CAR);
        racedBefore();
        UserResponse friend = rival(run(), false);
        register(player, "Racer");
        tap(player, pin(player.screen(), "pinBFriends"));
        tapRace(player);
        FriendListView list = player.waitFor(FriendListView.class, 10000);
        List<?> buttons = (List<?>) field(list, "mButtons");

        tap(player, (ButtonMain) buttons.get(2));
        waitUntil(player, 5000, () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tuningvalue)).setText(friend.getName());
        dialog.findViewById(R.id.btncreate).performClick();
        waitUntil(player, 5000, () -> App.get(FriendsLoader.class).getFriends().size() == 1);
        player.waitMs(300);
        tap(player, Engine.instance.getSprite("listitem1"));
        tap(player, (ButtonMain) buttons.get(3));

        RaceFriendView pick = player.waitFor(RaceFriendView.class, 10000);
        tap(player, Engine.instance.getSprite("distance_1_4"));
        tap(player, Engine.instance.getSprite(RacingSurfaceView.getString(R.string.TXT_LEVEL_BIG_SPACE) + 0));
        tap(player, (ButtonMain) field(pick, "mNextButton"));
        RaceView race = player.waitFor(RaceView.class, 10000);
        assertTrue(App.get(RacingApi.class).isFriendRace());
        int cash = App.get(PlayerApi.class).getPlayerCash();
        drive(player, race);
        assertEquals(cash + finishRace(player, race), App.get(PlayerApi.class).getPlayerCash());
        FriendListView back = player.waitFor(FriendListView.class, 10000);
        // the list comes back on the friend; its first tap selects the player's own row
        tap(player, Engine.instance.getSprite("listitem0"));
        assertEquals(0, (int) (Integer) field(back, "mSelectedIdx"));
    }

    @Test
    public void worldRecordOfTheCarIsRacedAndTheRaceEndsOnTheRecordsScreen() throws Exception {
        player = atModeSelection(LEVEL0_CAR);
        racedBefore();
        rival(run(), true);
        tap(player, pin(player.screen(), "pinBRecords"));
        tapRace(player);
        RaceRecordsCarsView records = player.waitFor(RaceRecordsCarsView.class, 10000);
        waitUntil(player, 5000, () -> WorldRecordManager.getWorldRecordData(0, 1, 400, LEVEL0_CAR) != null);
        int row = ((List<?>) field(records, "carIds")).indexOf(LEVEL0_CAR);
        tap(player, Engine.instance.getSprite("carnamelist" + row));
        tap(player, (ButtonMain) field(records, "mNextButton"));

        RaceView race = player.waitFor(RaceView.class, 10000);
        assertTrue(App.get(RacingApi.class).isRecordRace());
        int cash = App.get(PlayerApi.class).getPlayerCash();
        drive(player, race);
        assertEquals(cash + finishRace(player, race), App.get(PlayerApi.class).getPlayerCash());
        player.waitFor(RaceRecordsCarsView.class, 10000);
    }

    @Test
    public void quickRaceRunIsTheRecordOfItsCarAndASlowerRunLeavesIt() throws Exception {
        player = atModeSelection(LEVEL1_CAR);
        racedBefore();
        int fast = quickRace(true);
        int slow = quickRace(false);
        assertTrue(slow > fast);
        tap(player, pin(player.screen(), "pinBRecords"));
        tapRace(player);
        player.waitFor(RaceRecordsCarsView.class, 10000);
        int level = App.get(CarModelData.class).getCar(LEVEL1_CAR).getCarLevel();
        waitUntil(player, 5000, () -> WorldRecordManager.getWorldRecordData(0, level + 1, 400, LEVEL1_CAR) != null);

        WorldRecordData record = WorldRecordManager.getWorldRecordData(0, level + 1, 400, LEVEL1_CAR);
        assertEquals(App.get(PlayerDataHolder.class).getVar().getUserName(), record.getPlayerName());
        assertEquals(fast, record.getTime());
    }

    /**
     * Races a quick race from the map, driven well, or with the power held through the countdown
     * and every shift early, and returns its time.
     */
    private int quickRace(boolean well) throws Exception {
        tap(player, pin(player.screen(), "pinAQuickRace"));
        tapRace(player);
        RaceView race = player.waitFor(RaceView.class, 10000);
        if (well) {
            drive(player, race);
        } else {
            ISprite up = Engine.instance.getSprite((String) field(field(race, "cockpit"), "gearButtonUP"));
            Car hero = App.get(RacingApi.class).getHeroCar();
            boolean pressed = false;
            for (int i = 0; i < 2000 && (Integer) field(race, "stage") != 3; i++) {
                int stage = (Integer) field(race, "stage");
                if (stage == 0 && !pressed) player.press(730, 220);
                if (stage != 0 && pressed) player.release(730, 220);
                pressed = stage == 0;
                int shift = hero.getAccelerationBonus(0);
                if (stage == 1 && hero.canGearUp() && (shift == Car.GOOD_BONUS || shift == Car.NO_BONUS_LATE)) tap(player, up);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
        }
        int time = App.get(RacingApi.class).getHeroCar().getRaceTime();
        finishRace(player, race);
        player.waitFor(ModeSelectionView.class, 10000);
        return time;
    }

    /**
     * A run of the level-0 car without shifts, as the game sends runs to the race server. It
     * carries the player's name of the moment, so the player registers under a new name after.
     */
    static byte[] run() {
        RacingApi racing = App.get(RacingApi.class);
        racing.reset();
        racing.setHeroCar(App.get(CarModelData.class).getCar(LEVEL0_CAR));
        byte[] run = racing.getRaceData();
        racing.reset();
        return run;
    }

    /** Another player, registered on the race server, who has raced the run (and set it as a record). */
    static UserResponse rival(byte[] run, boolean record) throws Exception {
        UserResponse rival = DragRacingAPI.UserManager.register("Rival" + System.nanoTime() % 100000, OsType.findByValue(1), "US", null);
        DragRacingAPI.QuickBattleManager.sendQuickBattleBasicRecord(rival.getPassword(), 0, 400, 20000, run);
        if (record) DragRacingAPI.WorldRecords.sendRecord(rival.getPassword(), 0, 400, 150, 20000, run);
        return rival;
    }

    /**
     * Registers the player on the race server, as the name dialog does, under the name plus
     * digits: the server keeps the names of earlier tests.
     */
    static void register(GamePlayer player, String name) {
        String unique = name + System.nanoTime() % 10000;
        App.get(PasswordLayer.class).registerUser(unique, "US");
        waitUntil(player, 5000, () -> unique.equals(App.get(PlayerDataHolder.class).getVar().getUserName()));
        assertTrue(RacingSurfaceView.instance.isPlayerRegistered());
    }
}
