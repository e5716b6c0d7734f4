/*
 * Draws a tabbed menu screen whose subclasses call init first, then addTab, addTabContent,
 * addButton, setHeader and setSideGraphic to fill it. On each frame, process places the tab
 * headers and the current tab's texts below a vertical scroll offset. It shows the arrow while
 * more content lies below, and it updates the buttons and the cash panel. Touch and key input
 * share the yScroll and yScrollMax state: a drag in the content band scrolls instead of clicking.
 * A release goes to the buttons, then to the tab sprites named "tab0", "tab1" and so on, then to
 * the cash panel. Each tab's content is held as parallel arrays of texts and their offsets.
 */
package com.telrilin.engine.view;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.KeyEvent;

import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.ITexture;
import cm.graphics.SSprite;
import cm.graphics.Text;

import com.cm.Bitmap.Config.Config;
import com.telrilin.engine.SoundManager;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.view.component.Button;
import com.telrilin.engine.view.component.ButtonMain;
import com.telrilin.engine.view.component.CashBox;
import com.telrilin.engine.view.component.OnClickListener;

public class MenuView extends GeneralView {
	/**
	 * Set in init; process reads the font, player cash and respect points from it, so init must
	 * run before the first frame.
	 */
	ViewListener mListener;
	private static final String SPRITE_SIDE_GRAPHIC = "side_graphic";
	private static final String SPRITE_ARROW = "arrow";
	private static final String SPRITE_DIVIDER = "divider";

	/**
	 * Y position of every button made by addButton(ei, text, pWidth, listener); that method uses
	 * pWidth as the button's X.
	 */
	private static final float BUTTON_ROW_Y = 417f;

	Typeface mMainFont;

	private int mTabCount;
	private Text[] mTabHeaders;
	private int mCurrentTab;

	/**
	 * Indexed [tab][item]; the X and Y arrays keep the position each text had when it was added,
	 * used later as offsets from the content origin.
	 */
	private Text[][] mTabContent;
	private float[][] mTabContentX;
	private float[][] mTabContentY;
	/**
	 * A fullscreen tab hides the divider and side graphic, and its content clip widens from 465 to
	 * 730 pixels.
	 */
	private boolean[] mTabFullscreen;

	private ButtonMain[] mButtons;
	private int mButtonCount;
	private int mButtonPanelWidth;
	private CashBox mCashPanel;

	/**
	 * scrollingY stays true from the moment a drag passes its threshold until touchUp, and it
	 * blocks clicks meanwhile; firstTouch marks the start of a new gesture.
	 */
	boolean scrollingY = false;
	boolean firstTouch = true;
	float lastY = 0, yScroll = 0, yScrollMax = 0, scrollStartThreshold = 0;
	int minY = 180;
	int maxY = 406;

	/**
	 * Room for three tabs and five buttons; every tab starts with an empty content array.
	 */
	public MenuView() {
		mTabContent = new Text[3][0];
		mTabContentX = new float[3][0];
		mTabContentY = new float[3][0];
		mTabHeaders = new Text[3];
		mTabFullscreen = new boolean[3];
		mButtons = new ButtonMain[5];
	}

	@Override
	public void process(EngineInterface ei, long pTime) {
		// Content uses the full width when no side graphic exists or when the current tab is
		// flagged fullscreen.
		boolean isFull = ei.getSprite(SPRITE_SIDE_GRAPHIC) == null || mTabFullscreen[mCurrentTab];
		ei.getSprite(SPRITE_DIVIDER).setVisible(!isFull);
		drawTexts(ei, isFull);

		// The arrow hides at the bottom or when nothing scrolls: with yScrollMax 120 it disappears
		// once yScroll reaches -120.
		if (yScroll <= -yScrollMax || yScrollMax == 0) {
			SSprite.hideSprite(SPRITE_ARROW);
		} else {
			SSprite.showSprite(SPRITE_ARROW);
			ei.getSprite(SPRITE_ARROW).setXY(isFull ? 400 : 275, 390);
		}

		if (mButtons != null) {
			for (int f = 0; f < mButtonCount; f++) {
				mButtons[f].process(ei, pTime);
			}
		}

		// Both paints are rebuilt every frame from the listener's font; drawTexts assigns them to
		// the headers on the following frame.
		mActiveTabPaint = new Paint();
		mActiveTabPaint.setColor(0xff2183bc);
		mActiveTabPaint.setTextAlign(Paint.Align.CENTER);
		mActiveTabPaint.setTextSize(28f);
		mActiveTabPaint.setTypeface(mListener.getMainFont());
		mActiveTabPaint.setAntiAlias(true);
		mActiveTabPaint.setShadowLayer(2.0f, 1.0f, 1.0f, Color.WHITE);

		mIdleTabPaint = new Paint();
		mIdleTabPaint.setColor(0xff555555);
		mIdleTabPaint.setTextAlign(Paint.Align.CENTER);
		mIdleTabPaint.setTextSize(28f);
		mIdleTabPaint.setTypeface(mListener.getMainFont());
		mIdleTabPaint.setAntiAlias(true);
		mIdleTabPaint.setShadowLayer(2.0f, 1.0f, 1.0f, Color.WHITE);

		// The cash panel is refreshed from the listener every frame, so changes to money show
		// without extra calls.
		mCashPanel.setPlayerMoney(mListener.getPlayerCash(), mListener.getPlayerRespectPoints());
		mCashPanel.process(ei, pTime);
	}

