/*
 * At setup it registers for notices through App.registerToAll and prints each notice it consumes
 * to standard output with a "DF: " prefix.
 */
package com.telrilin.engine.view.filter;

import cm.common.gdx.app.App;
import cm.common.gdx.app.AppHandler;
import cm.common.gdx.app.SetupListener;
import cm.common.gdx.notice.Notice;

public class DebugFilter extends AppHandler implements SetupListener {
	@Override
	public void setup() {
		App.registerToAll(this);
	}

	@Override
	public void consumeNotice(Notice notice) {
		super.consumeNotice(notice);
		System.out.println("DF: " + notice);
	}
}
