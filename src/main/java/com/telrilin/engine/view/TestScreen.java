/*
 * Builds a test screen that, after the base setup, adds one actor through Ui: a magenta SSprite
 * created with 20, 20, 40, 30 and a fill paint.
 */
package com.telrilin.engine.view;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import cm.graphics.EngineInterface;
import cm.graphics.SSprite;

import com.telrilin.engine.ViewListener;
import com.telrilin.engine.ui.Ui;

public class TestScreen extends NewGeneralView {

	@Override
	public void init(EngineInterface engineInterface, ViewListener listener) throws Exception {
		super.init(engineInterface, listener);
		
		LinearGradient gradient = new LinearGradient(10,
				58, 10, 58,
				Color.WHITE, Color.RED, Shader.TileMode.CLAMP);
		
		Paint paint = new Paint();
		// FILL style paints the sprite's shape solid rather than as an outline.
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.MAGENTA);
		Ui.actor(this, new SSprite(20, 20, 40, 30, paint)).done();
	}
}
