/*
 * Shows a help screen with six topic titles in a left list and the selected topic's word-wrapped
 * text on the right, both clipped to a band and scrolled separately by vertical drags. init loads
 * the textures and creates one list-item sprite per title, and process redraws all text every
 * frame from the current selection and the two scroll offsets. touchDown follows drags and moves
 * the offsets, touchUp either ends a drag or selects the tapped topic, and the D-pad moves the
 * selection. Each way of changing the selection swaps the list-item textures and resets the right
 * offset. Back returns to ModeSelectionView.
 */
package com.telrilin.engine.view;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.KeyEvent;

import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.Text;

import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.R;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.view.modeselection.ModeSelectionView;

public class HelpTopicsView extends GeneralView {
	/**
	 * Index into both mTopicTitles and mTopicTexts, which are paired by position.
	 */
	int mSelectedIdx = 0;
	boolean waitForUp = false;

	String[] mTopicTitles = { RacingSurfaceView.getString(R.string.TXT_SUMMARY),
							  RacingSurfaceView.getString(R.string.TXT_REWARDS),
							  RacingSurfaceView.getString(R.string.TXT_RANKING),
							  RacingSurfaceView.getString(R.string.TXT_DOWNSHIFTING),
							  RacingSurfaceView.getString(R.string.TXT_TIMEOUTS),
							  RacingSurfaceView.getString(R.string.TXT_DISQUALIFICATION)};

	String[] mTopicTexts = { RacingSurfaceView.getString(R.string.TXT_HELP_1),
							 RacingSurfaceView.getString(R.string.TXT_HELP_2),
							 RacingSurfaceView.getString(R.string.TXT_HELP_3),
							 RacingSurfaceView.getString(R.string.TXT_HELP_4),
							 RacingSurfaceView.getString(R.string.TXT_HELP_5),
							 RacingSurfaceView.getString(R.string.TXT_HELP_6)};

	Typeface electrotomeFont;

	boolean scrollingY = false, firstTouch = true;
	float lastY = 0;

	/**
	 * Scroll offsets are zero or negative and kept within [-yScrollMax, 0]; _l is the title list
	 * and _r is the topic text.
	 */
	float yScroll_r = 0, yScrollMax_r = 0, yScroll_l = 0, yScrollMax_l = 0;
	float scrollStartThreshold = 0;

	/**
	 * This field hides GeneralView.listener; init assigns only this one, and handleBack uses it.
	 */
	ViewListener listener;

