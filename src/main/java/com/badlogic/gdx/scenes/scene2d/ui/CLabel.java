package com.badlogic.gdx.scenes.scene2d.ui;

import cm.common.gdx.ColorHelper;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.CreateHelper;

/**
 * Label that takes a packed int colour, remembers whether it cuts its text with an ellipsis and
 * gives the unwrapped size of its text.
 */
public class CLabel extends Label implements CActor {

	private boolean ellipse;
	private final GlyphLayout textBounds = new GlyphLayout();

	public CLabel(CharSequence text, LabelStyle style) {
		super(text, style);
	}

	/**
	 * The vertical and horizontal flags place the text in the label, lines follow the horizontal
	 * one.
	 */
	public void contentAlign(CreateHelper.CAlign hAlign, CreateHelper.CAlign vAlign) {
		setAlignment(hAlign.align | vAlign.align, hAlign.align);
	}

	@Override
	public void setEllipsis(boolean ellipsis) {
		super.setEllipsis(ellipsis);
		this.ellipse = ellipsis;
	}

	@Override
	public void setEllipsis(String ellipsis) {
		super.setEllipsis(ellipsis);
		this.ellipse = ellipsis != null;
	}

	public boolean isEllipse() {
		return ellipse;
	}

	/**
	 * Size of the text on one line at the label's font scale.
	 */
	public GlyphLayout getTextBounds() {
		BitmapFont font = getStyle().font;
		float oldScaleX = font.getScaleX(), oldScaleY = font.getScaleY();
		boolean scaled = getFontScaleX() != 1 || getFontScaleY() != 1;
		if (scaled) {
			font.getData().setScale(getFontScaleX(), getFontScaleY());
		}
		textBounds.setText(font, getText());
		if (scaled) {
			font.getData().setScale(oldScaleX, oldScaleY);
		}
		return textBounds;
	}

	@Override
	public void setColor(int color) {
		ColorHelper.setColor(this, color);
	}

	@Override
	public void setPosition(Actor actor) {
		setPosition(actor.getX(), actor.getY());
	}
}
