/*
 * Declares the sprite contract used with the engine: texture and image assignment, tile-based and
 * timed frame animation, fades, alpha, position, scale, rotation around an origin, layer and
 * visibility, touch tests, and alignment. It extends IActor and IAlphaSetter, so a sprite is also
 * an actor and an alpha target. Several setters come in overloads that add a Config, raw
 * compressed bytes, a radius or an update flag.
 */
package cm.graphics;

import com.cm.Bitmap.Config.Config;
import com.telrilin.engine.AnimationHandler;
import com.telrilin.engine.ui.IActor;

public interface ISprite extends IActor, IAlphaSetter {
    /**
     * One enum holds both horizontal and vertical constants, and setAlignHorizontal and
     * setAlignVertical each take this same type.
     */
    public enum SAlign{
            ALIGN_HORIZONTAL_LEFT,ALIGN_VERTICAL_TOP,
            ALIGN_HORIZONTAL_CENTER,ALIGN_VERTICAL_BOTTOM,
            ALIGN_VERTICAL_CENTER,ALIGN_HORIZONTAL_RIGHT};

    /**
     * The three animate methods choose frames by tile count, by an explicit frame array, or by
     * per-frame times.
     */
    public void animate(int i, int tilesAmount, int animationSpeed, boolean loop);

    public void animateCustomFrames(int[] frameRange, int animationSpeed, boolean loop);

    public void animateCustomTime(int timeRange, int timeSpeed, int[] frameTimes, boolean loop);

    public void draw();

    public void fadeIn(long timeMs);

    public void fadeOut(long timeMs);

    public ITexture getTexture();

    public float getTouched(float x, float y, float w, float h);

    public boolean isVisible();

    public void moveXAdjusted(float X, float Y, float time);

    public void preloadTexture();

    public void rotate(float actionSpeed);

    public void rotateCenter(boolean centeredRotation);

    /**
     * Same signature as IAlphaSetter.setAlpha, declared here again.
     */
    public void setAlpha(float i);

    public void setAnimationHandler(AnimationHandler animationHandler);

    public void setImage(String fileName);

    public void setImage(String fileName, Config config);

    public void setImage(String fileName, byte[] compressedImageData);

    public void setLayer(int layer, boolean update);

    public void setOrigin(float originX, float originY);

    public void setRotationDegree(float angle);

    public void setScale(float scaleX, float scaleY);

    public void setScaleIndex(float scale);

    public void setTexture(ITexture texture);

    public void setTiles(int widthCount, int heightCount);

    public void setVisible(boolean show);

    public void setXY(float offsetX, float offsetY);

    public boolean touchedIn(float x, float y);

    /**
     * Adds an explicit radius to the plain point test above.
     */
    public boolean touchedIn(float x, float y, float radius);

    public int getTileIndex();

    public float getSpriteWidth();

    public float getSpriteHeight();

    public void setAnimationStarted(boolean b);

    public boolean isAnimationStarted();

    public void setAlignHorizontal(SAlign alignHorisontal);

    public void setAlignVertical(SAlign align2);

    public float getOriginY();

    public float getOriginX();

    public float getScaleIndex();

    public SAlign getAlignHorisontal();

    public SAlign getAlignVertical();

    public float getScaleX();

    public float getScaleY();

    public float getRotationDegree();

    public void setTileIndex(int newValue);

}
