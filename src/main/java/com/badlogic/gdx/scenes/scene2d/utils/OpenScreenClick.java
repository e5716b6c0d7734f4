/*
 * A Click that asks ScreenApi to switch to screenType with the stored parameters; the
 * single-argument constructor uses null parameters.
 */
package com.badlogic.gdx.scenes.scene2d.utils;

import cm.common.gdx.api.screen.Screen;
import cm.common.gdx.api.screen.ScreenApi;
import cm.common.gdx.app.App;

public class OpenScreenClick extends Click {

	final Class<? extends Screen> screenType;
	final Object[] params;

	public OpenScreenClick(Class<? extends Screen> screenType, Object... params) {
		this.screenType = screenType;
		this.params = params;
	}

	public OpenScreenClick(Class<? extends Screen> screenType) {
		this.screenType = screenType;
		params = null;
	}

	@Override
	public void click() {
		App.get(ScreenApi.class).setScreen(screenType, getParams());
	}

	/**
	 * Read on each click, so a subclass can supply values computed at click time.
	 */
	protected Object[] getParams() {
		return params;
	}
}
