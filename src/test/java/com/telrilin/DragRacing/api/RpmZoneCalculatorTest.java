package com.telrilin.DragRacing.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cm.common.gdx.app.App;

import com.telrilin.engine.game.Car;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Shift zones read from a shipped car's torque curve and gears.
 */
@RunWith(RobolectricTestRunner.class)
public class RpmZoneCalculatorTest {
    private App app;

    @Before
    public void setUp() {
        app = PlayerDataPool.start();
    }

    @After
    public void tearDown() {
        PlayerDataPool.stop(app);
    }

    @Test
    public void zonesRiseTowardsTheShiftPointAndTheTopGearHasNone() {
        Car car = App.get(CarModelData.class).getCar(20);
        RpmZoneCalculator zones = new RpmZoneCalculator(car);
        int top = car.getTransmissionNumbers().length - 1;
        for (int gear = 0; gear < top; gear++) {
            assertTrue(zones.getRpm(RpmZoneCalculator.RPM.Blue, gear) < zones.getRpm(RpmZoneCalculator.RPM.Green, gear));
            assertTrue(zones.getRpm(RpmZoneCalculator.RPM.Green, gear) < zones.getRpm(RpmZoneCalculator.RPM.Red, gear));
        }
        int limit = (int) car.getMAX_RPM() - 100;
        assertEquals(limit, zones.getRpm(RpmZoneCalculator.RPM.Green, top));
    }
}
