package com.badlogic.gdx.graphics.g2d;

/**
 * NinePatch whose borders are drawn outside the given rectangle: the rectangle is covered by the
 * middle patch, the left, right, top and bottom patches lie around it.
 */
public class OuterNinePatch extends NinePatch {

	public OuterNinePatch(TextureRegion region, int left, int right, int top, int bottom) {
		super(region, left, right, top, bottom);
	}

	public OuterNinePatch(TextureRegion region) {
		super(region);
	}

	@Override
	public void draw(Batch batch, float x, float y, float width, float height) {
		super.draw(batch, x - getLeftWidth(), y - getBottomHeight(), width + getLeftWidth() + getRightWidth(),
			height + getBottomHeight() + getTopHeight());
	}

	@Override
	public void draw(Batch batch, float x, float y, float originX, float originY, float width, float height, float scaleX,
		float scaleY, float rotation) {
		super.draw(batch, x - getLeftWidth(), y - getBottomHeight(), originX + getLeftWidth(), originY + getBottomHeight(),
			width + getLeftWidth() + getRightWidth(), height + getBottomHeight() + getTopHeight(), scaleX, scaleY, rotation);
	}
}
