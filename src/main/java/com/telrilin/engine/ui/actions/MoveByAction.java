package com.telrilin.engine.ui.actions;

/**
 * Moves the actor by an amount. Example: amount 100 over 1 s moves it 50 in the first 0.5 s.
 */
public class MoveByAction extends RelativeTemporalAction {
	private float amountX, amountY;

	@Override
	protected void updateRelative(float percentDelta) {
		actor.setX(actor.getX() + amountX * percentDelta);
		actor.setY(actor.getY() + amountY * percentDelta);
	}

	public void setAmount(float x, float y) {
		amountX = x;
		amountY = y;
	}
}
