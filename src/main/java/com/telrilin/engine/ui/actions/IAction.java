package com.telrilin.engine.ui.actions;

import com.badlogic.gdx.utils.Pool;
import com.telrilin.engine.ui.IActor;

/**
 * An action run by the actor it was added to: the actor calls act once per frame with the delta in
 * seconds and drops the action, setting its actor to null, once act returns true.
 */
public abstract class IAction {
	/** The actor this action runs on, or null once it is removed. */
	protected IActor actor;
	private Pool<IAction> pool;

	/**
	 * @return true when the action is done
	 */
	public abstract boolean act(float delta);

	/** Sets the action back to its start so it can run again. */
	public void restart() {
	}

	/**
	 * Setting null removes the action from its actor; a pooled action then goes back to its pool.
	 */
	public void setActor(IActor actor) {
		this.actor = actor;
		if (actor == null && pool != null) {
			pool.free(this);
			pool = null;
		}
	}

	public Pool<IAction> getPool() {
		return pool;
	}

	public void setPool(Pool<IAction> pool) {
		this.pool = pool;
	}
}
