/*
 * Interpolates the actor's width and height from the size captured in begin toward endWidth and
 * endHeight. Both targets must be set through the setters before the action runs.
 */
package com.telrilin.engine.ui.actions;

public class SizeToAction extends TemporalAction {
	private float startWidth, startHeight, endWidth, endHeight;

	@Override
	protected void begin () {
		startWidth = actor.width();
		startHeight = actor.height();
	}

	@Override
	protected void update (float percent) {
		// Example: start 100, end 200 and percent 0.3 give 130.
		float x = startWidth + (endWidth - startWidth) * percent;
		float y = startHeight + (endHeight - startHeight) * percent;
		actor.setWidth(x);
		actor.setHeight(y);
	}

	public void setSize (float width, float height) {
		endWidth = width;
		endHeight = height;
	}

	public float getWidth () {
		return endWidth;
	}

	public void setWidth (float width) {
		this.endWidth = width;
	}

	public float getHeight () {
		return endHeight;
	}

	public void setHeight (float height) {
		this.endHeight = height;
	}
}
