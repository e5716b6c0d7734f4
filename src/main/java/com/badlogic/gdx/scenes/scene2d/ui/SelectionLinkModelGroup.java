/*
 * A LinkModelGroup with a plain selected flag, false at first, that has no effect on linking or
 * refresh.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import cm.common.util.Selection;

/**
 * @param T model 
 */
public class SelectionLinkModelGroup<T> extends LinkModelGroup<T> implements Selection {
    protected boolean selection = false;

    @Override
    public boolean isSelected() {
        return selection;
    }
    @Override
    public void setSelected(boolean selection) {
        this.selection = selection;
    }
}
