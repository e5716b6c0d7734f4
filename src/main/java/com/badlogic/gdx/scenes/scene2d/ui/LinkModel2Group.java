/*
 * A group bound to a pair of models. link stores both, notifies an optional callable with them,
 * then calls refresh, which is empty here. The static helpers either give many groups one
 * callable, or chain child groups so that linking any child fires the parent's callable.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import cm.common.util.Callable;
import cm.common.util.Refresh;
import cm.common.util.link.LinkModel2;

import com.badlogic.gdx.scenes.scene2d.CGroup;

public class LinkModel2Group<T, M> extends CGroup implements LinkModel2<T, M>, Refresh {

    protected T model1;
    protected M model2;
    private Callable.CP2<T, M> callable;

    public void setCallable(Callable.CP2<T, M> callable) {
        this.callable = callable;
    }

    @Override
    public void refresh() {
    }

    /**
     * Passes the currently stored pair; does nothing when no callable is set.
     */
    protected final void modelRefreshCall() {
        if (callable != null)
            callable.call(model1, model2);
    }

    @SuppressWarnings("unchecked")
    public static <T, M> void setCallable(Callable.CP2<T, M> callable, LinkModel2Group<T, M>... c) {
        for (LinkModel2Group<T, M> i : c)
            i.setCallable(callable);
    }

    @SuppressWarnings("unchecked")
    public static <T, M> void setCallable(final LinkModel2Group<?, ?> parent, LinkModel2Group<T, M>... c) {
        // When a child is linked, the parent's callable receives the parent's own models, not the
        // child's.
        setCallable(new Callable.CP2<T, M>() {
            @Override
            public void call(T tmodel, M t_) {
                parent.modelRefreshCall();
            }
        }, c);
    }

    @Override
    public void link(T tmodel, M t_) {
        // Both models are stored before the callable and refresh run, so both see the new pair.
        this.model1 = tmodel;
        this.model2 = t_;
        modelRefreshCall();
        refresh();
    }

    @Override
    public T getModel1() {
        return model1;
    }

    @Override
    public M getModel2() {
        return model2;
    }
}
