/*
 * A label that shows a string as one or more engine Text segments, split at inline [color...] tags
 * so each segment can have its own color. Styling setters update every segment and then lay the
 * segments out again. coordinatesUpdated places the segments side by side according to the
 * alignment. setText registers the new segments with the engine after calling recycle to remove
 * the old ones. The label draws nothing itself and never takes a touch.
 */
package com.telrilin.engine.ui;

import android.graphics.Paint;
import android.graphics.Typeface;

import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.Text;

import com.badlogic.gdx.scenes.scene2d.UiHelper2;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.ui.actions.IAction;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("unused")
public class Label extends Actor {
    private final List<Text> texts = new ArrayList<Text>();
    private int textSize = 20;
    private Paint.Align align = Paint.Align.LEFT;
    /**
     * The default font is read from the main menu view when the label is built, so
     * MainMenu.instance must already exist.
     */
    private Typeface font = MainMenu.instance.getMainView().getMainFont();
    private int color = -1;
    /**
     * Remembered so that segments created by a later setText keep the current visibility.
     */
    private boolean textsVisible = true;

    @Override
    public void addAction(IAction action) {
    }

    @Override
    public void dispose() {
        super.dispose();
        UiHelper2.dispose(texts);
        texts.clear();
    }

    public Label(String name) {
        setText(name);
    }

    public Label setText(String text) {
        if (texts.size() > 0) {
            // Removes and disposes the previous segments before new ones are created, so old text
            // does not stay on screen.
            recycle();
        }
        // "Speed [color=yellow]120" splits into "Speed " and "120"; a tag at the very start yields
        // an empty first element.
        String[] split = text.split("\\[color[^]]*\\]");
        List<Integer> colors = new ArrayList<Integer>();
        // Entry 0 is the default color for text before the first tag, and each tag adds one entry,
        // so colors.get(i) lines up with split[i].
        colors.add(color);
        if (split.length > 1) {
            // Group 1 captures whatever follows the optional "=", so "[color=0xff0000]" yields
            // "0xff0000".
            Pattern pattern = Pattern.compile("\\[color=?([^]]*)\\]");
            Matcher matcher = pattern.matcher(text);
            while (matcher.find()) {
                String colorS = matcher.group(1).toLowerCase();
                int color = this.color;
                // Parsing as a long lets eight hex digits, such as 0xff00ff00, wrap into a
                // negative int; six digits get an opaque alpha. Unknown names keep the current color.
                if (colorS.startsWith("0x")) color = (int) (Long.parseLong(colorS.substring(2), 16) | (colorS.length() == 8 ? 0xFF000000L : 0));
                else if (colorS.equals("blue")) {
                    color = -7676417;
                } else if (colorS.equals("yellow")) color = -1123669;
                colors.add(color);
            }
        }

        for (int i = 0; i < split.length; i++) {
            String txt = split[i];
            // Empty pieces, such as a leading tag or two adjacent tags, are skipped, but i still
            // advances, so the color indexes stay aligned.
            if (txt.length() == 0) continue;
            Text t = new Text(txt);
            t.setOwnPaint(textSize, colors.get(i), align, font);
            t.setVisible(textsVisible);
            Engine.instance.addText(t);
            texts.add(t);
        }
        // Positions the new segments at the label's current absolute position.
        coordinatesUpdated();
        return this;
    }

    public Label setTextColor(int color) {
        this.color = color;
        for (Text text : texts) {
            // Applies one color to every segment and overrides any colors set by tags.
            text.setOwnPaintColor(color);
        }
        return this;
    }

    public Label setTextSize(int textSize) {
        this.textSize = textSize;
        for (Text text : texts) {
            text.getOwnPaintWhite().setTextSize(textSize);
        }
        // A single segment's position does not depend on its width under any alignment, so a
        // relayout is needed only when there are several segments.
        if (texts.size() > 1) coordinatesUpdated();
        return this;
    }

    public Label setTextAlign(Paint.Align align) {
        this.align = align;
        for (Text text : texts) {
            text.getOwnPaintWhite().setTextAlign(align);
        }
        if (texts.size() > 1) coordinatesUpdated();
        return this;
    }

    public Label setFont(Typeface font) {
        this.font = font;
        for (Text text : texts) {
            text.getOwnPaintWhite().setTypeface(font);
        }
        if (texts.size() > 1) coordinatesUpdated();
        return this;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        textsVisible = visible;
        for (Text text : texts) {
            text.setVisible(visible);
        }
    }

    @Override
    public float getWidth() {
        int total = 0;
        for (Text text : texts) {
            // The running sum is truncated on each step, so widths of 10.6 and 10.6 give 10 and
            // then 20, not 21.2.
            total = (int) (total + text.getTextWidth());
        }
        return total;
    }

    @Override
    public float getHeight() {
        if (texts.size() == 0) return 0;
        // The height is the text size of the first segment's paint, and 0 when there is no text.
        return texts.get(0).getOwnPaintWhite().getTextSize();
    }

    @Override
    public void setWidth(float width) {
    }

    @Override
    public void setHeight(float height) {
    }

    @Override
    public void setColor(int color) {
    }

    @Override
    public int getColor() {
        return 0;
    }

    @Override
    public void setClip(float x, float y, float paintWidth, float paintHeight) {
    }

    @Override
    public void coordinatesUpdated() {
        // Left alignment chains segments rightward: with widths 30 and 20 at x 100, they are
        // placed at 100 and 130.
        if (align == Paint.Align.LEFT) {
            float bias = 0f;
            for (Text text : texts) {
                text.setXY(getAbsoluteX() + bias, getAbsoluteY());
                bias += text.getTextWidth();
            }
        } else if (align == Paint.Align.RIGHT) {
            float bias = 0f;
            // Right-aligned paints anchor at their right edge, so segments are placed from the
            // last one backward: with widths 30 and 20 at x 100, the second is at 100 and the
            // first at 80.
            for (int i = texts.size() - 1; i >= 0; i--) {
                Text text = texts.get(i);
                text.setXY(getAbsoluteX() + bias, getAbsoluteY());
                bias -= text.getTextWidth();
            }
        } else if (align == Paint.Align.CENTER) {
            // Center-aligned paints anchor at their middle: with widths 30 and 20 at x 100, bias
            // starts at -25, the first is at 90 and the second at 115.
            float bias = -getWidth() / 2;
            for (Text text : texts) {
                text.setXY(getAbsoluteX() + bias + text.getTextWidth() / 2, getAbsoluteY());
                bias += text.getTextWidth();
            }
        }
    }

    @Override
    public void draw() {
    }

    public void fadeIn(long millis) {
        for (Text text : texts) {
            text.fadeIn(millis);
        }
    }

    public void fadeOut(long millis) {
        for (Text text : texts) {
            text.fadeOut(millis);
        }
    }

    @Override
    public void recycle() {
        EngineInterface engine = Engine.instance;
        while (texts.size() > 0) {
            // Each segment is taken from the front, disposed and unregistered until the list is
            // empty.
            Text text = texts.remove(0);
            UiHelper2.dispose(text);
            engine.removeText(text);
        }
    }

    @Override
    public float height() {
        return getHeight();
    }

    @Override
    public float width() {
        return getWidth();
    }

    public Paint getOwnPaint() {
        // Returns null when there are no segments, for example after setting an empty string.
        return (texts == null || texts.size() <= 0) ? null : texts.get(0).getOwnPaintWhite();
    }

    @Override
    public boolean touchDown(float x, float y) {
        // The label never consumes touches, so they pass through to other actors.
        return false;
    }

    @Override
    public boolean touchUp(float x, float y) {
        return false;
    }
}
