package com.telrilin.engine.ui.actions;

/**
 * An action that runs over a duration in seconds and hands update the share of it that has
 * passed, from 0 to 1.
 */
public abstract class TemporalAction extends IAction {
	private float duration, time;
	private boolean began, complete;

	@Override
	public boolean act(float delta) {
		if (complete) return true;
		if (!began) {
			begin();
			began = true;
		}
		time += delta;
		complete = time >= duration;
		// A zero duration completes on the first act with percent 1.
		float percent = complete ? 1 : time / duration;
		update(percent);
		if (complete) end();
		return complete;
	}

	/** Called once, on the first act, before the first update. */
	protected void begin() {
	}

	/** Called once, after the last update. */
	protected void end() {
	}

	/**
	 * @param percent share of the duration that has passed, 1 on the last call
	 */
	protected abstract void update(float percent);

	@Override
	public void restart() {
		time = 0;
		began = false;
		complete = false;
	}

	public void setDuration(float duration) {
		this.duration = duration;
	}
}
