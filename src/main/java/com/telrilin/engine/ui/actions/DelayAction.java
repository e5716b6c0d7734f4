package com.telrilin.engine.ui.actions;

/**
 * Does nothing for a duration in seconds; in a sequence it holds back the actions after it.
 */
public class DelayAction extends IAction {
	private float duration, time;

	@Override
	public boolean act(float delta) {
		if (time < duration) {
			time += delta;
		}
		return time >= duration;
	}

	@Override
	public void restart() {
		time = 0;
	}

	public void setDuration(float duration) {
		this.duration = duration;
	}
}
