/*
 * A main-menu button group made of a background sprite, a glow sprite centered on it, and a
 * caption placed below it. The glow is visible only while the button is selected. link loads the
 * image and caption from the model and then realigns the children.
 */
package com.telrilin.engine.ui;

import cm.graphics.SSprite;
import cm.graphics.Text;

import com.badlogic.gdx.scenes.scene2d.CreateHelper;
import com.badlogic.gdx.scenes.scene2d.ui.SelectionLinkModelGroup2;
import com.telrilin.engine.view.MainMenuView2;
import com.telrilin.engine.view.RacingSurfaceView;

public class MainMenuButton extends SelectionLinkModelGroup2<MainMenuView2.MainMenuButtonModel> {
    {
        // The initializer block runs before the constructor body, so setSelected in the
        // constructor already finds imageSelected. The field declarations below have no
        // initializers and therefore keep these values.
        this.imageBg = Ui.sprite(MainMenuButton.this, null).copyDimension().done();
        this.imageSelected = Ui.sprite(MainMenuButton.this, "graphics/main_menu/mainBtnGlow.png").align(this.imageBg, CreateHelper.Align.CENTER).done();
        // The caption is aligned outside the background, centered and below it, with an offset of
        // 10.
        this.text = Ui.text(MainMenuButton.this, "", RacingSurfaceView.instance.getMainFont(), 26).color(-1).align(this.imageBg, CreateHelper.Align.OUTSIDE_CENTER_BOTTOM, 0, 10).done();
    }
    SSprite imageBg;
    SSprite imageSelected;
    Text text;

    public MainMenuButton() {
        setSelected(false);
    }

    @Override
    public void link(MainMenuView2.MainMenuButtonModel model) {
        super.link(model);

        imageBg.setImage(model.getImage());
        text.setText(model.getName());

        // Needed because the new image and caption change sizes that the aligned children depend
        // on.
        realign();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        imageSelected.setVisible(selected);
    }
}
