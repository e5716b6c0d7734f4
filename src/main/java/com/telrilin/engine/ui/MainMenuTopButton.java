/*
 * A top-bar menu button group made of a background sprite with a caption below it. The caption's
 * paint is replaced in the constructor with a shadowed anti-aliased one. link loads the image and
 * caption from the model, then realigns.
 */
package com.telrilin.engine.ui;

import android.graphics.Paint;

import cm.graphics.SSprite;
import cm.graphics.Text;

import com.badlogic.gdx.scenes.scene2d.CreateHelper;
import com.badlogic.gdx.scenes.scene2d.ui.SelectionLinkModelGroup2;
import com.telrilin.engine.view.MainMenuView2;
import com.telrilin.engine.view.RacingSurfaceView;

public class MainMenuTopButton extends SelectionLinkModelGroup2<MainMenuView2.TopButtonsModel> {
    {
        this.imageBg = Ui.sprite(MainMenuTopButton.this, null).copyDimension().done();
        // The caption sits outside the background, centered and below it, with an offset of 7.
        this.text = Ui.text(MainMenuTopButton.this, "", RacingSurfaceView.instance.getMainFont(), 20).color(-1).align(this.imageBg, CreateHelper.Align.OUTSIDE_CENTER_BOTTOM, 0, 7).done();
    }
    SSprite imageBg;
    Text text;

    public MainMenuTopButton() {
        setSelected(false);
        // This paint replaces the caption's white paint and adds anti-aliasing and a radius-3
        // shadow with no offset, using the same size and main font as the caption.
        Paint paint = new Paint();
        paint.setColor(-1);
        paint.setTextSize(20f);
        paint.setTypeface(RacingSurfaceView.instance.getMainFont());
        paint.setAntiAlias(true);
        paint.setShadowLayer(3f, 0, 0, -16777216);
        text.setOwnPaintWhite(paint);
    }

    @Override
    public void link(MainMenuView2.TopButtonsModel model) {
        super.link(model);

        imageBg.setImage(model.getImage());
        text.setText(model.getName());

        // Realigns because the new image and caption change the sizes the layout depends on.
        realign();
    }

}
