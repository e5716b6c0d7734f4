/*
 * Each updateRelative call adds amountWidth and amountHeight, scaled by percent, to the actor's
 * width and height at that moment, so it builds on the current size rather than on a stored start.
 */
package com.telrilin.engine.ui.actions;

/** Changes an actor's size by an amount. */
public class SizeByAction extends RelativeTemporalAction {
	private float amountWidth, amountHeight;

	@Override
	protected void updateRelative (float percent) {
		float x = amountWidth * percent;
		float y = amountHeight * percent;
		// Example: amountWidth 100 and percent 0.25 add 25 to the current width.
		actor.setWidth(actor.width() + x); 
		actor.setHeight(actor.height() + y);
	}
	
	public void setAmount (float width, float height) {
		amountWidth = width;
		amountHeight = height;
	}

	public float getAmountWidth () {
		return amountWidth;
	}

	public void setAmountWidth (float width) {
		this.amountWidth = width;
	}
	
	public float getAmountHeight () {
		return amountHeight;
	}

	public void setAmountHeight (float height) {
		this.amountHeight = height;
	}
}
