/*
 * A scene2d group that works as a toggle button: a background drawable sized by its
 * nine-patch-style insets, with a centered label child inside. The constructor turns up to four
 * regions into drawables, sizes the group to the up drawable's minimum size, and adds a click
 * listener that flips the checked flag unless the button is disabled. Each draw picks the
 * background from the pressed, checked, disabled and up states. The insets of the current
 * background decide where the label is centered whenever the size or the text changes.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import cm.common.gdx.api.assets.AssetData;
import cm.common.gdx.api.assets.RegionData;
import cm.common.gdx.api.graphics.GfxApi;
import cm.common.gdx.app.App;
import cm.common.gdx.creation.Create;
import cm.common.gdx.creation.TextProvider;
import cm.common.gdx.creation.TextSetter;
import cm.common.util.Selection;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.CGroup;
import com.badlogic.gdx.scenes.scene2d.CreateHelper;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.UiHelper;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class CTextButton extends CGroup implements TextSetter, TextProvider, Selection, CActor {

    boolean isChecked;
    boolean isDisabled;

    private Drawable up;
    private Drawable down;
    private Drawable checked;
    private Drawable disabled;

    /**
     * Background currently in use, reassigned on every draw. Sizing and label placement read their
     * insets from it, so they follow whichever state image was drawn last.
     */
    private Drawable bg;

    private final CLabel label;

    private ClickListener clickListener;

    public CTextButton(RegionData up, RegionData down, RegionData checked, AssetData style) {
        this("", up, down, checked, style);
    }

    public CTextButton(String text, RegionData up, RegionData down, RegionData checked, AssetData style) {
        this(text, up, down, checked, null, style);
    }

    public CTextButton(String text, RegionData up, RegionData down, RegionData checked, RegionData disabled, AssetData style) {
        final GfxApi gfxApi = App.get(GfxApi.class);
        this.up = up != null ? gfxApi.getDrawable(up) : null;
        this.down = down != null ? gfxApi.getDrawable(down) : null;
        this.checked = checked != null ? gfxApi.getDrawable(checked) : null;
        this.disabled = disabled != null ? gfxApi.getDrawable(disabled) : null;

        final float x, y, w, h, right, top;
        // Starts as the up drawable; without one, all insets and the initial size are zero.
        this.bg = this.up;

        if (this.bg != null) {
            x = bg.getLeftWidth();
            y = bg.getBottomHeight();
            w = bg.getMinWidth();
            h = bg.getMinHeight();
            right = bg.getRightWidth();
            top = bg.getTopHeight();
        } else {
            x = 0;
            y = 0;
            w = 0;
            h = 0;
            right = 0;
            top = 0;
        }

        label = Create.label(this, style)
                .done();
        // Centers the label inside the inset area. The later setSize goes through sizeChanged,
        // which centers it again using the final size.
        CreateHelper.alignByPoint(label, x + (getWidth() - x - right) * 0.5f, y + (getHeight() - top - y) * 0.5f, CreateHelper.Align.CENTER);
        label.setAlignment(CreateHelper.CAlign.CENTER.align);

        setSize(w, h);

        // This is a reference comparison, so the "" literal passed by the shorter constructor
        // skips setText and the width adjustment it triggers.
        if (text != "") {
            setText(text);
        }

        clickListener = new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (isDisabled()) {
                    return;
                }
                // Toggles the checked state. The disabled check comes first, so clicks on a
                // disabled button change nothing.
                setSelected(!isChecked);
            }
        };

        addListener(clickListener);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        // label is null until the constructor assigns it, and a resize can arrive before then.
        if (label != null) {
            if (bg != null) {
                float leftWidth = bg.getLeftWidth();
                float bottomHeight = bg.getBottomHeight();
                float rightWidth = bg.getRightWidth();
                float topHeight = bg.getTopHeight();

                // Only an ellipsizing label is stretched to the inner area; otherwise it keeps its
                // own size and is just recentered.
                if (label.isEllipse()) {
                    label.setSize(getWidth() - leftWidth - rightWidth, getHeight() - bottomHeight - topHeight);
                }

                CreateHelper.alignByPoint(label, leftWidth + (getWidth() - leftWidth - rightWidth) * 0.5f, bottomHeight + (getHeight() - topHeight - bottomHeight) * 0.5f, CreateHelper.Align.CENTER);
            }
        }
    }

    @Override
    public void draw(Batch batch, float delta) {
        // Priority is pressed, then checked, then disabled, then up. A state whose drawable is
        // null falls through to the next one.
        boolean pressed = isPressed();
        Drawable drawable = bg;
        if (pressed && down != null) {
            if (down != drawable)
                drawable = down;
        } else if (isChecked && checked != null) {
            if (checked != drawable)
                drawable = checked;
        } else if (isDisabled && disabled != null) {
            if (disabled != drawable)
                drawable = disabled;
        } else {
            if (up != drawable)
                drawable = up;
        }
        bg = drawable;

        // With a transform, the background is drawn at the local origin because the batch is
        // already transformed. Otherwise it is drawn at the actor's position and the superclass
        // draws the children.
        if (isTransform()) {
            applyTransform(batch, computeTransform());
            drawBackground(batch, delta, 0, 0);
            drawChildren(batch, delta);
            resetTransform(batch);
        } else {
            drawBackground(batch, delta, getX(), getY());
            super.draw(batch, delta);
        }
    }

    protected void drawBackground(Batch batch, float delta, float x, float y) {
        if (bg == null)
            return;
        Color color = getColor();
        // The alpha is the actor's alpha multiplied by the draw call's second argument.
        batch.setColor(color.r, color.g, color.b, color.a * delta);
        bg.draw(batch, x, y, getWidth(), getHeight());
    }

    public void setText(CharSequence text) {
        label.setText(text);
        setupSize();
    }

    public void setEllipsis(boolean ellipsis) {
        label.setEllipsis(ellipsis);
        setupSize();
    }

    /**
     * Grows the width to fit the label plus the horizontal insets and never shrinks it. For
     * example, a preferred label width of 80 with insets of 10 and 10 gives 100, so a 60-wide
     * button becomes 100. An ellipsizing label keeps the current width.
     */
    private void setupSize() {
        boolean ellipsis = label.isEllipse();
        float leftWidth = 0;
        float rightWidth = 0;
        float bottomHeight = 0;
        float topHeight = 0;

        if (bg != null) {
            leftWidth = bg.getLeftWidth();
            rightWidth = bg.getRightWidth();
            bottomHeight = bg.getBottomHeight();
            topHeight = bg.getTopHeight();
        }

        float prefW = getWidth();
        setWidth(Math.max(ellipsis ? getWidth() : label.getPrefWidth() + leftWidth + rightWidth, getWidth()));
        // A changed width already realigned the label through sizeChanged. Only when the width
        // stayed the same must the label be sized and centered here.
        if (prefW == getWidth()) {
            if (ellipsis) {
                label.setSize(getWidth() - leftWidth - rightWidth, getHeight() - bottomHeight - topHeight);
            }
            CreateHelper.alignByPoint(label, leftWidth + (getWidth() - leftWidth - rightWidth) * 0.5f, bottomHeight + (getHeight() - topHeight - bottomHeight) * 0.5f, CreateHelper.Align.CENTER);
        }
    }

    public void setUpRegion(RegionData up) {
        this.up = App.get(GfxApi.class).getDrawable(up);
        // Only the height follows the new region. The background switches to it on the next draw
        // that falls through to the up state.
        setHeight(this.up.getMinHeight());
    }

    //Selection
    public boolean isSelected() {
        return isChecked;
    }

    /**
     * Sets the same flag as setChecked, with no disabled check, so code can check a disabled
     * button.
     */
    public void setSelected(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public void setTextWidth(float padding, float minimumWidth) {
        // The width is the text bounds plus the padding, but never less than the minimum. Both
        // values pass through UiHelper.getW.
        setWidth(Math.max(label.getTextBounds().width + UiHelper.getW(padding), UiHelper.getW(minimumWidth)));
    }

    public static void setTextWidth(float padding, float minimumWidth, CTextButton... buttons) {
        for (CTextButton button : buttons)
            button.setTextWidth(padding, minimumWidth);
    }

    public void setPosition(Actor actor) {
        setPosition(actor.getX(), actor.getY());
    }

    @Override
    public CharSequence getText() {
        return label.getText();
    }

    public boolean isDisabled() {
        return isDisabled;
    }

    public void setDisabled(boolean isDisabled) {
        this.isDisabled = isDisabled;
    }

    public boolean isPressed() {
        // Uses the listener's visual pressed state, which is what draw uses to choose the down
        // drawable.
        return clickListener.isVisualPressed();
    }

    public boolean isOver() {
        return clickListener.isOver();
    }

    public ClickListener getClickListener() {
        return clickListener;
    }

    public CLabel getLabel() {
        return label;
    }
}
