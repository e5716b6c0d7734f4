package cm.common.gdx.api.screen;

import cm.common.gdx.api.assets.AssetApi;
import cm.common.gdx.api.assets.AssetBundle;
import cm.common.gdx.api.assets.AssetData;
import cm.common.gdx.api.input.InputApi;
import cm.common.gdx.api.screen.debug.DebugLayer;
import cm.common.gdx.app.AppHandler;
import cm.common.gdx.app.Renderable;
import cm.common.util.Callable;
import cm.common.util.reflect.ReflectHelper;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.viewport.StretchViewport;

/**
 * Screen api on one stage with four layers (main, transition, debug, toast). Screens are made
 * once per type and kept; the history holds the types left by setScreen. A screen with an asset
 * bundle is shown when its bundle has loaded; until then the api is blocked: the main layer takes
 * no touches, and a newer setScreen replaces the waiting one. Filters see every change before it
 * happens and may change the target or its parameters.
 */
public class ScreenApiImpl extends AppHandler implements ScreenApi, Renderable {

	final InputApi inputApi;
	final AssetApi assetApi;
	final Settings settings;

	Stage stage;
	Batch batch;
	final Group[] layers = new Group[4];

	final ObjectMap<Class<? extends Screen>, Screen> screens = new ObjectMap<Class<? extends Screen>, Screen>();
	ObjectMap<Class<? extends Screen>, AssetBundle> bundles;
	final Array<Class<? extends Screen>> history = new Array<Class<? extends Screen>>();
	final Array<ScreenFilter> filters = new Array<ScreenFilter>();
	final Array<Popup> popups = new Array<Popup>();
	final Array<Popup> pendingPopups = new Array<Popup>();

	Screen screen;
	DebugLayer debugLayer;
	float timeMultiplier = 1f;

	/** screen change waiting for its assets, null when not blocked */
	ScreenContext waiting;
	boolean waitingIsBack;

	final InputAdapter backKey = new InputAdapter() {
		@Override
		public boolean keyDown(int keycode) {
			if (keycode != Input.Keys.BACK && keycode != Input.Keys.ESCAPE) {
				return false;
			}
			backPressed();
			return true;
		}
	};

	public ScreenApiImpl(final InputApi inputApi, final AssetApi assetApi) {
		this.inputApi = inputApi;
		this.assetApi = assetApi;
		this.settings = ReflectHelper.loadSystemProperties(new Settings());
	}

	@Override
	public void create() {
		super.create();
		batch = settings.screenBatch != null ? ReflectHelper.newInstance(settings.screenBatch) : new SpriteBatch();
		stage = new Stage(new StretchViewport(ScreenHelper.BUILD_SCREEN_WIDTH, ScreenHelper.BUILD_SCREEN_HEIGHT), batch);
		for (int i = 0; i < layers.length; i++) {
			layers[i] = new Group();
			layers[i].setTouchable(Touchable.childrenOnly);
			stage.addActor(layers[i]);
		}
		bundles = settings.screenBundles != null ? ReflectHelper.newInstance(settings.screenBundles).call()
			: new ObjectMap<Class<? extends Screen>, AssetBundle>();
		// the stage goes first, so back only reaches the screen when no actor took the key
		inputApi.addProcessor(stage);
		inputApi.addProcessor(backKey);
	}

	@Override
	public void render(float delta) {
		stage.act(delta * timeMultiplier);
		stage.draw();
	}

	@Override
	public void resize(int width, int height) {
		stage.getViewport().update(width, height, true);
	}

	@Override
	public void pause() {
		if (screen != null) {
			screen.pause();
		}
	}

	@Override
	public void resume() {
		if (settings.resumeScreen != null && screen != null && screen.getClass() != settings.resumeScreen) {
			setScreen(settings.resumeScreen);
		} else if (screen != null) {
			screen.resume();
		}
	}

	@Override
	public void dispose() {
		inputApi.removeProcessor(backKey);
		inputApi.removeProcessor(stage);
		for (Screen s : screens.values()) {
			s.dispose();
		}
		screens.clear();
		if (debugLayer != null) {
			debugLayer.dispose();
			debugLayer = null;
		}
		screen = null;
		history.clear();
		popups.clear();
		pendingPopups.clear();
		stage.dispose();
		batch.dispose();
		super.dispose();
	}

	/*********
	 * SCREENS
	 *********/

	@Override
	public Screen getScreen() {
		return screen;
	}

	@Override
	public <T extends Screen> T getScreen(final Class<T> type) {
		Screen result = screens.get(type);
		if (result == null) {
			result = ReflectHelper.newInstance(type);
			screens.put(type, result);
			result.create(this);
		}
		return type.cast(result);
	}

	@Override
	public <T extends Screen> void disposeScreen(final Class<T> screenType) {
		Screen s = screens.get(screenType);
		if (s != null && s != screen) {
			screens.remove(screenType);
			s.dispose();
		}
	}

