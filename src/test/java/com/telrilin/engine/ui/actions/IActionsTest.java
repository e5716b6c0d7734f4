package com.telrilin.engine.ui.actions;

import static org.junit.Assert.assertEquals;

import cm.common.gdx.app.App;
import cm.common.gdx.app.Pool;
import cm.graphics.SSprite;

import com.telrilin.engine.PaintHolder;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Actions run through a sprite's update, which passes the frame time in ms.
 */
@RunWith(RobolectricTestRunner.class)
public class IActionsTest {

    @After
    public void tearDown() {
        App.pool = null;
    }

    @Test
    public void sequenceMovesOverItsDurationThenRunsTheNextStep() {
        App.pool = new Pool();
        App.put(new PaintHolder());
        final AtomicInteger runs = new AtomicInteger();
        SSprite sprite = new SSprite();
        sprite.addAction(IActions.sequence(IActions.moveBy(100, 0, 1f), IActions.run(new Runnable() {
            @Override
            public void run() {
                runs.incrementAndGet();
            }
        })));

        sprite.update(250);
        assertEquals(25, sprite.getX(), 0.01f);
        sprite.update(750);
        assertEquals(100, sprite.getX(), 0.01f);
        assertEquals(0, runs.get());
        // the next step starts on the next frame
        sprite.update(16);
        assertEquals(1, runs.get());
        assertEquals(100, sprite.getX(), 0.01f);
    }
}
