/*
 * An ItemsList of actors built from model data. Each public link overload clears the current
 * items, creates one view per source value, links it and adds it to the list. The protected add
 * overloads do the creation without clearing; PooledModelItemList overrides them to draw views
 * from pools. Arrow visibility changes go to optional callbacks after the base class applies them.
 * setPages arranges actors into pages sized from the list's current width and height.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import cm.common.util.Callable;
import cm.common.util.array.ArrayUtils;
import cm.common.util.link.Link;
import cm.common.util.link.LinkHelper;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.CreateHelper;

/** View generic models */
public class ModelItemList extends ItemsList<Actor> {
    public Callable.CPBoolean setFirstArrowVisibleCallback;
    public Callable.CPBoolean setSecondArrowVisibleCallback;

    public ModelItemList() {
    }
    public ModelItemList(boolean down) {
        super(down);
    }
    public <T extends Actor & Link<V>, V> T[] link(Class<T> clazz, V... source) {
        // Replaces existing items rather than appending; the returned array is the same one added
        // to the list.
        this.clearListItems();
        return add(clazz, source);
    }
    protected <T extends Actor & Link<V>, V> T[] add(Class<T> clazz, V... source) {
        final T[] nArray = LinkHelper.newArray(clazz, source);
        addItems(nArray);
        return nArray;
    }
    public <T extends Actor & Link<V>, V> T[] link(Class<T> clazz, java.util.List<V> source) {
        this.clearListItems();
        return add(clazz, source);
    }
    public <T extends Actor & Link<V>, V> T[] link(Class<T> clazz, Callable.CR<T> supplier, java.util.List<V> source) {
        // The supplier provides the view instances in place of class-based creation.
        this.clearListItems();
        return add(clazz, supplier, source);
    }
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void link(final Class[] classes, final java.util.List<?> src) {
        // Clears, then for each element picks a view class, constructs it and links it, adding
        // each with addInternal; alignActors runs once after the loop rather than per item.
        this.clearListItems();
        for (Object object : src) {
            final Class<? extends LinkModelGroup<?>> clazz = (Class<? extends LinkModelGroup<?>>) ArrayUtils.findAndShift(object.getClass(), classes);
            LinkModelGroup t;
            try {
                // Needs a public no-argument constructor. On failure an unchecked exception is thrown
                // and no view is linked.
                t = clazz.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
            this.addInternal(LinkHelper.link(t, object));
        }
        this.alignActors();
    }
    protected <T extends Actor & Link<V>, V> T[] add(Class<T> clazz, java.util.List<V> source) {
        // A null supplier selects the class-based path in the three-argument add.
        return add(clazz, null, source);
    }
    protected <T extends Actor & Link<V>, V> T[] add(Class<T> clazz, Callable.CR<T> supplier, java.util.List<V> source) {
        @SuppressWarnings("unchecked") T[] newArray = supplier == null ? LinkHelper.newArray(clazz, source) : LinkHelper.newArray(clazz, supplier, source);
        addItems(newArray);
        return newArray;
    }
    public void setPages(int numCollsInRow, int numRowsInColls, Actor... actors) {
        setPages(numCollsInRow, numRowsInColls, 0, 0, actors);
    }
    public void setPages(int numCollsInRow, int numRowsInColls, int spaceInRow, int spaceInCols, Actor... actors) {
        // Page size comes from the current width and height, truncated to int, so the list's size
        // must be set before this call to get meaningful pages.
        setItems(CreateHelper.createPages((int)getWidth(), (int)getHeight(), numCollsInRow, numRowsInColls, spaceInRow, spaceInCols, actors));
    }
    public void setFirstArrowVisible(boolean firstArrowVisible) {
        super.setFirstArrowVisible(firstArrowVisible);
    	// Runs after the base class has applied the change, and only when a callback is set; the
    	// second-arrow method below behaves the same way.
    	if (setFirstArrowVisibleCallback != null) setFirstArrowVisibleCallback.call(firstArrowVisible);
    }
    protected void setSecondArrowVisible(boolean secondArrowVisible) {
    	super.setSecondArrowVisible(secondArrowVisible);
    	if (setSecondArrowVisibleCallback != null) setSecondArrowVisibleCallback.call(secondArrowVisible);
    }
}
