/*
 * Group2 button with a tiled background, a for_sale chip icon and a label, created through Ui
 * against this group. Unlike SmallImageButton2, setText places the icon and the label at fixed
 * top-left points, (12, 12) and (90, 20), so their positions do not depend on the width of the
 * text.
 */
package com.telrilin.engine.view.component;

import cm.common.gdx.creation.TextSetter;
import cm.graphics.SSprite;
import cm.graphics.Text;

import com.badlogic.gdx.scenes.scene2d.CreateHelper;
import com.badlogic.gdx.scenes.scene2d.CreateHelper2;
import com.telrilin.engine.ui.Group2;
import com.telrilin.engine.ui.Ui;
import com.telrilin.engine.view.RacingSurfaceView;

/** RACING Small Button w/ Image */
public class SmallImageButton3 extends Group2 implements TextSetter {
    SSprite image = Ui.sprite(this, "graphics/menu/button1.png").tiles(0, 1, 3).copyDimension().done();
    SSprite imageGPlus = Ui.sprite(this, "graphics/chips/for_sale.png").done();
    Text text = Ui.text(this, "", RacingSurfaceView.instance.getMainFont(), 24).color(-1).done();

    @Override
    public void setText(CharSequence chars) {
        text.setText(chars);
        CreateHelper2.alignByPoint(imageGPlus, 12f, 12f, CreateHelper.Align.TOP_LEFT);
        CreateHelper2.alignByPoint(text, 90f, 20f, CreateHelper.Align.TOP_LEFT);
    }
}
