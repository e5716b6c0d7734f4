package com.badlogic.gdx.scenes.scene2d.ui;

import cm.common.util.Callable;
import cm.common.util.array.ArrayUtils;
import cm.common.util.link.LinkHelper;
import cm.common.util.link.LinkModel;

import com.badlogic.gdx.scenes.scene2d.CreateHelper2;
import com.badlogic.gdx.scenes.scene2d.UiHelper2;
import com.telrilin.engine.ui.Group2;
import com.telrilin.engine.ui.IActor;
import com.telrilin.engine.ui.Ui;
import com.telrilin.engine.view.component.OnClickListener;

/**
 * The group that contains some items/buttons and on user's onClick transmit the callback to user's one and undo himself like {@link LinkButton}
 */
public class ViewItemsMenu2<T, V extends IActor & LinkModel<T>> extends LinkMultipleGroup2<T> implements Callable.CP<T> {

    /**
     * Same menu as ViewItemsMenu, built on IActor and Group2 with integer sizes.
     */
    public ViewItemsMenu2(Class<V> clazz, Callable.CR<V> factory) {
        this.clazz = clazz;
        this.factory = factory;
    }

    public ViewItemsMenu2(Class<V> clazz) {
        this(clazz, null);
    }

    ///////////////////////////////////////////////////
    /// menu settings
    ///////////////////////////////////////////////////

    /** set any {@link AlignMode} with any changes of button's modes if thereis any buttons */
    public void setMode(AlignMode mode) {
        this.mode = mode;
        refreshItems();
    }

    /** set mode-change to all menu for once */
    public static void setMode(AlignMode mode, ViewItemsMenu2... menus) {
        for (ViewItemsMenu2 menu : menus) {
            menu.setMode(mode);
        }
    }

    /** listener */
    public void setCallback(Callable.CP<T> call2) {
        this.call2 = call2;
    }

    /** add more pixel between each buttons */
    public void setItemsOffset(int offset) {
        itemsOffset = offset;
        refreshItems();
    }

    /** define some border around the items */
    public void setBorder(int border) {
        this.border = border;
        refreshItems();
    }


    ///////////////////////////////////////////////////
    /// button settings
    ///////////////////////////////////////////////////

    protected void refreshItems() {
        // Does nothing until link creates the views; every setter calls it, so settings made
        // earlier take effect at link.
        if (newArrays == null) return;
        switch (mode) {
            case HORIZONTAL:
                int height = CreateHelper2.maxHeight(newArrays);
                // Integer division throughout, e.g. a tallest item of 45 puts the centre line at
                // 22 plus half the border.
                CreateHelper2.alignCenterW(border / 2, border / 2 + height / 2, itemsOffset, -1, newArrays);
                // The summed width is truncated to whole pixels before the border is added.
                int width = (int)(CreateHelper2.width(itemsOffset, newArrays) + border);
                UiHelper2.setSize(cellBg, width, height + border);
                break;

            case VERTICAL:
                // Reversed around the stacking and restored after, so the stacking order is
                // inverted while newArrays keeps model order.
                ArrayUtils.reverse(newArrays);
                CreateHelper2.alignLeftH(border / 2, border / 2, itemsOffset, -1, newArrays);
                ArrayUtils.reverse(newArrays);
                width = CreateHelper2.maxWidth(newArrays);
                height = CreateHelper2.height(itemsOffset, newArrays);
                UiHelper2.setSize(cellBg, width + border, height + border);
                break;
            default:
                break;
        }
        realign();
    }

    @Override
    public void link(T... models) {
        // Each link discards the previous views and builds new ones, so arrays from earlier
        // getViewItems calls no longer belong to this group.
        super.link(models);

        // remove old buttons if needed
        removeButtons();

        // add new buttons
        newArrays = factory == null ? LinkHelper.newArray(clazz, models) : LinkHelper.newArray(clazz, factory, models);
        UiHelper2.addActor(this, newArrays); // add to this group
        // set singleclickable
        OnClickListener.Methods.setCallableClick(this, newArrays);
        refreshItems();
    }

    /** remove buttons from parent and set to null */
    public void removeButtons() {
        UiHelper2.removeActors(newArrays);
        newArrays = null;
    }

    @Override
    public void call(T model) {
        // Without a callback the chosen model is dropped.
        if (call2 != null) call2.call(model);
    }

    public V getViewItem(T model) {
        return (V) LinkHelper.get(model, (LinkModel[]) newArrays);
    }

    public V[] getViewItems() {
        // Null before the first link and after removeButtons.
        return newArrays;
    }

    public enum AlignMode {
        VERTICAL, HORIZONTAL
    }
    private V[] newArrays;
    private Class<V> clazz;
    private Callable.CR<V> factory;



///////////////////////////////////////////////////
/// Fields for align
///////////////////////////////////////////////////

    private Callable.CP<T> call2;
    /**
     * Hidden group that refreshItems sizes to the items' extent plus the border.
     */
    protected Group2 cellBg = Ui.actor(this, new Group2()).hide().copyDimension().done();
    int itemsOffset = 0;
    int border = 0;
    AlignMode mode = AlignMode.VERTICAL;

}//class
