/*
 * Draws a saturation and brightness square for one primary color and maps rgba colors to cursor
 * positions inside it. Both setHUEColor overloads store the primary color in mPrimaryColor, force
 * the image to regenerate and report the color under the cursor to the listener. setColor places
 * the cursor from a color's saturation and brightness. generateImage reads mPrimaryColor to fill
 * the pixmap, blending from white toward the primary color across x and darkening toward black
 * along y.
 */
package com.badlogic.gdx.scenes.scene2d.components.color;

import cm.common.gdx.ColorHelper;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;

/**
 * Represent a single hue color picker. User can move the cursor the select an
 * another color.
 */
public class ColorPickerComponent extends AbstractColorPicker implements HUEPicker
{
	// ==================================================
	protected final Color mPrimaryColor = new Color();

	// ==================================================
	/**
	 * Change the hue color of the composant.
	 */
	@Override
	public void setHUEColor(final int rgba)
	{
		// The listener is told only when both a listener and a pixmap exist, because the reported
		// value is read through getPixelColor.
		ColorHelper.rgba888ToColor(mPrimaryColor, rgba);
		forceImageRefresh();
		if (mListener != null && mPixmap != null)
			mListener.colorSet(this.getPixelColor());
	}

	public void setHUEColor(final Color color)
	{
		mPrimaryColor.set(color);
		forceImageRefresh();
		if (mListener != null)
			mListener.colorSet(getPixelColor());
	}

	/**
	 * Change the location of the cursor to the given rgba color.
	 */
	@Override
	public void setColor(final int rgba)
	{
		super.setColor(rgba);

		// Saturation maps to x and brightness to y: for s=0.5 and b=0.25 on a 200x100 picker,
		// x=100 and y=100-75=25, which is b*height.
		float s = ColorHelper.colorRGBAtoHSB_S(rgba);
		final float b = ColorHelper.colorRGBAtoHSB_B(rgba);

		final float x = s * getWidth();
		final float y = getHeight() - (1f - b) * getHeight();

		applyPickerPosition(x, y);
	}
	
	@Override
	protected void generateImage(final Pixmap img, final int w, final int h)
	{
		final float r = mPrimaryColor.r;
		final float g = mPrimaryColor.g;
		final float b = mPrimaryColor.b;
		// The per-column step makes column 0 pure white, since ax=w gives r2=(1-r)*w/w+r=1, and
		// makes column w exactly the primary color.
		final float divTotal = 1f / w;
		final float dr = (1f - r) * divTotal;
		final float dg = (1f - g) * divTotal;
		final float db = (1f - b) * divTotal;

		for (int x = 0; x <= w; x++)
		{
			final float ax = w - x;
			final float r2 = dr * ax + r;
			final float g2 = dg * ax + g;
			final float b2 = db * ax + b;

			for (int y = 0; y <= h; y++)
			{
				// Row y scales each channel by 1-y/h, so row 0 keeps the blended color and row h
				// is black.
				final float alphaMultiplier = 1f / h * y;

				img.drawPixel(x, y, ColorHelper.colorToIntBits(r2 - r2 * alphaMultiplier, g2 - g2 * alphaMultiplier, b2 - alphaMultiplier * b2, 1f));
			}
		}

	}

	// ==================================================
}
