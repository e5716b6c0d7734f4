package com.telrilin.engine.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import cm.common.gdx.app.App;
import cm.common.gdx.app.Pool;
import cm.graphics.Engine;
import cm.graphics.SSprite;
import cm.graphics.Texture;

import com.telrilin.engine.PaintHolder;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.engine.view.component.RacingDialog;
import com.telrilin.utils.PlatformConfigurator;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Touches go from the engine, in screen pixels, to the game surface and its screen in design
 * units; on a 400x240 display one pixel is two units.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h240dp-mdpi")
public class EngineTouchTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AtomicInteger clicks = new AtomicInteger();
    private Engine engine;
    private String platform;

    @Before
    public void setUp() {
        platform = System.setProperty("Platforms", "GOOGLE");
        App.pool = new Pool();
        App.put(new PaintHolder());
        App.put(new PlatformConfigurator());
        RacingSurfaceView surface = new RacingSurfaceView(context);
        engine = new Engine(context, surface.getHolder(), 800, 480);
        surface.engine = engine;
        engine.setEngineListener(surface);

        NewGeneralView view = new NewGeneralView();
        SSprite button = new SSprite();
        button.setTexture(new Texture(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)));
        button.setXY(100, 50);
        button.addListener(new OnClickListener() {
            @Override
            public void click() {
                clicks.incrementAndGet();
            }
        });
        view.addActor(button);
        surface.setView(view);
    }

    @After
    public void tearDown() {
        engine.stopAndExit(true);
        App.pool = null;
        if (platform == null) System.clearProperty("Platforms");
        else System.setProperty("Platforms", platform);
    }

    @Test
    public void tapOnAButtonReachesTheScreen() throws Exception {
        engine.start();
        tap(60, 30);

        waitFor(clicks, 1);
    }

    @Test
    public void dialogTakesTheTouchFirst() throws Exception {
        final AtomicInteger closed = new AtomicInteger();
        RacingDialog dialog = new RacingDialog("Title", "Message");
        dialog.setCloseListener(new OnClickListener() {
            @Override
            public void click() {
                closed.incrementAndGet();
            }
        });
        engine.showDialog(dialog);
        engine.start();

        // outside the dialog's frame: it closes the dialog and does not reach the screen
        tap(60, 30);
        tap(60, 30);

        waitFor(clicks, 1);
        assertEquals(1, closed.get());
        assertNull(engine.getCurrentDialog());
    }

    private void tap(float x, float y) {
        engine.mousePressed(x, y);
        engine.mouseReleased(x, y);
    }

    private static void waitFor(AtomicInteger value, int expected) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (value.get() < expected && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        Thread.sleep(50);
        assertEquals(expected, value.get());
    }
}
