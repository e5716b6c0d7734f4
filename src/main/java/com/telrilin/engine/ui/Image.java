/*
 * An actor backed by an engine sprite. Each constructor first makes sure the engine has a texture
 * for the source, registering and loading one if it is absent. It then registers a sprite under a
 * name made unique by a global counter. The engine draws that sprite, so draw here is empty.
 * Layer, alpha, visibility, color, clip, scale and position changes are forwarded to the sprite,
 * and the reported size is read back from it. Touch tests go to the sprite's own hit test. recycle
 * removes the sprite from the engine by its unique name.
 */
package com.telrilin.engine.ui;

import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.ITexture;
import cm.graphics.SSprite;

import com.badlogic.gdx.scenes.scene2d.UiHelper2;
import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.ui.actions.IAction;

import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings({"EmptyMethod", "unused"})
public class Image extends Actor {
    // Shared by all instances; getAndIncrement gives each Image a distinct suffix, so two images
    // of the same file get separate sprites.
    private static AtomicInteger globalId = new AtomicInteger();
    private UiProperties props;

    // The unique sprite key, for example "a.png" with counter 0 becomes "a.png0", while the
    // texture stays keyed by the plain name.
    private final String spriteName;
    private final ISprite sprite;

    @Override
    public void dispose() {
        super.dispose();
        UiHelper2.dispose(sprite);
        props = null;
    }

    // Size is taken from the sprite, so the size setters are ignored.
    @Override
    public void setWidth(float width) {
    }

    @Override
    public void setHeight(float height) {
    }

    @Override
    public void addAction(IAction action) {
    }

    public Image(String spriteName) {
        // NaN marks "no scale" and selects the addTexture overloads that take no scale.
        this(spriteName, Float.NaN);
    }

    public Image(String spriteName, float scale) {
        final EngineInterface engine = Engine.instance;
        if (engine.getTexture(spriteName) == null) {
            ITexture texture;
            // Names ending in ".jpg" load as RGB_565 and all others as ARGB_8888.
            if (!spriteName.endsWith(".jpg")) {
                if (!Float.isNaN(scale)) {
                    texture = engine.addTexture(spriteName, scale, spriteName, Config.ARGB_8888);
                } else {
                    texture = engine.addTexture(spriteName, Config.ARGB_8888);
                }
            } else {
                if (!Float.isNaN(scale)) {
                    texture = engine.addTexture(spriteName, scale, spriteName, Config.RGB_565);
                } else {
                    texture = engine.addTexture(spriteName, Config.RGB_565);
                }
            }
            // if some texture not found
            try {
                // Any exception from loading or index precalculation is swallowed, so the texture
                // stays registered and a sprite is still created for it.
                texture.loadTexture(MainMenu.instance);
                texture.preCalculateIdx(engine.getXResizeCoef(), engine.getYResizeCoef());
            } catch (Exception e) {
            }
        }
        this.spriteName = spriteName + globalId.getAndIncrement();
        sprite = engine.addSprite(this.spriteName, spriteName);
    }

    public Image(String spriteName, int tilesX, int tilesY) {
        // The texture key joins the name and both tile counts, so "car.png" with tiles 4 and 2
        // becomes "car.png42", and the same file with different tiling gets its own texture.
        String totalName = spriteName + tilesX + tilesY;
        final EngineInterface engine = Engine.instance;
        if (engine.getTexture(totalName) == null) {
            ITexture texture;
            if (!spriteName.endsWith(".jpg")) {
                texture = engine.addTexture(totalName, spriteName, tilesX, tilesY, Config.ARGB_8888);
            } else {
                texture = engine.addTexture(totalName, spriteName, tilesX, tilesY, Config.RGB_565);
            }
            // if some texture not found
            try {
                texture.loadTexture(MainMenu.instance);
                texture.preCalculateIdx(engine.getXResizeCoef(), engine.getYResizeCoef());
            } catch (Exception e) {
            }
        }
        this.spriteName = spriteName + globalId.getAndIncrement();
        sprite = engine.addSprite(this.spriteName, totalName);
    }

    public Image(ITexture texture) {
        final EngineInterface engine = Engine.instance;
        // The texture is preloaded, then the sprite is registered against the texture's own name.
        SSprite.preloadTexture(texture);
        spriteName = texture.getTextureName() + globalId.getAndIncrement();
        sprite = engine.addSprite(spriteName, texture.getTextureName());
    }

    @Override
    public void setLayer(int layer) {
        super.setLayer(layer);
        sprite.setLayer(layer);
    }

    @Override
    public void draw() {
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        sprite.setAlpha(alpha);
    }

    public void fadeIn(long millis) {
        sprite.fadeIn(millis);
    }

    public void fadeOut(long millis) {
        sprite.fadeOut(millis);
    }

    public void setTiles(int tilesX, int tilesY) {
        sprite.setTiles(tilesX, tilesY);
    }

    public void setTileIndex(int idx) {
        sprite.setTileIndex(idx);
    }

    @Override
    public boolean touchDown(float x, float y) {
        // Short-circuiting means the sprite hit test runs only while the image is visible and
        // touchable.
        return isVisible() && isTouchable() && sprite.touchedIn(x, y);
    }

    @Override
    public boolean touchUp(float x, float y) {
        return isVisible() && isTouchable() && sprite.touchedIn(x, y);
    }

    // Same test as the two-argument form, but also passes a pointer value to the sprite's hit
    // test.
    public boolean touchDown(float screenX, float screenY, float pointer) {
        return isVisible() && isTouchable() && sprite.touchedIn(screenX, screenY, pointer);
    }

    public boolean touchUp(float screenX, float screenY, float pointer) {
        return isVisible() && isTouchable() && sprite.touchedIn(screenX, screenY, pointer);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        sprite.setVisible(visible);
    }

    @Override
    public float getWidth() {
        return sprite.getSpriteWidth();
    }

    @Override
    public float getHeight() {
        return sprite.getSpriteHeight();
    }

    @Override
    public void setColor(int color) {
        // The color lives only in the sprite; super.setColor is not called.
        sprite.setColor(color);
    }

    @Override
    public int getColor() {
        return sprite.getColor();
    }

    public void setScale(float scale) {
        sprite.setScale(scale, scale);
        // Scales both the sprite and its texture by the same factor on both axes.
        sprite.getTexture().setScale(scale);
    }

    @Override
    public void coordinatesUpdated() {
        // The sprite is placed at absolute coordinates, so any offsets from parent groups are
        // already included.
        sprite.setXY(getAbsoluteX(), getAbsoluteY());
    }

    @Override
    public void recycle() {
        super.recycle();
        // Only the sprite is removed by its unique name; the texture stays registered with the
        // engine.
        Engine.instance.removeSprite(spriteName);
    }

    public ISprite getSprite() {
        return sprite;
    }

    @Override
    public void setClip(float x, float y, float paintWidth, float paintHeight) {
        sprite.setClip(x, y, paintWidth, paintHeight);
    }

    @Override
    public float height() {
        return getHeight();
    }

    @Override
    public float width() {
        return getWidth();
    }
}
