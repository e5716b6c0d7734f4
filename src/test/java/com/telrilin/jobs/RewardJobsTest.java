package com.telrilin.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageInfo;

import cm.common.gdx.app.App;
import cm.graphics.Engine;

import com.mastercode.dragracing.DragRacingAPI;
import com.telrilin.DragRacing.GamePlayer;
import com.telrilin.DragRacing.api.PlayerApi;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.DragRacing.api.terms_of_service.TermsServiceManager;
import com.telrilin.DragRacing.api.tourney_events.TourneyEventManager;
import com.telrilin.DragRacing.menus.dialog.CrossPromotionDialog2;
import com.telrilin.engine.daily.tasks.DailyTask;
import com.telrilin.engine.daily.tasks.DailyTaskManager;
import com.telrilin.engine.game.AchievementApi;
import com.telrilin.engine.game.ChipsUtils;
import com.telrilin.engine.tournament.event.TournamentRewardType;
import com.telrilin.engine.ui.IActor;
import com.telrilin.engine.ui.Image;
import com.telrilin.engine.view.CarLotView;
import com.telrilin.engine.view.EventTournamentReceiveReward;
import com.telrilin.engine.view.MainMenuView2;
import com.telrilin.engine.view.MyGarageView;
import com.telrilin.engine.view.PasswordLayer;
import com.telrilin.engine.view.component.ButtonMain;
import com.telrilin.engine.view.modeselection.DailyTaskGroup;
import com.telrilin.engine.view.modeselection.ModeSelectionView;
import com.telrilin.utils.advertisement.CrossPromoManager;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Daily tasks, achievements, tournament and event rewards and rewarded videos, played by taps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RewardJobsTest {
    private GamePlayer player;

    @Before
    public void setUp() {
        player = new GamePlayer();
    }

    @After
    public void tearDown() {
        player.finish();
    }

    @Test
    public void completedDailyTaskIsClaimedForItsRp() {
        DailyTaskManager daily = DailyTaskManager.getInstance();
        for (int i = 0; i < 50 && daily.getTaskPool().getDailyTasks().isEmpty(); i++) {
            player.waitMs(100);
        }
        DailyTask task = daily.getTaskPool().getDailyTasks().get(0);
        App.get(PlayerDataHolder.class).getVar().getStatistics().raceFinished(true, 400, 0, 12f);
        daily.addProgress(task.getID(), task.getMaxProgress());
        int rp = App.get(PlayerApi.class).getPlayerRP();

        ModeSelectionView modes = ShopJobsTest.Steps.open(player, new ModeSelectionView(), ModeSelectionView.class);
        IActor pin = ((IActor) StartJobsTest.field(modes, "dailyTaskClaimPoint")).getParent();
        ShopJobsTest.Steps.tap(player, ShopJobsTest.Steps.find(pin, Image.class).get(0));
        DailyTaskGroup row = ((DailyTaskGroup[]) StartJobsTest.field(modes, "dailyTaskGroups"))[0];
        ShopJobsTest.Steps.tap(player, (ButtonMain) StartJobsTest.field(row, "claimButton"));
        player.waitMs(500);

        assertTrue(task.isClaimed());
        assertEquals(rp + task.getReward(), App.get(PlayerApi.class).getPlayerRP());
    }

    @Test
    public void garageRecordsTheCollectorAchievementOfABoughtCar() {
        AchievementApi achievements = App.get(AchievementApi.class);
        CarLotView lot = ShopJobsTest.Steps.open(player, new CarLotView(null, player.activity.getMainView()), CarLotView.class);
        ShopJobsTest.Steps.tap(player, (ButtonMain) StartJobsTest.field(lot, "mBuyButton"));
        assertFalse(App.get(PlayerApi.class).hasNoCars());
        App.get(TermsServiceManager.class).onTermsShown();
        ShopJobsTest.Steps.open(player, new MyGarageView(), MyGarageView.class);
        assertEquals(1, achievements.getOption(AchievementApi.AchievementType.COLLECTOR), 0);
    }

    @Test
    public void tourneyRewardIsOpenedOnTheMainMenuAndPaysItsChips() throws Exception {
        // the player raced an event that has ended, alone: the first place's platinum container
        for (int i = 0; i < 50 && App.get(PasswordLayer.class).getPassword() == null; i++) {
            player.waitMs(100);
        }
        DragRacingAPI.TourneyEvents.sendResult(App.get(PasswordLayer.class).getPassword(), 77, 0, 400, false, null);
        TourneyEventManager events = App.get(TourneyEventManager.class);
        events.receiveEvent(null);
        for (int i = 0; i < 50 && !events.needShowReward(); i++) {
            player.waitMs(100);
        }
        int chips = App.get(PlayerApi.class).getPlayerVipChips(ChipsUtils.CHIP_TYPE_COMMON);
        App.get(TermsServiceManager.class).onTermsShown();
        ShopJobsTest.Steps.open(player, new MainMenuView2(), MainMenuView2.class);
        EventTournamentReceiveReward dialog = (EventTournamentReceiveReward) Engine.instance.getCurrentDialog();
        ShopJobsTest.Steps.tap(player, (ButtonMain) StartJobsTest.field(dialog, "mButtonOk"));
        assertEquals(chips + TournamentRewardType.PlatinumContainer.getChipCommon(),
                App.get(PlayerApi.class).getPlayerVipChips(ChipsUtils.CHIP_TYPE_COMMON));
        assertFalse(events.needShowReward());
    }

    /**
     * A player who has the promoted game gets its prize car and a thanks once, at the first main
     * menu of a session; the sessions after it show no thanks again.
     */
    @Test
    public void crossPromoThanksForTheInstalledGameOnlyOnce() throws Exception {
        shadowOf(player.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PackageInfo promoted = new PackageInfo();
        promoted.packageName = CrossPromoManager.currentPromo.getGamePackage();
        shadowOf(player.activity.getPackageManager()).installPackage(promoted);
        StartJobsTest.giveCar();
        App.get(TermsServiceManager.class).onTermsShown();
        Field firstMenu = MainMenuView2.class.getDeclaredField("isFirstMenuInitSession");
        firstMenu.setAccessible(true);

        firstMenu.set(null, true);
        ShopJobsTest.Steps.open(player, new MainMenuView2(), MainMenuView2.class);
        RaceJobsTest.waitUntil(player, 5000, () -> Engine.instance.getCurrentDialog() instanceof CrossPromotionDialog2);
        Engine.instance.closeDialog();
        int prize = CrossPromoManager.currentPromo.getPrizeCar();
        assertTrue(App.get(PlayerDataHolder.class).getVar().getPlayerCars().stream().anyMatch(car -> car.getCarType() == prize));

        // the next session: the first main menu of the process again
        firstMenu.set(null, true);
        ShopJobsTest.Steps.open(player, new ModeSelectionView(), ModeSelectionView.class);
        ShopJobsTest.Steps.open(player, new MainMenuView2(), MainMenuView2.class);
        player.waitMs(1000);
        assertNull(Engine.instance.getCurrentDialog());
    }
}
