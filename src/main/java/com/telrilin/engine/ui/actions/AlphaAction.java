package com.telrilin.engine.ui.actions;

import cm.graphics.IAlphaSetter;

import com.telrilin.engine.ui.IActor;

/**
 * Fades the actor's alpha to a value. The actor must implement IAlphaSetter.
 */
public class AlphaAction extends TemporalAction {
	private float start, end;
	private IAlphaSetter target;

	@Override
	public void setActor(IActor actor) {
		super.setActor(actor);
		target = (IAlphaSetter) actor;
	}

	@Override
	protected void begin() {
		start = target.getAlpha();
	}

	@Override
	protected void update(float percent) {
		target.setAlpha(start + (end - start) * percent);
	}

	public void setAlpha(float alpha) {
		this.end = alpha;
	}
}
