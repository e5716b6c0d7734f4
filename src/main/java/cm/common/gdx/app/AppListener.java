/*
 * Component lifecycle callbacks for creating, pausing, resizing, resuming and disposing.
 */
package cm.common.gdx.app;

public interface AppListener {
	
	void create();
	
	void pause();
	
	void resize(int width, int height);
	
	void resume();
	
	void dispose();
	
}
