package com.telrilin.engine.ui;

/**
 * For tracking actor's state changes.
 */
public interface StateListener<T extends Actor> {
    /**
     * Receives the actor whose state changed. RadioButton calls it after every accepted touch,
     * even when the button was already checked.
     */
    void stateChanged(T source);
}
