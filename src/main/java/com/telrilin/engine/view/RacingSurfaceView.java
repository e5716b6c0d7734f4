/*
 * Hosts the game's screens on an Android surface, forwarding keys, touches, back presses and
 * per-frame processing to the current GeneralView, with an open dialog taking precedence for
 * touches and back. A screen switch goes through setNewView, which posts its work through App.run,
 * plays an engine start sound when the target is a RaceView, fades out the old engine and calls
 * startNewView. startNewView runs asynchronously: it unloads the old view, builds a fresh 800x480
 * Engine, initializes the new view on it, then swaps and starts that engine. Surface callbacks
 * create the first engine, or pause and resume the existing one.
 */
package com.telrilin.engine.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.SurfaceHolder;

import cm.common.gdx.app.App;
import cm.common.util.array.ArrayUtils;
import cm.common.util.lang.LangHelper;
import cm.graphics.Engine;
import cm.graphics.EngineInterface;

import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.CarModelData;
import com.telrilin.DragRacing.api.RacingApi;
import com.telrilin.DragRacing.api.ViewManager;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.EngineListener;
import com.telrilin.engine.SoundManager;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.CarSetting;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.view.component.IDrDialog;
import com.telrilin.engine.view.race.RaceView;
import com.telrilin.utils.PlatformConfigurator;

import java.util.Locale;

public class RacingSurfaceView extends PlayerLayer implements SurfaceHolder.Callback, EngineListener {
	/**
	 * Created lazily by getMainFont and reused afterwards.
	 */
	private Typeface mMainFont;

	@Override
	public void keyDown(int keyCode) {
		currentScreen.keyDown(engine, keyCode);
	}

	@Override
	public void keyUp(int keyCode) {
		currentScreen.keyUp(engine, keyCode);
	}