	private void drawTexts(EngineInterface ei, boolean isFull) {
		// The content origin sits 155 pixels down, shifted by the scroll offset, which is zero or
		// negative.
		int heightOffset = (int) (yScroll + 155f);
		for (int f = 0; f < mTabCount; f++) {
			// Headers are centred in 123-pixel slots starting at x 40, giving 101, 224 and 347;
			// the active header sits 4 pixels higher.
			mTabHeaders[f].setXY(40 + (int) ((f + 0.5f) * 123f), 80 + (mCurrentTab == f ? 30 : 34));
			mTabHeaders[f].setOwnPaintWhite(mCurrentTab == f ? mActiveTabPaint : mIdleTabPaint);
		}
		int newYScrollMax = heightOffset;
		for (int f = 0; f < mTabContent[mCurrentTab].length; f++) {
			mTabContent[mCurrentTab][f].setXY(40 + mTabContentX[mCurrentTab][f], heightOffset + mTabContentY[mCurrentTab][f]);
			// The clip keeps text inside the content band from y 126, which is 281 pixels tall.
			mTabContent[mCurrentTab][f].setClip(40, 126, isFull ? 730 : 465, 281);
			// fade in content during the first 200 ms after a tab switch
			if (System.currentTimeMillis() - mTabSwitchTime < 200)
				mTabContent[mCurrentTab][f].setAlpha((System.currentTimeMillis() - mTabSwitchTime) / 200.0f);
			else
				mTabContent[mCurrentTab][f].setAlpha(1f);
			mTabContent[mCurrentTab][f].setVisible(true);
			// Tracks the lowest text bottom, allowing 20 pixels for its height.
			newYScrollMax = Math.max(newYScrollMax, (int) (heightOffset + mTabContentY[mCurrentTab][f] + 20));
			// Texts whose Y falls outside 110 to 457 are hidden even though the clip is also set.
			if (mTabContent[mCurrentTab][f].getY() < 110 || mTabContent[mCurrentTab][f].getY() > 457)
				mTabContent[mCurrentTab][f].setVisible(false);
			else
				mTabContent[mCurrentTab][f].setVisible(true);
		}
		// Subtracting yScroll makes the limit independent of the current scroll: at yScroll 0, a
		// text at offset 400 gives 155+400+20=575, and 575-416 allows 159 pixels of scrolling.
		yScrollMax = Math.max(0, newYScrollMax - yScroll - 406 - 10);
	}

	@Override
	public void touchDown(EngineInterface ei, float x, float y) {
		// Drag tracking only runs inside the content band between y 126 and 406; touchDown is
		// called repeatedly while the finger moves.
		if (y > 126 && y < 406) {
			// The first call of a gesture records the start point and requires 10 pixels of
			// movement before scrolling begins.
			if (firstTouch) {
				lastY = y;
				firstTouch = false;
				scrollingY = false;
				scrollStartThreshold = 10;
			} else {
				// When the threshold is first crossed, lastY is reset to y so the 10-pixel lead-in
				// is not applied as a jump; the threshold then drops to zero.
				if (Math.abs(y - lastY) > scrollStartThreshold) {
					if (scrollStartThreshold > 0)
						lastY = y;
					scrollStartThreshold = 0;
					scrollingY = true;
					yScroll += y - lastY;
					lastY = y;
					// Scroll is clamped to the range -yScrollMax to 0.
					if (yScroll < -yScrollMax)
						yScroll = -yScrollMax;
					if (yScroll > 0)
						yScroll = 0;
				}
			}
		}
		// While dragging, buttons and the cash panel receive no touchDown.
		if (scrollingY)
			return;

		if (mButtons != null) {
			for (int f = 0; f < mButtonCount; f++) {
				if (mButtons[f].touchDown(ei, x, y))
					return;
			}
		}

		mCashPanel.touchDown(ei, x, y);
	}

