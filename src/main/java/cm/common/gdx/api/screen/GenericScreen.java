/*
 * Base screen that keeps a root group sized to the build resolution, a holder for open, close and
 * return parameters, and the ScreenApi passed to create(). Actor helpers add to the root, while
 * openScreen and onBack delegate to the stored ScreenApi, so create() must run before them.
 * dispose() nulls that reference and empties the root and parameters, after which those navigation
 * calls throw NullPointerException. Lifecycle and notice hooks are empty here for subclasses to
 * override.
 */
package cm.common.gdx.api.screen;

import cm.common.gdx.ParamContainer;
import cm.common.gdx.notice.Notice;
import cm.common.gdx.notice.NoticeConsumer;
import cm.common.gdx.notice.NoticeHandler;
import cm.common.gdx.notice.NoticeProducer;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.CGroup;
import com.badlogic.gdx.scenes.scene2d.Stage;

public class GenericScreen implements Screen, NoticeConsumer {
	/**open/close params*/
	protected final GenericScreenParams screenParams = new GenericScreenParams();
	/** root actor */
	protected final CGroup root = new CGroup();
	protected ScreenApi screenApi;
	/** if true - screen won't be added into history stack */
	protected boolean historyDisabled;
	
	public GenericScreen() {
		// Sized to the device build size, not the 1280x768 or 768x1280 base layout size, so the
		// root covers the whole real screen.
		root.setSize(ScreenHelper.BUILD_SCREEN_WIDTH, ScreenHelper.BUILD_SCREEN_HEIGHT);
	}
	
	@Override
	public void create(final ScreenApi screenApi) {
		this.screenApi = screenApi;
	}

	@Override
	public void dispose() {
		// Nulling the api first means any later onBack or openScreen fails fast instead of driving
		// navigation from a disposed screen.
		screenApi = null;
		root.clear();
		screenParams.clear();
	}
	
	@Override
	public Stage getStage() {
		// No stage is kept by this class, so callers get null unless a subclass overrides this.
		return null;
	}
	
	@Override
	public void pause() {}

	@Override
	public void resume() {}

	/**
	 * Registers this screen with NoticeHandler for notices from the given producer types; they
	 * arrive in consumeNotice, which does nothing unless overridden.
	 */
	protected final void consumeEventsFor(final Class<? extends NoticeProducer>... events) {
		NoticeHandler.consumeEventsFor(this, events);
	}

	protected final void consumeEventsFor(final Class<? extends NoticeProducer> event) {
		NoticeHandler.consumeEventsFor(this, event);
	}
	
	@Override
	public CGroup getRoot() {
		return root;
	}
	
	@Override
	public ScreenParams getParams() {
		return screenParams;
	}
	
	public void addActor(final Actor actor, final float x, final float y) {
		// Position is set before the actor joins the root.
		actor.setPosition(x, y);
		addActor(actor);
	}
	
	/**
	 * Returns the same actor so a caller can add and assign it in one expression.
	 */
	public <T extends Actor> T addActor(final T actor) {
		root.addActor(actor);
		return actor;
	}
	
	public void addActors(final Actor ... actors) {
		for(final Actor actor : actors) {
			addActor(actor);
		}
	}
	
	public void addActorBefore(final Actor actorBefore, final Actor actor) {
		root.addActorBefore(actorBefore, actor);
	}
	
	public void addActorAfter(final Actor actorAfter, final Actor actor) {
		root.addActorAfter(actorAfter, actor);
	}
	
	@Override
	public void show() {}

	@Override
	public void hide() {}
	
	/**
	 * Inner, non-static class, so each instance belongs to one screen; open, close and return
	 * values are held in three separate containers.
	 */
	public class GenericScreenParams implements ScreenParams {
		final ParamContainer openParams = new ParamContainer();
		final ParamContainer closeParams = new ParamContainer();
		final ParamContainer returnParams = new ParamContainer();

		/** returns custom passed params, user must cast it to desired type **/
		@Override
		public Object[] getOpenParams() {
			return openParams.get();
		}

		public Object[] getReturnParams() {
			return returnParams.get();
		}
		
		public <T> T getReturnParam(final String name) {
			return returnParams.get(name);
		}
		
		public <T> T getOpenParam(final String name) {
			return openParams.get(name);
		}
		
		public <T> T setOpenParam(final String name, final Object object) {
			return openParams.setParam(name, object);
		}
		
		/**
		 * Removal is done by storing null under the name; the result is whatever setParam returns.
		 */
		public <T> T removeOpenParam(final String name) {
			return openParams.setParam(name, null);
		}
		
		void clear() {
			// Each cast passes a null array as the whole varargs argument rather than an array
			// holding one null element.
			openParams.set((Object[]) null);
			closeParams.set((Object[]) null);
			returnParams.set((Object[]) null);
		}
		
		@Override
		public void setCloseParams(final Object ... objects) {
			closeParams.set(objects);
		}
		
		@Override
		public Object[] getCloseParams() {
			return closeParams.get();
		}
		
		@Override
		public void setOpenParams(final Object ... objects) {
			openParams.set(objects);
		}
		
		@Override
		public void setReturnParams(final Object ... objects) {
			returnParams.set(objects);
		}
	}
	
	@Override
	public void onBack() {
		screenApi.back();
	}
	
	public void onBack(final Class<? extends Screen> screenClass) {
		screenApi.back(screenClass);
	}
	
	@Override
	public boolean isHistoryDisabled() {
		// Subclasses set historyDisabled themselves, because this class never assigns it.
		return historyDisabled;
	}
	
	protected void openScreen(final Class<? extends Screen> screen) {
		screenApi.setScreen(screen);
	}
	
	protected void openScreen(final Class<? extends Screen> screen, final Object ... openParams) {
		screenApi.setScreen(screen, openParams);
	}
	
	@Override
	public void paramsUpdated() {}

	@Override
	public void consumeNotice(final Notice notice) {}
}
