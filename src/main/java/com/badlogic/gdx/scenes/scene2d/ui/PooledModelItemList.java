/*
 * A ModelItemList that takes its views from per-class pools supplied by PoolComponentsApi and
 * returns them there. clearListItems puts each current child back into the pool for its runtime
 * class before the base class clears the list. The add and link paths fetch instances from the
 * pool of the view class instead of constructing them. The supplier-based add, the addItem and
 * addItems entry points, and both setPages overloads throw through LangHelper.throwNotAllowed.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import cm.common.gdx.api.common.PoolComponentsApi;
import cm.common.gdx.app.App;
import cm.common.util.Callable;
import cm.common.util.array.ArrayUtils;
import cm.common.util.lang.LangHelper;
import cm.common.util.link.Link;
import cm.common.util.link.LinkHelper;

import com.badlogic.gdx.scenes.scene2d.Actor;

public class PooledModelItemList extends ModelItemList {
    /**
     * Resolved once when the list is constructed, so App must already provide PoolComponentsApi at
     * that point.
     */
    PoolComponentsApi poolApi = App.get(PoolComponentsApi.class);

    @Override
    public void clearListItems() {
        // Runs before the base clear, so the children are still in group while they are iterated
        // and pooled.
        for (Actor actor : group.getChildren()) {
            returnToPool(actor);
        }
        super.clearListItems();
    }

    private <T> T getFromPool(Class<T> clazz) {
        return poolApi.getPool(clazz).get();
    }

    private void returnToPool(Actor actor) {
        poolApi.getPool(actor.getClass()).put(actor);
    }

    protected <T extends Actor & Link<V>, V> T[] add(Class<T> clazz, java.util.List<V> source) {
        // The pool for clazz supplies the instances, and the List overload below creates them the
        // same way.
        final T[] resultArray = LinkHelper.newArray(clazz, poolApi.<T>getPool(clazz), source);
        // super.addItems is called because this class's own addItems override throws.
        super.addItems(resultArray);
        return resultArray;
    }

    protected <T extends Actor & Link<V>, V> T[] add(Class<T> clazz, V... source) {
        final T[] resultArray = LinkHelper.newArray(clazz, poolApi.<T>getPool(clazz), source);
        super.addItems(resultArray);
        return resultArray;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void link(final Class[] classes, final java.util.List<?> src) {
        this.clearListItems();
        for (Object object : src) {
            final Class<? extends LinkModelGroup<?>> clazz = (Class<? extends LinkModelGroup<?>>) ArrayUtils.findAndShift(
                    object.getClass(), classes);
            // Taken from the pool of the chosen class instead of being built by reflection as in
            // the base class.
            LinkModelGroup group = (LinkModelGroup) getFromPool(clazz);
            this.addInternal(LinkHelper.link(group, object));
        }
        this.alignActors();
    }

    @Deprecated
    protected <T extends Actor & Link<V>, V> T[] add(Class<T> clazz, Callable.CR<T> supplier, java.util.List<V> source) {
        LangHelper.throwNotAllowed();
        return null;
    }

    @Deprecated
    public void addItems(Actor... items) {
        LangHelper.throwNotAllowed();
    }

    @Deprecated
    public void addItem(Actor item) {
        LangHelper.throwNotAllowed();
    }

    @Deprecated
    public void addItem(java.util.List<Actor> itemsEnum) {
        LangHelper.throwNotAllowed();
    }

    public void setPages(int numCollsInRow, int numRowsInColls, Actor... actors) {
        LangHelper.throwNotAllowed();
    }

    @Override
    public void setPages(int numCollsInRow, int numRowsInColls, int spaceInRow, int spaceInCols, Actor... actors) {
        LangHelper.throwNotAllowed();
    }
}
