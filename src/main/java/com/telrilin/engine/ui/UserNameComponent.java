package com.telrilin.engine.ui;

import cm.graphics.Text;

import com.telrilin.engine.view.RacingSurfaceView;

/**
 * The player's name on the main menu. Its size follows the text, so a holder that aligns it to
 * the right has to realign after setText.
 */
public class UserNameComponent extends Group2 {
    private static final int TEXT_SIZE = 24;

    /** y is the text baseline, so the text sits one line below the group's top edge. */
    Text text = Ui.text(this, "", RacingSurfaceView.instance.getMainFont(), TEXT_SIZE).pos(0, TEXT_SIZE).color(255, 255, 255).done();

    public void setText(String name) {
        text.setText(name);
        setWidth(text.getTextWidth());
        setHeight(TEXT_SIZE);
    }
}
