/*
 * A Group2 that holds one linked model. Each call to link() runs an optional callback and then
 * refresh(). Static helpers build or pool such groups and link them to list items. The list-based
 * link methods pick a view class for each source object with ArrayUtils.findAndShift, get an
 * instance from a factory (reflection by default, or the pool), and pass it to LinkHelper.link,
 * collecting the results in iteration order. The setCallable overloads give several groups one
 * callback, or chain them to a parent so that linking a child also runs the parent's callback with
 * the parent's model.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import cm.common.gdx.api.common.PoolComponentsApi;
import cm.common.gdx.app.App;
import cm.common.util.Callable;
import cm.common.util.Refresh;
import cm.common.util.array.ArrayUtils;
import cm.common.util.link.LinkHelper;
import cm.common.util.link.LinkModel;

import com.telrilin.engine.ui.Group2;
import com.telrilin.engine.ui.IActor;

/** Can link with some model */
public class LinkModelGroup2<T> extends Group2 implements LinkModel<T>, Refresh {
    /**
     * Takes an instance from the pool registered for the requested class instead of constructing
     * one; returnToPool puts instances back.
     */
    public static final Callable.CRP<LinkModelGroup2<?>, Class<LinkModelGroup2<?>>> poolFactory = new Callable.CRP<LinkModelGroup2<?>, Class<LinkModelGroup2<?>>>() {
        public LinkModelGroup2<?> call(Class<LinkModelGroup2<?>> clazz) {
            return App.get(PoolComponentsApi.class).getPool(clazz).get();
        }
    };

    public static final Callable.CP<IActor> returnToPool = new Callable.CP<IActor> () {
        @Override
        public void call(IActor value) {
            // The pool is looked up by the actor's runtime class, so an instance returns to the
            // pool for its exact class.
            App.get(PoolComponentsApi.class).getPool(value.getClass()).put(value);
        }
    };
    /**
     * Builds by reflection through the no-argument constructor. On any failure it prints the stack
     * trace and throws a RuntimeException wrapping the cause.
     */
    public static final Callable.CRP<LinkModelGroup2<?>, Class<LinkModelGroup2<?>>> factory = new Callable.CRP<LinkModelGroup2<?>, Class<LinkModelGroup2<?>>>() {
        public LinkModelGroup2<?> call(Class<LinkModelGroup2<?>> clazz) {
            try {
                return clazz.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
    };

    private Callable.CP<T> callable;
    protected T model;

    public void setCallable(Callable.CP<T> callable) {
        this.callable = callable;
    }
    @Override
    public void link(T model) {
        // Order matters: the model is stored first so both the callback and refresh() see the new
        // value, and the callback runs before refresh(). Linking null still runs both.
        this.model = model;
        this.modelRefreshCall();
        refresh();
    }
    protected final void modelRefreshCall() {
        // With no callback set, linking only stores the model and refreshes.
        if (callable != null) {
            callable.call(model);
        }
    }
    @Override
    public T getModel() {
        return model;
    }
    public static <T> void setCallable(final Callable.CP<T> callable, LinkModelGroup2<T>... groups) {
        // Every group gets the same callback instance; an empty varargs call changes nothing.
        for (LinkModelGroup2<T> group : groups) {
            group.setCallable(callable);
        }
    }
    public static <T> void setCallable(final LinkModelGroup2<?> parent, LinkModelGroup2<T>... groups) {
        setCallable(new Callable.CP<T>() {
            @Override
            public void call(T value) {
                // The child's own value is ignored; the parent's callback runs with the parent's
                // current model, so linking any child notifies whoever listens on the parent.
                parent.modelRefreshCall();
            }
        }, groups);
    }
    /** Get group with link model instance */
    public static <T, M extends LinkModelGroup2<T>> M getGroupWithModel(T model, M... groups) {
        for (LinkModelGroup2<T> group : groups) {
            // Matches by identity (==), not equals(); returns the first such group, or null when
            // none holds that exact model.
            if (group.model == model) return (M) group;
        }
        return null;
    }
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static LinkModelGroup2[] link(final Class[] classes, final java.util.List<?> src) {
        return link(classes, src, factory);
    }
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static LinkModelGroup2[] link(final Class[] classes, final java.util.List<?> src, final Callable.CRP<LinkModelGroup2<?>, Class<LinkModelGroup2<?>>> crp) {
        // One slot per source element; i advances with each element so slots follow the list's
        // iteration order.
        final LinkModelGroup2[] resulted = ArrayUtils.newEmptyArray(LinkModelGroup2.class, src.size());
        int i = 0;
        for (Object object : src) {
            // The view class is chosen by ArrayUtils.findAndShift from the object's runtime class
            // and the classes array, then handed to crp: factory builds a fresh instance,
            // poolFactory reuses a pooled one.
            final LinkModelGroup2 t = crp.call((Class<LinkModelGroup2<?>>) ArrayUtils.findAndShift(object.getClass(), classes));
            resulted[i++] = LinkHelper.link(t, object);
        }
        return resulted;
    }

    @Override
    public String toString() {
        return super.toString() + " [model=" + model + "]";
    }

    /**
     * Empty hook called at the end of every link(); subclasses override it to redraw from model.
     */
    @Override
    public void refresh() {
    }
}
