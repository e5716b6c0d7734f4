package com.telrilin.engine.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cm.common.gdx.app.App;
import cm.common.gdx.notice.Notice;
import cm.common.gdx.notice.NoticeConsumer;
import cm.common.gdx.notice.NoticeHandler;
import cm.graphics.Engine;

import com.telrilin.DragRacing.api.ViewManager;
import com.telrilin.DragRacing.api.terms_of_service.TermsServiceManager;
import com.telrilin.DragRacing.menus.MainMenu;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The main menu opens the terms first until the player has been shown them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android")
public class TermsGateTest {
    private final List<Class<?>> shown = new ArrayList<Class<?>>();
    private RacingSurfaceView surface;

    @After
    public void tearDown() {
        surface.engine.stopAndExit(true);
        MainMenu.mPayingInterface = null;
    }

    /** Opens the screen and returns the class of the first screen shown after it. */
    private Class<?> open(GeneralView view) throws InterruptedException {
        shown.clear();
        surface.setNewView(view, false);
        // the switch runs on the game thread, the new screen's init on a worker
        for (int i = 0; i < 500 && (shown.isEmpty() || surface.getView().getClass() != shown.get(shown.size() - 1)); i++) {
            App.pool.render(0.016f);
            Thread.sleep(10);
        }
        return surface.getView().getClass();
    }

    @Test
    public void mainMenuWaitsForTheTerms() throws Exception {
        MainMenu activity = Robolectric.buildActivity(MainMenu.class).setup().get();
        surface = activity.getMainView();
        surface.setView(new NewGeneralView());
        surface.engine = new Engine(activity, surface.getHolder(), 800, 480);
        NoticeHandler.consumeEventsFor(new NoticeConsumer() {
            @Override
            public void consumeNotice(Notice notice) {
                if (notice.is(ViewManager.EVENT_VIEW_SHOWN)) shown.add(notice.getArg(Class.class, 0));
            }
        }, ViewManager.class);
        TermsServiceManager terms = App.get(TermsServiceManager.class);
        assertTrue(terms.isWaitShowTerms());

        assertSame(TermsOfServiceView.class, open(new MainMenuView2()));

        terms.onTermsShown();
        assertFalse(terms.isWaitShowTerms());
        assertSame(MainMenuView2.class, open(new MainMenuView2()));
    }
}
