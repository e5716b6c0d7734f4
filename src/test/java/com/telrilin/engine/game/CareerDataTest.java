package com.telrilin.engine.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cm.common.gdx.app.App;

import com.telrilin.DragRacing.api.CarModelData;
import com.telrilin.DragRacing.menus.MainMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Both career tables come from the shipped data when the game starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android")
public class CareerDataTest {

    @Test
    public void classicAndFourByFourTablesAreReadAtStart() {
        Robolectric.buildActivity(MainMenu.class).setup();
        Career career = App.get(Career.class);
        CarModelData cars = App.get(CarModelData.class);

        career.setSelectedMode(Career.CAREER_MODE.CLASSIC);
        for (int level = 0; level < career.getCareerStageCount(); level++) {
            for (int race = 0; race <= career.getCareerStageRacesCount(); race++) {
                assertNotNull(cars.getCar(career.getRaceData(level, race).settings.getCarType()));
            }
            assertEquals(career.getRaceData(level, 4).settings.getCarType(), career.getPrizeCarID(level));
        }

        career.setSelectedMode(Career.CAREER_MODE.MODE_4x4);
        assertEquals(7, career.getCareerStageCount());
        assertTrue(cars.getCar(career.getRaceData(6, 9).settings.getCarType()).isTrack());
    }
}
