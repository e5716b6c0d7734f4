/*
 * Rectangle sprite that can follow a linked IActor. When a model is linked, each draw copies the
 * model's position and puts the sprite one layer above it; otherwise the sprite draws where it was
 * last placed. Its size lives in rectWidth and rectHeight, which the size accessors read and write
 * directly.
 */
package com.telrilin.engine;

import cm.common.util.link.LinkModel;
import cm.graphics.SSprite;

import com.telrilin.engine.ui.IActor;

public class CellSprite extends SSprite implements LinkModel<IActor> {
    private IActor model;

    public CellSprite() {
        // Default is a 100 by 100 rectangle at the origin in colour 0x33333333.
        this(0, 0, 100, 100, 0x33333333);
        uiCreatedComponent = true;
    }

    public CellSprite(float x, float y, float w, float h, int rgb) {
        super(x, y, w, h, rgb);
        uiCreatedComponent = true;
    }

    @Override
    public void link(IActor acor) {
        this.model = acor;
    }

    @Override
    public IActor getModel() {
        return model;
    }

    @Override
    public void draw() {
        if (model != null) {
            setX(model.getX());
            setY(model.getY());
            layer = model.getLayer() + 1;
        }
        super.draw();
    }

    @Override
    public float width() {
        return rectWidth;
    }

    @Override
    public float height() {
        return rectHeight;
    }

    @Override
    public void setWidth(float width) {
        rectWidth = width;
    }

    @Override
    public void setHeight(float height) {
        rectHeight = height;
    }
}
