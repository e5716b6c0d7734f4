package com.telrilin.engine.ui.actions;

/**
 * Moves the actor to a position, starting from where it is when the action begins.
 */
public class MoveToAction extends TemporalAction {
	private float startX, startY;
	private float endX, endY;

	@Override
	protected void begin() {
		startX = actor.getX();
		startY = actor.getY();
	}

	@Override
	protected void update(float percent) {
		actor.setX(startX + (endX - startX) * percent);
		actor.setY(startY + (endY - startY) * percent);
	}

	public void setPosition(float x, float y) {
		endX = x;
		endY = y;
	}
}
