package com.telrilin.engine.ui.actions;

/**
 * A temporal action that changes the actor by amounts: updateRelative gets only the share of the
 * duration passed since the previous update, so other actions may change the actor too.
 */
public abstract class RelativeTemporalAction extends TemporalAction {
	private float lastPercent;

	@Override
	protected void begin() {
		lastPercent = 0;
	}

	@Override
	protected void update(float percent) {
		updateRelative(percent - lastPercent);
		lastPercent = percent;
	}

	protected abstract void updateRelative(float percentDelta);
}