	@Override
	public void setScreen(final Class<? extends Screen> screenType) {
		setScreen(screenType, (Object[]) null);
	}

	@Override
	public void setScreen(final Class<? extends Screen> screenType, final Object... params) {
		change(screenType, params, false);
	}

	@Override
	public boolean canBack() {
		return history.size > 0;
	}

	/**
	 * Returns to the last screen in history; the return params of the current screen become the
	 * return params of that screen.
	 */
	@Override
	public void back() {
		if (canBack()) {
			change(history.pop(), null, true);
		}
	}

	/**
	 * Returns to the latest history entry of the type, dropping the entries after it; without
	 * such an entry the type is set as a new screen.
	 */
	@Override
	public void back(final Class<? extends Screen> expectedScreenType) {
		int index = history.lastIndexOf(expectedScreenType, true);
		if (index < 0) {
			setScreen(expectedScreenType);
			return;
		}
		history.truncate(index);
		change(expectedScreenType, null, true);
	}

	@Override
	public Array<Class<? extends Screen>> history() {
		return history;
	}

	@Override
	public void cleanHistory() {
		history.clear();
	}

	@Override
	public <T extends Screen> void removeHistory(final Class<T> screenClass) {
		while (history.removeValue(screenClass, true)) {
		}
	}

	@Override
	public <T extends Screen> void removeHistory(final Class<T>... screenClasses) {
		for (Class<T> c : screenClasses) {
			removeHistory(c);
		}
	}

	@Override
	public void preloadScreen(final Class<? extends Screen> screenType) {
		preloadScreen(screenType, null);
	}

	@Override
	public void preloadScreen(final Class<? extends Screen> screenType, final ScreenCallback callback) {
		AssetBundle bundle = bundles.get(screenType);
		if (isReady(bundle)) {
			screenLoaded(screenType, callback);
		} else {
			assetApi.load(bundle, new AssetApi.AssetsLoaded() {
				@Override
				public void assetsLoaded() {
					screenLoaded(screenType, callback);
				}
			});
		}
	}

	/**
	 * True when the screen type has no bundle or every asset of it is loaded.
	 */
	private boolean isReady(final AssetBundle bundle) {
		if (bundle != null) {
			for (AssetData data : bundle.bundle) {
				if (!assetApi.isLoaded(data.get())) {
					return false;
				}
			}
		}
		return true;
	}

	private void screenLoaded(final Class<? extends Screen> screenType, final ScreenCallback callback) {
		Screen s = getScreen(screenType);
		if (callback != null) {
			callback.screenLoaded(s);
		}
	}

	@Override
	public <T extends Screen> void unloadScreenAssets(final Class<T> screenClass) {
		AssetBundle bundle = bundles.get(screenClass);
		if (bundle != null && bundle.loaded()) {
			assetApi.unload(bundle);
		}
	}

	private void change(final Class<? extends Screen> screenType, final Object[] params, final boolean isBack) {
		ScreenContext context = Pools.obtain(ScreenContext.class);
		context.set(screen != null ? screen.getClass() : null, screenType, params);
		for (int i = 0; i < filters.size; i++) {
			ScreenFilter filter = filters.get(i);
			if (filter.invokeOnParamsUpdate || context.nextScreenType != context.currentScreenType) {
				filter.filterScreen(this, context);
			}
		}

		if (waiting != null) {
			// a change is already waiting for its assets: this one takes its place
			Pools.free(waiting);
			waiting = context;
			waitingIsBack = isBack;
			return;
		}

		final AssetBundle bundle = bundles.get(context.nextScreenType);
		if (isReady(bundle)) {
			show(context, isBack);
			Pools.free(context);
		} else {
			waiting = context;
			waitingIsBack = isBack;
			block(true);
			assetApi.load(bundle, new AssetApi.AssetsLoaded() {
				@Override
				public void assetsLoaded() {
					ScreenContext ready = waiting;
					waiting = null;
					block(false);
					if (isReady(bundles.get(ready.nextScreenType))) {
						show(ready, waitingIsBack);
						Pools.free(ready);
					} else {
						// the newer change needs other assets
						change(ready.nextScreenType, ready.openParams, waitingIsBack);
						Pools.free(ready);
					}
				}
			});
		}
	}

