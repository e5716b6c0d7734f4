/*
 * A bank-screen tab that links to a BankScreen.BankScreenTabs model and draws its label twice,
 * once over a selected background and once over an unselected one. link passes the model's text to
 * setText, which fills both labels and then sizes both backgrounds and the tab group from the
 * selected label's width. setSelected shows one background-and-label pair and hides the other. The
 * instance initializer runs after the field initializers, so the sprites and texts already exist
 * when it hides the selected pair and gives each label its own paint.
 */
package com.telrilin.engine.view.component.payment;

import android.graphics.Paint;

import cm.common.gdx.app.App;
import cm.common.gdx.creation.TextSetter;
import cm.graphics.SSprite;
import cm.graphics.Text;

import com.badlogic.gdx.scenes.scene2d.CreateHelper;
import com.badlogic.gdx.scenes.scene2d.UiHelper2;
import com.badlogic.gdx.scenes.scene2d.ui.SelectionLinkModelGroup2;
import com.telrilin.engine.PaintHolder;
import com.telrilin.engine.ui.Ui;
import com.telrilin.engine.view.BankScreen;
import com.telrilin.engine.view.RacingSurfaceView;

public class TabItem extends SelectionLinkModelGroup2<BankScreen.BankScreenTabs> implements TextSetter {
    /**
     * bgSelected keeps its image's own size and is the anchor that the other sprite and both
     * labels align to, so it is declared first.
     */
    SSprite bgSelected = Ui.sprite(this, "graphics/bank/tabSelected.png").copyDimension().done();
    SSprite bgUnselected = Ui.sprite(this, "graphics/bank/tabUnselected.png").align(bgSelected, CreateHelper.Align.CENTER_BOTTOM).done();

    Text textS = Ui.text(this, "", RacingSurfaceView.instance.getMainFont(), 24).align(bgSelected, CreateHelper.Align.CENTER).disable().color(39, 146, 215).done();
    Text textU = Ui.text(this, "", RacingSurfaceView.instance.getMainFont(), 24).align(bgSelected, CreateHelper.Align.CENTER, 0, 5).disable().colorG(82).done();

    {
        setSelected(false);
        // Both paints are new Paint copies of the shared tab paints, so the alignment and text
        // sizes set below do not change the PaintHolder originals.
        final Paint paintActive = new Paint(App.get(PaintHolder.class).getActiveTabPaint());
        final Paint paintInActive = new Paint(App.get(PaintHolder.class).getInactiveTabPaint());
        paintActive.setTextAlign(Paint.Align.LEFT);
        paintInActive.setTextAlign(Paint.Align.LEFT);
        paintActive.setTextSize(27);
        paintInActive.setTextSize(25);
        textS.setOwnPaintWhite(paintActive);
        textU.setOwnPaintWhite(paintInActive);
    }

    @Override
    public void link(BankScreen.BankScreenTabs model) {
        super.link(model);
        setText(model.getText());
    }

    @Override
    public void setSelected(boolean isSelected) {
        super.setSelected(isSelected);
        UiHelper2.setVisible(isSelected, bgSelected, textS);
        UiHelper2.setVisible(!isSelected, bgUnselected, textU);
    }

    @Override
    public void setText(CharSequence text) {
        String value = String.valueOf(text);
        textS.setText(value);
        textU.setText(value);
        // Example: a label 100 px wide gives both backgrounds and the tab a width of 120 px;
        // realign is called after the resize, so children aligned to bgSelected follow the new
        // width.
        UiHelper2.setWidth(textS.width() + 20, bgSelected, bgUnselected, this);
        realign();
    }
}
