package com.telrilin.engine.ui.actions;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.telrilin.engine.ui.IActor;

/**
 * Runs all its actions at once and is done when every one of them is done.
 */
public class ParallelAction extends IAction {
	protected final Array<IAction> actions = new Array<IAction>(4);
	private boolean complete;

	public ParallelAction() {
	}

	public ParallelAction(IAction... actions) {
		for (IAction action : actions) {
			addAction(action);
		}
	}

	@Override
	public boolean act(float delta) {
		if (complete) return true;
		complete = true;
		Pool<IAction> pool = getPool();
		setPool(null); // Ensure this action can't be returned to the pool while executing.
		try {
			for (int i = 0; i < actions.size && actor != null; i++) {
				if (!actions.get(i).act(delta)) complete = false;
				if (actor == null) return true; // This action was removed.
			}
			return complete;
		} finally {
			setPool(pool);
		}
	}

	@Override
	public void restart() {
		complete = false;
		for (int i = 0; i < actions.size; i++) {
			actions.get(i).restart();
		}
	}

	public void addAction(IAction action) {
		actions.add(action);
		if (actor != null) action.setActor(actor);
	}

	@Override
	public void setActor(IActor actor) {
		for (int i = 0; i < actions.size; i++) {
			actions.get(i).setActor(actor);
		}
		super.setActor(actor);
	}
}
