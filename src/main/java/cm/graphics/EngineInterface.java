/*
 * Declares the abstract engine contract: texture and sprite registries addressed by string keys,
 * named buttons with hit tests, text items, screen metrics and resize coefficients, input
 * forwarding, dialogs, and lifecycle control. Callers create textures and sprites through the add
 * and create methods and later look them up or remove them by the same key. Pointer and key events
 * are fed in through mousePressed, mouseReleased, keyDown and keyUp. Lifecycle runs through start,
 * pause, resume and stopAndExit, with isRunning, isPaused and isLoading reporting state.
 */
package cm.graphics;

import com.cm.Bitmap.Config.Config;
import com.telrilin.engine.EngineListener;
import com.telrilin.engine.view.component.IDrDialog;

public abstract class EngineInterface {

    /**
     * The addTexture overloads differ only in which of image key, path, scale factor, column and
     * row counts, Config and position they accept.
     */
    public abstract ITexture addTexture(String image, float factor, String texturePath, Config config);

    public abstract ITexture addTexture(String key, Config config);

    public abstract ITexture addTexture(String image, String texturePath, int columns, int rows, Config config);

    public abstract ITexture addTexture(String path, String texturePath);

    public abstract ITexture addTexture(String key, String texturePath, int columns, int rows);

    public abstract ITexture addTexture(String key, String texturePath, Config config);

    public abstract ITexture addTexture(String key, String texturePath, Config config, float x, float y, float scale);

    /**
     * The second overload adds an explicit distance for the hit test; both take a key rather than
     * an object.
     */
    public abstract boolean isTouched(String key, float x, float y);

    public abstract boolean isTouched(String key, float x, float y, float distance);

    public abstract ISprite addSprite(String key, String texturePath, float x, float y, int layer);

    public abstract ISprite addSprite(String key, String texturePath, float x, float y);

    public abstract ISprite addSprite(String key, String imageName);

    /**
     * Registers a named rectangle; isButtonPressed and clearButtons refer to buttons by the same
     * kind of name.
     */
    public abstract void addButton(String key, float x, float y, float width, float height);

    /**
     * Marked deprecated while removeText and getText still take Text objects.
     */
    @Deprecated
    public abstract void addText(Text text);

    public abstract void clearSprites();

    public abstract ISprite createSprite(float x, float y, float width, float height, int layer);

    public abstract void clearTexts();

    public abstract ISprite createSprite(ITexture texture);

    public abstract int getScreenHeight();

    public abstract int getScreenWidth();

    public abstract float getXResizeCoef();

    public abstract float getYResizeCoef();

    public abstract void mousePressed(float x, float y);

    public abstract void mouseReleased(float x, float y);

    /**
     * Takes a button name and a point, matching the name-and-rectangle form used by addButton.
     */
    public abstract boolean isButtonPressed(String name, float x, float y);

    public abstract void setUseThreadSleep(boolean needSleep);

    public abstract void releaseScreenBitmap();

    public abstract void showLoadingScreen(boolean logo, int showLoading);

    public abstract void freeMemory();

    public abstract void removeTexture(String image);

    public abstract ITexture getTexture(String image);

    public abstract void start();

    public abstract void setLoadingImage(String loadingImage);

    public abstract void setEngineListener(EngineListener engineListener);

    public abstract void pause();

    public abstract void resume();

    public abstract void showDialog(IDrDialog dialog);

    public abstract void closeDialog();

    public abstract IDrDialog getCurrentDialog();

    public abstract void stopAndExit(boolean onDestroy);

    public abstract void clearButtons();

    public abstract void fadeOut();

    public abstract void keyDown(int keyCode);

    public abstract void keyUp(int keyCode);

    public abstract void setBackgroundColor(int color);

    public abstract void removeText(Text text);

    public abstract void removeSprite(String name);

    public abstract Text getText(Text text);

    public abstract boolean isLoading();

    public abstract boolean isPaused();

    public abstract boolean isRunning();

    public abstract boolean isDrawToBitmap();

    /**
     * Takes both the flag and a target path in one call; isDrawToBitmap reads the flag back.
     */
    public abstract void setDrawToBitmap(boolean isDrawToBitmap, String drawToPath);

    /**
     * Both overloads return an ISprite; the first takes an existing sprite plus an element name,
     * the second builds one from key, path, position and layer.
     */
    public abstract ISprite addSpriteLater(ISprite sprite, String whichElement);

    public abstract ISprite addSpriteLater(String key, String texturePath, float x, float y, int layer);

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract ISprite getSprite(String carIcon);

}
