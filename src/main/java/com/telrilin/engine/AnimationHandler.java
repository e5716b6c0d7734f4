/*
 * Callback that receives a sprite once its animation has finished.
 */
package com.telrilin.engine;

import cm.graphics.ISprite;

public interface AnimationHandler {
    void finished(ISprite sprite);
}
