package com.telrilin.engine.ui.actions;

import com.telrilin.engine.ui.IActor;

/**
 * Runs its action again each time it is done; it never finishes by itself, so it stops only when
 * the actor drops it.
 */
public class RepeatAction extends IAction {
	private IAction action;

	@Override
	public boolean act(float delta) {
		if (action.act(delta)) {
			if (actor == null) return true; // This action was removed.
			action.restart();
		}
		return false;
	}

	@Override
	public void restart() {
		action.restart();
	}

	@Override
	public void setActor(IActor actor) {
		action.setActor(actor);
		super.setActor(actor);
	}

	public void setAction(IAction action) {
		this.action = action;
	}
}
