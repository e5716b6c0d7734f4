package com.telrilin.DragRacing.menus.dialog;

import cm.graphics.EngineInterface;

import com.telrilin.engine.ViewListener;
import com.telrilin.utils.advertisement.CrossPromoManager;

/**
 * Full picture of the promoted game that CrossPromoManager shows at the start; a tap on it leads
 * to the game's store page through the button listener.
 */
public class PromoScreenDialog extends SimpleDialog {

    public PromoScreenDialog(EngineInterface engine, ViewListener listener, ActionListener buttonListener) {
        super(CrossPromoManager.currentPromo.getFirstPopUpPath(), engine, listener);
        setButtonListener(buttonListener);
    }
}
