/*
 * Animated banner: a message Text slides in from the right while a background sprite slides in
 * from the left, then both drift slowly until hidden, when they keep moving off screen and are
 * removed. show, hide and update drive a state machine over hidden, animating in, shown and
 * animating out. update must be called each frame with the elapsed milliseconds for anything to
 * move. Every instance uses the same sprite name, so they share one background sprite.
 */
package com.telrilin.engine.view.component;

import android.graphics.Paint;

import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.SSprite;
import cm.graphics.Text;

import com.cm.Bitmap.Config.Config;
import com.telrilin.engine.ViewListener;

public class ScreenMessage {
    private static final int STATE_HIDDEN = 0;
    private static final int STATE_ANIM_IN = 1;
    private static final int STATE_SHOWN = 2;
    private static final int STATE_ANIM_OUT = 3;

    private static String mSpriteName = "message_bg";

    private String mMessage;
    private Paint mPaint;
    private int x; // appearance position
    private int y; // appearance position

    private int ANIM_SPEED = 3000; // pixels per second
    private float FLOAT_SPEED = 6; // pixels per second

    int state = STATE_HIDDEN;

    /**
     * Milliseconds left before the drift may reverse; it starts at 0, so the first reversal can
     * happen as soon as the text is 20 px off its target.
     */
    private long timeToChange;
    float floatDirection = 1f;

    private Text mText;

    public ScreenMessage(ViewListener mListener, EngineInterface engine, String message, int x, int y, Paint paint) {
        engine.addTexture(mSpriteName, "graphics/message_bg.png", Config.ARGB_4444);
        engine.addSprite(mSpriteName, mSpriteName, 400, y - 10).setLayer(16);
        engine.getSprite(mSpriteName).setVisible(false);
        engine.getSprite(mSpriteName).setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
        engine.getSprite(mSpriteName).setAlignVertical(ISprite.SAlign.ALIGN_VERTICAL_CENTER);
        if (paint == null) {
            paint = new Paint();
            paint.setColor(-1);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(36);
            paint.setTypeface(mListener.getMainFont());
            paint.setAntiAlias(true);
            paint.setShadowLayer(3, 0, 0, -16777216);
        }
        this.mPaint = paint;
        this.mMessage = message;

        this.x = x;
        this.y = y;
    }

    public void setText(String message) {
        this.mMessage = message;
    }

    public void show(EngineInterface engine) {
        // Showing again during animate-out removes the old text, creates a fresh one at x = 1200
        // and restarts the slide.
        if (state == STATE_HIDDEN || state == STATE_ANIM_OUT) {
            if (mText != null) {
                engine.removeText(mText);
            }
            mText = new Text(mMessage, 1200, y);
            mText.setOwnPaintWhite(mPaint);
            engine.addText(mText);

            engine.getSprite(mSpriteName).setX(-400);
            SSprite.showSprite(mSpriteName);

            state = STATE_ANIM_IN;
        }
    }

    public void hide(EngineInterface engine) {
        // Any state other than hidden switches to animate-out; hiding an already hidden message
        // does nothing.
        if (state >= STATE_ANIM_IN) {
            state = STATE_ANIM_OUT;
        }
    }

    public void update(EngineInterface engine, long ms) {
        updateText(engine);

        // At 3000 px/s a 16 ms frame moves 48 px, so text starting at 1200 reaches x = 400 in
        // about 0.27 s.
        float displacement = ANIM_SPEED * ms / 1000f;

        if (state == STATE_SHOWN) {
            // Text and background drift in opposite directions at 6 px/s.
            float displacementf = (FLOAT_SPEED * ms / 1000f) * floatDirection;

            timeToChange -= ms;
            mText.setX(mText.getX() - displacementf);
            engine.getSprite(mSpriteName).setX(engine.getSprite(mSpriteName).getX() + displacementf);

            // Reverses only when the text is more than 20 px from x and the 5 s wait has run out.
            if (Math.abs(mText.getX() - x) > 20 && timeToChange <= 0) {
                floatDirection *= -1;
                timeToChange = 5000;
            }

        } else if (state == STATE_ANIM_IN) {
            mText.setX(mText.getX() - displacement);
            engine.getSprite(mSpriteName).setX(engine.getSprite(mSpriteName).getX() + displacement);
            // Both are snapped to x so the overshoot from a large step does not remain.
            if (mText.getX() <= x) {
                mText.setX(x);
                engine.getSprite(mSpriteName).setX(x);
                state = STATE_SHOWN;
            }
        } else if (state == STATE_ANIM_OUT) {
            mText.setX(mText.getX() - displacement);
            engine.getSprite(mSpriteName).setX(engine.getSprite(mSpriteName).getX() + displacement);
            // Below -400 the message is off screen, so the text and sprite are removed and the
            // state returns to hidden.
            if (mText.getX() <= -400) {
                state = STATE_HIDDEN;
                engine.removeText(mText);
                SSprite.hideSprite(mSpriteName);
                mText = null;
            }
        }
    }

    /**
     * Re-adds the current text if the engine no longer holds it, which keeps it drawn.
     */
    public void updateText(EngineInterface engine) {
        if (mText != null) {
            if (engine.getText(mText) == null) {
                engine.addText(mText);
            }
        }
    }
}
