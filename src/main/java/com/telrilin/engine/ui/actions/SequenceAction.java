/*
 * Runs its child actions one after another, reusing the list inherited from ParallelAction. index
 * marks the current child. act advances index only when that child reports it is finished, and
 * restart rewinds it to the first child.
 */
package com.telrilin.engine.ui.actions;

import com.badlogic.gdx.utils.Pool;

public class SequenceAction extends ParallelAction {
	private int index;

	public SequenceAction () {
	}

	public SequenceAction (IAction action1) {
		addAction(action1);
	}

	public SequenceAction (IAction action1, IAction action2) {
		addAction(action1);
		addAction(action2);
	}

	public SequenceAction (IAction action1, IAction action2, IAction action3) {
		addAction(action1);
		addAction(action2);
		addAction(action3);
	}

	public SequenceAction (IAction action1, IAction action2, IAction action3, IAction action4) {
		addAction(action1);
		addAction(action2);
		addAction(action3);
		addAction(action4);
	}

	public SequenceAction (IAction action1, IAction action2, IAction action3, IAction action4, IAction action5) {
		addAction(action1);
		addAction(action2);
		addAction(action3);
		addAction(action4);
		addAction(action5);
	}

	@Override
	public boolean act (float delta) {
		// An empty sequence, or one already past its last child, reports itself finished at once.
		if (index >= actions.size) return true;

		Pool<IAction> pool = getPool();
		setPool(null); // Ensure this action can't be returned to the pool while executing.
		try {
			if (actions.get(index).act(delta)) {
				if (actor == null) return true; // This action was removed.
				index++;
				// With three children, finishing the third sets index to 3 and returns true.
				// Otherwise the next child first runs on the following call, not on this one.
				if (index >= actions.size) return true;
			}
			return false;
		} finally {
			// Restoring the pool in finally means it is put back even if a child throws.
			setPool(pool);
		}
	}

	@Override
	public void restart () {
		super.restart();
		index = 0;
	}
}
