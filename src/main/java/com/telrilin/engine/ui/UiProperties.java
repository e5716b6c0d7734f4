package com.telrilin.engine.ui;

import com.badlogic.gdx.scenes.scene2d.CreateHelper;

/**
 * The layout an actor was built with, kept so Ui.realign can apply it again: the actor it is
 * aligned to, how, the offset and whether it copies its parent's size.
 */
public class UiProperties {
    public final IActor target;
    public final CreateHelper.Align align;
    public final float x;
    public final float y;
    public final boolean copyDimension;

    public UiProperties(IActor target, CreateHelper.Align align, float x, float y, boolean copyDimension) {
        this.target = target;
        this.align = align;
        this.x = x;
        this.y = y;
        this.copyDimension = copyDimension;
    }
}