	@Override
	public void touchUp(EngineInterface ei, float x, float y) {
		// Resets the gesture, and a release that ends a drag is swallowed so it cannot trigger a
		// button or tab.
		firstTouch = true;
		if (scrollingY) {
			scrollingY = false;
			return;
		}

		if (mButtons != null) {
			for (int f = 0; f < mButtonCount; f++) {
				if (mButtons[f].touchUp(ei, x, y))
					return;
			}
		}

		// Tabs are hit-tested through their sprites with a 25-pixel tolerance; this is checked
		// only after no button took the release.
		for (int f = 0; f < mTabCount; f++) {
			if (ei.isTouched("tab" + f, x, y, 25)) {
				SoundManager.playSound(SoundManager.SND_CLICK);
				setCurrentTab(ei, f);
				return;
			}
		}

		mCashPanel.touchUp(ei, x, y);
	}

	/**
	 * Out-of-range indices wrap: mTabCount or above goes to 0, and a negative index goes to the
	 * last tab. A real switch resets scroll, starts the fade and hides the old tab's texts. The
	 * sprites are updated even when the tab is unchanged.
	 */
	protected void setCurrentTab(EngineInterface ei, int pTab) {
		if (pTab >= mTabCount)
			pTab = 0;
		if (pTab < 0)
			pTab = mTabCount - 1;
		if (pTab != mCurrentTab) {
			yScroll = 0;
			mTabSwitchTime = System.currentTimeMillis();
			for (int f = 0; f < mTabContent[mCurrentTab].length; f++) {
				mTabContent[mCurrentTab][f].setVisible(false);
			}
		}

		// Tile 0 is the idle look and tile 1 the selected look; the sprite "tab"+mCurrentTab must
		// already exist.
		ei.getSprite("tab" + mCurrentTab).setTileIndex(0);
		mCurrentTab = pTab;
		ei.getSprite("tab" + mCurrentTab).setTileIndex(1);
		if (ei.getSprite(SPRITE_DIVIDER) != null)
			ei.getSprite(SPRITE_DIVIDER).setVisible(!mTabFullscreen[mCurrentTab]);
		if (ei.getSprite(SPRITE_SIDE_GRAPHIC) != null)
			ei.getSprite(SPRITE_SIDE_GRAPHIC).setVisible(!mTabFullscreen[mCurrentTab]);
	}

	protected int getCurrentTab() {
		return mCurrentTab;
	}

	@Override
	public void init(EngineInterface ei, ViewListener mListener) throws Exception {
		this.mListener = mListener;
		mMainFont = mListener.getMainFont();
		ei.setLoadingImage("graphics/loading.jpg");
		ei.setBackgroundColor(Color.GRAY);

		ei.addTexture("menu_bg", "graphics/menu_bg.jpg", Config.RGB_565);
		ei.addTexture("divider", "graphics/divider.png", Config.RGB_565);
		ei.addTexture("arrow", "graphics/menu/arrow.png");
		ei.addTexture("tab", "graphics/menu/tab.png");

		ei.addSprite("menu_bg", "menu_bg", 0, 0).setLayer(2);
		// The divider is clipped to the same 281-pixel band as the content.
		ei.addSprite(SPRITE_DIVIDER, "divider", 510, 126, 9).setClip(510, 126, 229, 281);
		ISprite lSpr = ei.addSprite(SPRITE_ARROW, "arrow", 275, 400, 13);
		lSpr.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
		// The arrow texture is split into two tiles side by side, and the first is shown.
		lSpr.setTiles(2, 1);
		lSpr.setTileIndex(0);

		mCashPanel = new CashBox(ei, mListener, 735, 735, 15, 15);
		mCashPanel.show();
	}

	/**
	 * The first call creates the header sprite 165 pixels from the right edge; later calls only
	 * swap its texture.
	 */
	protected void setHeader(EngineInterface ei, ITexture lTex) {
		if (ei.getSprite("header") == null)
			ei.addSprite("header", lTex.getTextureName(), ei.getWidth() - 165, 17).setLayer(4);
		else
			ei.getSprite("header").setTexture(lTex);
	}

