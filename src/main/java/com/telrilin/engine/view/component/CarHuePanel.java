/*
 * Shows a horizontal hue strip with a cursor for picking a car's body or rim hue. A touch within
 * the strip's band maps x to a hue in degrees and raises mNeedUpdateColor, throttled to once per
 * mColorUpdatePeriod ms. resetColor loads the current colour from the player's saved car setting,
 * or from the car's defaults when unpainted, into the HSV arrays passed to the constructor.
 * mPaintMode picks which array drives mHue: 0 for body, 1 for rim. process repositions the strip
 * each frame and glides the cursor toward mNextCursorX.
 */
package com.telrilin.engine.view.component;

import cm.common.gdx.app.App;
import cm.graphics.EngineInterface;

import com.cm.Bitmap.Config.Color;
import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.PlayerCarSetting;

public class CarHuePanel extends ViewPanel {
	private static final String SPRITE_HUE = "hue";
	private static final String SPRITE_HUE_CURSOR = "cp_cursor";
	/**
	 * Colour channels are divided by this before scaling to 0 to 255; for example, a channel of
	 * 1.25 becomes 255.
	 */
	private static final float CAR_COLOR_MULTI = 1.25f;
	private float mHue;
	private Car mSelectedCar;
	private int mSelectedCarIdx = -1;
	boolean mNeedUpdateColor;
	private long mNextColorUpdate;
	private int mColorUpdatePeriod = 200;
	private boolean mRimHSVloaded;
	/**
	 * Arrays supplied by the caller; resetColor writes into them in place, so the results are
	 * visible through the caller's references.
	 */
	private float[] mTempHSV;
	private float[] mTempHSVRim;
	int mPaintMode = 0;

	public CarHuePanel(EngineInterface ei, ViewListener listener, float x, float y, float baseX, float baseY,
			float[] hsv, float[] hsvRim) {
		super(ei, listener, x, y, baseX, baseY);
		this.mTempHSV = hsv;
		this.mTempHSVRim = hsvRim;
		ei.addTexture("hue", "graphics/garage/hue.png", Config.ARGB_8888);
		ei.addTexture("cp_cursor", "graphics/garage/cp_cursor.png", Config.ARGB_8888);
		resetColor();
		// Cursor x maps a hue of 0 to 360 onto the 800-pixel strip, shifted left by 15; for
		// example, hue 180 gives 385.
		ei.addSprite("cp_cursor", "cp_cursor", ((this.mHue * 800.0f) / 360.0f) - 15.0f, 82.0f).setLayer(12);
		ei.addSprite("hue", "hue", 0.0f, getCurrentX()).setLayer(11);
		ei.getSprite("cp_cursor").setClip(0.0f, 75.0f, 800.0f, 405.0f);
		ei.getSprite("hue").setClip(0.0f, 75.0f, 800.0f, 405.0f);
		this.mMoveSpeedY = 400.0f;
	}

	/**
	 * Target x for the cursor glide in process; -1 means no target, so the cursor sits at the
	 * position computed from mHue.
	 */
	private float mNextCursorX = -1.0f;

	public boolean touchDown(EngineInterface ei, float x, float y) {
		// Only touches from 10 above to 70 below mCurrentY count. A touch there cancels any glide,
		// so the cursor follows the hue set by setColor.
		if (y > this.mCurrentY + 70.0f || y < this.mCurrentY - 10.0f) {
			return false;
		}
		this.mNextCursorX = -1.0f;
		this.mTouched = true;
		setColor(ei, x, y, false);
		return true;
	}

	public boolean touchUp(EngineInterface ei, float x, float y) {
		this.mTouched = false;
		return (y > this.mCurrentY + 70.0f || y < this.mCurrentY - 10.0f) ? false : true;
	}

	public float getHue() {
		return this.mHue;
	}

	public void process(EngineInterface ei, long elapsedTime) {
		super.process(ei, elapsedTime);
		ei.getSprite("hue").setXY(getCurrentX(), this.mCurrentY);
		if (this.mNextCursorX != -1.0f) {
			float cursorX = ei.getSprite("cp_cursor").getX();
			// Snaps when within 4 pixels. Otherwise it moves at 700 px/s, slowing to five times
			// the distance once closer than 100 but never below 200; for example, 60 px away gives
			// 300 px/s.
			if (Math.abs(this.mNextCursorX - cursorX) < 4.0f) {
				cursorX = this.mNextCursorX;
			} else {
				float speed = 700.0f;
				if (((int) Math.abs(this.mNextCursorX - cursorX)) < 100) {
					speed = Math.max(((int) Math.abs(this.mNextCursorX - cursorX)) * 5.0f, 200.0f);
				}
				if (this.mNextCursorX > cursorX) {
					cursorX += (((float) elapsedTime) * speed) / 1000.0f;
				}
				if (this.mNextCursorX < cursorX) {
					cursorX -= (((float) elapsedTime) * speed) / 1000.0f;
				}
				// Each glide step requests a colour refresh.
				this.mNeedUpdateColor = true;
			}
			ei.getSprite("cp_cursor").setXY(cursorX, this.mCurrentY - 4.0f);
		} else {
			ei.getSprite("cp_cursor").setXY((getCurrentX() + ((this.mHue * 800.0f) / 360.0f)) - 15.0f,
					this.mCurrentY - 4.0f);
		}
	}

