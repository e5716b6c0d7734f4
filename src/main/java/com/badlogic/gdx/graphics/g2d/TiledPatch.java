package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Color;

/**
 * NinePatch whose edges and middle are repeated in tiles of their own size instead of being
 * stretched; the last tile of a row or column is cut. In shader mode it draws like a plain
 * NinePatch and leaves the repeating to the shader set on the actor.
 */
public class TiledPatch extends NinePatch {

	private static final int TOP_LEFT = 0, TOP_CENTER = 1, TOP_RIGHT = 2;
	private static final int MIDDLE_LEFT = 3, MIDDLE_CENTER = 4, MIDDLE_RIGHT = 5;
	private static final int BOTTOM_LEFT = 6, BOTTOM_CENTER = 7, BOTTOM_RIGHT = 8;

	/** the nine parts, null where the part has no pixels */
	private final TextureRegion[] patches = new TextureRegion[9];
	private final TextureRegion tile = new TextureRegion();
	private boolean shaderMode;

	public TiledPatch(TextureRegion region, int left, int right, int top, int bottom) {
		super(region, left, right, top, bottom);
		int middleWidth = region.getRegionWidth() - left - right;
		int middleHeight = region.getRegionHeight() - top - bottom;
		int[] xs = {0, left, left + middleWidth};
		int[] ws = {left, middleWidth, right};
		int[] ys = {0, top, top + middleHeight};
		int[] hs = {top, middleHeight, bottom};
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				if (ws[col] > 0 && hs[row] > 0) {
					patches[row * 3 + col] = new TextureRegion(region, xs[col], ys[row], ws[col], hs[row]);
				}
			}
		}
	}

	public TiledPatch(TextureRegion region) {
		this(region, 0, 0, 0, 0);
	}

	public void setShaderMode(boolean shaderMode) {
		this.shaderMode = shaderMode;
	}

	public boolean isShaderMode() {
		return shaderMode;
	}

	@Override
	public void draw(Batch batch, float x, float y, float width, float height) {
		if (shaderMode) {
			super.draw(batch, x, y, width, height);
			return;
		}
		float left = getLeftWidth(), right = getRightWidth(), top = getTopHeight(), bottom = getBottomHeight();
		float middleWidth = Math.max(0, width - left - right);
		float middleHeight = Math.max(0, height - top - bottom);
		float middleX = x + left, rightX = middleX + middleWidth;
		float middleY = y + bottom, topY = middleY + middleHeight;

		Color old = batch.getColor();
		float oldColor = old.toFloatBits();
		Color c = getColor();
		batch.setColor(old.r * c.r, old.g * c.g, old.b * c.b, old.a * c.a);

		tiles(batch, patches[BOTTOM_LEFT], x, y, left, bottom);
		tiles(batch, patches[BOTTOM_CENTER], middleX, y, middleWidth, bottom);
		tiles(batch, patches[BOTTOM_RIGHT], rightX, y, right, bottom);
		tiles(batch, patches[MIDDLE_LEFT], x, middleY, left, middleHeight);
		tiles(batch, patches[MIDDLE_CENTER], middleX, middleY, middleWidth, middleHeight);
		tiles(batch, patches[MIDDLE_RIGHT], rightX, middleY, right, middleHeight);
		tiles(batch, patches[TOP_LEFT], x, topY, left, top);
		tiles(batch, patches[TOP_CENTER], middleX, topY, middleWidth, top);
		tiles(batch, patches[TOP_RIGHT], rightX, topY, right, top);

		batch.setColor(oldColor);
	}

	/**
	 * Fills the area with copies of the region from its bottom-left corner; the copies on the
	 * right and top edges are cut to fit.
	 */
	private void tiles(Batch batch, TextureRegion region, float x, float y, float width, float height) {
		if (region == null || width <= 0 || height <= 0) {
			return;
		}
		int tileWidth = region.getRegionWidth(), tileHeight = region.getRegionHeight();
		for (float ty = 0; ty < height; ty += tileHeight) {
			float h = Math.min(tileHeight, height - ty);
			for (float tx = 0; tx < width; tx += tileWidth) {
				float w = Math.min(tileWidth, width - tx);
				if (w == tileWidth && h == tileHeight) {
					batch.draw(region, x + tx, y + ty, w, h);
				} else {
					// the region's y runs downwards, so the cut keeps the bottom rows
					tile.setRegion(region, 0, tileHeight - (int) Math.ceil(h), (int) Math.ceil(w), (int) Math.ceil(h));
					batch.draw(tile, x + tx, y + ty, w, h);
				}
			}
		}
	}
}