	private void drawTexts(EngineInterface gl) {
		gl.clearTexts();

		Text text;

		// LEAGUE TITLE
		text = new Text(RacingSurfaceView.getString(R.string.TXT_PRO_LEAGUE), 55, 115);
		text.setOwnPaint(28, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
		gl.addText(text);

		int i;
		for (i = 0; i < mTopicTitles.length; i++) {
			// Title rows are 50 px apart and shifted by the left offset; with i = 2 and yScroll_l
			// = -20, the text sits at 158 + 100 - 20 + 6 = 244.
			text = new Text(mTopicTitles[i], 55, 158 + i * 50 + (int)yScroll_l + 6);
			text.setOwnPaint(28, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
			text.setClip(0, 126, 800, 281);
			gl.addText(text);
			// The matching list-item sprite is placed 31 px above its title text, so it follows
			// the same scroll.
			if (gl.getSprite("listitem" + i) != null) gl.getSprite("listitem" + i).setXY(45, 153 - 20 + i * 50 + yScroll_l);
		}

		// Wraps the selected topic at a width of 410, using text.getOwnPaintWhite() from the last
		// title Text built above.
		String[] lines = ((Engine)gl).splitString(mTopicTexts[mSelectedIdx], text.getOwnPaintWhite(), 410, 0, ' ').toArray(new String[0]);
		// Text lines go 30 px apart, starting at 153 plus the right offset.
		int y = 153 + (int)yScroll_r;
		for (String s : lines) {
			text = new Text(s, 342, y);
			text.setOwnPaint(26, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
			text.setClip(0, 126, 800, 281);
			gl.addText(text);
			y += 30;
		}

		// arrows
		yScrollMax_l = Math.max(0, (mTopicTitles.length - 5) * 50);
		yScrollMax_r = Math.max(0, lines.length * 30 - 281);

		// Tile 0 shows while scrolling is possible; the later check switches to tile 1 once the
		// offset reaches its limit, which also holds when the maximum is 0 and the offset is 0.
		if (yScrollMax_r != 0) {
			gl.getSprite("arrow_r").setTileIndex(0);
		}
		if (yScroll_r <= -yScrollMax_r) {
			gl.getSprite("arrow_r").setTileIndex(1);
		}
		if (yScrollMax_l != 0) {
			gl.getSprite("arrow_l").setTileIndex(0);
		}
		if (yScroll_l <= -yScrollMax_l) {
			gl.getSprite("arrow_l").setTileIndex(1);
		}
	}
	@Override
	public void process(EngineInterface gl, long deltaTime) {
		drawTexts(gl);
	}

	@Override
	public void touchDown(EngineInterface gl, float x, float y) {
			// Only touches inside the band 126 < y < 407 can scroll.
			if (y > 126 && y < 407) {
				// The first call after touchUp only records the start point; the finger must then
				// move more than 10 px before a drag begins.
				if (firstTouch) {
					lastY = y;
					firstTouch = false;
					scrollingY = false;
					scrollStartThreshold = 10;
				} else if (Math.abs(y - lastY) > scrollStartThreshold) {
					// scroll
					if (scrollStartThreshold > 0) lastY = y;
					// Once the movement passes the threshold, lastY has just been moved to y, so
					// the drag starts without a jump; zeroing the threshold makes every later move
					// scroll. Example: from a start at 200, a call at 215 starts the drag with no
					// shift, and a call at 230 scrolls by 15.
					scrollStartThreshold = 0;
					scrollingY = true;
					// x > 300 scrolls the topic text, and anything to the left scrolls the title
					// list; each offset is clamped to [-max, 0].
					if (x > 300) {
						yScroll_r += y - lastY;
						lastY = y;
						if (yScroll_r < -yScrollMax_r) {
							yScroll_r = -yScrollMax_r;
						} else if (yScroll_r > 0) yScroll_r = 0;
					} else {
						yScroll_l += y - lastY;
						lastY = y;
						if (yScroll_l < -yScrollMax_l) {
							yScroll_l = -yScrollMax_l;
						} else if (yScroll_l > 0) yScroll_l = 0;
					}
				}
			}
		if (waitForUp) {
			return;
		}
		waitForUp = true;
		if (scrollingY) {
			return;
		}
	}
	
	@Override
	public void touchUp(EngineInterface gl, float x, float y) {
		waitForUp = false;
		// Resetting firstTouch makes the next touchDown record a fresh start point.
		firstTouch = true;
		// A touch that turned into a drag never selects a topic.
		if (scrollingY) {
			scrollingY = false;
		} else {
			int i;
			for (i = 0; i < mTopicTitles.length; i++) {
				if (y > 126 && y < 407 && x < 300) {
					// Hit test on the list-item sprite with a 10 px margin; the old selection gets
					// the plain texture and the new one the highlight, and the text scroll returns
					// to the top.
					if (gl.isTouched("listitem" + i, x, y, 10)) {
						gl.getSprite("listitem" + mSelectedIdx).setTexture(gl.getTexture("listitem"));
						mSelectedIdx = i;
						yScroll_r = 0;
						gl.getSprite("listitem" + mSelectedIdx).setTexture(gl.getTexture("listitem_hl"));
						break;
					}
				}
			}			
		}
	}
	
	@Override
	public void init(EngineInterface gl, ViewListener listener) {
		this.listener = listener;
		mSelectedIdx = 0;

		// LOADING IMAGE
		gl.setLoadingImage("graphics/loading.jpg");

		gl.setBackgroundColor(Color.GRAY);
		//MENU BACKGROUND IMAGE
		gl.addTexture("menu_bg",	"graphics/menu_bg.jpg", Config.RGB_565);
		gl.addSprite("menu_bg", 	"menu_bg",		 	  	0,	  0).setLayer(2);

		electrotomeFont = listener.getMainFont();

		gl.addTexture("listitem", "graphics/menu/listitem.png");
		gl.addTexture("listitem_hl", "graphics/menu/listitem_sel.png");
		gl.addTexture("divider", "graphics/divider.png", Config.RGB_565);
		gl.addTexture("trophy_frame", "graphics/menu/trophy_frame.png");
		gl.addTexture("friends", "graphics/menu/friends.png", Config.ARGB_8888);

		// The divider at x = 300 matches the split that touch handling uses between the list and
		// the text.
		gl.addSprite("divider", "divider", 300, 128).setLayer(9);

		// arrow
		gl.addTexture(RacingSurfaceView.getString(R.string.arrow), "graphics/menu/arrow.png");
		gl.addSprite("arrow_r", RacingSurfaceView.getString(R.string.arrow), 545+00, 396).setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
		gl.addSprite("arrow_l", RacingSurfaceView.getString(R.string.arrow), 170+00, 396).setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
		// Each arrow has two tiles; drawTexts picks tile 0 or 1 from the scroll state.
		gl.getSprite("arrow_r").setTiles(2, 1);
		gl.getSprite("arrow_l").setTiles(2, 1);

		for (int i = 0; i < mTopicTitles.length; i++) {
			// Sprites start 17 px lower than where drawTexts places them; the first process call
			// moves them.
			gl.addSprite("listitem" + i, mSelectedIdx == i ? "listitem_hl" : "listitem", 45, 150 + i * 50)
			  .setClip(0, 126, 300, 281);
		}



	}
	
	@Override
	public boolean handleBack(EngineInterface gl) {
		listener.setNewView(new ModeSelectionView(), false);
		// true tells the caller that the back key was handled.
		return true;
	}
	
	@Override
	public void keyDown(EngineInterface gl, int keyCode) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_DOWN:
				// The selection moves within 0 to length - 1; the previous item loses its
				// highlight and the text scroll resets, while the list offset is left unchanged.
				if (mSelectedIdx < mTopicTitles.length-1) {
					mSelectedIdx++;
					yScroll_r = 0;
					gl.getSprite("listitem" + (mSelectedIdx-1)).setTexture(gl.getTexture("listitem"));
					gl.getSprite("listitem" + mSelectedIdx).setTexture(gl.getTexture("listitem_hl"));
				}
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				if (mSelectedIdx > 0) {
					mSelectedIdx--;
					yScroll_r = 0;
					gl.getSprite("listitem" + (mSelectedIdx+1)).setTexture(gl.getTexture("listitem"));
					gl.getSprite("listitem" + mSelectedIdx).setTexture(gl.getTexture("listitem_hl"));
				}
				break;
		}
	}
	
	@Override
	public void keyUp(EngineInterface gl, int keyCode) {
		
	}

	@Override
	public void unloadView(EngineInterface gl) {
	}
	
}
