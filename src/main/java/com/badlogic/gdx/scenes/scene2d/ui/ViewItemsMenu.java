package com.badlogic.gdx.scenes.scene2d.ui;

import cm.common.gdx.creation.Create;
import cm.common.util.Callable;
import cm.common.util.array.ArrayUtils;
import cm.common.util.link.LinkHelper;
import cm.common.util.link.LinkModel;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.CreateHelper;
import com.badlogic.gdx.scenes.scene2d.UiHelper;
import com.badlogic.gdx.scenes.scene2d.utils.Click;

/**
 * The group that contains some items/buttons and on user's onClick transmit the callback to user's one and undo himself like
 * {@link LinkButton}
 */
public class ViewItemsMenu<T, V extends Actor & LinkModel<T>> extends LinkMultipleGroup<T> implements Callable.CP<T> {
    /**
     * Hidden cell that refreshItems sizes to the items' extent plus the border.
     */
    protected CCell cellBg = Create.actor(this, new CCell()).hide().copyDimension().done();
    int itemsOffset = 0;
    int border = 0;
    AlignMode mode = AlignMode.VERTICAL;
    private Callable.CP<T> call2;
    private V[] newArrays;
    private Class<V> clazz;
    private Callable.CR<V> factory;

    public ViewItemsMenu(Class<V> clazz, Callable.CR<V> factory) {
        this.clazz = clazz;
        this.factory = factory;
    }

    public ViewItemsMenu(Class<V> clazz) {
        this(clazz, null);
    }

    /** set any {@link AlignMode} with any changes of button's modes if thereis any buttons */
    public void setMode(AlignMode mode) {
        this.mode = mode;
        refreshItems();
    }

    /** set mode-change to all menu for once */
    public static void setMode(AlignMode mode, ViewItemsMenu... menus) {
        for (ViewItemsMenu menu : menus) {
            menu.setMode(mode);
        }
    }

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



/**
 * Does nothing until link creates the views; every setter calls it, so settings made earlier take
 * effect at link.
 */
protected void refreshItems() {
    if (newArrays == null) return;
    switch (mode) {
        case HORIZONTAL:
            // paint models horizontally
            float heightOcc = CreateHelper.maxHeight(newArrays);
            // Items are centred on a line half the tallest item above the bottom border; border /
            // 2 is integer division, so a border of 5 leaves 2 on each side.
            CreateHelper.alignCenterW(border / 2, border / 2 + heightOcc / 2, itemsOffset, -1, newArrays);
            float widthOcc = CreateHelper.width(itemsOffset, newArrays) + border;
            UiHelper.setSizeAbs(cellBg, widthOcc, heightOcc + border);
            break;

        case VERTICAL:
            // paint models vertically
            ArrayUtils.reverse(newArrays);
            CreateHelper.alignLeftH(border / 2, border / 2, itemsOffset, -1, newArrays);
            ArrayUtils.reverse(newArrays);
            widthOcc = CreateHelper.maxWidth(newArrays);
            heightOcc = CreateHelper.height(itemsOffset, newArrays);
            UiHelper.setSizeAbs(cellBg, widthOcc + border, heightOcc + border);

            break;
        default:
            break;
    }
    realign();
}//refreshItems

@Override
public void link(T... models) {
    // Each link discards the previous views and builds new ones, so arrays from earlier
    // getViewItems calls no longer belong to this group.
    super.link(models);

// remove old buttons if needed
removeButtons();

// add new buttons
newArrays = factory == null ? LinkHelper.newArray(clazz, models) : LinkHelper.newArray(clazz, factory, models);
UiHelper.addActor(this, newArrays); // add to this group
// set singleclickable
Click.setCallableClick(this, newArrays);

refreshItems();
}//link

/** remove buttons from parent and set to null */
public void removeButtons() {
    UiHelper.removeActors(newArrays);
    newArrays = null;
}//removeButtons

@Override
public void call(T model) {
    // Without a callback the chosen model is dropped.
    if (call2 != null) call2.call(model);
}//call

public V getViewItem(T model) {
    return (V) LinkHelper.get(model, (LinkModel[]) newArrays);
}//getViewItem

public V[] getViewItems() {
    // Null before the first link and after removeButtons.
    return newArrays;
}//getViewItems

public enum AlignMode {
    VERTICAL, HORIZONTAL
}//AlignMode
}
