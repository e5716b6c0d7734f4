package com.telrilin.DragRacing.api;

/**
 * Implemented by the classes that call the race server's account API (PlayerLayer,
 * PasswordLayer).
 */
public interface NetworkCodes {
}