	private void show(final ScreenContext context, final boolean isBack) {
		final Screen previous = screen;
		final Screen next = getScreen(context.nextScreenType);

		if (previous == next) {
			next.getParams().setOpenParams(context.openParams);
			next.paramsUpdated();
			return;
		}

		Object[] openParams = context.openParams;
		if (previous != null) {
			if (openParams == null) {
				openParams = previous.getParams().getCloseParams();
			}
			if (isBack && previous.getParams() instanceof GenericScreen.GenericScreenParams) {
				next.getParams().setReturnParams(((GenericScreen.GenericScreenParams) previous.getParams()).getReturnParams());
			}
			previous.hide();
			previous.pause();
			previous.getRoot().remove();
			if (!isBack && !previous.isHistoryDisabled()) {
				history.add(previous.getClass());
			}
			// popups of the previous screen go with it
			for (int i = popups.size - 1; i >= 0; i--) {
				popups.get(i).hide();
			}
		}
		if (!isBack) {
			next.getParams().setOpenParams(openParams);
		}

		screen = next;
		layers[MAIN_LAYER].addActor(next.getRoot());
		next.show();
		next.resume();
		stage.setKeyboardFocus(next.getRoot());

		fireNotice(EVENT_SCREEN_SHOWN, next.getClass(), next);

		for (int i = 0; i < pendingPopups.size; i++) {
			Popup popup = pendingPopups.get(i);
			if (popup.targetScreen == null || popup.targetScreen == next.getClass()) {
				pendingPopups.removeIndex(i--);
				showNow(popup);
			}
		}
	}

	private void block(final boolean blocked) {
		layers[MAIN_LAYER].setTouchable(blocked ? Touchable.disabled : Touchable.childrenOnly);
		for (int i = 0; i < popups.size; i++) {
			if (blocked) {
				popups.get(i).blocked();
			} else {
				popups.get(i).unblocked();
			}
		}
	}

	private void backPressed() {
		if (waiting != null) {
			return;
		}
		if (popups.size > 0) {
			Popup top = popups.peek();
			if (!top.backButtonDisabled && top.canClose()) {
				top.hide();
			}
		} else if (screen != null) {
			screen.onBack();
		}
	}

	/*********
	 * POPUPS
	 *********/

	@Override
	public Array<Popup> popups() {
		return popups;
	}

	@Override
	public Array<Popup> pendingPopups() {
		return pendingPopups;
	}

	@Override
	public void showPopup(final Popup popup) {
		showPopup(popup, null);
	}

	/**
	 * The popup waits (PENDING) while a screen change is loading or until the target screen is
	 * shown.
	 */
	@Override
	public void showPopup(final Popup popup, final Class<? extends Screen> waitForTargetScreen) {
		if (isPopupShown(popup) || pendingPopups.contains(popup, true)) {
			return;
		}
		popup.screenApi = this;
		popup.targetScreen = waitForTargetScreen;
		if (screen != null && waiting == null && (waitForTargetScreen == null || waitForTargetScreen == screen.getClass())) {
			showNow(popup);
		} else {
			popup.state = Popup.PopupState.PENDING;
			pendingPopups.add(popup);
		}
	}

	private void showNow(final Popup popup) {
		popup.screenApi = this;
		popups.add(popup);
		popup.show(screen);
		fireNotice(EVENT_POPUP_SHOWN, popup.getClass(), popup);
	}

	/**
	 * Called by the popup when it hides: the focus goes back to the popup below or the screen.
	 */
	void hidePopup(final Popup popup) {
		fireNotice(EVENT_POPUP_HIDE, popup.getClass(), popup);
		popups.removeValue(popup, true);
		if (stage != null) {
			Actor focus = popups.size > 0 ? popups.peek() : screen != null ? screen.getRoot() : null;
			stage.setKeyboardFocus(focus);
			stage.setScrollFocus(focus);
		}
	}

	@Override
	public boolean isPopupShown(final Popup popup) {
		return popups.contains(popup, true);
	}

	@Override
	public void hidePopups() {
		for (int i = popups.size - 1; i >= 0; i--) {
			popups.get(i).hide();
		}
	}

	/*********
	 * OTHER
	 *********/

	@Override
	public void showToast(final Actor toast) {
		layers[TOAST_LAYER].addActor(toast);
	}

	@Override
	public Stage getStage() {
		return stage;
	}

	@Override
	public float getTimeMultiplier() {
		return timeMultiplier;
	}

	@Override
	public void setTimeMultiplier(final float timeMultiplier) {
		this.timeMultiplier = timeMultiplier;
	}

	@Override
	public void enableDebugLayer() {
		if (debugLayer == null) {
			debugLayer = new DebugLayer();
			debugLayer.create(this);
			debugLayer.debugScreenType = settings.debugScreen;
			layers[DEBUG_LAYER].addActor(debugLayer.getRoot());
		}
	}

	@Override
	public DebugLayer getDebugLayer() {
		return debugLayer;
	}

	@Override
	public Array<ScreenFilter> filters() {
		return filters;
	}

	@Override
	public void addFilter(final ScreenFilter screenFilter) {
		filters.add(screenFilter);
		screenFilter.filterAdded();
	}

	@Override
	public void removeFilter(final ScreenFilter screenFilter) {
		if (filters.removeValue(screenFilter, true)) {
			screenFilter.filterRemoved();
		}
	}

	@Override
	public void removeFilter(final Class<? extends ScreenFilter> screenFilterType) {
		for (int i = filters.size - 1; i >= 0; i--) {
			if (filters.get(i).getClass() == screenFilterType) {
				filters.removeIndex(i).filterRemoved();
			}
		}
	}
}
