package com.telrilin.DragRacing.api;

import android.content.Context;

import cm.common.gdx.app.App;
import cm.common.util.io.IOHelper;
import cm.common.util.link.LinkHelper;
import cm.graphics.Engine;

import com.telrilin.engine.Popup2;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.view.MoreGamesView;
import com.telrilin.engine.view.RacingSurfaceView;
import com.telrilin.utils.Offer;
import com.telrilin.utils.OfferWall;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Our other games: the list for MoreGamesView and the single offer popup of the main menu. The
 * offers come from the asset OFFERS_FILE in the OfferWall format; without it the list is empty.
 */
public class MoreGamesApi {
    static final String OFFERS_FILE = "moregames/offers.bin";
    /**
     * The day (days since 1970, UTC) the offer popup was last shown; MainMenuView2 reads it.
     */
    static final String OPTION_SHOWED_POPUP = "showedPopup";
    private Offer[] offers;

    public synchronized Offer[] getOffers() {
        if (offers == null) {
            offers = loadOffers();
        }
        return offers;
    }

    public void showMoreGames() {
        RacingSurfaceView.instance.setNewView(new MoreGamesView(), false);
    }

    /**
     * Shows the first offer as a popup and remembers the day; does nothing without offers or
     * while another dialog is open.
     */
    public void showOffer() {
        Offer[] list = getOffers();
        if (list.length == 0 || Engine.instance.getCurrentDialog() != null) return;
        Engine.instance.showDialog(LinkHelper.link(new Popup2(), list[0]));
        App.get(Options.class).setIntOption(OPTION_SHOWED_POPUP, (int) (System.currentTimeMillis() / 86400000));
    }

    private Offer[] loadOffers() {
        InputStream in = null;
        try {
            in = App.get(Context.class).getAssets().open(OFFERS_FILE);
            OfferWall wall = new OfferWall();
            wall.loadOffers(new DataInputStream(in));
            if (wall.getOffers() != null) return wall.getOffers();
        } catch (Exception e) {
            System.out.println("MoreGamesApi: no offers " + e.getMessage());
        } finally {
            IOHelper.safeClose(in);
        }
        return new Offer[0];
    }
}
