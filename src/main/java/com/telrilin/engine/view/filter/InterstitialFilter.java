/*
 * Requests an interstitial ad when the player leaves a race or the tournament results, unless a
 * completed video was reported in the meantime. videoShown is cleared when RaceView or
 * TournamentResultView is entered. It is set by a video-completed notice whose argument 1 equals
 * IronSourceVideoBannerProvider.
 */
package com.telrilin.engine.view.filter;

import android.util.Log;

import cm.common.gdx.app.App;
import cm.common.gdx.app.AppHandler;
import cm.common.gdx.app.SetupListener;
import cm.common.gdx.notice.Notice;

import com.telrilin.DragRacing.api.ViewManager;
import com.telrilin.DragRacing.api.ads.AdvertisementApi;
import com.telrilin.DragRacing.api.ads.IronSourceVideoBannerProvider;
import com.telrilin.engine.view.TournamentResultView;
import com.telrilin.engine.view.race.RaceView;

public class InterstitialFilter extends AppHandler implements SetupListener {
    boolean videoShown = false;

    @Override
    public void consumeNotice(Notice notice) {
        super.consumeNotice(notice);
        // Entering a race or results screen starts a new tracking window for completed videos.
        if (ViewManager.isScreen(notice, RaceView.class)
            || ViewManager.isScreen(notice, TournamentResultView.class)) {
            videoShown = false;
        }
        //after race show interstitial
        if (ViewManager.isPrevScreen(notice, RaceView.class) && !ViewManager.isScreen(notice, TournamentResultView.class)
                || ViewManager.isPrevScreen(notice, TournamentResultView.class)) {
            // The condition above matches leaving RaceView for any screen except
            // TournamentResultView, or leaving TournamentResultView, so a race followed by results
            // asks for one ad, after the results.
            Log.d("Interstitial", "consumeNotice videoShown=" + videoShown);
            if (!videoShown)
                App.get(AdvertisementApi.class).showInterstitial();
        }
        if (notice.is(AdvertisementApi.EVENT_VIDEO_COMPLETED, IronSourceVideoBannerProvider.class, Notice.ICheck.EQUALS, 1)) {
            videoShown = true;
        }
    }

    @Override
    public void setup() {
        consumeEventsFor(ViewManager.class, AdvertisementApi.class);
    }

}
