/*
 * Slides a panel between a start and an end position and fades its alpha, one frame at a time.
 * show() and hide() choose the direction of the slide, and fadeIn(), fadeOut() and setVisible()
 * choose the direction of the fade. process() then moves the current position and alpha by speed
 * times elapsed time, clamping them at their limits. Subclasses provide touch handling and can
 * read the current position and the mTouched flag.
 */
package com.telrilin.engine.view.component;

import cm.graphics.EngineInterface;

import com.telrilin.engine.ViewListener;

public abstract class ViewPanel {

	protected boolean isShown;
	private boolean isVisible;
	protected boolean mTouched;

	/**
	 * Speeds are in units per second, because process() multiplies them by deltaTime / 1000f. A
	 * fade speed of 255 means a full fade takes one second.
	 */
	protected float mMoveSpeedX = 600f, mMoveSpeedY = 400, mFadeSpeed = 255f, mCurrentAlpha = 255f;

	/**
	 * Start and end are fixed at construction, and only the current values change. An axis whose
	 * start equals its end never moves, because none of its conditions in process() can be true.
	 */
	protected float mStartX, mEndX, mStartY, mEndY, mCurrentX, mCurrentY;
	protected ViewListener mListener;

	public ViewPanel(EngineInterface engineInterface, ViewListener listener, float x1, float x2, float y1, float y2) {
		mStartX = x1;
		mEndX = x2;

		mStartY = y1;
		mEndY = y2;

		mCurrentX = mStartX;
		mCurrentY = mStartY;

		mListener = listener;
	}

	/**
	 * The /1000f treats deltaTime as milliseconds. For example, with mMoveSpeedX = 600 and
	 * deltaTime = 16, each call moves x by 9.6 units.
	 */
	public void process(EngineInterface engineInterface, long deltaTime) {
		if (isShown) {

			if (this.mEndX < this.mStartX && this.mCurrentX > this.mEndX) {
				this.mCurrentX -= this.mMoveSpeedX * deltaTime / 1000f;
			}
			if (this.mEndX > this.mStartX && this.mCurrentX < this.mEndX) {
				this.mCurrentX += this.mMoveSpeedX * deltaTime / 1000f;
			}

			if (this.mEndY < this.mStartY && this.mCurrentY > this.mEndY) {
				this.mCurrentY -= this.mMoveSpeedY * deltaTime / 1000f;
			}
			if (this.mEndY > this.mStartY && this.mCurrentY < this.mEndY) {
				this.mCurrentY += this.mMoveSpeedY * deltaTime / 1000f;
			}

			// The step above can pass the end, so this block snaps any overshoot back onto mEndX
			// and mEndY. Once a value sits on its end, the step conditions are false and it stays
			// there.
			if (this.mEndX < this.mStartX && this.mCurrentX < this.mEndX) {
				this.mCurrentX = this.mEndX;
			}
			if (this.mEndX > this.mStartX && this.mCurrentX > this.mEndX) {
				this.mCurrentX = this.mEndX;
			}

			if (this.mEndY < this.mStartY && this.mCurrentY < this.mEndY) {
				this.mCurrentY = this.mEndY;
			}
			if (this.mEndY > this.mStartY && this.mCurrentY > this.mEndY) {
				this.mCurrentY = this.mEndY;
			}

		} else {
			// While hidden, each axis moves back toward its start, and Math.min or Math.max stops
			// it exactly on the start in the same step.
			if (this.mEndX < this.mStartX && this.mCurrentX < this.mStartX) {
				this.mCurrentX = Math.min(this.mStartX, this.mCurrentX + this.mMoveSpeedX * deltaTime / 1000f);
			}
			if (this.mEndX > this.mStartX && this.mCurrentX > this.mStartX) {
				this.mCurrentX = Math.max(this.mStartX, this.mCurrentX - this.mMoveSpeedX * deltaTime / 1000f);
			}

			if (this.mEndY < this.mStartY && this.mCurrentY < this.mStartY) {
				this.mCurrentY = Math.min(this.mStartY, this.mCurrentY + this.mMoveSpeedY * deltaTime / 1000f);
			}
			if (this.mEndY > this.mStartY && this.mCurrentY > this.mStartY) {
				this.mCurrentY = Math.max(this.mStartY, this.mCurrentY - this.mMoveSpeedY * deltaTime / 1000f);
			}

		}

		// Alpha starts at 255 while isVisible starts false, so process() fades the panel toward 0
		// until fadeIn() or setVisible(true) is called.
		if (isVisible) {
			if (mCurrentAlpha < 255f) {
				mCurrentAlpha = Math.min(255f, mCurrentAlpha + mFadeSpeed * deltaTime / 1000f);

			}

		}
		if (!isVisible) {
			if (mCurrentAlpha > 0f) {
				mCurrentAlpha = Math.max(0f, mCurrentAlpha - mFadeSpeed * deltaTime / 1000f);

			}

		}

	}

	public void show() {
		isShown = true;
	}

	public void hide() {
		isShown = false;
	}

	public void fadeIn() {
		isVisible = true;
	}

	public void fadeOut() {
		isVisible = false;
	}

	public boolean isShown() {
		return isShown;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public boolean isTouched() {
		return mTouched;
	}

	public void setVisible(boolean visible) {
		this.isVisible = visible;

	}

	public float getCurrentX() {
		return this.mCurrentX;
	}

	public void setCurrentX(float x) {
		this.mCurrentX = x;
	}

	public float getCurrentY() {
		return this.mCurrentY;
	}

	public void setCurrentY(float y) {
		this.mCurrentY = y;
	}

	public abstract boolean touchDown(EngineInterface engineInterface, float x, float y);

	public abstract boolean touchUp(EngineInterface engineInterface, float x, float y);

}
