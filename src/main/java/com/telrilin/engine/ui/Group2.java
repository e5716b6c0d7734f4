/*
 * A group actor with its own width and height that can fill a background rectangle in its color
 * before drawing its children. The rectangle is scaled by the engine's resize coefficients. Each
 * child that draws on a canvas is handed this group's canvas just before it draws. Touch points
 * are shifted into group-local coordinates and offered to children from last to first. The first
 * child that accepts the touch ends the search and fires a listener. setCanvas must be called
 * before draw whenever a color is set, because the fill uses the stored canvas.
 */
package com.telrilin.engine.ui;

import android.graphics.Paint;

import cm.common.util.CalcUtils;
import cm.graphics.Canvas;
import cm.graphics.CanvasDrawable;
import cm.graphics.Engine;

import com.badlogic.gdx.scenes.scene2d.Touchable;

public class Group2 extends Group implements CanvasDrawable {
    private Canvas canvas;
    private Paint colorPaint;
    private float width, height;

    @Override
    public void setWidth(float width) {
        this.width = width;
    }

    @Override
    public void setHeight(float height) {
        this.height = height;
    }

    @Override
    public float width() {
        return width;
    }

    @Override
    public float height() {
        return height;
    }

    @Override
    public void setColor(int colorInt) {
        super.setColor(colorInt);
        // A fresh fill paint is built on each call, and draw fills the background only once a
        // color has been set and this paint is non-null.
        colorPaint = new Paint();
        colorPaint.setColor(colorInt);
        colorPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean touchDown(float x, float y) {
        // isTouched requires Touchable.enabled outright, while this guard rejects only
        // Touchable.disabled.
        if (touchable2 == Touchable.disabled) return false;

        x -= getX();
        y -= getY();
        // Walking from the last child to the first lets the child added last get the touch first,
        // and returning on the first hit stops lower children from also reacting.
        for (int i = children.size() - 1; i >= 0; i--) {
            IActor child = children.get(i);
            if (child.touchDown(x, y)) {
                touchDownClickListener.click();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isTouched(float x, float y) {
        float sx = getX();
        float tx = sx + width();
        float sy = getY();
        float ty = sy + height();
        // Bounds are in the parent's coordinates, so with getX() 10 and width 50 only x values in
        // the range from 10 to 60 pass.
        return touchable2 == Touchable.enabled && CalcUtils.isInRange(x, sx, tx) && CalcUtils.isInRange(y, sy, ty);
    }

    @Override
    public boolean touchUp(float x, float y) {
        if (touchable2 == Touchable.disabled) return false;

        x -= getX();
        y -= getY();
        for (int i = children.size() - 1; i >= 0; i--) {
            IActor child = children.get(i);
            if (child.touchUp(x, y)) {
                if (clickListener != null) clickListener.click();
                return true;
            }
        }
        return false;
    }

    @Override
    public void draw() {
        if (!visible) return;

        if (colorPaint != null) {
            float scaleX = Engine.instance.getXResizeCoef();
            float scaleY = Engine.instance.getYResizeCoef();
            float x = getX() * scaleX;
            float y = getY() * scaleY;
            // Logical units are converted to canvas pixels here, so with a scaleX of 1.5, getX()
            // 10 and width 20 the rectangle spans 15 to 45.
            canvas.drawRect(x, y, x + width() * scaleX, y + height() * scaleY, colorPaint);
        }

        for (IActor child : children) {
            // The canvas is passed on every frame, so children added after setCanvas still draw on
            // the current canvas.
            if (child instanceof CanvasDrawable) {
                ((CanvasDrawable) child).setCanvas(canvas);
            }
            child.draw();
        }
    }

    @Override
    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    public void realign() {
        // The group itself is realigned first, then each direct child, so children can be placed
        // against the group's updated bounds.
        Ui.realign(this);
        for (IActor child : children) {
            Ui.realign(child);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        canvas = null;
        colorPaint = null;
    }
}
