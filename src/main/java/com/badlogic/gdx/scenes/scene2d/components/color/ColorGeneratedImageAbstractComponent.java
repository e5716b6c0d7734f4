package com.badlogic.gdx.scenes.scene2d.components.color;

import cm.common.util.CalcUtils;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.scenes.scene2d.UiHelper;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * Class for renderer image, that can be generated 'on the fly'
 */
public abstract class ColorGeneratedImageAbstractComponent extends Table {

    public final Image textureImage = new Image();
    protected Pixmap mPixmap;
    private Texture mTexture;
    private int mWidth;
    private int mHeight;

    public ColorGeneratedImageAbstractComponent() {
        addActor(textureImage);
    }

    /**
     * Logic of image drawing.
     * Will be invoked every time the texture data is consumed
     *
     * @param pixmap target pixmap
     * @param width  used width of the image
     * @param height used height of the image
     */
    abstract void generateImage(Pixmap pixmap, int width, int height);

    /**
     * Forces the image to be regenerated on the next act
     */
    protected final void forceImageRefresh() {
        // A non-negative size never equals -1, so the next act sees a change and rebuilds.
        mWidth = -1;
    }

    public void destroy() {
        disposePixmap();
        disposeTexture();
        UiHelper.setRegion(textureImage, null);
    }

    public final void setSize(int size) {
        setSize(size, size);
    }

    @Override
    public void act(float delta) {
        // When size change, regenerate texture
        if (mWidth != (int) getWidth() || mHeight != (int) getHeight()) refreshImage();
        super.act(delta);
    }

    private void refreshImage() {
        mWidth = (int) getWidth();
        mHeight = (int) getHeight();
        // The pixmap uses power-of-two sizes, while the region crops back to the used size.
        // Example: 300x100 gives a 512x128 pixmap and a 300x100 region.
        int pow2Width = CalcUtils.nextPowerOfTwo(mWidth);
        int pow2Height = CalcUtils.nextPowerOfTwo(mHeight);

        // Dispose image if not enough size
        boolean shouldDisposePixmap = mPixmap != null && (mPixmap.getWidth() < pow2Width || mPixmap.getHeight() < pow2Height);
        // A pixmap that is already big enough is reused, so shrinking keeps the larger one.
        if (shouldDisposePixmap) disposePixmap();
        // Create image
        if (mPixmap == null) mPixmap = new Pixmap(pow2Width, pow2Height, Pixmap.Format.RGBA8888);
        // Apply texture data
        PixmapTextureData textureData = new PixmapTextureData(mPixmap, null, false, false) {
            @Override
            public Pixmap consumePixmap() {
                generateImage(mPixmap, mWidth, mHeight);
                return mPixmap;
            }

            @Override
            public boolean isManaged() {
                return true;
            }
        };
        // Create texture
        disposeTexture();
        mTexture = new Texture(textureData);
        // Apply to ui
        TextureRegion region = new TextureRegion(mTexture, 0, 0, mWidth, mHeight);
        // The region covers only the used width and height, and pack sizes the image to match.
        UiHelper.setRegion(textureImage, new TextureRegionDrawable(region));
        textureImage.pack();
    }

    private void disposePixmap() {
        if (mPixmap != null) {
            mPixmap.dispose();
            mPixmap = null;
        }
    }

    private void disposeTexture() {
        if (mTexture != null) {
            mTexture.dispose();
            mTexture = null;
        }
    }
}
