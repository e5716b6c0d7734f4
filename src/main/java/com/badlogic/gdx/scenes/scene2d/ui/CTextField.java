/*
 * A scene2d text field that runs each typed character through an optional filter and treats a
 * carriage return or newline as a submit: it runs a callback and drops focus instead of inserting
 * the character. It also reports each refreshed display text to an optional listener. Drawing is
 * overridden so the actor's own color tints the text and the placeholder. The cursor blink is
 * timed locally from blinkTime, which setBlinkTime keeps in step with the superclass. setFocus
 * moves stage keyboard focus and toggles the onscreen keyboard together.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import cm.common.gdx.ColorHelper;
import cm.common.gdx.creation.TextSetter;
import cm.common.util.Callable;
import cm.common.util.lang.LangHelper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.TimeUtils;

public class CTextField extends TextField implements TextSetter, CActor {
    /**
     * Null means characters pass through unchanged; a filter may map any character to another,
     * including '\r' or '\n', which then triggers the enter handling.
     */
    private Callable.CPcharRchar charFilter;
    Callable.CP<String> updateTextCall;
    /**
     * Never null: the setter replaces null with the no-op runnable, so keyTyped can run it without
     * a check.
     */
    Runnable enterKeyRunnable = LangHelper.mockRunnable;
    /**
     * Seconds between cursor toggles, kept here so blink() can read it.
     */
    private float blinkTime = .32f;

    @Override
    public void setText(CharSequence newText) {
        // Null becomes an empty string and any other CharSequence is converted with
        // String.valueOf, so the superclass always receives a non-null String.
        super.setText(String.valueOf(newText == null ?"" :newText));
    }

    public CTextField(String s, TextFieldStyle ts) {
        super(s, ts);
    }

    public final void setCharFilter(Callable.CPcharRchar charFilter) {
        this.charFilter = charFilter;
    }

    @Override
    protected InputListener createInputListener() {
        return new TextFieldClickListener() {

            @Override
            public boolean keyTyped(InputEvent event, char c) {
                // Returning false leaves the event unhandled while the field is disabled.
                if (disabled)
                    return false;
                if (charFilter != null)
                    c = charFilter.call(c);
                // The check runs after the filter, so a filter can create or suppress an enter
                // key. Enter is consumed here and never reaches the superclass, so no line break
                // is inserted.
                if (c == '\r' || c == '\n') {
                    enterKeyRunnable.run();
                    // Besides hiding the onscreen keyboard, setFocus(false) leaves the stage
                    // keyboard focus unchanged.
                    setFocus(false);
                    return true;
                }

                return super.keyTyped(event, c);
            }
        };
    }

    @Override
    void updateDisplayText() {
        super.updateDisplayText();
        // Runs after the superclass refresh and passes the raw text rather than the display text.
        if (updateTextCall != null)
            updateTextCall.call(text);
    }

    public void setUpdateTextCall(Callable.CP<String> updateTextCall) {
        this.updateTextCall = updateTextCall;
    }

    public void setEnterKeyRunnable(Runnable enterKeyRunnable) {
        this.enterKeyRunnable = enterKeyRunnable == null ? LangHelper.mockRunnable : enterKeyRunnable;
    }

    /**
     * Focusing requires the field to be on a stage, because getStage() is dereferenced without a
     * check.
     */
    public void setFocus(boolean focus) {
        if (focus) {
            Stage stage = getStage();
            Actor prevKeyboardFocus = stage.getKeyboardFocus();
            stage.setKeyboardFocus(this);
            // The cursor jumps to the end only when focus newly arrives, so refocusing an already
            // focused field keeps the user's cursor position.
            if (prevKeyboardFocus != this) { // goto text end again
                if (text != null) {
                    setCursorPosition(text.length());
                }
            }
        }
        Gdx.input.setOnscreenKeyboardVisible(focus);
    }

    @SuppressWarnings("null")
    @Override
    public void draw(Batch batch, float parentAlpha) {
        Stage stage = getStage();
        // The field counts as focused only while it is attached to a stage that holds keyboard
        // focus on this actor.
        boolean focused = stage != null && stage.getKeyboardFocus() == this;

        Color fontColor;
        final BitmapFont font = style.font;

        final float width = getWidth();
        final float height = getHeight();
        final Drawable selection = style.selection;
        final Drawable cursor = style.cursor;
        final Drawable background;
        // Background precedence is disabled, then focused, then normal; a missing specific
        // drawable falls through to the next one.
        if (disabled && style.disabledBackground != null)
            background = style.disabledBackground;
        else if (focused && style.focusedBackground != null)
            background = style.focusedBackground;
        else
            background = style.background;

        // the actor's color is used as the font color
        fontColor = getColor();

        Color color = getColor();
        float x = getX();
        float y = getY();

        // The batch is tinted with the actor color times parentAlpha, so the background fades
        // along with its parents.
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        float bgLeftWidth = 0;
        if (background != null) {
            background.draw(batch, x, y, width, height);
            bgLeftWidth = background.getLeftWidth();
        }

        float textY = getTextY(font, background);
        // Runs before the selection, text and cursor are drawn, so all three use the same offsets
        // for this frame.
        calculateOffsets();

        if (focused && hasSelection && selection != null)
            drawSelection(selection, batch, font, x + bgLeftWidth, y + textY);

        // With a flipped font, the text baseline is shifted by -textHeight; otherwise there is no
        // shift.
        float yOffset = font.isFlipped() ? -textHeight : 0;
        // With empty text, the message is drawn only while the field is unfocused and a message is
        // set.
        if (displayText.length() == 0) {
            String messageText = getMessageText();
            if (!focused && messageText != null) {
                Color tmpFO = getColor();
                // The grey fallback is used only when getColor() yields null.
                if (tmpFO != null)
                    font.setColor(tmpFO.r, tmpFO.g, tmpFO.b, tmpFO.a * parentAlpha);
                else
                    font.setColor(0.7f, 0.7f, 0.7f, parentAlpha);
                // Falls back to the main font when the style has no separate message font.
                BitmapFont messageFont = style.messageFont != null ? style.messageFont : font;
                messageFont.draw(batch, messageText, x + bgLeftWidth, y + textY + yOffset);
            }
        } else {
            font.setColor(fontColor.r, fontColor.g, fontColor.b, fontColor.a * parentAlpha);
            drawText(batch, font, x + bgLeftWidth, y + textY + yOffset);
        }
        // The cursor shows only while the field is focused and enabled, and the blink timer only
        // advances during these draws.
        if (focused && !disabled) {
            blink();
            if (cursorOn && cursor != null)
                drawCursor(cursor, batch, font, x + bgLeftWidth, y + textY);
        }
    }

    @Override
    public void setBlinkTime(float blinkTime) {
        super.setBlinkTime(blinkTime);
        this.blinkTime = blinkTime;
    }

    private void blink() {
        long time = TimeUtils.nanoTime();
        // Nanoseconds are converted to seconds. With blinkTime .32, an elapsed 400,000,000 ns (0.4
        // s) toggles the cursor and restarts the timer, while 300,000,000 ns (0.3 s) leaves it as
        // is.
        if ((time - lastBlink) / 1000000000.0f > blinkTime) {
            cursorOn = !cursorOn;
            lastBlink = time;
        }
    }

    @Override
    public void setColor(int c) {
        // The packed int is handed to ColorHelper, which applies it to this actor.
        ColorHelper.setColor(this, c);
    }

    @Override
    public void setPosition(Actor c) {
        // Copies only the other actor's x and y; size is untouched.
        setPosition(c.getX(), c.getY());
    }
}
