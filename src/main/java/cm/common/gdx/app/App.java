/*
 * Application listener that owns a static component pool and forwards every libGDX lifecycle
 * callback to it. The constructor loads system properties, creates the pool, and registers the
 * thread pool, locale, time, input, asset, audio, graphics, screen and adapter components. create
 * runs the platform initializer, then the initialize hook, then pool creation, then startApp, in
 * that order. Static helpers give global access to pool components and to AppThreadPool
 * scheduling, and all of them depend on the pool set in the constructor and cleared on dispose.
 */
package cm.common.gdx.app;

import cm.common.gdx.AppSettings;
import cm.common.gdx.DebugUtils;
import cm.common.gdx.GdxHelper;
import cm.common.gdx.Log;
import cm.common.gdx.api.assets.AssetApi;
import cm.common.gdx.api.assets.AssetApiImpl;
import cm.common.gdx.api.audio.AudioApi;
import cm.common.gdx.api.audio.AudioApiImpl;
import cm.common.gdx.api.common.PoolComponentsApi;
import cm.common.gdx.api.common.TimeApi;
import cm.common.gdx.api.graphics.GfxApi;
import cm.common.gdx.api.graphics.GfxApiImpl;
import cm.common.gdx.api.input.InputApi;
import cm.common.gdx.api.input.InputApiImpl;
import cm.common.gdx.api.localization.LocaleApi;
import cm.common.gdx.api.screen.ScreenApi;
import cm.common.gdx.api.screen.ScreenApiImpl;
import cm.common.gdx.creation.Create;
import cm.common.gdx.notice.NoticeConsumer;
import cm.common.gdx.notice.NoticeHandler;
import cm.common.gdx.notice.NoticeProducer;
import cm.common.gdx.thread.AppThreadPool;
import cm.common.util.Callable;
import cm.common.util.impl.MixedInt;
import cm.common.util.lang.LangHelper;
import cm.common.util.lang.StringHelper;
import cm.common.util.system.SystemHelper;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class App implements ApplicationListener {

	/**
	 * Target frame rate shared by all instances; zero or negative disables throttling in render.
	 */
	static int fpsLimit;
	/**
	 * start is when the previous limited frame ended; diff is recomputed on each call.
	 */
	long start, diff;
	Runnable platformInitializer;

	boolean disposing;

	/**
	 * Application constructor 
	 * @param platformInitializer runnable implementation to run platform initializer at created event before any framework initialization starts
	 */
	public App(Runnable platformInitializer) {
		// Prints the root cause of uncaught exceptions; the callback returns false once dispose
		// has begun.
		LangHelper.setUncaughtExceptionCallable(new Callable.CPRBoolean<Throwable>() {

			@Override
			public boolean call(Throwable t) {
				LangHelper.getRootCause(t).printStackTrace();
				return !disposing;
			}
		});
		// initialize 
		this.platformInitializer = platformInitializer;
		// Properties are loaded before any component is built, and pool must exist before
		// addListener and setupPoolComponents use it.
		injectProperties();
		pool = new Pool();
		addListener(new AppThreadPool());
		setupPoolComponents();
	}

	/**
	 * Scans pool values for NoticeProducer components whose own declared public static fields hold
	 * eventName by reference (==), so a String must be the same instance, not just equal text.
	 * Inherited fields are not searched, read errors are printed and skipped, the first match
	 * wins, and null means no match.
	 */
	public static NoticeProducer findProducer(Object eventName) {
		for(Object component: pool.getMap().values()) {
			if(component instanceof NoticeProducer) {
				for(Field field: component.getClass().getDeclaredFields()) {
					int m = field.getModifiers();
					if(!Modifier.isPublic(m) || !Modifier.isStatic(m))
						continue;
					try {
						if(eventName == field.get(null))
							return ((NoticeProducer)component);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Walks pool keys, not values, and passes the consumer with each key class assignable to
	 * NoticeHandler to AppHandler.consumeEventsFor.
	 */
	public static void registerToAll(NoticeConsumer e) {
		for(Class<?> c: pool.getMap().keys()) {
			if(NoticeHandler.class.isAssignableFrom(c)) {
				AppHandler.consumeEventsFor(e, c);
			}
		}
	}

	public void limit(int fps) {
		// Sleeps out the rest of the frame budget: at 30 fps the budget is 1000/30 = 33 ms, so a
		// 20 ms frame sleeps 13 ms. On the first call start is 0, so diff is large and nothing
		// sleeps; above 1000 fps the budget is 0.
		if(fps > 0) {
			diff = System.currentTimeMillis() - start;
			long wait = 1000 / fps;
			if(diff < wait) {
				try {
					Thread.sleep(wait - diff);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Measured after sleeping so the next frame's diff excludes this wait.
			start = System.currentTimeMillis();
		}
	}

	protected void setupPoolComponents() {
		// components
		addListener(new LocaleApi());
		put(new TimeApi());
		// inputApi and assets are kept in locals because the audio, graphics and screen components
		// are given these same instances.
		InputApiImpl inputApi;
		put(InputApi.class, inputApi = new InputApiImpl());
		put(PoolComponentsApi.class, new PoolComponentsApi());
		AssetApiImpl assets;
		put(AssetApi.class, assets = new AssetApiImpl());
		put(AudioApi.class, new AudioApiImpl(assets));
		put(GfxApi.class, new GfxApiImpl(assets));
		put(ScreenApi.class, new ScreenApiImpl(inputApi, assets));
		// adapter is added last
		addListener(Create.getAdapter());
	}

	/**
	 * Adds a listener to pool components
	 */
	protected <T> void addListener(T component) {
		pool.addListener(component);
	}

	@Override
	public final void create() {
		// initialize
		GdxHelper.gdxThread = Thread.currentThread();
		initializePlatform();
		initialize();

		pool.create();
		// user start
		startApp();
	}

	/**
	 * Invoked after platform initialization, before pool components are created
	 */
	public void initialize() {

	}

	/**
	 * Invoked when app created
	 */
	public void startApp() {
		// Level 3 only on desktop, non-production debug builds; otherwise 1.
		Log.setLogLevel(AppSettings.desktop() && !AppSettings.isProduction() && AppSettings.isDebug()? 3: 1);
		
		if(Log.isDebugEnabled())
			Log.debug("Game Properties: %s", System.getProperties());
		
		if(AppSettings.isDebug())
			App.get(ScreenApi.class).enableDebugLayer();

		// The exitTime property is parsed with -1 as the fallback; only a positive value calls
		// DebugUtils.debugExit.
		int exitTime = StringHelper.parseInt(System.getProperty("exitTime"), -1);
		if(exitTime > 0) {
			DebugUtils.debugExit(exitTime);
		}
	}

	@Override
	public void resize(int width, int height) {
		pool.resize(width, height);
	}

	@Override
	public void render() {
		pool.render(Gdx.graphics.getDeltaTime());
		// Throttling runs after the pool renders, so the measured time includes this frame's work.
		if (fpsLimit > 0)
			limit(fpsLimit);
	}

	@Override
	public void pause() {
		pool.pause();
	}

	@Override
	public void resume() {
		// Records the current thread as the gdx thread again before components resume.
		GdxHelper.gdxThread = Thread.currentThread();
		pool.resume();
	}

	@Override
	public void dispose() {
		// Set first so exceptions thrown during pool teardown make the uncaught callback return
		// false; pool is nulled afterward, so the static accessors cannot be used after dispose.
		disposing = true;
		pool.dispose();
		pool = null;
		GdxHelper.gdxThread = null;
		NoticeProducer.clearNoticePool();
	}

	private void initializePlatform() {
		// Runs the platform hook and drops the reference, so it runs once per App.
		platformInitializer.run();
		platformInitializer = null;
	}

	/**
	 * Each property group tries the first resource and falls back to the second only when the
	 * first call returns false; then property v is set to a MixedInt holding the version code, or
	 * Integer.MIN_VALUE for snapshot builds.
	 */
	private void injectProperties() {
		// System properties
		if(!SystemHelper.injectSystemProperties("classpath:system.properties.obf", true))
			SystemHelper.injectSystemProperties("classpath:system.properties", false);
		// Platform properties
		if(!SystemHelper.injectSystemProperties("classpath:system.platform.properties.obf", true))
			SystemHelper.injectSystemProperties("classpath:system.platform.properties", false);
		// Default properties
		System.getProperties().put("v", new MixedInt(AppSettings.snapshot()? Integer.MIN_VALUE: AppSettings.versionCode()));
	}

	/******************
	 * STATIC METHODS *
	 ******************/

	public static Pool pool;

	/**
	 * Static, so it applies to every App and takes effect on the next render.
	 */
	public static final void limitFps(int fpsLimit) {
		App.fpsLimit = fpsLimit;
	}

	public static final long getTime() {
		return get(TimeApi.class).getTime();
	}

	/**
	 * Initialize runnable in async linear thread queue 
	 * Consecutive calls adds task runnable to a previous linear thread queue
	 */
	public static void runConsecutiveAsync(Runnable task) {
		AppThreadPool.runConsecutiveAsync(task);
	}

	/**
	 * Waits out the delay through run on the gdx thread, then appends task to the consecutive
	 * async queue.
	 */
	public static void runConsecutiveAsync(final Runnable task, long delay) {
		run(new Runnable() {

			@Override
			public void run() {
				AppThreadPool.runConsecutiveAsync(task);
			}
		}, delay);
	}

	/**
	 * Initialize runnable in async thread
	 */
	public static void runAsync(Runnable task) {
		AppThreadPool.runAsync(task);
	}

	/**
	 * Same delayed step through the gdx thread, then starts task with AppThreadPool.runAsync.
	 */
	public static void runAsync(final Runnable task, long delay) {
		run(new Runnable() {

			@Override
			public void run() {
				AppThreadPool.runAsync(task);
			}
		}, delay);
	}

	/**
	 * Initialize runnable on gdx thread
	 */
	public static void run(Runnable task) {
		AppThreadPool.run(task);
	}

	/**
	 * Initialize runnable on gdx thread
	 */
	public static void run(Runnable task, long delay) {
		AppThreadPool.run(task, delay);
	}

	public static void schedule(Runnable task, long delay) {
		AppThreadPool.schedule(task, delay);
	}

	/**
	 * Component lookups delegate to pool, which exists only between construction and dispose.
	 */
	public static<T> boolean contains(Class<T> key) {
		return pool.contains(key);
	}

	public static<T> T get(Class<T> key) {
		return pool.get(key);
	}

	public static<T> void put(Class<T> key, T value) {
		pool.put(key, value);
	}
	
	public static <T> void put(T component) {
		pool.put(component);
	}

	public static void setup() {
		pool.setup();
	}

}
