package com.telrilin.DragRacing.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cm.common.gdx.app.App;

import com.telrilin.engine.game.Car;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the player's wallet can buy.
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
    public void carPricedInRespectNeedsTheRespectToo() {
        Car car = App.get(CarModelData.class).getCar(45);
        assertTrue(car.getPriceRp() > 0);
        api.addPlayerCash(car.getPrice());
        assertFalse(api.canBuyCar(car));
        api.addPlayerRP(car.getPriceRp());
        assertTrue(api.canBuyCar(car));
    }
}
