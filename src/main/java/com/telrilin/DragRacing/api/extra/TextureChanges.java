package com.telrilin.DragRacing.api.extra;

import cm.graphics.Texture;

/**
 * Told by the engine about every texture it adds and removes while set as its observer.
 */
public interface TextureChanges {

    void add(String key, Texture texture);

    /**
     * forEver is false when the texture is only released for a while and will be loaded again.
     */
    void remove(String key, Texture texture, boolean forEver);

    void clear();
}
