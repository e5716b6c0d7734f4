/*
 * Lets an actor swap the image it shows, given a sprite name.
 */
package com.telrilin.engine.ui;

public interface ISetImage {
    void setImage(String spriteName);
}
