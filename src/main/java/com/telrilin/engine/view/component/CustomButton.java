/*
 * Image button: create() loads the texture under its own path if needed, then adds a uniquely
 * named sprite and a centered white text at x 800. setSpriteButton() swaps in another sprite at
 * the current sprite's position.
 */
package com.telrilin.engine.view.component;

import android.graphics.Paint;

import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.Text;

import com.cm.Bitmap.Config.Config;
import com.telrilin.engine.ViewListener;

public class CustomButton extends ButtonMain {
	/**
	 * Shared across instances and appended to sprite names, e.g. the second button made from
	 * "a.png" gets sprite "a.png2", so sprites from the same image keep distinct names.
	 */
	static int buutonid = 0;
	public CustomButton(String img, EngineInterface gfx, ViewListener listener, OnClickListener clickListener) {
		create(img, gfx, listener, clickListener);
	}

	public CustomButton() {
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (mSprite != null) {
			mSprite.setVisible(visible);
        }
	}

	public void create(String img, EngineInterface gfx, ViewListener listener, OnClickListener clickListener) {
		mClickListener = clickListener;
		mListener = listener;
		buutonid++;
		// With the single tile set below, every state maps to tile 0.
		STATE_RELEASED = 0;
		STATE_SELECTED = 0;
		STATE_PRESSED = 0;

        if(gfx.getTexture(img) == null) {
		    gfx.addTexture(img, img, Config.ARGB_8888);
        }
		mSprite = gfx.addSprite(img + buutonid, img, 800, 0, 14);
		mSprite.setTiles(1, 1);
		mSprite.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
		mText = new Text("", 800, 0);
		initPaints();
		mText.setOwnPaint(26, android.graphics.Color.WHITE, Paint.Align.CENTER, mListener.getMainFont());
	}

	public void setSpriteButton(ISprite sprite) {
		sprite.setTiles(1, 1);
		sprite.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
		// The new sprite takes over the old one's position, and setVisible then reapplies the
		// button's visibility to it.
		sprite.setXY(mSprite.getX(), mSprite.getY());
		mSprite = sprite;
		setVisible(isVisible());
	}
}
