package com.telrilin.DragRacing.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cm.common.gdx.app.App;

import com.telrilin.engine.game.Car;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The car catalogue read from the shipped car data.
 */
@RunWith(RobolectricTestRunner.class)
public class CarModelDataTest {
    private App app;
    private CarModelData cars;

    @Before
    public void setUp() {
        app = PlayerDataPool.start();
        cars = App.get(CarModelData.class);
    }

    @After
    public void tearDown() {
        PlayerDataPool.stop(app);
    }

    @Test
    public void everyCarTypeLoadsWithPricesRisingWithTheType() {
        ArrayList<Car> all = cars.getAllCars();
        assertEquals(75, all.size());
        for (int type = 0; type < all.size(); type++) {
            assertEquals(type, all.get(type).getType());
            if (type > 0) {
                assertTrue(all.get(type).getPrice() > all.get(type - 1).getPrice());
            }
        }
        assertEquals("Nissan GT-R (R35)", all.get(33).getDescription());
    }

    @Test
    public void eachCallGivesAStockCopy() {
        Car changed = cars.getCar(null, 12);
        changed.setUpgrade(0, 6);
        assertEquals(changed.getDefaultUpgradeArray()[0], cars.getCar(null, 12).getUpgradeArray()[0]);
    }

    @Test
    public void trackIdsAndUnknownTypes() {
        assertTrue(cars.getCarPreloaded(cars.getTrackIDID(1)).isTrack());
        assertEquals(-1, cars.getTrackIDID(99));
        assertNull(cars.getCar(75));
    }
}
