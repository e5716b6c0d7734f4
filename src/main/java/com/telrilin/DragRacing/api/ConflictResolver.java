package com.telrilin.DragRacing.api;

/**
 * A clash between this device's saved game and the one on the server. Whoever shows the choice
 * marks it pending, and the player's answer comes back through resolve.
 */
public abstract class ConflictResolver {
    private boolean pendingResolve;

    /**
     * The description of the other (server) save; null when there is none to show.
     */
    public String getConflictDescription() {
        return null;
    }

    /**
     * The description of this device's save; null when there is none to show.
     */
    public String getDescription() {
        return null;
    }

    public void setResolvePending() {
        pendingResolve = true;
    }

    public boolean isPendingResolve() {
        return pendingResolve;
    }

    /**
     * Ends the pending state; subclasses carry the choice out after calling this. true keeps the
     * local save.
     */
    public void resolve(boolean keepLocal) {
        pendingResolve = false;
    }
}
