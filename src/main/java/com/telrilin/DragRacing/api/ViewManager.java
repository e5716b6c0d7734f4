package com.telrilin.DragRacing.api;

import cm.common.gdx.app.AppHandler;
import cm.common.gdx.notice.Notice;

import com.telrilin.engine.view.GeneralView;

/**
 * Tells the screen filters about screen changes. The surface view calls presetupNewView before it
 * switches and viewSet once the new view runs; viewSet fires EVENT_VIEW_SHOWN with the new view's
 * class (argument 0), the previous view's class or null (argument 1) and the new view (argument 2).
 */
public class ViewManager extends AppHandler {
    public static final String EVENT_PREFIX = getNoticePrefix(ViewManager.class);
    public static final String EVENT_VIEW_SHOWN = EVENT_PREFIX + "EVENT_VIEW_SHOWN";

    /**
     * True for EVENT_VIEW_SHOWN of exactly this screen class.
     */
    public static boolean isScreen(Notice notice, Class<? extends GeneralView> screen) {
        return notice.is(EVENT_VIEW_SHOWN, screen, Notice.ICheck.EQUALS, 0);
    }

    /**
     * True for EVENT_VIEW_SHOWN when the screen left was exactly this class.
     */
    public static boolean isPrevScreen(Notice notice, Class<? extends GeneralView> screen) {
        return notice.is(EVENT_VIEW_SHOWN, screen, Notice.ICheck.EQUALS, 1);
    }

    /**
     * Hands the open arguments of setNewView to the new view before it is initialised.
     */
    public void presetupNewView(GeneralView view, GeneralView oldView, Object... args) {
        view.getParams().setOpenParams(args);
    }

    public void viewSet(GeneralView view, GeneralView oldView) {
        fireNotice(EVENT_VIEW_SHOWN, view.getClass(), oldView == null ? null : oldView.getClass(), view);
    }
}
