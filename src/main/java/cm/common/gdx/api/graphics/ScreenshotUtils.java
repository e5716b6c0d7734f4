/*
 * Reads a rectangle of the current OpenGL framebuffer into an RGBA8888 Pixmap, optionally
 * reversing its row order, and encodes full-screen captures as JPEG bytes through AWT's ImageIO.
 * getJPGScreenShot captures with row flipping on, converts the pixmap with toJPG and disposes it.
 * toJPG encodes only on the desktop backend and returns null elsewhere, and an IOException also
 * yields null.
 */
package cm.common.gdx.api.graphics;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

public class ScreenshotUtils {
    public static Pixmap getScreenshot(int x, int y, int w, int h, boolean yDown) {

        // Alignment 1 packs rows tightly, so each row is exactly w*4 bytes, as the flip loop
        // assumes.
        Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);

        final Pixmap pixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);
        ByteBuffer pixels = pixmap.getPixels();
        Gdx.gl.glReadPixels(x, y, w, h, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixels);

        // Scratch copy of the whole image; for w=2 and h=3 that is 24 bytes.
        final byte[] lines = new byte[w * h * 4];

        // glReadPixels returns rows bottom-up. Row i of the copy takes source row h-i-1, so with
        // h=3 rows 2, 1 and 0 become 0, 1 and 2, and the reordered bytes are then written back
        // over the pixmap.
        if (yDown) {
            // Flip the pixmap upside down
            int numBytes = w * 4;
            for (int i = 0; i < h; ++i) {
                ((Buffer) pixels).position((h - i - 1) * numBytes);
                pixels.get(lines, i * numBytes, numBytes);
            }
            ((Buffer) pixels).clear();
            pixels.put(lines);
        }
        else {
            ((Buffer) pixels).clear();
            pixels.get(lines);
        }

        return pixmap;
    }

    public static byte[] getJPGScreenShot() {
        return getJPGScreenShot(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    public static byte[] getJPGScreenShot(int width, int height) {
        try {
            // Captures from the origin with row flipping on, so row 0 of the pixmap is the top of
            // the screen.
            Pixmap pixmap = getScreenshot(0, 0, width, height, true);

            byte[] bytes = toJPG(pixmap);

            pixmap.dispose();
            return bytes;
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static byte[] toJPG(Pixmap pixmap) throws IOException {
        // Only the desktop backend is handled; other platforms get null.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            int height = pixmap.getHeight();
            int width = pixmap.getWidth();
            BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

            ByteBuffer pixels = pixmap.getPixels();
            ((Buffer) pixels).clear();
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int v = pixels.getInt();
                    // Shifting right by 8 drops the last byte of each RGBA int, so red, green and
                    // blue fill the low 24 bits. TYPE_INT_RGB ignores the sign-filled high byte.
                    bufferedImage.setRGB(x, y, v >> 8);
                }
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ImageIO.write(bufferedImage, "jpg", baos);

            return baos.toByteArray();
        }
        return null;
    }
}
