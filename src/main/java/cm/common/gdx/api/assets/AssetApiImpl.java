/*
 * Wraps an AssetManagerEx behind AssetApi, adding a load flag and a list of AssetsLoaded callbacks
 * that update fires once the manager reports its queued loads finished. render calls update every
 * frame, so loading advances without the owner polling. The blocking calls get and
 * finishLoading(AssetBundle) must run on the Gdx thread; from any other thread they post
 * themselves there through runInUiThread and wait. The instance is the manager's AssetApiListener
 * and relays beforeAssetUnload to its own listeners, such as the audio manager.
 */
package cm.common.gdx.api.assets;

import cm.common.gdx.GdxHelper;
import cm.common.gdx.Log;
import cm.common.gdx.app.AppAdapter;
import cm.common.gdx.app.Renderable;
import cm.common.util.Callable;
import cm.common.util.lang.LangHelper;
import cm.common.util.reflect.ReflectHelper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManagerEx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;

/**
 * Assets manager
 *
 */
public class AssetApiImpl extends AppAdapter implements AssetManagerEx.AssetApiListener, AssetApi, Renderable {
	AssetManagerEx manager;
	boolean disposed;
	/**
	 * Set by every load call and by resume, cleared by update once the manager finishes.
	 */
	boolean load;
	Settings settings;
	Array<AssetsLoaded> assetCallbacks;
	Array<AssetManagerEx.AssetApiListener> listeners;

	/**
	 * AssetApi constructor
	 *
	 */
	public AssetApiImpl() {
		// Settings are read before the manager exists because the manager's file resolver is built
		// from the resolver class they name.
		this.settings = ReflectHelper.loadSystemProperties(new Settings());
		this.manager = new AssetManagerEx(LangHelper.newInstance(settings.resolver));
		this.manager.setAssetApiListener(this);
		this.assetCallbacks = new Array<AssetsLoaded>(false, 4, AssetsLoaded.class);
		this.listeners = new Array<AssetManagerEx.AssetApiListener>(false, 4, AssetManagerEx.AssetApiListener.class);
		if (settings.asyncRestore) {
			Texture.setAssetManager(manager);
		}
	}

	@Override
	public <T> T get(final String asset, final Class<T> type) {
		return get(asset, type, null);
	}

	@Override
	public <T> T get(final String asset, final Class<T> type, final AssetLoaderParameters<T> parameter) {
		// A missing asset is loaded synchronously on the spot; off the Gdx thread the whole call
		// is re-run there and this thread blocks until it returns. The loader parameter is used
		// only when a load is actually needed.
		if (!manager.isLoaded(asset, type)) {
			if (!GdxHelper.isGdxThread()) {
				if (Log.isDebugEnabled())
					Log.debug("Loading assets in async thread %s", asset);
				return runInUiThread(new Callable.CR<T>() {
					@Override
					public T call() {
						return get(asset, type, parameter);
					}
				});
			} else {
				manager.finishLoading(asset, type, parameter);
			}
		}
		return manager.get(asset, type);
	}

	@Override
	public AssetBundle finishLoading(final AssetBundle bundle) {
		if (!GdxHelper.isGdxThread()) {
			if (Log.isDebugEnabled())
				Log.debug("Loading AssetBundle in async thread %s", bundle);
			return runInUiThread(new Callable.CR<AssetBundle>() {
				public AssetBundle call() {
					return finishLoading(bundle);
				}
			});
		}
		bundle.loaded = true;
		// Assets already in the manager are requested with null parameters, so only the first
		// request supplies loader parameters; loaded is set before the loop, so it is already true
		// even if a load throws.
		for (AssetData data : bundle.bundle)
			manager.finishLoading(data.get(), data.type(), manager.isLoaded(data.get()) ? null : data.param());
		if (Log.isDebugEnabled())
			Log.debug("Finished loading of the %s", bundle);
		return bundle;
	}

	@Override
	public void load(final AssetBundle bundle, AssetsLoaded callback) {
		// Arms update to poll the manager; the callback fires when the manager's update reports
		// completion, not when this bundle alone is done.
		load = true;
		bundle.loaded = true;
		for (AssetData data : bundle.bundle)
			manager.load(data.get(), data.type(), manager.isLoaded(data.get()) ? null : data.param());
		if (Log.isDebugEnabled())
			Log.debug("Load the AssetBundle %s", bundle);
		if (callback != null)
			this.assetCallbacks.add(callback);
	}

	@Override
	public void load(final AssetBundle bundle) {
		load(bundle, null);
	}

	@Override
	public <T> void load(final String asset, final Class<T> type, AssetsLoaded callback) {
		load = true;
		manager.load(asset, type);
		if (callback != null)
			assetCallbacks.add(callback);
	}

	@Override
	public <T> void load(final String asset, final Class<T> type) {
		load(asset, type, (AssetsLoaded) null);
	}

	public <T> void load(final String asset, final Class<T> type, AssetLoaderParameters<T> parameters) {
		load = true;
		manager.load(asset, type, parameters);
	}

	@Override
	public boolean isLoaded(String asset) {
		return manager.isLoaded(asset);
	}

