package com.telrilin.engine.ui;

/**
 * Called after position or alignment changes. Group forwards it to every child that implements it.
 */
public interface CoordinatesUpdater {
    void coordinatesUpdated();
}
