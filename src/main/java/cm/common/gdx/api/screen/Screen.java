package cm.common.gdx.api.screen;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;

/**
 * Lifecycle contract the screen api drives: create, show/hide, pause/resume, then dispose.
 */
public interface Screen {

	/**
	 * should setup root actor here and start up any delayed operations
	 */
	void create(final ScreenApi screenApi);
	
	public void dispose();
	
	/** Called when this screen is paused and another one will be presented. */
	public void pause();
	
	/** Called when this screen becomes the current screen. */
	public void resume();
	
	/** Called about to show on screen. */
	public void show();

	/** Called about to hide from screen. */
	public void hide();

	public void onBack();
	
	public boolean isHistoryDisabled();
	
	public Group getRoot();
	
	/**
	 * May return null; GenericScreen does.
	 */
	public Stage getStage();
	
	public ScreenParams getParams();
	
	public void paramsUpdated();
	
	public static interface ScreenParams {
		
		/**
		 * params that was passed on show() into current screen 
		 */
		public Object[] getOpenParams();
		
		/**
		 * will be passed back when back() to previous screen 
		 */
		public void setReturnParams(final Object ... objects);
		
		/**
		 * will be passed into next screen when setScreen()
		 */
		void setCloseParams(final Object ... objects);
		
		/**
		 * Returns what setCloseParams stored, which is passed into the next screen on setScreen().
		 */
		Object[] getCloseParams();
		
		/**
		 * this is similar to setScreen() call with open params
		 */
		void setOpenParams(final Object ... objects);
	}
}
