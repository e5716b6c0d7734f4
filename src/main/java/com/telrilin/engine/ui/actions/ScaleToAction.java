/*
 * Animates a sprite's scale from the value it has when the action begins to a stored end scale,
 * interpolating linearly on each update by the percent it is given.
 */
package com.telrilin.engine.ui.actions;

import cm.graphics.ISprite;

import com.telrilin.engine.ui.IActor;

public class ScaleToAction extends TemporalAction {
	private float startX, startY;
	private float endX, endY;
	ISprite sprite = null;
	
	@Override
	public void setActor (IActor actor) {
		super.setActor(actor);
		// The actor must also be an ISprite, or this cast throws ClassCastException.
		sprite = (ISprite) actor;
	}
	
	@Override
	protected void begin () {
		startX = sprite.getScaleX();
		startY = sprite.getScaleY();
	}

	@Override
	protected void update (float percent) {
		// Example: start 1, end 3 and percent 0.5 give a scale of 2.
		sprite.setScale(startX + (endX - startX) * percent, startY + (endY - startY) * percent);
	}
	
	public void setScale (float x, float y) {
		endX = x;
		endY = y;
	}
	
	public void setScale (float scale) {
		endX = scale;
		endY = scale;
	}

	public float getX () {
		return endX;
	}

	public void setX (float x) {
		this.endX = x;
	}

	public float getY () {
		return endY;
	}

	public void setY (float y) {
		this.endY = y;
	}
}
