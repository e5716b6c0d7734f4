/*
 * Shows a bonus amount on a background strip, with a small cash icon to the right of the text.
 * Each text change or icon toggle calls realign(), which re-centres the visible pieces across the
 * strip.
 */
package com.telrilin.engine.view.component.payment;

import cm.common.gdx.creation.TextSetter;
import cm.graphics.SSprite;
import cm.graphics.Text;

import com.badlogic.gdx.scenes.scene2d.CreateHelper;
import com.badlogic.gdx.scenes.scene2d.CreateHelper2;
import com.badlogic.gdx.scenes.scene2d.UiHelper2;
import com.telrilin.engine.ui.Group2;
import com.telrilin.engine.ui.Ui;
import com.telrilin.engine.view.RacingSurfaceView;

public class BonusMoneyAmmount extends Group2 implements TextSetter {
	SSprite bg, image;
	Text text;

	public BonusMoneyAmmount() {
		bg = Ui.sprite(this, "graphics/bank/bonus-bg.png").copyDimension().done();
		text = Ui.text(this, "9999999", RacingSurfaceView.instance.getMainFont(), 18) //
				.color(255, 255, 255).done();
		image = Ui.sprite(this, "graphics/bank/cash-small.png") //
				.align(text, CreateHelper.Align.OUTSIDE_CENTER_RIGHT, 4, 0).done();
		realign();
	}

	@Override
	public void setText(CharSequence txt) {
		text.setText(txt);
		realign();
	}

	@Override
	public void realign() {
		super.realign();
		// getVisible passes only visible actors, so hiding the icon re-centres the text alone.
		// Visible pieces are spaced 6 units apart.
		CreateHelper2.alignCenterW(0, height() / 2, 6, bg.width(), UiHelper2.getVisible(text, image));
	}

	public void setImageVisible(boolean visible) {
		image.setVisible(visible);
		realign();
	}

}
