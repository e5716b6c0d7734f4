/*
 * Image actor that remembers which RegionData it shows, resolving it to a drawable through the
 * graphics API, and can draw with its own shader. A size change first realigns the parent through
 * Create and then passes this actor to an optional listener. Drawing installs the shader, runs
 * each non-null uniform setter, draws, then sets the batch back to its default shader.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import cm.common.gdx.ColorHelper;
import cm.common.gdx.api.assets.RegionData;
import cm.common.gdx.api.graphics.GfxApi;
import cm.common.gdx.app.App;
import cm.common.gdx.creation.Create;
import cm.common.gdx.creation.DrawableSetter;
import cm.common.gdx.creation.ImageSetter;
import cm.common.util.Callable;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ShaderUniformSetter;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.UiHelper;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class CImage extends Image implements CActor, ImageSetter, DrawableSetter {

	private Callable.CP<CActor> call;
	private RegionData data;

	public RegionData getRegionData() {
		return data;
	}

	public CImage() {
		super();
	}

	public final void unsetImage() {
		setImage((RegionData) null);
	}

	@Override
	public void setImage(Drawable image) {
		// A drawable given directly has no region, so getRegionData returns null afterwards.
		data = null;
		UiHelper.setDrawable(this, image);
	}

	@Override
	public void setImage(RegionData image) {
		if (image == null) {
			UiHelper.setDrawable(this, null);
			data = image;
		} else if (data == image) {
			return;
		} else {
			data = image;
			GfxApi design = App.get(GfxApi.class);
			// Without a registered GfxApi the data is recorded but the current drawable is left
			// unchanged.
			if (design != null) {
				UiHelper.setDrawable(this, design.getDrawable(image));
			}
		}
	}

	@Override
	public final void setColor(int c) {
		ColorHelper.setColor(this, c);
	}

	public void setSizeChangeListener(Callable.CP<CActor> call) {
		this.call = call;
	}

	@Override
	protected void sizeChanged() {
		super.sizeChanged();
		Create.realign(getParent());
		if (call != null) {
			call.call(this);
		}
	}

	@Override
	public void setPosition(Actor other) {
		setPosition(other.getX(), other.getY());
	}

	public float getCenterX() {
		return getX() + (getWidth() / 2);
	}

	public float getCenterY() {
		return getY() + (getHeight() / 2);
	}

	@Override
	public String toString() {
		return "CGroup [getName()=" + getName() + ", getX()=" + getX() + ", getY()=" + getY() + ", getWidth()=" + getWidth() + ", getHeight()=" + getHeight() + "]";
	}

	private ShaderProgram shader;

	public void setShader(ShaderProgram shader) {
		this.shader = shader;
	}

	public ShaderProgram getShader() {
		return shader;
	}

	private ShaderUniformSetter[] uniforms;

	public void setUniform(ShaderUniformSetter... us) {
		uniforms = us;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (shader != null) {
			batch.setShader(shader);
			if (uniforms != null) {
				for (ShaderUniformSetter us : uniforms) {
					if (us != null) {
						us.setup(shader);
					}
				}
			}
			super.draw(batch, parentAlpha);
			// Passing null returns the batch to its default shader.
			batch.setShader(null);
		} else {
			super.draw(batch, parentAlpha);
		}
	}

	/**
	 * Requires the current drawable to be a TextureRegionDrawable; any other type fails the cast.
	 */
	public final TextureRegion getTextureRegion() {
		return ((TextureRegionDrawable) getDrawable()).getRegion();
	}

}
