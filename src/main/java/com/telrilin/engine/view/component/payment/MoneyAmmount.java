/*
 * Shows an amount as text followed by a cash icon, with no background. The group's width and
 * height are computed from those two actors, so its size follows the text. setLeftIcon() adds a
 * further sprite to the left of the text.
 */
package com.telrilin.engine.view.component.payment;

import cm.common.gdx.creation.TextSetter;
import cm.graphics.SSprite;
import cm.graphics.Text;

import com.badlogic.gdx.scenes.scene2d.CreateHelper;
import com.badlogic.gdx.scenes.scene2d.CreateHelper2;
import com.telrilin.engine.Util;
import com.telrilin.engine.ui.Group2;
import com.telrilin.engine.ui.IActor;
import com.telrilin.engine.ui.Ui;
import com.telrilin.engine.view.RacingSurfaceView;

public class MoneyAmmount extends Group2 implements TextSetter {
	Text text;
	SSprite image;

	public MoneyAmmount() {
		text = Ui.text(this, "9999999", RacingSurfaceView.instance.getMainFont(), 24) //
				.color(255, 255, 255).done();
		image = Ui.sprite(this, "graphics/bank/cash.png") //
				.align(text, CreateHelper.Align.OUTSIDE_CENTER_RIGHT, 4, 0).done();
	}

	@Override
	public float width() {
		// The width is the text and the icon together with a gap of 4, and the height is the
		// taller of the two.
		return CreateHelper2.width(4, new IActor[] { text, image });
	}

	@Override
	public float height() {
		return CreateHelper2.maxHeight(new IActor[] { text, image });
	}

	@Override
	public void setText(CharSequence txt) {
		text.setText(txt);
		// Passes a limit of 140 to Util.shortenText after every text change, then realigns.
		Util.shortenText(text, 140);
		realign();
	}

	public void setTextColor(int color) {
		text.setColor(color);
	}

	public void setImageVisible(boolean visible) {
		// Clears the sprite's image rather than hiding the actor, so the icon keeps its place in
		// width().
		this.image.setImage(visible ? "graphics/bank/cash.png" : null);
		realign();
	}

	/**
	 * Moves the text to a fixed offset to make room for a left icon; the argument is not used.
	 * @param shift ignored
	 */
	public void setTextShift(int shift) {
		text.setX(15);
		realign();
	}

	public void setLeftIcon(String image) {
		// Each call adds another sprite, placed against the text's left edge with an offset of -4.
		SSprite left = Ui.sprite(this, image).align(text, CreateHelper.Align.OUTSIDE_CENTER_LEFT, -4, 0).done();
	}

}
