/*
 * Base for dialogs that keeps the back-key flag and back-key callback and can draw a sprite onto a
 * given canvas. Drawing, touches, dismissal and dismissability are left to subclasses.
 */
package com.telrilin.engine.view.component;

import android.graphics.Paint;

import cm.graphics.Canvas;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.SSprite;

public abstract class DrDialog implements IDrDialog {
	private boolean backEnabled = false;

    @Override
    public void setBackEnabled(boolean backEnabled) {
        this.backEnabled = backEnabled;
    }

    /** Back is enabled for dismissable dialogs or when explicitly set. */
    @Override
    public boolean isBackEnabled() {
        return isDismissable() || backEnabled;
    }

    OnClickListener onBackKeyClick;

	@Override
	public void setOnBackKeyClick(OnClickListener onBackKeyClick) {
		this.onBackKeyClick = onBackKeyClick;
	}

	/** draws prepared sprite's image */
	protected final void drawSprite(Canvas canvas, Paint paint, ISprite sprite) {
		if (sprite != null) {
			// A null sprite is skipped, but any other sprite must be an SSprite or the cast
			// throws; the canvas is set and the texture preloaded before drawing.
			SSprite s = (SSprite) sprite;
			s.setCanvas(canvas);
			s.preloadTexture();
			sprite.draw();
		}
	}

	@Override
	public void onBackKeyClosed() {
		// Does nothing when no back-key callback was set.
		if (onBackKeyClick != null) {
			onBackKeyClick.click();
		}
	}

	@Override
	public abstract void dismiss(EngineInterface gfx);

	@Override
	public abstract void draw(Canvas canvas, Paint paint, Paint paintText);

	@Override
	public abstract boolean touchDown(EngineInterface gfx, float x, float y);

	@Override
	public abstract boolean touchUp(EngineInterface gfx, float x, float y);

	@Override
	public abstract boolean isDismissable();
}
