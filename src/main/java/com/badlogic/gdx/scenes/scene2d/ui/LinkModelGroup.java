/*
 * A group bound to a single model, using the same link, callable and refresh sequence as the
 * two-model variant. It also provides creation helpers: a reflective factory, a factory backed by
 * the component pool, a callback that returns actors to that pool, and a bulk link. The bulk link
 * picks a group class for each model, creates the group with a factory and links it to its model.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import cm.common.gdx.api.common.PoolComponentsApi;
import cm.common.gdx.app.App;
import cm.common.util.Callable;
import cm.common.util.Refresh;
import cm.common.util.array.ArrayUtils;
import cm.common.util.link.LinkHelper;
import cm.common.util.link.LinkModel;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.CGroup;

public class LinkModelGroup<T> extends CGroup implements LinkModel<T>, Refresh {

    protected T model;
    private Callable.CP<T> callable;

    @Override
    public void refresh() {
    }

    public void setCallable(Callable.CP<T> callable) {
        this.callable = callable;
    }

    @Override
    public void link(T model) {
        // The model is stored before the callable and refresh run, so both see the new value.
        this.model = model;
        modelRefreshCall();
        refresh();
    }

    protected final void modelRefreshCall() {
        if (callable != null)
            callable.call(model);
    }

    @Override
    public T getModel() {
        return model;
    }

    @SuppressWarnings("unchecked")
    public static <T> void setCallable(Callable.CP<T> callable, LinkModelGroup<T>... models) {
        for (LinkModelGroup<T> m : models)
            m.setCallable(callable);
    }

    @SuppressWarnings("unchecked")
    public static <T> void setCallable(final LinkModelGroup<?> parent, LinkModelGroup<T>... models) {
        // When a child is linked, the parent's callable receives the parent's own model.
        setCallable(new Callable.CP<T>() {
            @Override
            public void call(T model) {
                parent.modelRefreshCall();
            }
        }, models);
    }

    @SuppressWarnings("unchecked")
    public static <T, M extends LinkModelGroup<T>> M getGroupWithModel(T model, M... groups) {
        // Matches by identity (==) and returns the first match, or null when no group holds that
        // model.
        for (LinkModelGroup<T> g : groups)
            if (g.model == model)
                return (M) g;
        return null;
    }

    public static final Callable.CRP<LinkModelGroup<?>, Class<LinkModelGroup<?>>> poolFactory = new Callable.CRP<LinkModelGroup<?>, Class<LinkModelGroup<?>>>() {
        @Override
        public LinkModelGroup<?> call(final Class<LinkModelGroup<?>> p) {
            // Takes an instance from the component pool registered for the requested class.
            return (LinkModelGroup<?>) App.get(PoolComponentsApi.class).getPool(p).get();
        }
    };

    public static final Callable.CP<Actor> returnToPool = new Callable.CP<Actor>() {
        @Override
        public void call(final Actor c) {
            // The pool is chosen by the actor's runtime class, so it goes back to the pool it was
            // taken from under that class.
            App.get(PoolComponentsApi.class).getPool(c.getClass()).put(c);
        }
    };

    public static final Callable.CRP<LinkModelGroup<?>, Class<LinkModelGroup<?>>> factory = new Callable.CRP<LinkModelGroup<?>, Class<LinkModelGroup<?>>>() {
        @Override
        public LinkModelGroup<?> call(final Class<LinkModelGroup<?>> p) {
            // Needs a no-argument constructor; any failure prints the stack trace and yields null.
            try {
                return p.newInstance();
            } catch (final Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    };

    public static LinkModelGroup[] link(final Class[] classes, final java.util.List<?> models) {
        // Uses the reflective factory, so every group is freshly constructed rather than pooled.
        return link(classes, models, factory);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static LinkModelGroup[] link(final Class[] classes, final java.util.List<?> models,
            final Callable.CRP<LinkModelGroup<?>, Class<LinkModelGroup<?>>> factory) {
        // One output slot per model, filled in the models' iteration order.
        final LinkModelGroup[] output = ArrayUtils.newEmptyArray(LinkModelGroup.class, models.size());
        int i = 0;
        for (final Object model : models) {
            // The group class for each model comes from findAndShift on the model's runtime class
            // and the classes array; the created group is then linked to the model through
            // LinkHelper.
            output[i] = LinkHelper.link(factory.call((Class) ArrayUtils.findAndShift(model.getClass(), classes)), model);
            i++;
        }
        return output;
    }

    @SuppressWarnings("unchecked")
    @Override
    public String toString() {
        // Appends the linked model to the superclass text, which helps identify a group's binding
        // in logs.
        return super.toString() + " [model=" + model + "]";
    }
}
