package cm.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceView;

import cm.common.gdx.app.App;
import cm.common.gdx.app.Pool;

import com.telrilin.engine.PaintHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The engine draws its screen into a bitmap written as a PNG, on an 800x480 display.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-mdpi")
public class EngineTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private Engine engine;

    @Before
    public void setUp() {
        App.pool = new Pool();
        App.put(new PaintHolder());
        engine = new Engine(context, new SurfaceView(context).getHolder(), 800, 480);
        engine.setBackgroundColor(Color.BLACK);
    }

    @After
    public void tearDown() {
        engine.stopAndExit(true);
        App.pool = null;
    }

    @Test
    public void drawsSpritesByLayerAndTextsOverThem() throws Exception {
        engine.addTexture("blue", png(Color.BLUE));
        engine.addTexture("red", png(Color.RED));
        // added first, but on the higher layer
        engine.addSprite("top", "blue", 130, 60, 7);
        engine.addSprite("box", "red", 100, 50, 5);
        Text text = new Text("W", 300, 200);
        text.setOwnPaint(60, Color.GREEN, Paint.Align.LEFT);
        engine.addText(text);

        Bitmap screen = drawFrames();

        assertEquals(800, screen.getWidth());
        assertEquals(Color.RED, screen.getPixel(110, 55));
        assertEquals(Color.BLUE, screen.getPixel(135, 65));
        assertEquals(Color.BLACK, screen.getPixel(99, 55));
        // the text's baseline is at y 200 and it starts at x 300
        assertTrue(count(screen, Color.GREEN, 300, 140, 370, 200) > 50);
        assertEquals(0, count(screen, Color.GREEN, 0, 0, 295, 480));
        assertEquals(0, count(screen, Color.GREEN, 300, 205, 800, 480));
    }

    @Test
    public void loadingScreenHidesTheSpritesUntilItsTimeIsOver() throws Exception {
        engine.addTexture("red", png(Color.RED));
        engine.addSprite("box", "red", 100, 50);
        engine.showLoadingScreen(true, 60000);

        Bitmap screen = drawFrames();

        assertTrue(engine.isLoading());
        assertEquals(Color.BLACK, screen.getPixel(110, 55));
    }

    @Test
    public void splitStringBreaksAtSeparatorsAndLineBreaks() {
        Paint paint = new Paint();
        paint.setTextSize(20);
        int width = (int) paint.measureText("aaa bbb") + 1;

        assertEquals(Arrays.asList("aaa bbb", "ccc", "dd"), engine.splitString("aaa bbb ccc\ndd", paint, width, 0, ' '));
        // a word wider than the line gets a line of its own
        assertEquals(Arrays.asList("a", "bbbbbbbbbbbb", "c"), engine.splitString("a bbbbbbbbbbbb c", paint, width, 0, ' '));
    }

    /** A 40x20 image of one colour. */
    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Runs the engine until it has written a frame, then stops it. */
    private Bitmap drawFrames() throws InterruptedException {
        File file = new File(folder.getRoot(), "screen.png");
        engine.setDrawToBitmap(true, file.getPath());
        engine.start();
        long end = System.currentTimeMillis() + 10000;
        while (!file.exists() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        engine.stopAndExit(false);
        while (engine.isRunning()) {
            Thread.sleep(5);
        }
        return BitmapFactory.decodeFile(file.getPath());
    }

    private static int count(Bitmap bitmap, int color, int left, int top, int right, int bottom) {
        int[] pixels = new int[(right - left) * (bottom - top)];
        bitmap.getPixels(pixels, 0, right - left, left, top, right - left, bottom - top);
        int n = 0;
        for (int pixel : pixels) {
            if (pixel == color) n++;
        }
        return n;
    }
}
