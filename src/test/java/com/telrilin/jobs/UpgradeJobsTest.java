package com.telrilin.jobs;

import static com.telrilin.jobs.DealerJobsTest.cashCar;
import static com.telrilin.jobs.DealerJobsTest.field;
import static com.telrilin.jobs.DealerJobsTest.open;
import static com.telrilin.jobs.DealerJobsTest.own;
import static com.telrilin.jobs.DealerJobsTest.start;
import static com.telrilin.jobs.DealerJobsTest.tap;
import static com.telrilin.jobs.DealerJobsTest.tapDialog;
import static com.telrilin.jobs.DealerJobsTest.waitDialog;
import static com.telrilin.jobs.DealerJobsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import cm.common.gdx.app.App;
import cm.graphics.Engine;

import com.telrilin.DragRacing.GamePlayer;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.PlayerApi;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.PlayerCarSetting;
import com.telrilin.engine.game.Upgrade;
import com.telrilin.engine.view.MyGarageView;
import com.telrilin.engine.view.TuningView;
import com.telrilin.engine.view.component.Button;
import com.telrilin.engine.view.component.CarPaintPanel;
import com.telrilin.engine.view.component.RacingDialog;
import com.telrilin.engine.view.component.UpgradesPanel;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The garage's upgrade, tuning and paint jobs, played with taps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class UpgradeJobsTest {
    private GamePlayer player;
    private MyGarageView garage;

    @After
    public void tearDown() {
        if (player != null) player.finish();
        MainMenu.mPayingInterface = null;
    }

    private PlayerCarSetting car() {
        return App.get(PlayerDataHolder.class).getVar().getPlayerCars().get(0);
    }

    private int rp() {
        return App.get(PlayerApi.class).getPlayerRP();
    }

    /** Opens the garage of a player with one car and taps the garage button given (1 Upgrade, 2 Paint). */
    private void garageTab(int button) {
        player = start();
        own(cashCar(0));
        garage = open(player, new MyGarageView(), MyGarageView.class);
        ArrayList<Button> buttons = field(garage, "mGarageButtons");
        tap(player, buttons.get(button));
    }

    /** The upgrade tab's buttons: Help, Remove, Tune car, Install. */
    private static final int REMOVE = 1, TUNE = 2, INSTALL = 3;

    private Button upgradeButton(int index) {
        ArrayList<Button> buttons = field(garage, "mUpgradeButtons");
        return buttons.get(index);
    }

    @Test
    public void installingAnUpgradePaysForItAndRaisesItsLevel() {
        garageTab(1);
        App.get(PlayerApi.class).addPlayerCash(1000000);
        App.get(PlayerApi.class).addPlayerRP(1000);
        int cash = App.get(PlayerApi.class).getPlayerCash();
        int index = ((UpgradesPanel) field(garage, "mUpgradePanel")).getCurrentUpgrade();
        int level = car().getUpgradeLevels()[index];
        Car model = field(garage, "mSelectedCar");
        int price = (int) Upgrade.getPrice(model.getPrice(), index, level + 1);

        tap(player, upgradeButton(INSTALL));
        assertEquals(level + 1, car().getUpgradeLevels()[index]);
        assertEquals(cash - price, App.get(PlayerApi.class).getPlayerCash());
    }

    @Test
    public void removingAnInstalledUpgradeTakesItsLevelBack() {
        garageTab(1);
        App.get(PlayerApi.class).addPlayerCash(1000000);
        App.get(PlayerApi.class).addPlayerRP(1000);
        int index = ((UpgradesPanel) field(garage, "mUpgradePanel")).getCurrentUpgrade();
        int level = car().getUpgradeLevels()[index];
        tap(player, upgradeButton(INSTALL));

        tap(player, upgradeButton(REMOVE));
        tapDialog(player, 0);
        assertEquals(level, car().getUpgradeLevels()[index]);
    }

    @Test
    public void anUpgradeTheCashDoesNotCoverIsNotInstalled() {
        garageTab(1);
        App.get(PlayerApi.class).addPlayerCash(-App.get(PlayerApi.class).getPlayerCash());
        int index = ((UpgradesPanel) field(garage, "mUpgradePanel")).getCurrentUpgrade();
        int level = car().getUpgradeLevels()[index];

        tap(player, upgradeButton(INSTALL));
        waitDialog(player, RacingDialog.class);
        assertEquals(level, car().getUpgradeLevels()[index]);
        assertEquals(0, App.get(PlayerApi.class).getPlayerCash());
    }

    @Test
    public void aTuningValueEnteredInItsDialogIsSavedOnTheCarWithThePackageBought() {
        garageTab(1);
        App.get(PlayerApi.class).addPlayerRP(1000);
        tap(player, upgradeButton(TUNE));
        TuningView tuning = player.waitFor(TuningView.class, 10000);

        // the final drive's edit icon
        tap(player, Engine.instance.getSprite("tuning_edit1"));
        player.waitMs(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tuningvalue)).setText("3.5");
        dialog.findViewById(R.id.btncreate).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(3.5f, tuning.settingValues[1], 0.001f);

        player.back();
        Car model = field(garage, "mSelectedCar");
        tapDialog(player, 0);
        player.waitFor(MyGarageView.class, 10000);
        assertEquals(3.5f, car().getFinalDrive(), 0.001f);
        assertTrue(car().hasTuning);
        assertEquals(1000 - (int) (model.getPrice() * Upgrade.tuningRespectCoef / 10f), rp());
    }

    @Test
    public void aCarWithTheTuningPackageLeavesTheTuningWithoutPaying() {
        garageTab(1);
        car().hasTuning = true;
        App.get(PlayerApi.class).addPlayerRP(1000);
        tap(player, upgradeButton(TUNE));
        player.waitFor(TuningView.class, 10000);

        player.back();
        tapDialog(player, 0);
        player.waitFor(MyGarageView.class, 10000);
        assertEquals(1000, rp());
    }

    @Test
    public void paintingTheCarChangesItsColourForRespectPoints() {
        garageTab(2);
        App.get(PlayerApi.class).addPlayerRP(1000);
        CarPaintPanel panel = field(garage, "mColorPanel");
        waitUntil(player, () -> panel.getCurrentX() <= 540);
        float red = car().getRed();
        float green = car().getGreen();
        float blue = car().getBlue();

        tap(player, Engine.instance.getSprite("gradient"));
        ArrayList<Button> buttons = field(garage, "mPaintButtons");
        tap(player, buttons.get(0));
        tapDialog(player, 0);
        // only the body's colour changed, so only the body is paid for
        Car model = field(garage, "mSelectedCar");
        assertEquals(1000 - (int) (model.getPrice() * Upgrade.paintRespectCoef), rp());
        assertNotEquals(red + "," + green + "," + blue, car().getRed() + "," + car().getGreen() + "," + car().getBlue());
    }
}
