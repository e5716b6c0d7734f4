/*
 * A CImage that stores the model given to link() and returns it from getModel(), running no
 * callback or refresh when linked.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import cm.common.gdx.creation.ImageSetter;
import cm.common.util.link.LinkModel;

/**
 * @param T The Model
 */
public class LinkModelImage<T> extends CImage implements LinkModel<T>, ImageSetter {
    private T model;
    @Override
    public void link(T model) {
        this.model = model;
    }
    @Override
    public T getModel() {
        return model;
    }
}
