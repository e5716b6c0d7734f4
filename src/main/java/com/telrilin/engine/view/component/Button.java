/*
 * Builds menu buttons from a sprite and a centered white label in the main font, both created at
 * (800, 0). Every constructor loads its texture under a key only when the engine lacks it, so
 * later buttons reuse it, then slices the sprite into a 1x3 tile sheet centered horizontally. The
 * constructors differ in texture, sprite key, whether the sprite is added under a key or created
 * directly, and how font size follows label length.
 */
package com.telrilin.engine.view.component;

import android.graphics.Color;
import android.graphics.Paint;

import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.Text;

import com.cm.Bitmap.Config.Config;
import com.telrilin.engine.view.RacingSurfaceView;

public class Button extends ButtonMain {
	/**
	 * Labels longer than ten characters drop from 30 to 26 px; the label text also serves as the
	 * sprite key.
	 */
	public Button(String text, OnClickListener listener) {
		super();

		mClickListener = listener;
		mListener = RacingSurfaceView.instance;

		EngineInterface engine = Engine.instance;
		if (engine.getTexture("button1") == null)
			engine.addTexture("button1", "graphics/menu/" + "button1" + ".png", Config.ARGB_8888);
		mSprite = engine.addSprite(text, "button1", 800, 0, 14);
		mSprite.setTiles(1, 3);
		mSprite.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
		mText = new Text(text, 800, 0);

		initPaints();
		int fs = 30;
		if (text.length() > 10)
			fs = 26;
		mText.setOwnPaint(fs, Color.WHITE, Paint.Align.CENTER, mListener.getMainFont());
		engine.addText(mText);
	}

	public Button(String icon, String text, OnClickListener listener) {
		this(icon, text, listener, false);
	}

	public Button(String icon, String text, OnClickListener listener, boolean isSmall) {
		this(icon, text, listener, isSmall, null);
	}

	/**
	 * icon is both the texture key and its asset path.
	 */
	public Button(String icon, String text, OnClickListener listener, boolean isSmall, String id) {
		mClickListener = listener;
		mListener = RacingSurfaceView.instance;

		EngineInterface engine = Engine.instance;
		if (engine.getTexture(icon) == null)
			engine.addTexture(icon, icon, Config.ARGB_8888);

		// The sprite key is id when one is given, else text plus icon, so two buttons with the
		// same text and icon share a key unless an id is passed.
		String buttonKey = "";
		if (id == null || id.isEmpty())
			buttonKey = text + icon;
		else
			buttonKey = id;
		// The small form draws from the "button1" texture, which this constructor does not load,
		// so it must already be in the engine; the sprite is created directly rather than added
		// under a key.
		if (isSmall) {
			mSprite = engine.createSprite(engine.getTexture("button1"));
			mSprite.setXY(800, 0);
		} else {
			mSprite = engine.addSprite(buttonKey, icon, 800, 0, 14);
		}
		mSprite.setTiles(1, 3);
		mSprite.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
		mText = new Text(text, 800, 0);

		initPaints();
		setName(icon + " " + text);
		int fs = 30;
		if (text.length() > 10)
			fs = 26;
		mText.setOwnPaint(fs, Color.WHITE, Paint.Align.CENTER, mListener.getMainFont());
		engine.addText(mText);
	}

	public void setTiles(int w, int h) {
		mSprite.setTiles(w, h);
	}

	/**
	 * Special buttons use the world-record texture under key "buttonw", and their font stays 30
	 * whatever the label length.
	 */
	public Button(boolean isSpecial, String text, OnClickListener listener) {
		this.mClickListener = listener;
		mListener = RacingSurfaceView.instance;

		EngineInterface engine = Engine.instance;

		if (isSpecial) {

			if (engine.getTexture("buttonw") == null)
				engine.addTexture("buttonw", "graphics/world_record/" + "button1" + ".png", Config.ARGB_8888);
			mSprite = engine.addSprite(text, "buttonw", 800, 0, 14);
			mSprite.setTiles(1, 3);
			mSprite.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
			this.mText = new Text(text, 800, 0);
			initPaints();

			int fs = 30;
			if (text.length() > 10)
				fs = 30;

			mText.setOwnPaint(fs, Color.WHITE, Paint.Align.CENTER, mListener.getMainFont());

		} else {

			if (engine.getTexture("button1") == null)
				engine.addTexture("button1", "graphics/menu/" + "button1" + ".png", Config.ARGB_8888);
			mSprite = engine.addSprite(text, "button1", 800, 0, 14);
			mSprite.setTiles(1, 3);
			mSprite.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
			this.mText = new Text(text, 800, 0);

			initPaints();

			int fs = 30;
			if (text.length() > 10)
				fs = 26;

			mText.setOwnPaint(fs, Color.WHITE, Paint.Align.CENTER, mListener.getMainFont());
		}
		engine.addText(mText);
	}

	/**
	 * The small form neither adds its sprite under a key nor adds its label to the engine.
	 */
	public Button(String text, OnClickListener listener, boolean isSmall) {
		this.mClickListener = listener;
		mListener = RacingSurfaceView.instance;

		EngineInterface engine = Engine.instance;

		if (engine.getTexture("button1") == null)
			engine.addTexture("button1", "graphics/menu/" + "button1" + ".png", Config.ARGB_8888);
		if (isSmall) {
			mSprite = engine.createSprite(engine.getTexture("button1"));
			mSprite.setXY(800, 0);
		} else {
			mSprite = engine.addSprite(text, "button1", 800, 0, 14);
		}
		mSprite.setTiles(1, 3);
		mSprite.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
		initPaints();
		mText = new Text(text, 800, 0);

		int fs = 30;
		if (text.length() > 10)
			fs = 26;

		mText.setOwnPaint(fs, Color.WHITE, Paint.Align.CENTER, mListener.getMainFont());
		if (!isSmall)
			engine.addText(mText);
	}

	/**
	 * size picks the texture, e.g. 2 loads graphics/menu/button2.png as "button2"; size 0 uses a
	 * 24 px font instead of 30. This form does not call initPaints.
	 */
	public Button(String text, int size, OnClickListener listener) {
		this.mSize = size;
		int fontSize = 30;
		if (mSize == 0)
			fontSize = 24;

		mClickListener = listener;
		mListener = RacingSurfaceView.instance;

		EngineInterface engine = Engine.instance;
		if (engine.getTexture("button" + size) == null)
			engine.addTexture("button" + size, "graphics/menu/" + "button" + size + ".png", Config.ARGB_8888);
		mSprite = engine.addSprite(text, "button" + size, 800, 0, 13);
		mSprite.setTiles(1, 3);
		mSprite.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
		mText = new Text(text, 800, 0);
		mText.setOwnPaint(fontSize, Color.WHITE, Paint.Align.CENTER, mListener.getMainFont());

		engine.addText(mText);
	}
}
