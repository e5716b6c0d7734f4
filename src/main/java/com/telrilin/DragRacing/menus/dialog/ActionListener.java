package com.telrilin.DragRacing.menus.dialog;

/**
 * Callback run by a dialog after its action was taken (a button pressed, a name saved, a car sold).
 */
public interface ActionListener {
    void actionPerformed();
}
