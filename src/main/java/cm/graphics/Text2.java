/*
 * Draws text like Text, but moves the drawing y down by one measured text height first; every
 * other step of drawSelf matches the parent class.
 */
package cm.graphics;

import android.graphics.Paint;

import com.badlogic.gdx.scenes.scene2d.CreateHelper2;

public class Text2 extends Text {

    /**
     * @param text the text to set
     */
    public Text2(String text) {
        super(text);

    }


    @Override
    public void drawSelf() {
        Canvas canvas = this.canvas;
        Paint textPaint = this.textPaint;
        if (!visible) {
            return;
        }
        float x = this.x;
        // The offset uses height(), which measures the current text with the active paint at its
        // unscaled size: y = 100 with a height of 14 draws at 114, before parent conversion.
        float y = this.y + height();
        if (parent != null) {
            x = CreateHelper2.toLocalX(this, x);
            y = CreateHelper2.toLocalY(this, y);
        }
        // Culling, animation and clipping then act on this shifted y.
        if (x > 800 || x + getTextWidth() < 0) {
            return;
        }

        if (ownPaintWhite != null && y + ownPaintWhite.getTextSize() < 0) {
            return;
        }

        if (y + textPaint.getTextSize() < 0) {
            return;
        }

        if (ownPaintWhite != null && y - ownPaintWhite.getTextSize() > 480) {
            return;
        }
        if (y - textPaint.getTextSize() > 480) {
            return;
        }
        animate();
        canvas.save();

        float xResizeCoef = Engine.instance.getXResizeCoef();
        float yResizeCoef = Engine.instance.getYResizeCoef();

        if (clipped) {
            canvas.clipRect(clipX * xResizeCoef, clipY * yResizeCoef, (clipX + clipWidth) * xResizeCoef,
                    (clipY + clipHeight) * yResizeCoef);
        }

        float x_tr = x * xResizeCoef;
        float y_tr = y * yResizeCoef;

        if (!Engine.ACCELERATED_SURFACE) {
            canvas.scale(xResizeCoef, yResizeCoef);
            canvas.rotate(angle, x, y);
            canvas.drawText(text, x, y, (ownPaintWhite != null ? ownPaintWhite : textPaint));
        } else
            if (ownPaintWhite != null) {
                float savedSize = ownPaintWhite.getTextSize();
                ownPaintWhite.setTextSize(ownPaintWhite.getTextSize() * xResizeCoef);
                canvas.rotate(angle, x_tr, y_tr);
                canvas.drawText(text, x_tr, y_tr, ownPaintWhite);
                ownPaintWhite.setTextSize(savedSize);
            } else {
                float savedSize = textPaint.getTextSize();
                textPaint.setTextSize(textPaint.getTextSize() * xResizeCoef);
                canvas.rotate(angle, x_tr, y_tr);
                canvas.drawText(text, x_tr, y_tr, textPaint);
                textPaint.setTextSize(savedSize);
            }
        // The outline uses the same shifted coordinates as the fill.
        if (outlinePaint != null) {
            if (!Engine.ACCELERATED_SURFACE) {
                canvas.drawText(text, x, y, outlinePaint);
            } else {
                float savedSize = outlinePaint.getTextSize();
                outlinePaint.setTextSize(outlinePaint.getTextSize() * xResizeCoef);
                canvas.drawText(text, x_tr, y_tr, outlinePaint);
                outlinePaint.setTextSize(savedSize);
            }
        }
        canvas.restore();

    }
}
