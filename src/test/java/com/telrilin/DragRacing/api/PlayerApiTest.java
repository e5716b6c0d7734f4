package com.telrilin.DragRacing.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cm.common.gdx.app.App;

import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.PlayerCarSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Buying cars from the player's wallet.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerApiTest {
    private App app;
    private PlayerApi api;

    @Before
    public void setUp() {
        app = PlayerDataPool.start();
        App.get(PlayerDataHolder.class).clear();
        api = App.get(PlayerApi.class);
    }

    @After
    public void tearDown() {
        PlayerDataPool.stop(app);
    }

    @Test
    public void carBoughtWithEnoughCashIsPaidAndSelected() {
        Car car = App.get(CarModelData.class).getCar(0);
        api.addPlayerCash(car.getFullPrice() + 5 - api.getPlayerCash());
        PlayerCarSetting pcs = api.buyCar(car);
        assertEquals(5, api.getPlayerCash());
        assertEquals(0, pcs.getCarType());
        assertEquals(pcs.getIdx(), App.get(PlayerDataHolder.class).getVar().getPlayerSelectedCarIdx());
        assertFalse(api.hasNoCars());
    }

    @Test
    public void carBeyondTheCashIsNotBought() {
        Car car = App.get(CarModelData.class).getCar(0);
        api.addPlayerCash(car.getFullPrice() - 1 - api.getPlayerCash());
        assertNull(api.buyCar(car));
        assertEquals(car.getFullPrice() - 1, api.getPlayerCash());
        assertTrue(api.hasNoCars());
    }

    @Test
    public void secondCarTakesTheNextIdxAndLeavesTheSelection() {
        Car car = App.get(CarModelData.class).getCar(0);
        api.addPlayerCash(car.getFullPrice() * 2);
        PlayerCarSetting first = api.buyCar(car);
        PlayerCarSetting second = api.buyCar(car);
        assertEquals(first.getIdx() + 1, second.getIdx());
        assertEquals(first.getIdx(), App.get(PlayerDataHolder.class).getVar().getPlayerSelectedCarIdx());
    }

    @Test
    public void carPricedInRespectNeedsTheRespectToo() {
        Car car = App.get(CarModelData.class).getCar(45);
        assertTrue(car.getPriceRp() > 0);
        api.addPlayerCash(car.getPrice());
        assertFalse(api.canBuyCar(car));
        api.addPlayerRP(car.getPriceRp());
        assertTrue(api.canBuyCar(car));
    }
}
