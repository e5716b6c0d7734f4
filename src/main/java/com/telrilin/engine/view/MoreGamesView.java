/*
 * Shows a vertically scrollable list of offers fetched once in init, one MoreGamesElement per
 * offer in rows 160 pixels apart starting at y 80. touchDown runs repeatedly during a drag and
 * adds each movement to scrollY. It moves the elements once total movement passes 5 pixels.
 * touchUp treats a gesture of 10 pixels or less as a tap, opens the matching offer's link and logs
 * a click event. lastY of -1 marks that no gesture is in progress.
 */
package com.telrilin.engine.view;

import android.graphics.Typeface;

import cm.common.gdx.app.App;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;

import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.api.FlurryEventsMapper;
import com.telrilin.DragRacing.api.MoreGamesApi;
import com.telrilin.engine.MoreGamesElement;
import com.telrilin.engine.SoundManager;
import com.telrilin.engine.ViewListener;
import com.telrilin.utils.Offer;

import java.util.HashMap;

public class MoreGamesView extends GeneralView {
	private Typeface electrotomeFont;

	MoreGamesElement[] elements;
	EngineInterface engine;
	ViewListener listener;
	int scrollY = 0;
	/**
	 * -1 means no previous touch point, so the first touchDown of a gesture only records y.
	 */
	float lastY = -1;
	Offer[] offers;
	/**
	 * Total absolute movement in the current gesture, used to tell a tap from a drag.
	 */
	private int scrollDistance;

	@Override
	public void process(EngineInterface engine, long pTime) {

	}

	@Override
	public void touchDown(EngineInterface engine, float x, float y) {
		if (lastY != -1) {
			scrollY -= (lastY - y);
			scrollDistance += Math.abs(lastY - y);
			// The lower bound lets the last row reach the screen: 5 offers give -800-80+480=-400.
			// With 2 offers the bound is 80, and the next check then pins scrollY to 0.
			if (scrollY < -offers.length * 160 - 80 + 480) {
				scrollY = -offers.length * 160 - 80 + 480;
			}
			if (scrollY > 0) {
				scrollY = 0;
			}
			if (scrollDistance > 5) {
				move(engine);
			}
		}
		lastY = y;
	}

	@Override
	public void touchUp(EngineInterface engine, float x, float y) {
		// Both branches reset the gesture; only a short one goes on to hit-test offers.
		if (scrollDistance > 10) {
			lastY = -1;
			scrollDistance = 0;
		} else {
			lastY = -1;
			scrollDistance = 0;
			for (int f = 0; f < offers.length; f++) {
				// The green button is tested first with a 50-pixel tolerance and opens the market
				// link; the first offer hit ends the search.
				if (this.engine.getSprite("greenButton" + offers[f].getId()).touchedIn(x, y, 50)) {
					if (offers[f].getLink2Market().length() > 0) {
						RacingSurfaceView.instance.openURL(offers[f].getLink2Market());
					}
					SoundManager.playSound(SoundManager.SND_CLICK);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("Game", "" + offers[f].getTitle());
					App.get(FlurryEventsMapper.class).onEvent("moregames_click", map);
					return;
				}
				if (this.engine.getSprite("offerImage" + offers[f].getId()).touchedIn(x, y)) {
					SoundManager.playSound(SoundManager.SND_CLICK);
					// An image tap prefers the advert link and falls back to the market link; an
					// empty link opens nothing but still logs the click.
					if (offers[f].getLink2Advert().length() > 0) {
						RacingSurfaceView.instance.openURL(offers[f].getLink2Advert());
					} else if (offers[f].getLink2Market().length() > 0) {
						RacingSurfaceView.instance.openURL(offers[f].getLink2Market());
					}
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("Game", "" + offers[f].getTitle());
					App.get(FlurryEventsMapper.class).onEvent("moregames_click_image", map);
					return;
				}
			}
		}
	}

	@Override
	public void keyDown(EngineInterface engine, int keyCode) {
	}

	@Override
	public void keyUp(EngineInterface engine, int keyCode) {
	}

	@Override
	public void init(EngineInterface engine, ViewListener listener) throws Exception {
		electrotomeFont = listener.getMainFont();
		this.listener = listener;
		this.engine = engine;

		// The touch methods and move read this array, so init must run before any input.
		offers = App.get(MoreGamesApi.class).getOffers();

		// Textures are loaded only when not already registered, while the sprites are added on
		// every init.
		if (this.engine.getTexture("textTitle") == null) {
			this.engine.addTexture("textTitle", "graphics/moregames/textTitle.png", Config.ARGB_8888);
		}
		ISprite textTitleSprite = this.engine.addSprite("textTitle", "textTitle", 400, 30);
		textTitleSprite.setLayer(8);
		textTitleSprite.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);

		if (this.engine.getTexture("frame") == null) {
			this.engine.addTexture("frame", "graphics/moregames/bg.jpg", Config.RGB_565);
		}
		this.engine.addSprite("frame", "frame", 0, 0);

		elements = new MoreGamesElement[offers.length];
		for (int f = 0; f < offers.length; f++) {
			MoreGamesElement element = new MoreGamesElement(engine, offers[f], electrotomeFont, 0, 75, 800, 480);
			// Initial rows are placed at y f*160+80, matching move when scrollY is 0.
			element.move(engine, 0, f * 160 + 80);
			elements[f] = element;
		}
	}

	@Override
	public void unloadView(EngineInterface engine) {
	}

	public void move(EngineInterface engine) {
		for (int f = 0; f < offers.length; f++) {
			elements[f].move(engine, 0, scrollY + 80 + f * 160);
		}
	}

	@Override
	public boolean handleBack(EngineInterface engine) {
		return false;
	}
}