	@Override
	public boolean isLoaded(String asset, Class<?> type) {
		return manager.isLoaded(asset, type);
	}

	@Override
	public boolean update() {
		// The callback count is taken before polling. While nothing is loading, load stays false
		// and pending callbacks fire on this very call; otherwise they wait until manager.update
		// returns true. Callbacks run newest first, each removed before it is called.
		int size = assetCallbacks.size;
		load = load ? !manager.update() : load;
		if (!load && size > 0) {
			for (int i = size - 1; i >= 0; i--)
				assetCallbacks.removeIndex(i).assetsLoaded();
		}
		return load;
	}

	@Override
	public float getProgress() {
		return manager.getProgress();
	}

	@Override
	public void finishLoading() {
		manager.finishLoading();
	}

	@Override
	public void unload(final String asset) {
		unload(asset, false);
	}

	@Override
	public void unload(final String asset, boolean unloadDependencies) {
		manager.unload(asset, unloadDependencies);
	}

	@Override
	public void unload(final AssetBundle bundle, boolean unloadDependencies) {
		bundle.loaded = false;
		for (AssetData data : bundle.bundle)
			unload(data.get(), unloadDependencies);
	}

	@Override
	public void unload(final AssetBundle bundle) {
		unload(bundle, false);
	}

	@Override
	public <T> void unloadType(final Class<T> type, boolean unloadDependencies) {
		manager.unloadType(type, unloadDependencies);
	}

	@Override
	public <T> Array<T> getAll(Class<T> type, Array<T> out) {
		return manager.getAll(type, out);
	}

	@Override
	public void dispose() {
		disposed = true;
		manager.dispose();
		listeners.clear();
		assetCallbacks.clear();
	}

	@Override
	public void resume() {
		// After a resume, update polls the manager again, and a one-shot callback turns dependency
		// preloading back off once loading settles; pause turned it on.
		this.load = true;
		this.addAssetsCallback(new AssetsLoaded() {
			@Override
			public void assetsLoaded() {
				manager.setPreloadDependency(false);
			}
		});
	}

	@Override
	public void pause() {
		manager.setPreloadDependency(true);
	}

	/**
	 * Adds AssetApiListener listener
	 */
	@Override
	public void addListener(AssetManagerEx.AssetApiListener listener) {
		this.listeners.add(listener);
	}

	/**
	 * Removes AssetApiListener listener
	 */
	@Override
	public void removeListener(AssetManagerEx.AssetApiListener listener) {
		this.listeners.removeValue(listener, true);
	}

	@Override
	public void addAssetsCallback(AssetsLoaded callback) {
		assetCallbacks.add(callback);
	}

	/**
	 * @return AssetApi diagnostis information
	 */
	public String getDiagnostics() {
		return manager.getDiagnostics();
	}

	/**
	 * Clear collections or assets HashMaps
	 */
	public void clear() {
		manager.clear();
	}

	/**
	 * @return added assets manager settings
	 */
	@Override
	public Settings getSettings() {
		return settings;
	}

	/**
	 * Forwards the unload event to all registered listeners
	 */
	@Override
	public void beforeAssetUnload(String asset, Class<?> type, boolean dependency) {
		// Listeners receive the type the manager reports for the path, not the type argument.
		for (int i = 0; i < listeners.size; i++)
			listeners.items[i].beforeAssetUnload(asset, manager.getAssetType(asset), dependency);
	}

	/**
	 * Runs callback on the Gdx thread and blocks the caller until it finishes. The one-element
	 * arrays are mutable slots shared with the posted Runnable, and result also serves as the
	 * monitor. The caller must not be the Gdx thread, which would wait for a Runnable only it can
	 * run; get and finishLoading check isGdxThread first for that reason.
	 */
	private <T> T runInUiThread(final Callable.CR<T> callback) {
		final Object[] result = new Object[1];
		final boolean[] done = new boolean[1];
		Runnable thread = new Runnable() {
			@Override
			public void run() {
				synchronized (result) {
					try {
						result[0] = callback.call();
					} catch (Exception e) {
						result[0] = e;
					} finally {
						done[0] = true;
						result.notify();
					}
				}
			}
		};
		boolean interrupted = false;
		// The lock is held while posting, so the Runnable cannot notify before this thread waits;
		// wait releases the lock, and the done loop ignores early wakeups.
		synchronized (result) {
			Gdx.app.postRunnable(thread);
			while (!done[0]) {
				try {
					result.wait();
				} catch (InterruptedException e) {
					// Keep waiting; the interrupt status is restored below
					interrupted = true;
				}
			}
		}
		if (interrupted)
			Thread.currentThread().interrupt();
		// An exception thrown by callback is carried back in result and handed to
		// LangHelper.handleRuntime on the calling thread.
		if (result[0] instanceof Exception)
			LangHelper.handleRuntime(((Exception) result[0]));
		return (T) result[0];
	}

	/**
	 * Renderable interface
	 * 
	 */
	@Override
	public void render(float delta) {
		update();
	}

	@Override
	public AssetManagerEx getManager() {
		return manager;
	}

	@Override
	public boolean disposed() {
		return disposed;
	}
}
