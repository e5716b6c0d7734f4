package com.badlogic.gdx.scenes.scene2d.utils;

import com.badlogic.gdx.graphics.g2d.TiledPatch;

/**
 * Drawable of a TiledPatch; the patch is open so its shader mode can be switched.
 */
public class TiledNinePatchDrawable extends NinePatchDrawable {

	public final TiledPatch patch;

	public TiledNinePatchDrawable(TiledPatch patch) {
		super(patch);
		this.patch = patch;
	}
}