	/**
	 * Creating the side graphic also switches non-fullscreen tabs to the narrow content width used
	 * by process.
	 */
	protected void setSideGraphic(EngineInterface ei, ITexture lTex) {
		if (ei.getSprite(SPRITE_SIDE_GRAPHIC) == null)
			ei.addSprite(SPRITE_SIDE_GRAPHIC, lTex.getTextureName(), 545, 126, 4).setClip(545, 126, 229, 281);
		else
			ei.getSprite(SPRITE_SIDE_GRAPHIC).setTexture(lTex);
	}

	protected void addButton(EngineInterface ei, String text, int pWidth, OnClickListener listener) {
		Button button = new Button(text, listener);
		button.setXY(pWidth, BUTTON_ROW_Y);
		addButton(button);
	}

	/**
	 * The array holds five buttons; a sixth call throws ArrayIndexOutOfBoundsException.
	 */
	protected final void addButton(ButtonMain pButton) {
		mButtons[mButtonCount] = pButton;
		mButtonCount++;
	}

	/**
	 * Time of the last real tab switch, read by drawTexts for the 200 ms fade.
	 */
	private long mTabSwitchTime = 0;

	protected int addTab(EngineInterface ei, String pTabName, boolean pFullscreen) {
		int tab = addTab(ei, pTabName);
		mTabFullscreen[tab] = pFullscreen;

		return tab;
	}

	/**
	 * Adds header text and a two-tile sprite "tabN" at x 35+N*123. The later setCurrentTab(ei,
	 * mTabCount) wraps to 0, because the index equals the count before the increment. Tab 0
	 * therefore stays current and only refreshes its tiles. The return value is the new tab's
	 * index.
	 */
	protected int addTab(EngineInterface ei, String pTabName) {
		mTabHeaders[mTabCount] = new Text(pTabName, 0, 0);
		ei.addText(mTabHeaders[mTabCount]);
		ISprite lTabSprite = ei.addSprite("tab" + mTabCount, "tab", 35 + mTabCount * 123, 78);
		lTabSprite.setLayer(13);
		lTabSprite.setTiles(1, 2);
		lTabSprite.setTileIndex(mCurrentTab == mTabCount ? 1 : 0);

		setCurrentTab(ei, mTabCount);

		return mTabCount++;
	}

	/**
	 * Appends by copying into arrays one element longer. The text's current X and Y become its
	 * offsets, so callers position it relative to the content origin first. It stays hidden until
	 * drawTexts shows it on its own tab.
	 */
	protected void addTabContent(EngineInterface ei, int pTab, Text pTabContent) {
		pTabContent.setVisible(false);
		ei.addText(pTabContent);
		Text[] lTabContent = new Text[mTabContent[pTab].length + 1];
		float[] lTabContentX = new float[mTabContent[pTab].length + 1];
		float[] lTabContentY = new float[mTabContent[pTab].length + 1];
		for (int f = 0; f < mTabContent[pTab].length; f++) {
			lTabContent[f] = mTabContent[pTab][f];
			lTabContentX[f] = mTabContentX[pTab][f];
			lTabContentY[f] = mTabContentY[pTab][f];
		}
		lTabContent[lTabContent.length - 1] = pTabContent;
		lTabContentX[lTabContent.length - 1] = pTabContent.getX();
		lTabContentY[lTabContent.length - 1] = pTabContent.getY();
		mTabContent[pTab] = lTabContent;
		mTabContentX[pTab] = lTabContentX;
		mTabContentY[pTab] = lTabContentY;
	}

	@Override
	public void keyDown(EngineInterface ei, int keyCode) {
		// Up and down scroll 30 pixels with the same clamps as dragging; left and L1 go to the
		// previous tab, right and R1 to the next, wrapping at both ends.
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				yScroll += 30;
				if (yScroll > 0)
					yScroll = 0;
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				yScroll -= 30;
				if (yScroll < -yScrollMax)
					yScroll = -yScrollMax;
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				setCurrentTab(ei, mCurrentTab - 1);
				break;
			case KeyEvent.KEYCODE_BUTTON_L1:
				setCurrentTab(ei, mCurrentTab - 1);
				break;
			case KeyEvent.KEYCODE_BUTTON_R1:
				setCurrentTab(ei, mCurrentTab + 1);
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				setCurrentTab(ei, mCurrentTab + 1);
				break;
		}
	}

	@Override
	public void keyUp(EngineInterface ei, int keyCode) {

	}

	@Override
	public boolean handleBack(EngineInterface ei) {
		return false;
	}

	@Override
	public void unloadView(EngineInterface ei) {

	}

	private Paint mActiveTabPaint;
	private Paint mIdleTabPaint;

}
