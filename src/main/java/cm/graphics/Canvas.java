/*
 * Wraps an android.graphics.Canvas and forwards every drawing, clipping, transform and
 * save/restore call to it unchanged. The wrapped canvas comes from a constructor or from setCanvas
 * and can be swapped later, so one wrapper can be pointed at a new Android canvas each frame.
 */
package cm.graphics;

import android.graphics.Bitmap;
import android.graphics.Paint;

public class Canvas {
    /**
     * Stays null after the no-arg constructor; every method dereferences it, so setCanvas must be
     * called first or the call throws NullPointerException.
     */
    private android.graphics.Canvas canvas;

    public Canvas() {
    }

    public Canvas(android.graphics.Canvas canvas) {
        this.canvas = canvas;
    }

    public void setCanvas(android.graphics.Canvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Creates a fresh Android canvas that draws into the given bitmap.
     */
    public Canvas(Bitmap bitmap) {
        canvas = new android.graphics.Canvas(bitmap);
    }

    public boolean isHardwareAccelerated() {
        return canvas.isHardwareAccelerated();
    }

    public void setBitmap(Bitmap bitmap) {
        canvas.setBitmap(bitmap);
    }

    /**
     * Returns Android's save count, which identifies this save level; restore pops the most recent
     * save.
     */
    public int save() {
        return canvas.save();
    }

    public void restore() {
        canvas.restore();
    }

    public void scale(float sx, float sy) {
        canvas.scale(sx, sy);
    }

    public final void rotate(float degrees, float px, float py) {
        canvas.rotate(degrees, px, py);
    }

    public boolean clipRect(float left, float top, float right, float bottom) {
        return canvas.clipRect(left, top, right, bottom);
    }

    public void drawRect(float left, float top, float right, float bottom, Paint paint) {
        canvas.drawRect(left, top, right, bottom, paint);
    }

    public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
        canvas.drawBitmap(bitmap, left, top, paint);
    }

    public void drawText(String text, float x, float y, Paint paint) {
        canvas.drawText(text, x, y, paint);

    }

}
