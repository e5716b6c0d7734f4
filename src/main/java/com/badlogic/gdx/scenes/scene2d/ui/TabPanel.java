/*
 * A tab strip built on LinkMultipleGroup2. Linking models also passes them to an inner
 * ViewItemsMenu2 laid out horizontally, whose views are placed at y 0 and given click handling
 * that restacks them. realignMenu keeps the selected tab in front of the others. The menu's
 * callback forwards values to the callback set through setCall, if any.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import cm.common.util.Callable;
import cm.common.util.Selection;

import com.badlogic.gdx.scenes.scene2d.UiHelper2;
import com.telrilin.engine.ui.Ui;
import com.telrilin.engine.view.component.OnClickListener;

public class TabPanel<M, V extends SelectionLinkModelGroup2<M>> extends LinkMultipleGroup2<M> {
    private Callable.CP<M> call;
    ViewItemsMenu2<M, V> items;
    @Override
    public void link(M... model) {
        // super.link runs first, so the stored array, the callback and refresh() are current
        // before the menu relinks.
        super.link(model);
        items.link(model);

        // set tab under the content
        SelectionLinkModelGroup2[] viewItems = items.getViewItems();
        for (SelectionLinkModelGroup2<M> g : viewItems) {
            g.setY(0);
        }

        realignMenu();
        realign();

        // The listeners are attached on every link call to the views the menu returns at that
        // time.
        OnClickListener.Methods.setSelectedClick(items.getViewItems());
        OnClickListener.Methods.addListener(
                new OnClickListener() {
                    @Override public void click() {
                        realignMenu();
                    }}
                , items.getViewItems());
    }

    public TabPanel(Class<V> tabViewClazz) {
        // The menu is added to this panel with the panel's dimensions copied onto it.
        items = Ui.actor(this, new ViewItemsMenu2<>(tabViewClazz)).copyDimension().done();
        items.setMode(ViewItemsMenu2.AlignMode.HORIZONTAL);
        items.setItemsOffset(0);
        items.setCallback(new Callable.CP<M>() {
            @Override
            public void call(M value) {
                // Without a callback set through setCall, menu callbacks are dropped.
                if (TabPanel.this.call != null) {
                    TabPanel.this.call.call(value);
                }
            }
        });
    }
    public void setItemsOffset(int offset) {
        items.setItemsOffset(offset);
    }
    public void refreshItems() {
        SelectionLinkModelGroup2<M>[] viewItems = items.getViewItems();
        for (SelectionLinkModelGroup2<M> g : viewItems) {
            g.refresh();
        }
    }
    private void realignMenu() {
        SelectionLinkModelGroup2[] viewItems = items.getViewItems();
        // Bringing views to the front from last to first leaves the first view on top. The
        // selected view is then raised above all of them.
        for (int i = viewItems.length - 1; i >= 0; i--) {
            UiHelper2.addToFront(viewItems[i]);
        }
        UiHelper2.addToFront(Selection.Methods.getSelected(viewItems));
    }

    public void setSelected(M model) {
        Selection.Methods.setSelected(model, items.getViewItems());
        realignMenu();
    }
    @SuppressWarnings("unchecked")
    public M getSelected() {
        return Selection.Methods.getSelected(items.getViewItems()).getModel();
    }
    public void setCall(Callable.CP<M> call) {
        this.call = call;
    }
    @SuppressWarnings("unchecked")
    public V[] getViewItems() {
        return items.getViewItems();
    }
}
