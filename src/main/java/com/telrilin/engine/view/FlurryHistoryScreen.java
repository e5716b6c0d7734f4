/*
 * Shows a scrollable list of recorded events: after the base view is initialised, one item view is
 * created for each event that the mapper registered in App returns, and all of them are added to a
 * scroll attached to this screen.
 */
package com.telrilin.engine.view;

import cm.common.gdx.app.App;
import cm.common.util.link.LinkHelper;
import cm.graphics.EngineInterface;

import com.telrilin.DragRacing.api.FlurryEventsMapper;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.ui.ComponentsScroll;
import com.telrilin.engine.ui.Ui;
import com.telrilin.engine.view.component.debug.FlurryHistoryViewItem;

public class FlurryHistoryScreen extends NewGeneralView {
    @Override
    public void init(EngineInterface engineInterface, ViewListener listener) throws Exception {
        // The base init runs first so the view is set up before the scroll is attached to it as an
        // actor.
        super.init(engineInterface, listener);
        ComponentsScroll itemsScroll = Ui.actor(this, new ComponentsScroll()).done();
        final FlurryHistoryViewItem[] items = LinkHelper.newArray(FlurryHistoryViewItem.class,
                App.get(FlurryEventsMapper.class).getFlyrryEvents());
        itemsScroll.addActors(items);
    }
}
