/*
 * Image cell that starts with the graphics API's generated drawable, keeps at most one click
 * listener, and can resize only in one direction.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import cm.common.gdx.api.graphics.GfxApi;
import cm.common.gdx.app.App;

import com.badlogic.gdx.scenes.scene2d.UiHelper;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class CCell extends CImage {

	private ClickListener clickListener;

	public CCell() {
		super();
		UiHelper.setDrawable(this, App.get(GfxApi.class).getGeneratedDrawable());
	}

	public void setClickListener(ClickListener cs) {
		// A new listener replaces the previous one so only one is ever attached; null detaches the
		// current one.
		if (cs != null) {
			if (clickListener != null) {
				removeListener(clickListener);
			}
			clickListener = cs;
			addListener(clickListener);
		} else if (clickListener != null) {
			removeListener(clickListener);
			clickListener = null;
		}
	}

	public void setHeight(float height, SetMode mode) {
		// Max only grows and Min only shrinks: height 10 with argument 20 and Max gives 20, with
		// argument 5 it stays 10.
		switch (mode) {
		case Max:
			setHeight(Math.max(getHeight(), height));
			break;
		case Min:
			setHeight(Math.min(getHeight(), height));
			break;
		default:
			break;
		}
	}

	public void setWidth(float width, SetMode mode) {
		switch (mode) {
		case Max:
			setWidth(Math.max(getWidth(), width));
			break;
		case Min:
			setWidth(Math.min(getWidth(), width));
			break;
		default:
			break;
		}
	}

	public enum SetMode {
		Min, Max
	}

}
