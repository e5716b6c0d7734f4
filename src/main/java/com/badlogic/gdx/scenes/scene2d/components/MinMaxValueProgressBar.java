/*
 * Shows only the slice of its image that lies between two values by moving a scissor rectangle.
 * setValue clamps both ends into min..max, maps them across the width, and writes the result into
 * the shared bounds. sizeChanged resizes the image and repeats that mapping.
 */
package com.badlogic.gdx.scenes.scene2d.components;

import cm.common.gdx.api.assets.RegionData;
import cm.common.gdx.creation.Create;
import cm.common.gdx.creation.ImageSetter;
import cm.common.util.CalcUtils;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.CGroup;
import com.badlogic.gdx.scenes.scene2d.UiHelper;
import com.badlogic.gdx.scenes.scene2d.ui.CImage;

public class MinMaxValueProgressBar extends CGroup implements ImageSetter {

    /**
     * The constructor registers this rectangle with the group once, and later updates change it in
     * place.
     */
    final Rectangle scissorBounds = new Rectangle();
    float valueMin;
    float min = 0f;

    float valueMax;
    float max = 1f;

    CImage image = Create.image(this, null).done();

    public MinMaxValueProgressBar() {
        setScissorBounds(scissorBounds);
        // The bar starts showing the full default range.
        setValue(0f, 1f);
    }

    public void setValue(float b1) {
        // With one argument, the bar fills from min up to that value.
        setValue(min, b1);
    }

    public void setValue(float b1, float b2) {
        // The ends are sorted, so order does not matter. Example with min 0, max 1, width 200:
        // setValue(0.75, 0.25) gives the bounds x 50 and width 100.
        this.valueMin = CalcUtils.limit(Math.min(b1, b2), min, max);
        this.valueMax = CalcUtils.limit(Math.max(b1, b2), min, max);
        float prX = CalcUtils.remap(valueMin, min, max, 0, getWidth());
        float prW = CalcUtils.remap(valueMax, min, max, 0, getWidth()) - prX;
        scissorBounds.set(prX, 0, prW, getHeight());
    }

    public void setMin(float min) {
        // Changing min or max does not redraw the bar until the next setValue or size change.
        this.min = min;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public static void setLimit(float min, float max, MinMaxValueProgressBar... progressBars) {
        for (MinMaxValueProgressBar bar : progressBars) {
            bar.setMin(min);
            bar.setMax(max);
        }
    }

    @Override
    public void setImage(RegionData region) {
        image.setImage(region);
        // The bar takes its size from the image.
        UiHelper.copyDimension(this, image);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        UiHelper.copyDimension(image, this); // set size of image
        setValue(valueMin, valueMax); // refresh scissor bounds
    }
}
