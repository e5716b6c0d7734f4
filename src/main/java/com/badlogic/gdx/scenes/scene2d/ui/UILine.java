/*
 * Draws a straight line of lineWidth pixels from the actor's position to its position plus its
 * size by stretching and rotating one texture region, so a negative width or height points the
 * line left or down. draw centres the strip on that segment. It then draws the strip whole, or,
 * when a paint length is set, walks it in dashes of stripPaint separated by gaps of stripAlpha.
 * The colour is the actor's colour times the parent alpha cached in draw.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import cm.common.gdx.api.assets.RegionData;
import cm.common.gdx.api.graphics.GfxApi;
import cm.common.gdx.app.App;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

/** A line drawn from the actor's position to its position plus its size, optionally dashed. */
public class UILine extends Actor {

    private TextureRegion region;
    private int lineWidth = 1;

    private int stripPaint;
    private int stripAlpha;

    /**
     * Cached by draw so the drawing helpers can apply it.
     */
    private float parentAlpha = 1;

    public UILine(TextureRegion region) {
        this.region = region;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        this.parentAlpha = parentAlpha;
        float x0 = getX();
        float y0 = getY();
        float x1 = x0 + getWidth();
        float y1 = y0 + getHeight();
        float angle = getAngle(x0, y0, x1, y1);// the angle of line
        // getAngle returns degrees; this turns them back into radians for sin and cos.
        float degAngle = angle * (MathUtils.PI / 180);
        float widthX = lineWidth * MathUtils.sin(degAngle);
        float widthY = lineWidth * MathUtils.cos(degAngle);
        // Shifts the ends by half the width along the perpendicular (sin, -cos), because the
        // region is drawn upward from its corner: a horizontal line of width 4 starts 2 pixels
        // lower, so it straddles the segment.
        float x0d = x0 + widthX / 2;
        float y0d = y0 - widthY / 2;
        if (stripPaint > 0) // paint the line with strips only if stripPaint > 0
            drawLine(batch, x0d, y0d, x1 + widthX / 2, y1 - widthY / 2);
        else
            drawLine(batch, x0d, y0d, x1 + widthX / 2, y1 - widthY / 2, lineWidth);
    }

    private void drawLine(Batch batch, float x0, float y0, float x1, float y1) {
        float diffX = x1 - x0;
        float diffY = y1 - y0;
        float length = Vector2.len(diffX, diffY);

        // One dash step and one gap step along the line's unit direction.
        Vector2 painVector = new Vector2();
        painVector.set(diffX, diffY);
        painVector = painVector.nor();
        painVector.scl(stripPaint);

        Vector2 nullVector = new Vector2();
        nullVector.set(diffX, diffY);
        nullVector = nullVector.nor();
        nullVector.scl(stripAlpha);

        Vector2 sum = new Vector2();
        sum.set(0, 0);
        // Example: length 20, paint 10 and gap 5 draw 0-10 and 15-20, the last dash clamped to the
        // end, and the loop stops once the gap pushes the sum to 30.
        while (sum.len() < length) {
            float x = x0 + sum.x;
            float y = y0 + sum.y;
            sum.add(painVector);
            if (sum.len() > length) {
                sum.nor();
                sum.scl(length);
            }

            drawLine(batch, x, y, x0 + sum.x, y0 + sum.y, lineWidth);
            sum.add(nullVector);
        }
    }

    private float getAngle(float x0, float y0, float x1, float y1) {
        float diffX = x1 - x0;
        float diffY = y1 - y0;

        // atan2 gives -180 to 180 degrees after conversion, with 0 pointing right.
        float y = (float)Math.atan2(diffY, diffX);
        return y * (180 / MathUtils.PI);
    }

    private void drawLine(Batch batch, float x0, float y0, float x1, float y1, int width) {
        Color c = getColor();
        // Sets the batch tint and leaves it set after drawing.
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);

        float width2 = getDistance(x0, y0, x1, y1);
        float angle = getAngle(x0, y0, x1, y1);

        // Stretches the region to the segment's length by width and rotates it by angle degrees
        // about its bottom-left corner, which sits at the start point.
        batch.draw(region, x0, y0, 0, 0, width2, width, 1, 1, angle);
    }

    private float getDistance(float x0, float y0, float x1, float y1) {
        float x = x1 - x0;
        float y = y1 - y0;
        return (float)Math.sqrt(x * x + y * y);
    }

    public UILine(RegionData regionData) {
        this(App.get(GfxApi.class).getRegion(regionData));
    }

    public UILine() {
        this(App.get(GfxApi.class).getGeneratedDrawable().getRegion());
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    /** length of the painted and of the empty part of each dash */
    public void setStrip(int stripPaint, int stripAlpha) {
        // A stripPaint of zero or less draws a solid line.
        this.stripPaint = stripPaint;
        this.stripAlpha = stripAlpha;
    }

}
