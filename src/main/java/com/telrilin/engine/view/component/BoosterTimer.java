/*
 * Builds a timer badge from a center-aligned sprite on the shared "timer" texture and a white,
 * left-aligned label in the main font, both registered with the engine and started at (800, 0).
 * Positioning moves the label with the sprite, while every touch, click and selection hook does
 * nothing, so the badge never reacts to input.
 */
package com.telrilin.engine.view.component;

import android.graphics.Color;
import android.graphics.Paint;

import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.Text;

import com.cm.Bitmap.Config.Config;
import com.telrilin.engine.view.RacingSurfaceView;

public class BoosterTimer extends ButtonMain {

	String TAG = "BoosterTimer";

	private static int sSpriteCount = 0;

	public BoosterTimer(EngineInterface engine, OnClickListener listener) {
		super();

		mClickListener = listener;
		mListener = RacingSurfaceView.instance;

		// The texture is loaded once and shared. The sprite key is the current time plus a
		// per-instance counter, so each instance gets its own sprite.
		if (engine.getTexture("timer") == null)
			engine.addTexture("timer", ("graphics/buttons/" + "timer") + ".png", Config.ARGB_8888);
		mSprite = engine.addSprite(String.valueOf(System.currentTimeMillis()) + "_" + (sSpriteCount++), "timer", 800, 0, 15);

		mSprite.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
		mText = new Text("", 800, 0);

		initPaints();

		mText.setOwnPaint(30, Color.WHITE, Paint.Align.LEFT, mListener.getMainFont());
		engine.addText(mText);
	}

	@Override
	public void setXY(float x, float y) {
		mSprite.setXY(x, y);
		mText.setXY(x + 15, y + 28);
	}

	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);
		mSprite.setVisible(b);
	}

	@Override
	public void click(EngineInterface engine) {
	}

	@Override
	public void deselect() {
	}

	@Override
	public void select() {
	}

	@Override
	public boolean touchDown(EngineInterface engine, float x, float y) {
		return false;
	}

	@Override
	public boolean touchUp(EngineInterface engine, float x, float y) {
		return false;
	}

	public interface OnBoosterTimerFinishedListener {
		public void onBoosterTimerFinished();
	}
}