	public void setSelectedCar(Car car, int carIdx) {
		this.mSelectedCar = car;
		this.mSelectedCarIdx = carIdx;
		// Loads the rim colour first, then the body colour, leaving body mode active with mHue
		// taken from the body.
		this.mRimHSVloaded = true;
		this.mPaintMode = 1;
		resetColor();
		this.mPaintMode = 0;
		resetColor();
		this.mNextCursorX = (getCurrentX() + ((this.mHue * 800.0f) / 360.0f)) - 15.0f;
	}

	public void resetColor() {
		if (this.mSelectedCar != null || this.mSelectedCarIdx != -1) {
			PlayerCarSetting plarSet = null;
			// If several saved settings share the index, the last match wins.
			for (PlayerCarSetting pcs : App.get(PlayerDataHolder.class).getVar().getPlayerCars()) {
				if (pcs.getIdx() == this.mSelectedCarIdx) {
					plarSet = pcs;
				}
			}
			if (this.mPaintMode == 0) {
				if (plarSet == null || !plarSet.isPainted()) {
					android.graphics.Color.colorToHSV(Color.rgb(
							(int) ((255.0f * this.mSelectedCar.getRedColor()) / CAR_COLOR_MULTI),
							(int) ((255.0f * this.mSelectedCar.getGreenColor()) / CAR_COLOR_MULTI),
							(int) ((255.0f * this.mSelectedCar.getBlueColor()) / CAR_COLOR_MULTI)), this.mTempHSV);
				} else {
					android.graphics.Color.colorToHSV(
							Color.rgb((int) ((255.0f * plarSet.getRed()) / CAR_COLOR_MULTI),
									(int) ((255.0f * plarSet.getGreen()) / CAR_COLOR_MULTI),
									(int) ((255.0f * plarSet.getBlue()) / CAR_COLOR_MULTI)), this.mTempHSV);
				}
			}
			if (this.mPaintMode == 1) {
				if (plarSet == null || !plarSet.isRimPainted()) {
					android.graphics.Color.colorToHSV(Color.rgb(
							(int) ((255.0f * this.mSelectedCar.getRimRedColor()) / CAR_COLOR_MULTI),
							(int) ((255.0f * this.mSelectedCar.getRimGreenColor()) / CAR_COLOR_MULTI),
							(int) ((255.0f * this.mSelectedCar.getRimBlueColor()) / CAR_COLOR_MULTI)), this.mTempHSVRim);
				} else {
					android.graphics.Color.colorToHSV(
							Color.rgb((int) ((255.0f * plarSet.getRimRed()) / CAR_COLOR_MULTI),
									(int) ((255.0f * plarSet.getRimGreen()) / CAR_COLOR_MULTI),
									(int) ((255.0f * plarSet.getRimBlue()) / CAR_COLOR_MULTI)), this.mTempHSVRim);
				}
			}
			if (this.mPaintMode == 0) {
				this.mHue = this.mTempHSV[0];
			} else if (this.mPaintMode == 1) {
				this.mHue = this.mTempHSVRim[0];
			}
			this.mNextCursorX = (getCurrentX() + ((this.mHue * 800.0f) / 360.0f)) - 15.0f;
		}
	}

	private void setColor(EngineInterface ei, float x, float y, boolean force) {
		if (ei.isTouched("hue", x, y, 30.0f) || (!force && ei.isTouched("cp_cursor", x, y, 30.0f))) {
			// Subtracts 15 to match the cursor offset and clamps to 0 to 795 before mapping to
			// degrees; for example, x 415 gives 400 px, which is hue 180.
			this.mHue = x - 15.0f;
			if (this.mHue < 0.0f) {
				this.mHue = 0.0f;
			}
			if (this.mHue > 795.0f) {
				this.mHue = 795.0f;
			}
			this.mHue = (this.mHue * 360.0f) / 800.0f;
			// force bypasses the throttle; otherwise an update request is raised at most once per
			// mColorUpdatePeriod, which is 200 ms.
			if (force || System.currentTimeMillis() > this.mNextColorUpdate) {
				this.mNeedUpdateColor = true;
				this.mNextColorUpdate = ((long) this.mColorUpdatePeriod) + System.currentTimeMillis();
			}
		}
	}

	/**
	 * Toggles between body and rim. The rim colour loads on the first switch unless setSelectedCar
	 * has already loaded it.
	 */
	public void switchMode() {
		if (this.mPaintMode == 0) {
			this.mPaintMode = 1;
			if (!this.mRimHSVloaded) {
				resetColor();
				this.mRimHSVloaded = true;
			}
			this.mHue = this.mTempHSVRim[0];
		} else {
			this.mPaintMode = 0;
			this.mHue = this.mTempHSV[0];
		}
		this.mNextCursorX = (getCurrentX() + ((this.mHue * 800.0f) / 360.0f)) - 15.0f;
	}

	/**
	 * Calls process with zero elapsed time after each load so the sprites are repositioned at
	 * once: rim first, then body, ending in body mode.
	 */
	public void resetColorNow(EngineInterface ei) {
		this.mPaintMode = 1;
		resetColor();
		process(ei, 0);
		this.mPaintMode = 0;
		resetColor();
		process(ei, 0);
	}
}
