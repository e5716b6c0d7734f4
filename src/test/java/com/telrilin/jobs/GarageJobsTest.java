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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import cm.common.gdx.app.App;
import cm.graphics.Engine;

import com.telrilin.DragRacing.GamePlayer;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.CarModelData;
import com.telrilin.DragRacing.api.PlayerApi;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.PlayerCarSetting;
import com.telrilin.engine.ui.Image;
import com.telrilin.engine.view.BrandListView;
import com.telrilin.engine.view.CarListView;
import com.telrilin.engine.view.MyGarageView;
import com.telrilin.engine.view.RacingSurfaceView;
import com.telrilin.engine.view.component.Button;
import com.telrilin.engine.view.component.ButtonMain;
import com.telrilin.engine.view.component.RacingDialog;
import com.telrilin.engine.view.modeselection.ModeSelectionView;
import com.telrilin.utils.SkinManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The garage, its car grid with selling, renaming and decal skins, played with taps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GarageJobsTest {
    private GamePlayer player;

    @After
    public void tearDown() {
        if (player != null) player.finish();
        MainMenu.mPayingInterface = null;
    }

    private List<PlayerCarSetting> cars() {
        return App.get(PlayerDataHolder.class).getVar().getPlayerCars();
    }

    /** Taps the centre of an image of the car grid's panel in the given slot. */
    private void tapPanel(CarListView grid, int slot, String image) {
        Image target = panelImage(grid, slot, image);
        player.tap(target.getAbsoluteX() + target.getWidth() / 2, target.getAbsoluteY() + target.getHeight() / 2);
    }

    private Image panelImage(CarListView grid, int slot, String image) {
        Object[][] panels = field(grid, "carPanels");
        return field(panels[slot / 4][slot % 4], image);
    }

    /** Taps the sell icon low, below the level badge that covers its top. */
    private void tapSell(CarListView grid, int slot) {
        Image sell = panelImage(grid, slot, "sell");
        player.tap(sell.getAbsoluteX() + sell.getWidth() / 2, sell.getAbsoluteY() + sell.getHeight() - 4);
    }

    @Test
    public void garageArrowShowsTheNextCarAndRaceTakesIt() {
        player = start();
        own(cashCar(0));
        own(cashCar(1));
        MyGarageView garage = open(player, new MyGarageView(), MyGarageView.class);
        // the garage opens on the car bought last
        assertEquals(1, (int) field(garage, "mSelectedCarIdx"));

        tap(player, Engine.instance.getSprite("arrow_r"));
        waitUntil(player, () -> (int) field(garage, "mSelectedCarIdx") == 0);
        ArrayList<Button> buttons = field(garage, "mGarageButtons");
        tap(player, buttons.get(3));
        player.waitFor(ModeSelectionView.class, 10000);
        assertEquals(0, App.get(PlayerDataHolder.class).getVar().getPlayerSelectedCarIdx());
    }

    @Test
    public void garageCarDealerOpensTheBrandsAndBackReturnsToTheGarage() {
        player = start();
        own(cashCar(0));
        MyGarageView garage = open(player, new MyGarageView(), MyGarageView.class);

        tap(player, (ButtonMain) field(garage, "mBuyButton"));
        player.waitFor(BrandListView.class, 10000);
        player.back();
        player.waitFor(MyGarageView.class, 10000);
    }

    @Test
    public void gridTapSelectsTheCarAndGoesBackToTheGarage() {
        player = start();
        own(cashCar(0));
        own(cashCar(1));
        CarListView grid = open(player, new CarListView(MyGarageView.class), CarListView.class);

        tapPanel(grid, 1, "bg");
        MyGarageView garage = player.waitFor(MyGarageView.class, 10000);
        assertEquals(1, App.get(PlayerDataHolder.class).getVar().getPlayerSelectedCarIdx());
        assertEquals(1, (int) field(garage, "mSelectedCarIdx"));
    }

    @Test
    public void sellingACarPaysThreeQuartersAndTakesItAway() {
        player = start();
        own(cashCar(0));
        own(cashCar(1));
        Car sold = App.get(CarModelData.class).getCar(cashCar(1).getType());
        int price = (int) ((sold.getCarTotalPrice() - sold.getDiscount()) * 0.75f);
        int before = App.get(PlayerApi.class).getPlayerCash();
        CarListView grid = open(player, new CarListView(MyGarageView.class), CarListView.class);

        tapSell(grid, 1);
        tapDialog(player, 0);
        assertEquals(1, cars().size());
        assertEquals(cashCar(0).getType(), cars().get(0).getCarType());
        assertEquals(before + price, App.get(PlayerApi.class).getPlayerCash());
    }

    @Test
    public void theLastCarCannotBeSold() {
        player = start();
        own(cashCar(0));
        CarListView grid = open(player, new CarListView(MyGarageView.class), CarListView.class);

        tapSell(grid, 0);
        RacingDialog dialog = waitDialog(player, RacingDialog.class);
        assertNull(dialog.getButton(1));
        tapDialog(player, 0);
        assertEquals(1, cars().size());
    }

    @Test
    public void renameKeepsTheDialogOpenForATooShortNameAndSavesALongerOne() {
        player = start();
        own(cashCar(0));
        CarListView grid = open(player, new CarListView(MyGarageView.class), CarListView.class);

        tapPanel(grid, 0, "rename");
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.tuningvalue);
        name.setText("X");
        dialog.findViewById(R.id.btncreate).performClick();
        assertEquals(RacingSurfaceView.getString(R.string.TXT_CAR_NAME_TOO_SHORT), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        name.setText("Blue-Thunder!");
        dialog.findViewById(R.id.btncreate).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("BlueThunder", cars().get(0).carName);
    }

    @Test
    public void decalSkinIsBoughtForRespectPoints() {
        player = start();
        // the Golf GTI, which has a police skin
        own(App.get(CarModelData.class).getCar(9));
        PlayerCarSetting car = cars().get(0);
        int cost = SkinManager.SKINS.GOLF_GTI_POLICE.getRpCost();
        App.get(PlayerApi.class).addPlayerRP(cost);
        CarListView grid = open(player, new CarListView(MyGarageView.class, car), CarListView.class);

        tapPanel(grid, 1, "bg");
        tapDialog(player, 0);
        player.waitFor(MyGarageView.class, 10000);
        assertEquals(0, App.get(PlayerApi.class).getPlayerRP());
        assertTrue(App.get(SkinManager.class).isSkinBought(9, car.getIdx(), "police"));
    }
}
