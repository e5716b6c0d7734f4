package com.telrilin.engine.ui;

import com.telrilin.DragRacing.menus.dialog.ActionListener;

/**
 * The base class for actions that are updated each frame by the {@link Actor} they were added to.
 */
public abstract class Action {
    ActionListener actionListener;
    private Actor parent = null;

    public void setTarget(Actor parent) {
        this.parent = parent;
    }

    /**
     * Notifies the action listener, if one is set.
     */
    public void finish() {
        if (actionListener != null)
            actionListener.actionPerformed();
    }

    public abstract boolean isFinished();

    public Actor getTarget() { return parent; }

    /**
     * Returns 0..1
     */
    public float getProgess() {
        // Without an override, progress jumps straight from 0 to 1 once isFinished() turns true.
        // Subclasses with gradual progress report their own value.
        if (!isFinished()) return 0;
        return 1;
    }

    public abstract void update(long actionDelta);

    public Action setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
        return this;
    }
}
