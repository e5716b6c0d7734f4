package com.telrilin.DragRacing.menus.dialog;

import cm.graphics.EngineInterface;

import com.telrilin.engine.ViewListener;

/**
 * The promo picture for a promotion that has no prize: the picture alone, its listener set after.
 */
public class CrossPromotionSimpleDialog extends PromoScreenDialog {

    public CrossPromotionSimpleDialog(EngineInterface engine, ViewListener listener) {
        super(engine, listener, null);
    }
}
