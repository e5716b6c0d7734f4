/*
 * Base lifecycle listener with empty hooks; dispose removes notice consumers, so subclasses
 * overriding dispose need super.dispose().
 */
package cm.common.gdx.app;

import cm.common.gdx.notice.NoticeHandler;

public class AppHandler extends NoticeHandler implements AppListener {

	@Override
	public void create() {
		
	}
	
	@Override
	public void pause() {
		
	}

	@Override
	public void resize(int width, int height) {
		
	}
	
	@Override
	public void resume() {
		
	}

	@Override
	public void dispose() {
		removeNoticeConsumers();
	}
	
	/**
	 * Prints to stdout, prefixed with the runtime subclass's simple name.
	 */
	protected final void debug(String text) {
		System.out.println(getClass().getSimpleName()+" - "+text);
	}

}
