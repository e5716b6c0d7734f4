/*
 * Contract for containers that add a child and return it typed.
 */
package com.telrilin.engine.ui;

public interface ActorHolder {
    <T extends IActor> T addActor(T actor);
}
