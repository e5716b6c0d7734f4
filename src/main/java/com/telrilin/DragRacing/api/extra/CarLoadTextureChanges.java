/*
 * Keeps a map from key to texture for each texture added to it, so those textures can later be
 * removed from Engine.instance together. remove drops an entry only when forEver is true, and
 * clear forgets entries without touching the engine. dispose sets a flag first; after that, remove
 * does nothing and add calls LangHelper.throwNotAllowed(). It then walks the map's backing arrays,
 * removing each recorded key from the engine and nulling the slot.
 */
package com.telrilin.DragRacing.api.extra;

import cm.common.util.impl.ArrayMap;
import cm.common.util.lang.LangHelper;
import cm.graphics.Engine;
import cm.graphics.Texture;

import com.badlogic.gdx.utils.Disposable;

public class CarLoadTextureChanges implements TextureChanges, Disposable {
    ArrayMap<String, Texture> map = new ArrayMap<String, Texture>(String.class, Texture.class);
    /**
     * Used only so the first add logs a marker line with this instance's hash code.
     */
    boolean start = false;
    private boolean disposeStarted;

    @Override
    public void remove(String key, Texture texture, boolean forEver) {
        // Ignored once disposal has begun, so removals cannot change the map while dispose is
        // walking it.
        if (disposeStarted) return;
        // A removal that is not forEver leaves the entry in place, so dispose still removes that
        // texture from the engine.
        if (forEver) {
            map.remove(key);
            System.out.println("CarLoadTextureChanges.remove() " + key + " " + (texture == null ? "null" : texture.getTextureName()));
        }
    }

    @Override
    public void add(String key, Texture texture) {
        if (disposeStarted) LangHelper.throwNotAllowed();
        if (!start) {
            System.out.println("CarLoadTextureChanges.add(1)-------------------------------- " + hashCode());
            start = true;
        }
        System.out.println("CarLoadTextureChanges.add() " + key + " " + texture.getTextureName());
        map.put(key, texture);
    }

    @Override
    public void clear() {
        // Drops the entries without calling Engine.instance.removeTexture, so those textures are
        // no longer handled by dispose.
        map.clear();
    }

    @Override
    public void dispose() {
        disposeStarted = true;
        System.out.println("CarLoadTextureChanges.dispose(1)-------------------------------- " + hashCode());
        // Walks the first size() slots of the backing keys and values arrays and skips any slot
        // whose key is null.
        int capacity = map.size();
        for (int i = 0; i < capacity; i++) {
            if (map.keys[i] != null) {
                System.out.println("CarLoadTextureChanges.DISPOSE() " + map.keys[i] + " " + map.values[i].getTextureName());
                // The texture is removed from the engine by its key; the Texture object is read
                // only for the log line.
                Engine.instance.removeTexture(map.keys[i]);
                map.keys[i] = null;
                map.values[i] = null;
            }
        }
        System.out.println("CarLoadTextureChanges.dispose(2)-------------------------------- " + hashCode());
        map.clear();
    }
}
