/*
 * Draws a sale badge with rotated percentage text. setText() and realign() re-centre the text over
 * the badge image whenever the text changes.
 */
package com.telrilin.engine.view.component.payment;

import cm.common.gdx.creation.TextSetter;
import cm.graphics.SSprite;
import cm.graphics.Text;

import com.badlogic.gdx.scenes.scene2d.CreateHelper2;
import com.badlogic.gdx.scenes.scene2d.UiHelper2;
import com.telrilin.engine.ui.Group2;
import com.telrilin.engine.ui.Ui;
import com.telrilin.engine.view.RacingSurfaceView;

public class SaleChipsAmount extends Group2 implements TextSetter {
	SSprite bg;
	Text text;

	public SaleChipsAmount() {
		bg = Ui.sprite(this, "graphics/bank/badge_sale.png").copyDimension().done();
		text = Ui.text(this, "30%", RacingSurfaceView.instance.getMainFont(), 18) //
				.color(255, 255, 255).done();
		text.setAngle(-45);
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
		// Centres the text over the badge width, offset 7 units across and 10 units below the
		// group's mid-height.
		CreateHelper2.alignCenterW(7, height() / 2 + 10, 0, bg.width(), UiHelper2.getVisible(text));
	}

}
