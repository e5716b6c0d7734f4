/*
 * Abstract hook run on screen changes: filterScreen calls applyFilter only when the current and
 * next screen types both pass their optional include or exclude lists. Each list and its mode are
 * set together, and a later include or exclude call for the same side replaces the earlier one.
 * consumeNoticeFor records producer types and registers the filter with AppHandler.
 */
package cm.common.gdx.api.screen;

import cm.common.gdx.app.AppHandler;
import cm.common.gdx.notice.Notice;
import cm.common.gdx.notice.NoticeConsumer;

/**
 * base filter object for filtering current/next screen states
 */
public abstract class ScreenFilter implements NoticeConsumer {
	Class<?>[] nextTypes = null;
	Class<?>[] previousTypes = null;
	
	boolean nextExcludeMode, previousExcludeMode;
	
	protected Class<?>[] consumers;
	
	protected boolean invokeOnParamsUpdate = false;
	
	void filterScreen(final ScreenApi screenApi, final ScreenApi.ScreenContext screenContext) {
		// Arguments go in the order next, then current, matching the needToApply signature.
		if (needToApply(screenContext.nextScreenType, screenContext.currentScreenType)) {
			applyFilter(screenApi, screenContext);
		}
	}
	
	public abstract void applyFilter(final ScreenApi screenApi, final ScreenApi.ScreenContext screenContext);
	
	protected final void consumeNoticeFor(final Class<?>... consumers) {
		this.consumers = consumers;
		AppHandler.consumeEventsFor(this, consumers);
	}
	
	public void includeNextScreens(final Class<?>... types) {
		nextTypes = types;
		nextExcludeMode = false;
	}
	
	public void excludeNextScreens(final Class<?>... types) {
		nextTypes = types;
		nextExcludeMode = true;
	}
	
	public void includePreviousScreens(final Class<?>... types) {
		previousTypes = types;
		previousExcludeMode = false;
	}
	
	public void excludePreviousScreens(final Class<?>... types) {
		previousTypes = types;
		previousExcludeMode = true;
	}

	@Override
	public void consumeNotice(Notice notice) {}

	private boolean needToApply(Class<? extends Screen> nextScreenClass, Class<? extends Screen> currentScreenClass) {
		// A null list always matches; include mode starts false and exclude mode starts true,
		// flipping on an identity match. Example: excludeNextScreens(A) with next A gives false,
		// so the filter is skipped; with next B it stays true. Subclasses of a listed type do not
		// match.
		boolean previousMatches = previousTypes == null ? true : previousExcludeMode;
		
		if (previousTypes != null) {
			for (final Class<?> type : previousTypes) {
				if (type == currentScreenClass) {
					previousMatches = !previousExcludeMode;
				}
			}
		}
		
		boolean nextMatches = nextTypes == null ? true : nextExcludeMode;
		
		if (nextTypes != null) {
			for (final Class<?> type : nextTypes) {
				if (type == nextScreenClass) {
					nextMatches = !nextExcludeMode;
				}
			}
		}
		
		return previousMatches && nextMatches;
	}

	/**
	 * called when this filter is added into screenApi
	 */
	public void filterAdded() {}

	public void filterRemoved() {}
}
