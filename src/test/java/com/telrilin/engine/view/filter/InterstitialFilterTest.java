package com.telrilin.engine.view.filter;

import static org.junit.Assert.assertEquals;

import cm.common.gdx.api.common.TimeApi;
import cm.common.gdx.app.App;

import com.telrilin.DragRacing.api.ViewManager;
import com.telrilin.DragRacing.api.ads.AbstractInterstitialProvider;
import com.telrilin.DragRacing.api.ads.AdvertisementApi;
import com.telrilin.DragRacing.api.terms_of_service.TermsServiceManager;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.view.PrivacyView;
import com.telrilin.engine.view.race.RaceView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Screen changes reach the filters through ViewManager: leaving a race shows an interstitial.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android")
public class InterstitialFilterTest {

    static class CountingInterstitial extends AbstractInterstitialProvider {
        int shown;

        @Override
        public void cacheInterstitial() {
        }

        @Override
        public boolean interstitialLoaded() {
            return true;
        }

        @Override
        public void showInterstitial() {
            shown++;
        }

        @Override
        public void reloadInterstitial() {
        }
    }

    @After
    public void tearDown() {
        MainMenu.mPayingInterface = null;
    }

    @Test
    public void leavingARaceShowsAnInterstitial() {
        Robolectric.buildActivity(MainMenu.class).setup();
        App.get(TermsServiceManager.class).onTermsShown();
        CountingInterstitial interstitial = new CountingInterstitial();
        App.get(AdvertisementApi.class).addInterstitialProvider(interstitial);
        // past the first minutes after the start, when no interstitial is shown
        TimeApi time = App.get(TimeApi.class);
        time.setStartTime(time.getStartTime() + 200000);

        App.get(ViewManager.class).viewSet(new RaceView(), new PrivacyView());
        assertEquals(0, interstitial.shown);
        App.get(ViewManager.class).viewSet(new PrivacyView(), new RaceView());
        assertEquals(1, interstitial.shown);
    }
}
