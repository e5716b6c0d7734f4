package cm.common.gdx.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cm.common.gdx.GdxFakes;
import cm.common.gdx.api.common.TimeApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppTest {

	private final List<String> log = new ArrayList<String>();
	private App app;

	class Probe extends AppAdapter implements SetupListener {
		final String name;

		Probe(String name) {
			this.name = name;
		}

		@Override
		public void create() {
			log.add(name + " create");
		}

		@Override
		public void setup() {
			log.add(name + " setup");
		}

		@Override
		public void dispose() {
			log.add(name + " dispose");
		}
	}

	@Before
	public void setUp() {
		GdxFakes.install(0.1f, new File("target"));
	}

	@After
	public void tearDown() {
		if (App.pool != null) {
			app.dispose();
		}
		GdxFakes.uninstall();
	}

	private App newApp(Runnable platformInitializer) {
		return new App(platformInitializer) {
			@Override
			protected void setupPoolComponents() {
				put(new TimeApi());
				addListener(new Probe("framework"));
			}
		};
	}

	@Test
	public void createRunsPlatformInitializerThenComponentsAndDisposeGoesBackwards() {
		app = newApp(new Runnable() {
			@Override
			public void run() {
				log.add("platform");
				App.put(new Probe("game"));
			}
		});
		app.create();
		App.setup();
		assertEquals(Arrays.asList("platform", "framework create", "game create", "framework setup", "game setup"), log);

		log.clear();
		app.dispose();
		assertEquals(Arrays.asList("game dispose", "framework dispose"), log);
		assertNull(App.pool);
	}

	@Test
	public void runTasksOnePerFrameAndDelayedOnesAfterTheirDelay() {
		app = newApp(new Runnable() {
			@Override
			public void run() {
			}
		});
		app.create();
		log.clear();
		App.run(task("a"));
		App.run(task("b"));
		// frames of 100 ms: due in the third frame
		App.run(task("late"), 250);

		app.render();
		assertEquals(Arrays.asList("a"), log);
		app.render();
		assertEquals(Arrays.asList("a", "b"), log);
		app.render();
		assertEquals(Arrays.asList("a", "b", "late"), log);
	}

	private Runnable task(final String name) {
		return new Runnable() {
			@Override
			public void run() {
				log.add(name);
			}
		};
	}
}
