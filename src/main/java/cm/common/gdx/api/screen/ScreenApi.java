package cm.common.gdx.api.screen;

import cm.common.gdx.api.assets.AssetBundle;
import cm.common.gdx.api.screen.debug.DebugLayer;
import cm.common.gdx.notice.NoticeProducer;
import cm.common.util.Callable;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;

import java.util.Arrays;

public interface ScreenApi {
	
	/**
	 * Every event name below starts with this prefix, so the names stay unique per producer class.
	 */
	String EVENT_PREFIX = NoticeProducer.getNoticePrefix(ScreenApi.class);
	
	/**
	 * fired when new screen is set
	 */
	public static String EVENT_SCREEN_SHOWN = EVENT_PREFIX + "EVENT_SCREEN_SHOWN";
	
	/**
	 * invoked when someone opens popup
	 * user data: P - popup
	 */
	public static String EVENT_POPUP_SHOWN = EVENT_PREFIX + "EVENT_POPUP_SHOWN";
	
	/**
	 * popup is about to hide
	 * user data: P - popup
	 */
	public static String EVENT_POPUP_HIDE = EVENT_PREFIX + "EVENT_POPUP_HIDE";
	
	public static interface ScreenCallback {
		public void screenLoaded(final Screen screen);
	}
	
	/**
	 * Layer indices run 0 to 3, ordered main, transition, debug, toast.
	 */
	public static final int MAIN_LAYER = 0;
	
	public static final int TRANSITION_LAYER = 1;
	
	public static final int DEBUG_LAYER = 2;
	
	public static final int TOAST_LAYER = 3;
	
	public static class Settings {
		/** type of batch used by screen api */
		public Class<? extends Batch> screenBatch;
		
		/** provides asset bundles per screen type */
		public Class<? extends Callable.CR<ObjectMap<Class<? extends Screen>, AssetBundle>>> screenBundles;
		
		/** debug screen type */
		public Class<? extends Screen> debugScreen;
		
		/** custom resume screen */
		public Class<? extends Screen> resumeScreen;
	}
	
	/**
	 * Pooled: reset() nulls every field so a reused instance carries nothing over from its last
	 * transition.
	 */
	public static class ScreenContext implements Pool.Poolable {
		/** currently set screen */
		public Class<? extends Screen> currentScreenType;
		
		/** screen that will be set */
		public Class<? extends Screen> nextScreenType;
		
		/** params that is passed to setScreen() call */
		public Object[] openParams;
		
		/**
		 * Keeps the caller's array reference; setParameter may later write into that same array.
		 */
		public void set(final Class<? extends Screen> currentScreenType, final Class<? extends Screen> nextScreenType, final Object[] openParams) {
			this.currentScreenType = currentScreenType;
			this.nextScreenType = nextScreenType;
			this.openParams = openParams;
		}
		
		/**
		 * openParams is a flat list of name/value pairs. Example: {"a",1}; setParameter("b",2)
		 * gives {"a",1,"b",2}; then setParameter("a",3) gives {"a",3,"b",2}.
		 */
		public void setParameter(final String param, final Object value) {
			int paramLen = openParams != null ? openParams.length : 0;
			
			boolean found = false;
			
			// Stops at the first match. param must be non-null whenever openParams is non-empty,
			// or equals throws.
			for (int i = 0; found == false && i < paramLen; i += 2) {				
				if (param.equals(openParams[i]) == true) {
					// An existing name is overwritten in place, mutating the array passed to
					// set().
					openParams[i + 1] = value;					
					found = true;
				}
			}
			
			if (found == false) {
				// Grows by one pair; with null openParams the result is just {param, value}.
				final Object[] newParams = new Object[paramLen + 2];
				if (openParams != null) {
					System.arraycopy(openParams, 0, newParams, 0, paramLen);
				}				
				newParams[paramLen] = param;
				newParams[paramLen + 1] = value;
				openParams = newParams;
			}
		}

		@Override
		public void reset() {
			currentScreenType = null;
			nextScreenType = null;
			openParams = null;
		}

		@Override
		public String toString() {
			return "ScreenContext [currentScreenType=" + currentScreenType + ", nextScreenType=" + nextScreenType + ", openParams="
					+ Arrays.toString(openParams) + "]";
		}
	}

	/**
	 * @return all current screen popups
	 */
	public Array<Popup> popups();

	public float getTimeMultiplier();

	public Array<Popup> pendingPopups();

	public void enableDebugLayer();

	public DebugLayer getDebugLayer();

	public void preloadScreen(final Class<? extends Screen> screenType, final ScreenCallback callback);

	/**
	 * try to preload resources for target screen so when setScreen() will called, screen will be changed immediately
	 */
	public void preloadScreen(final Class<? extends Screen> screenType);

	public boolean canBack();

	public <T extends Screen>void disposeScreen(final Class<T> screenType);

	/**
	 * get reference to current screen
	 */
	public Screen getScreen();

	/**
	 * @return screen types stored in history
	 */
	public Array<Class<? extends Screen>> history();

	/**
	 * @return added screen filters
	 */
	public Array<ScreenFilter> filters();

	public void addFilter(final ScreenFilter screenFilter);
	
	public void removeFilter(final ScreenFilter screenFilter);
	
	public void removeFilter(final Class<? extends ScreenFilter> screenFilterType);

	public void setScreen(final Class<? extends Screen> screenType);

	/**
	 * current screen can call back() and screen from queue will be fetched
	 */
	public void back();

	public void setTimeMultiplier(final float timeMultiplier);

	public void cleanHistory();

	public void back(final Class<? extends Screen> expectedScreenType);

	public void showPopup(final Popup popup);

	public <T extends Screen> T getScreen(final Class<T> type);

	public void showToast(final Actor toast);

	public Stage getStage();

	public void hidePopups();
	
	/**
	 * @param waitForTargetScreen - screen type the popup is shown for
	 */
	public void showPopup(final Popup popup, final Class<? extends Screen> waitForTargetScreen);

	public boolean isPopupShown(final Popup popup);

	public void setScreen(final Class<? extends Screen> screenType, final Object ... params);

	/**
	 * clear nodes from stack
	 * if screen exists in multiple nodes, all of them will be removed 
	 */
	public <T extends Screen> void removeHistory(final Class<T> screenClass);
	
	public <T extends Screen> void unloadScreenAssets(final Class<T> screenClass);

	public <T extends Screen> void removeHistory(final Class<T> ... screenClasses);
}
