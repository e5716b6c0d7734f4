/*
 * Declares a loadable, recyclable image: original dimensions, a name, load state, Config, alpha,
 * scale and a height-based index precalculation.
 */
package cm.graphics;

import android.content.Context;

import com.cm.Bitmap.Config.Config;

import java.io.IOException;

public interface ITexture {
    public int getOriginalWidth();

    public int getOriginalHeight();

    /**
     * Loading needs an Android Context and can fail with IOException.
     */
    public void loadTexture(Context context) throws IOException;

    public String getTextureName();

    public boolean isBitmapLoaded();

    public void recycle();

    public void preCalculateIdx(float srcHeight, float destHeight);

    public void setOneSizeResize();

    public void setConfig(Config value);

    public void setAlpha(float alpha);

    public void setScale(float scale);

}
