package com.badlogic.gdx.scenes.scene2d.components.color;

public interface HUEPicker
{
	/**
	 * Sets the base hue, packed as an rgba int.
	 */
	void setHUEColor(final int rgba);
	/**
	 * Change the color on the color picker according to the given hue.<br>
	 * 
	 * @param hue The hue, integer displayed in the rgba format.
	 */
	void setColor(int hue);
}
