package com.badlogic.gdx.scenes.scene2d.utils;

import com.badlogic.gdx.graphics.g2d.OuterNinePatch;

/**
 * Drawable of an OuterNinePatch. The borders lie outside the drawn bounds, so the content has
 * no padding and the minimum size is the middle patch's.
 */
public class OuterNinePatchDrawable extends NinePatchDrawable {

	public OuterNinePatchDrawable(OuterNinePatch patch) {
		super(patch);
		setLeftWidth(0);
		setRightWidth(0);
		setTopHeight(0);
		setBottomHeight(0);
		setMinWidth(patch.getMiddleWidth());
		setMinHeight(patch.getMiddleHeight());
	}
}
