/*
 * Group2 button with a tiled background, a gplus icon and a label, each created through Ui against
 * this group. setText updates the label and re-centers the icon and label together across the
 * group's width at half its height with 5 px spacing, so the layout follows the text width.
 */
package com.telrilin.engine.view.component;

import cm.common.gdx.creation.TextSetter;
import cm.graphics.SSprite;
import cm.graphics.Text;

import com.badlogic.gdx.scenes.scene2d.CreateHelper2;
import com.telrilin.engine.ui.Group2;
import com.telrilin.engine.ui.IActor;
import com.telrilin.engine.ui.Ui;
import com.telrilin.engine.view.RacingSurfaceView;

/** RACING Small Button w/ Image */
public class SmallImageButton2 extends Group2 implements TextSetter {
    SSprite image = Ui.sprite(this, "graphics/menu/button1.png").tiles(0, 1, 3).copyDimension().done();
    SSprite imageGPlus = Ui.sprite(this, "graphics/main_menu/gplus.png").done();
    Text text = Ui.text(this, "", RacingSurfaceView.instance.getMainFont(), 24).color(-1).done();

    @Override
    public void setText(CharSequence chars) {
        text.setText(chars);
        CreateHelper2.alignCenterW(0, height() / 2, 5f, width(), new IActor[] { imageGPlus, text });
    }
}
