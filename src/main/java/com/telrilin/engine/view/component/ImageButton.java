/*
 * Extends ButtonFixed with an extra image sprite that follows the button's position, visibility
 * and fade. Every constructor creates that sprite, and setImage can swap in another. process,
 * setXY and setVisible forward to the parent first and then mirror the result onto whichever
 * sprite is current.
 */
package com.telrilin.engine.view.component;

import cm.graphics.EngineInterface;
import cm.graphics.ISprite;

import com.cm.Bitmap.Config.Config;
import com.telrilin.engine.ViewListener;

public class ImageButton extends ButtonFixed {
    private ISprite imageSprite;
    private int xOffset;
    private int yOffset;

    public ImageButton(String Text, EngineInterface engine, ViewListener viewListener, OnClickListener onClickListener) {
        super(Text, onClickListener);
        setupNewTextSprite(engine, "graphics/buttons/new_text.png");
    }

    /**
     * The texture is loaded once per image and shared by name. Each button adds its own layer-15 sprite at
     * 800, 0 until setXY places it.
     */
    private void setupNewTextSprite(EngineInterface engine, String image) {
        // Only the default image gets the short texture name; any other image path is used as its
        // own texture name.
        String textureName = "graphics/buttons/new_text.png".equals(image) ? "new_text" : image;
        if (engine.getTexture(textureName) == null) {
            engine.addTexture(textureName, image, Config.ARGB_8888);
        }
        this.imageSprite = engine.addSprite(textureName, textureName, 800.0f, 0.0f, 15);
    }

    public ImageButton(String Text, int minWeight, EngineInterface engine, ViewListener viewListener, OnClickListener onClickListener) {
        super(Text, minWeight, onClickListener);
        setupNewTextSprite(engine, "graphics/buttons/new_text.png");
    }

    public ImageButton(String Text, String image, EngineInterface engine, ViewListener viewListener, OnClickListener onClickListener) {
        super(Text, onClickListener);
        setupNewTextSprite(engine, image);
    }

    @Override
    public void process(EngineInterface engine, long elapsedMills) {
        super.process(engine, elapsedMills);
        // Converts the parent's 0–255 alpha to the 0–1 range the sprite expects.
        this.imageSprite.setAlpha(this.mCurrentAlpha / 255.0f);
    }

    @Override
    public void setXY(float x, float y) {
        super.setXY(x, y);
        // The offset is subtracted, so a button at (100, 50) with offset (10, 5) puts the image at
        // (90, 45).
        this.imageSprite.setXY(x - this.xOffset, y - this.yOffset);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        this.imageSprite.setVisible(visible);
    }

    /**
     * Replaces the sprite reference with a new one placed at 800, 0, so it stays there until the
     * next setXY. From then on only the new sprite is moved, shown and faded. Returns this for
     * chaining.
     */
    public ImageButton setImage(String spriteName, String imageName, EngineInterface engine) {
        if (engine.getTexture(spriteName) == null) {
            engine.addTexture(spriteName, imageName, Config.ARGB_8888);
        }
        this.imageSprite = engine.addSprite(spriteName, spriteName, 800.0f, 0.0f, 15);
        return this;
    }

    public ImageButton setImageOffset(int xOffset, int yOffset) {
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        return this;
    }
}
