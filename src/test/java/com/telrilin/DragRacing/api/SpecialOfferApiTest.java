package com.telrilin.DragRacing.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cm.common.gdx.app.App;

import com.telrilin.DragRacing.menus.MainMenu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The special offer opens from the third session on, once a day, for an hour.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android")
public class SpecialOfferApiTest {

    @After
    public void tearDown() {
        MainMenu.mPayingInterface = null;
    }

    /** What a new start of the game does. */
    private static void restart() {
        App.get(StatisticsApi.class).setup();
        App.get(SpecialOfferApi.class).setup();
    }

    @Test
    public void offerStartsOnTheThirdSessionAndOnlyOnceADay() {
        Robolectric.buildActivity(MainMenu.class).setup();
        SpecialOfferApi offers = App.get(SpecialOfferApi.class);
        assertEquals(1, StatisticsApi.StatItem.SESSIONS_COUNT.getValue());
        restart();
        assertNull(offers.getOffer());

        restart();
        assertEquals(SpecialOfferApi.OfferLevelType.LEVEL_1, offers.getOffer());
        assertTrue(offers.getOfferTimer() > 0 && offers.getOfferTimer() <= SpecialOfferApi.OFFER_DURATION);

        restart();
        assertEquals(SpecialOfferApi.OfferLevelType.LEVEL_1, offers.getOffer());
    }
}
