/*
 * Draws a full-saturation, full-brightness hue gradient along one axis and forwards the picked hue
 * to a linked HUEPicker. The picker is held at the centre across the strip. setColor turns a color
 * into its hue and moves the picker to the matching spot.
 */
package com.badlogic.gdx.scenes.scene2d.components.color;

import cm.common.gdx.ColorHelper;
import cm.common.util.link.Link;

import com.badlogic.gdx.graphics.Pixmap;

public class ColorHUEPickerComponent extends AbstractColorPicker implements Link<HUEPicker> {

    private HUEPicker mColorPicker;

    private boolean mVertical;

    @Override
    protected void generateImage(Pixmap pixmap, int width, int height) {
        final int alpha = 0xFF;
        int hue, lineColor;
        if (mVertical) {
            // The bound is inclusive, so i / extent runs from 0 up to 1.
            for (int i = 0; i <= height; i++) {
                hue = ColorHelper.colorHSBtoRGB(i / (float) height, 1f, 1f);
                // The RGB value is shifted left and alpha is placed in the low byte, so 0xFF0000
                // becomes 0xFF0000FF.
                lineColor = (hue << 8) | alpha; // add alpha
                pixmap.setColor(lineColor);
                pixmap.drawLine(0, i, width, i);
            }
        } else {
            for (int i = 0; i <= width; i++) {
                hue = ColorHelper.colorHSBtoRGB(i / (float) width, 1f, 1f);
                lineColor = (hue << 8) | alpha; // add alpha
                pixmap.setColor(lineColor);
                pixmap.drawLine(i, 0, i, height);
            }
        }
        super.generateImage(pixmap, width, height);
    }

    public void setVerticalMode(boolean value) {
        if (this.mVertical != value) {
            this.mVertical = value;
            // Regenerates on the next act so the gradient is drawn along the new axis.
            forceImageRefresh();
        }
    }

    @Override
    public void applyPickerPosition(float x, float y) {
        if (mVertical) {
            super.applyPickerPosition(getWidth() * 0.5f, y);
        } else {
            super.applyPickerPosition(x, getHeight() * 0.5f);
        }
        // The pixel is read after the picker moves, so the linked picker gets the hue that is
        // actually drawn there.
        if (mColorPicker != null) mColorPicker.setHUEColor(getPixelColor());
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
        if (mColorPicker != null) mColorPicker.setColor(color);
        float h = ColorHelper.colorRGBAtoHSB_H(color);
        // The vertical position is inverted. With a hue of 0.25 and a height of 100, the picker
        // goes to y 75.
        if (mVertical) applyPickerPosition(0, getHeight() - h * getHeight());
        else applyPickerPosition(h * getWidth(), 0);

    }

    public HUEPicker getColorPicker() {
        return mColorPicker;
    }

    @Override
    public void link(HUEPicker colorPicker) {
        this.mColorPicker = colorPicker;
    }
}