	/**
	 * Returns true only when the current screen is MainMenuView2 and its handleBack returns false;
	 * every other path, including a caught exception, returns false.
	 */
	public boolean back() {
		try {
			if (engine != null && engine.isLoading()) return false;

			if (engine != null && engine.getCurrentDialog() != null) {
				IDrDialog drDialog = engine.getCurrentDialog();
				// A dialog that is neither dismissable nor back-enabled stays open, and the back
				// press is still swallowed.
				if (drDialog.isDismissable() || drDialog.isBackEnabled()) {
					engine.closeDialog();
					drDialog.onBackKeyClosed();
				}
				return false;
			} else if (currentScreen instanceof MainMenuView2) return !currentScreen.handleBack(engine);
			else if (engine != null && currentScreen.handleBack(engine)) return false;
			else {
				// Reached when the screen does not consume back, or when there is no engine yet;
				// the main menu replaces it without a loading screen.
				setNewView(new MainMenuView2(), false);
				MainMenu.instance.setAdVisible(false);
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void setView(GeneralView view) {
		this.currentScreen = view;
	}

	@Override
	public GeneralView getView() {
		return currentScreen;
	}

	@Override
	public void setNewView(final GeneralView view, final boolean isLoad) {
		setNewView(view, isLoad, ArrayUtils.EMPTY_OBJECT_ARRAY);
	}

	@Override
	public void setNewView(final GeneralView view, final boolean isLoad, final Object... args) {
		App.run(new Runnable() {
			@Override
			public void run() {
				setNewView(view, isLoad, false, args);
			}
		});
	}
	/**
	 * The outgoing engine gets the mock listener before fading out, so it stops calling back into
	 * this view. presetupNewView receives currentScreen as the old view before setView replaces
	 * it.
	 */
	private void setNewView(final GeneralView view, final boolean isLoad, final boolean isSplash, final Object... args) {
		boolean show = prepeareRaceView(view, isLoad);
		try {
			if (engine != null) {
				engine.setEngineListener(EngineListener.Impl.mock);
				engine.fadeOut();
			}
			App.get(ViewManager.class).presetupNewView(view, currentScreen, args);
			// 700 is the minimum loading-screen time passed to the new engine.
			startNewView(view, currentScreen, show, 700);
			setView(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns isLoad unchanged except for RaceView, which always gets a loading screen even if
	 * sound setup throws.
	 */
	private boolean prepeareRaceView(GeneralView view, boolean isLoad) {
		if (view.getClass().equals(RaceView.class)) {
			try {
				CarSetting carSetting = App.get(RacingApi.class).getHeroCarSetting();
				// Uses the hero car setting when the API has one, otherwise the car selected on
				// this layer.
				Car car = App.get(CarModelData.class).getCar(engine, carSetting != null? carSetting.getCarType() : getSelectedCar().getCarType());
				int[] sound = new int[]{car.engineSoundLow, car.engineSoundMid, car.engineSoundHigh};
				boolean warning = false;
				// A zero in any of the low, mid or high engine sounds marks the car as lacking
				// full sound.
				for (int i = 0; i < 3; i++) {
					if (sound[i] == 0) warning = true;
				}
				// A car with startSound 3 loads raw resource "engine_3_start". The old-sounds
				// option or an incomplete car falls back to engine_0_start.
				if (!App.get(Options.class).getOldSounds() && !warning) {
					int int_name = getContext().getResources().getIdentifier("engine_" + car.startSound + "_start", "raw", getContext().getPackageName());
					SoundManager.loadAndPlayOnce(int_name);
				} else {
					SoundManager.loadAndPlayOnce(R.raw.engine_0_start);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			isLoad = true;
		}
		return isLoad;
	}

	/**
	 * Unload previous screen
	 * Setup new screen on a new engine
	 */
	protected void startNewView(final GeneralView newView, final GeneralView oldView, final boolean isLoad,
	                            final int minTime) {
		App.runAsync(new Runnable() {
			@Override
			public void run() {
				try {
					if (engine != null && oldView != null) {
						long time = System.currentTimeMillis();
						// Polls every 5 ms for up to 100 ms while the old engine is still running,
						// then unloads the view whether or not it has stopped.
						while (engine.isRunning() && (System.currentTimeMillis() < time + 100)) {
							LangHelper.sleep(5);
						}
						oldView.unloadView(engine);
					}
					// The new view is initialized on the new engine while the old one still
					// exists. The old engine is freed and stopped only afterwards, then replaced.
					EngineInterface tempEngine = new Engine(getContext(), getHolder(), 800, 480);
					tempEngine.showLoadingScreen(isLoad, minTime);
					tempEngine.setEngineListener(RacingSurfaceView.this);
					tempEngine.setLoadingImage("graphics/loading.jpg");
					tempEngine.setBackgroundColor(0xff888888);
					System.out.println("SETUP VIEW " + newView.getClass());
					newView.init(tempEngine, RacingSurfaceView.this);
					if (engine != null) {
						engine.freeMemory();
						engine.stopAndExit(false);
					}
					engine = tempEngine;
					engine.start();
					System.gc();
					App.run(new Runnable() {
						@Override
						public void run() {
							App.get(ViewManager.class).viewSet(newView, oldView);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void process(long t) {
		currentScreen.process(engine, t);
	}

	/**
	 * Starts on SplashView; no engine exists until surfaceCreated.
	 */
	public RacingSurfaceView(Context context) {
		super(context);
		getHolder().addCallback(this);
		setView(new SplashView());
	}

	public Typeface getMainFont() {
		if (mMainFont == null) {
			// On the Korean platform the Korean font is used unless the language contains "en";
			// elsewhere it is used only when the language contains "ko".
			if (App.get(PlatformConfigurator.class).isCurrentPlatform(PlatformConfigurator.Platforms.KOREAN)) {
				if (Locale.getDefault().getLanguage().contains("en")) {
					mMainFont = Typeface.createFromAsset(getContext().getAssets(), "DragRacing.ttf");
				} else {
					mMainFont = Typeface.createFromAsset(getContext().getAssets(), "korean4.ttf");
				}
			} else {
				if (Locale.getDefault().getLanguage().contains("ko")) {
					mMainFont = Typeface.createFromAsset(getContext().getAssets(), "korean4.ttf");
				} else {
					mMainFont = Typeface.createFromAsset(getContext().getAssets(), "DragRacing.ttf");
				}
			}
		}
		return mMainFont;
	}

	public boolean touchDown(float x, float y) {
		// An open dialog takes the touch, and true tells the caller the screen did not see it.
		if (engine != null && engine.getCurrentDialog() != null) {
			engine.getCurrentDialog().touchDown(engine, x, y);
			return true;
		}
		System.out.println("RacingSurfaceView.touchDown() " + x + " " + y);
		currentScreen.touchDown(engine, x, y);
		return false;
	}

	public boolean touchUp(float x, float y) {
		IDrDialog currentDialogIgnore = null;
		if (engine != null && engine.getCurrentDialog() != null) {
			currentDialogIgnore = engine.getCurrentDialog();
			// A dialog that does not handle the release is closed only if dismissable. Both
			// branches return true, so the screen never gets the touch.
			if (!currentDialogIgnore.touchUp(engine, x, y)) {
				if (currentDialogIgnore.isDismissable()) {
					engine.closeDialog();
					currentDialogIgnore.onBackKeyClosed();
				}
				return true;
			} else {
				return true;
			}
		}
		System.out.println("RacingSurfaceView.touchUp() " + x + " " + y + " currentScreen " + currentScreen.getClass().getSimpleName());
		currentScreen.touchUp(engine, x, y);
		return false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// On first creation the current screen is both old and new view; with no engine nothing is
		// unloaded, and the loading screen lasts at least 1800 ms. Later creations resume the
		// paused engine.
		if (engine == null) {
			startNewView(currentScreen, currentScreen, false, 1800);
			setView(currentScreen);
		} else {
			engine.resume();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (engine != null) {
			engine.pause();
		}
	}
}
