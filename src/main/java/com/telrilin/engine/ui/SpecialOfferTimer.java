/*
 * Shows an offer badge on a button background with a countdown and a discount label; the fields
 * are built in declaration order because each one is aligned to one created before it.
 */
package com.telrilin.engine.ui;

import cm.common.gdx.app.App;
import cm.common.util.lang.StringHelper;
import cm.graphics.SSprite;
import cm.graphics.Text;

import com.badlogic.gdx.scenes.scene2d.CreateHelper;
import com.telrilin.DragRacing.api.SpecialOfferApi;
import com.telrilin.engine.view.RacingSurfaceView;

public class SpecialOfferTimer extends Group2 {
    SSprite image = Ui.sprite(this, "graphics/menu/button0.png").tiles(0, 1, 3).copyDimension().done();
    SSprite image2 = Ui.sprite(this, "graphics/payment/badge.png").align(image, CreateHelper.Align.CENTER_LEFT, -40, 0).done();

    Text textTimer = Ui.text(this, "55:56", RacingSurfaceView.instance.getMainFont(), 24)
            .align(image2, CreateHelper.Align.OUTSIDE_CENTER_RIGHT, 3, 0).color(255, 255, 255).done();

    Text text = Ui.text(this, "-35%", RacingSurfaceView.instance.getMainFont(), 24).align(image2, CreateHelper.Align.CENTER, 0, 15).color(-1).angle(-20).done();

    @Override
    public void draw() {
        // Read on every draw: the timer is cast to int and formatted as MM:SS, and the discount
        // text changes only while an offer exists, otherwise the last text stays.
        SpecialOfferApi offerApi = App.get(SpecialOfferApi.class);
        long offerTimer = offerApi.getOfferTimer();
        String timeFormat = StringHelper.getTimeFormattedMMSS((int) offerTimer);
        textTimer.setText(timeFormat);
        if (offerApi.getOffer() != null) {
            text.setText("-" + offerApi.getOffer().discount + "%");
        }
        super.draw();
    }
}
