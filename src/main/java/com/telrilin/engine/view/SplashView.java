/*
 * Runs the splash screen: a background and a logo that fades in, holds, then fades out, after
 * which the next screen opens. init loads both textures and leaves the logo transparent, and each
 * process call adds the frame delta to a running total that drives a four-state machine. A touch
 * or back press skips straight to initView and moves the machine to STATE_NONE. initView sends
 * players who own no cars into the tutorial car lot and everyone else to the main menu.
 */
package com.telrilin.engine.view;

import cm.common.gdx.app.App;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;

import com.cm.Bitmap.Config.Config;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.telrilin.DragRacing.api.FlurryEventsMapper;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.daily.tasks.DailyTaskManager;
import com.telrilin.engine.game.event.EventApi;
import com.telrilin.engine.storage.Options;
import com.telrilin.utils.ComeBackNotification;

import java.util.Date;

public class SplashView extends GeneralView {

	ViewListener mListener;
	
	ISprite splashLogo = null;
	/**
	 * Holds one of the four STATE_ values below and starts at STATE_LIGHT_UP (0), so the fade-in
	 * begins on the first process call.
	 */
	int state = 0;
	final int STATE_LIGHT_UP = 0;
	final int STATE_LIGHT = 1;
	final int STATE_LIGHT_DOWN = 2;
	final int STATE_NONE = 3;

	long timeStarted;
	/**
	 * Running total of frame deltas for the current phase; it is reset to 0 on each phase change,
	 * so every phase times itself from zero.
	 */
	long delta = 0;
	/**
	 * Set by the tap and back paths so that a repeated tap or back press does not call initView
	 * again.
	 */
	boolean screenChanged = false;
	/**
	 * The hold phase lasts SPLASH_TIME and each fade lasts a third of it, about 3333 units with
	 * the value 10000; it is a float, so the alpha divisions below are not integer division.
	 */
	static final float SPLASH_TIME = 10000.0F;

	@Override
	public void init(EngineInterface engineInterface, ViewListener listener) throws Exception {
		Answers.getInstance().logCustom(new CustomEvent("SplashView init"));
		this.mListener = listener;
		timeStarted = System.currentTimeMillis();
		// event splash image, if an event is running and provides one
		engineInterface.addTexture("splashbg", 
				(App.get(EventApi.class).isEventFinished() || App.get(EventApi.class).getSplashImagePath() == null 
						? "graphics/splash/dr_splash_bg.jpg" : App.get(EventApi.class).getSplashImagePath()),
						Config.ARGB_8888);
		engineInterface.addTexture("splash", "graphics/splash/splash_logo.png", Config.ARGB_8888);
		
		ISprite SplashBg = engineInterface.addSprite("splashbg", "splashbg", 0, 0);
		SplashBg.setLayer(2);
		splashLogo = engineInterface.addSprite("splash", "splash", 0, 0);
		splashLogo.setLayer(3);
		splashLogo.setXY(237, 154);
		// Starting fully transparent lets the fade-in ramp from 0.
		splashLogo.setAlpha(0);
	}

	@Override
	public boolean handleBack(EngineInterface engineInterface) {
		if (!screenChanged) {
			screenChanged = true;
			initView();
			state = STATE_NONE;
		}
		return true;
	}

	@Override
	public void keyDown(EngineInterface engineInterface, int keyCode) {
	}

	@Override
	public void keyUp(EngineInterface engineInterface, int keyCode) {
	}

	@Override
	public void process(EngineInterface engineInterface, long delta) {
		this.delta += delta;
		switch (state) {
		case STATE_LIGHT_UP:
			// fade the logo in
			splashLogo.setAlpha(this.delta/(SPLASH_TIME/3));
			if(this.delta >= SPLASH_TIME/3) {
				System.out.println("SPLASH SET LIGHT "+this.delta);
				this.delta = 0;
				state = STATE_LIGHT;
				// The last frame can overshoot the fade length and push alpha past 1, so it is
				// pinned to exactly 1.
				splashLogo.setAlpha(1);
				
			}
			break;
		case STATE_LIGHT:
			if(this.delta >= SPLASH_TIME) {
				state = STATE_LIGHT_DOWN;
				this.delta = 0;
			}
			break;
		case STATE_LIGHT_DOWN:
			// fade the logo out, then leave the splash
			splashLogo.setAlpha(1-this.delta/(SPLASH_TIME/3));
			if (this.delta >= SPLASH_TIME/3) {
				splashLogo.setAlpha(0);
				String p = System.getProperty("screen");
				Answers.getInstance().logCustom(new CustomEvent("SplashView process= " + p));
				initView();
				// STATE_NONE makes every later process call a no-op.
				state = STATE_NONE;
			}
			break;
		case STATE_NONE:
			break;
		}
	}

	private void initView() {
		Answers.getInstance().logCustom(new CustomEvent("SplashView intiView"));
		
		// A player who owns no cars is treated as new and is routed through the tutorial.
		if(App.get(PlayerDataHolder.class).getVar().getPlayerCars().size() == 0) {
			// show tutorial
			App.get(FlurryEventsMapper.class).tutorialStart();
			App.get(Options.class).setBooleanOption("tutorialTaskRunning", true);
			// Preselects shop car index 9 for the tutorial.
			App.get(Options.class).setIntOption("SELECTED_CAR_IDX_SHOP", 9);
			
			
			DailyTaskManager.getInstance().init();
			
			// come-back reminder two minutes from now
			final long millis = new Date().getTime() + 120000L;
			App.get(EventApi.class).sendSheduledNotification(ComeBackNotification.class, millis);
			
			// The tutorial car lot is told to continue to MainMenuView2 once it finishes.
			mListener.setNewView(new CarLotView(null, mListener).setNextScreen(MainMenuView2.class), false);
		} else {
			DailyTaskManager.getInstance().init();
			mListener.setNewView(new MainMenuView2(), false);
		}
	}

	@Override
	public void touchDown(EngineInterface engineInterface, float x, float y) {
		if (!screenChanged) {
			screenChanged = true;
			initView();
			state = STATE_NONE;
		}
		
	}

	@Override
	public void touchUp(EngineInterface engineInterface, float x, float y) {
	}

	@Override
	public void unloadView(EngineInterface engineInterface) {
	}

}
