/*
 * A CGroup linked to an array of models. link() stores the array, passes it to the optional
 * callback, then calls refresh(), which is empty here so subclasses can override it.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import cm.common.util.Callable;
import cm.common.util.Refresh;
import cm.common.util.link.LinkMultiple;

import com.badlogic.gdx.scenes.scene2d.CGroup;

public class LinkMultipleGroup<T> extends CGroup implements LinkMultiple<T>, Refresh {
    private Callable.CP<T[]> callable;
    protected T[] model;

    public void setCallable(Callable.CP<T[]> callable) {
        this.callable = callable;
    }
    @Override
    public void link(T... model) {
        // The varargs array itself is kept, so getLinked returns that same array object.
        this.model = model;
        modelRefreshCall();
        refresh();
    }
    protected final void modelRefreshCall() {
        if (callable != null) callable.call(model);
    }
    public T[] getLinked() {
        return model;
    }

    @Override
    public void refresh() {
    }
}
