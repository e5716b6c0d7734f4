package com.telrilin.engine.ui.actions;

/**
 * Runs a Runnable once, on its first act, and is done at once.
 */
public class RunnableAction extends IAction {
	private Runnable runnable;
	private boolean ran;

	@Override
	public boolean act(float delta) {
		if (!ran) {
			ran = true;
			if (runnable != null) runnable.run();
		}
		return true;
	}

	@Override
	public void restart() {
		ran = false;
	}

	public void setRunnable(Runnable runnable) {
		this.runnable = runnable;
	}
}
