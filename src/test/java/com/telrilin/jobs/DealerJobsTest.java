package com.telrilin.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import cm.common.gdx.app.App;
import cm.graphics.Engine;
import cm.graphics.ISprite;

import com.telrilin.DragRacing.GamePlayer;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.CarModelData;
import com.telrilin.DragRacing.api.PlayerApi;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.DragRacing.api.RacingApi;
import com.telrilin.DragRacing.api.terms_of_service.TermsServiceManager;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.game.AchievementApi;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.PlayerCarSetting;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.view.BankScreen;
import com.telrilin.engine.view.BrandListView;
import com.telrilin.engine.view.CarLotView;
import com.telrilin.engine.view.GeneralView;
import com.telrilin.engine.view.MainMenuView2;
import com.telrilin.engine.view.component.ButtonMain;
import com.telrilin.engine.view.component.IDrDialog;
import com.telrilin.engine.view.component.RacingDialog;
import com.telrilin.engine.view.popup.NotEnoughResourcesPopup;
import com.telrilin.engine.view.race.RaceView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The car dealer: the brand tiles and the car lot, played with taps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class DealerJobsTest {
    private GamePlayer player;

    @After
    public void tearDown() {
        if (player != null) player.finish();
        MainMenu.mPayingInterface = null;
    }

    /** Starts the game on its splash screen; the player has seen the terms. */
    static GamePlayer start() {
        GamePlayer p = new GamePlayer();
        App.get(TermsServiceManager.class).onTermsShown();
        return p;
    }

    /** Gives the player the car, bought with cash given for it. */
    static void own(Car car) {
        PlayerApi api = App.get(PlayerApi.class);
        api.addPlayerCash(car.getFullPrice());
        assertNotNull(api.buyCar(car));
    }

    static <T extends GeneralView> T open(GamePlayer p, GeneralView view, Class<T> shown) {
        p.activity.getMainView().setNewView(view, false);
        return p.waitFor(shown, 10000);
    }

    /** Taps the centre of the area where the sprite takes touches. */
    static void tap(GamePlayer p, ISprite sprite) {
        float minX = 800, minY = 480, maxX = -1, maxY = -1;
        for (int x = 0; x < 800; x += 2) {
            for (int y = 0; y < 480; y += 2) {
                if (sprite.touchedIn(x, y, 0)) {
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        assertTrue("the sprite takes no touch on the screen", maxX >= 0);
        p.tap((minX + maxX) / 2, (minY + maxY) / 2);
    }

    static void tap(GamePlayer p, ButtonMain button) {
        tap(p, button.getSprite());
    }

    /** Taps a button of the dialog shown now. */
    static void tapDialog(GamePlayer p, int button) {
        tap(p, waitDialog(p, RacingDialog.class).getButton(button));
    }

    static <T extends IDrDialog> T waitDialog(GamePlayer p, Class<T> type) {
        for (int i = 0; i < 50; i++) {
            IDrDialog dialog = Engine.instance.getCurrentDialog();
            if (type.isInstance(dialog)) return type.cast(dialog);
            p.waitMs(100);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown: " + Engine.instance.getCurrentDialog());
    }

    /** Lets the game run until the condition holds. */
    static void waitUntil(GamePlayer p, BooleanSupplier condition) {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            p.waitMs(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A car the shop sells for cash only. */
    static Car cashCar(int skip) {
        for (Car car : App.get(CarModelData.class).getAllCars()) {
            if (!car.isHiddenFromShop() && car.getPriceRp() == 0 && !car.hasVipChipsPrice() && skip-- == 0) return car;
        }
        throw new AssertionError("no car for cash");
    }

    @Test
    public void brandTileOpensThatBrandsCarsAndBackGoesBack() {
        player = start();
        BrandListView brands = open(player, new BrandListView(), BrandListView.class);
        ArrayList<String> names = field(brands, "mBrands");

        tap(player, Engine.instance.getSprite("frame0"));
        player.waitFor(CarLotView.class, 10000);
        assertEquals(names.get(0), CarLotView.mLastFilterString);

        player.back();
        player.waitFor(BrandListView.class, 10000);
        player.back();
        // A player without cars goes back to the main menu.
        player.waitFor(MainMenuView2.class, 10000);
    }

    /** Opens the whole car lot on the given car. */
    private CarLotView lotOn(Car car) {
        App.get(Options.class).setIntOption("SELECTED_CAR_IDX_SHOP", car.getType());
        CarLotView lot = open(player, new CarLotView(null, player.activity.getMainView()), CarLotView.class);
        if (cars() == 0) {
            // the welcome tip of a player's first visit
            tapDialog(player, 0);
        }
        assertEquals(car.getType(), ((Car) field(lot, "mSelectedCar")).getType());
        return lot;
    }

    private int cash() {
        return App.get(PlayerApi.class).getPlayerCash();
    }

    private int cars() {
        return App.get(PlayerDataHolder.class).getVar().getPlayerCars().size();
    }

    @Test
    public void firstCarIsBoughtAtOnceAndATrackRaceIsOffered() {
        player = start();
        player.waitMs(1000);
        player.tap(400, 240);
        CarLotView lot = player.waitFor(CarLotView.class, 10000);
        tapDialog(player, 0);
        int before = cash();
        Car car = field(lot, "mSelectedCar");

        tap(player, (ButtonMain) field(lot, "mBuyButton"));
        assertEquals(1, cars());
        assertEquals(before - car.getFullPrice(), cash());
        tapDialog(player, 0);
        player.waitFor(RaceView.class, 15000);
    }

    @Test
    public void anotherCarIsBoughtOnConfirmingPaysItsAchievementAndTheNameDialogNamesIt() {
        player = start();
        for (int i = 1; i <= 4; i++) own(cashCar(i));
        PlayerCarSetting first = App.get(PlayerDataHolder.class).getVar().getPlayerCars().get(0);
        String firstName = first.carName;
        Car car = cashCar(0);
        App.get(PlayerApi.class).addPlayerCash(car.getFullPrice());
        int before = cash();
        int rp = App.get(PlayerApi.class).getPlayerRP();
        CarLotView lot = lotOn(car);

        tap(player, (ButtonMain) field(lot, "mBuyButton"));
        assertEquals(4, cars());
        tapDialog(player, 0);
        player.waitMs(300);
        assertEquals(5, cars());
        assertEquals(before - car.getFullPrice(), cash());
        // the fifth car of another model completes an achievement, paid in RP once
        assertEquals(rp + new AchievementApi.Achivement(AchievementApi.AchievementStages.TYPE_CARS_OWNED_1, 0).price,
                App.get(PlayerApi.class).getPlayerRP());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(App.get(AchievementApi.class).getHeader(AchievementApi.AchievementStages.TYPE_CARS_OWNED_1)));

        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tuningvalue)).setText("My new car");
        dialog.findViewById(R.id.btncreate).performClick();
        PlayerCarSetting bought = App.get(PlayerDataHolder.class).getVar().getPlayerCars().get(4);
        assertEquals(car.getType(), bought.getCarType());
        assertEquals("My new car", bought.carName);
        assertEquals(firstName, first.carName);
    }

    @Test
    public void owningBothRivalsPaysTheOldRivalryAchievement() {
        player = start();
        own(App.get(CarModelData.class).getCar(null, 35));
        int rp = App.get(PlayerApi.class).getPlayerRP();
        Car rival = App.get(CarModelData.class).getCar(null, 42);
        App.get(PlayerApi.class).addPlayerCash(rival.getFullPrice());
        App.get(PlayerApi.class).addPlayerRP(rival.getPriceRp());
        assertNotNull(App.get(PlayerApi.class).buyCar(rival));
        player.waitMs(300);
        assertEquals(rp + new AchievementApi.Achivement(AchievementApi.AchievementStages.TYPE_OLD_RIVALRY_1, 0).price,
                App.get(PlayerApi.class).getPlayerRP());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(App.get(AchievementApi.class).getHeader(AchievementApi.AchievementStages.TYPE_OLD_RIVALRY_1)));
    }

    @Test
    public void shortOfCashTheNotEnoughPopupLeadsToTheBank() {
        player = start();
        Car car = null;
        for (int i = 0; car == null || car.getFullPrice() <= cash(); i++) car = cashCar(i);
        CarLotView lot = lotOn(car);

        tap(player, (ButtonMain) field(lot, "mBuyButton"));
        waitDialog(player, NotEnoughResourcesPopup.class);
        assertEquals(0, cars());
        tapDialog(player, 0);
        player.waitFor(BankScreen.class, 10000);
    }

    @Test
    public void testDriveRacesTheCarAgainstItsTwin() {
        player = start();
        own(cashCar(0));
        App.get(PlayerApi.class).addPlayerCash(cashCar(1).getFullPrice());
        CarLotView lot = lotOn(cashCar(1));

        tap(player, (ButtonMain) field(lot, "test"));
        player.waitFor(RaceView.class, 15000);
        RacingApi race = App.get(RacingApi.class);
        assertTrue(race.isTestRace());
        assertEquals(cashCar(1).getType(), race.getOpponentCarSetting().getCarType());
        assertEquals(1, cars());
    }
}
