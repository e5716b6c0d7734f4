/*
 * A group that holds one linked model, stored by link and returned as-is by getModel.
 */
package com.telrilin.engine.ui;

import cm.common.util.link.LinkModel;

@SuppressWarnings("unchecked")
public class LinkModelGroup<T> extends Group implements LinkModel<T> {
    T model;

    @Override
    public void link(T model) {
        this.model = model;
    }

    @Override
    public T getModel() {
        return model;
    }
}
