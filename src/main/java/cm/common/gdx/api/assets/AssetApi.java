package cm.common.gdx.api.assets;

import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManagerEx;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.utils.Array;

/**
 * Assets manager
 *
 */
public interface AssetApi {

	/**
	 * Returns the asset registered under the specified asset with specified
	 * parameters
	 *
	 * @param asset
	 *            the asset path. Must not be null.
	 * @param type
	 *            the asset type, or null if it should be ignored. required for
	 *            disambiguation.
	 * @param parameter
	 *            parameters passed to asset loader
	 * @return the asset
	 */
	public <T> T get(final String asset, final Class<T> type, final AssetLoaderParameters<T> parameter);

	/**
	 * Returns the asset registered under the specified asset.
	 *
	 * @param asset
	 *            the asset path. Must not be null.
	 * @param type
	 *            the asset type, or null if it should be ignored. required for
	 *            disambiguation.
	 * @return the asset
	 */
	public <T> T get(final String asset, final Class<T> type);

	/**
	 * Loads all assets of the bundle and blocks until the operation is
	 * complete
	 *
	 * @param bundle
	 *            Asset bundle with named data
	 *
	 * @return AssetBundle
	 *
	 */
	public AssetBundle finishLoading(final AssetBundle bundle);

	/**
	 * Loads AssetBundle and all its assets
	 *
	 * @param callback
	 *            Assets callback
	 * @param bundle
	 *            Asset bundle with named data
	 */
	public void load(final AssetBundle bundle, final AssetsLoaded callback);

	/**
	 * Loads AssetBundle and all its assets
	 *
	 * @param bundle
	 *            Asset bundle with named data
	 */
	public void load(final AssetBundle bundle);

	/**
	 * Queues the specified asset for asynchronous loading.
	 *
	 * @param asset
	 *            the asset path
	 * @param type
	 *            the asset type
	 * @param callback
	 *            Assets callback
	 */
	public <T> void load(final String asset, final Class<T> type, AssetsLoaded callback);

	/**
	 * Queues the specified asset for asynchronous loading.
	 *
	 * @param asset
	 *            the asset path
	 * @param type
	 *            the asset type
	 */
	public <T> void load(final String asset, final Class<T> type);

	/**
	 * Queues the specified asset for asynchronous loading.
	 *
	 * @param asset
	 *            the asset path
	 * @param type
	 *            the asset type
	 * @param parameters
	 *            the parameters to use during loading
	 */
	public <T> void load(final String asset, final Class<T> type, final AssetLoaderParameters<T> parameters);

	/**
	 * @param asset
	 *            the asset path
	 * @return true if the asset is loaded, false otherwise.
	 */
	public boolean isLoaded(final String asset);

	/**
	 * @param asset
	 *            the asset path
	 * @param type
	 *            the asset type, or null if it should be ignored. required for
	 *            disambiguation.
	 * @return true if the asset is loaded, false otherwise.
	 */
	public boolean isLoaded(final String asset, final Class<?> type);

	/**
	 * Updates the AssetApi for a single frame.
	 *
	 * @return true while assets are still loading.
	 */
	public boolean update();

	/**
	 * @return a value between 0 and 1 indicating how far along we are with
	 *         asynchronously loading all assets into the {@link AssetApi}
	 */
	public float getProgress();

	/**
	 * Blocks until all assets are loaded (or an error occurs).
	 */
	public void finishLoading();

	/**
	 * Unloads the specified asset.
	 *
	 * @param asset
	 *            the asset path
	 * @param unloadDependencies
	 *            to unload dependent assets
	 */
	public void unload(final String asset, boolean unloadDependencies);

	/**
	 * Unloads the specified asset.
	 *
	 * @param asset
	 *            asset path
	 */
	public void unload(final String asset);

	/**
	 * Unloads AssetBundle asset.
	 *
	 * @param unloadDependencies
	 *            to unload dependent assets
	 */
	public void unload(final AssetBundle bundle, final boolean unloadDependencies);

	/**
	 * Unloads AssetBundle asset.
	 *
	 */
	public void unload(final AssetBundle bundle);

	/**
	 * Unloads all assets with specified type.
	 *
	 * @param type
	 *            asset type
	 */
	public <T> void unloadType(final Class<T> type, boolean unloadDependencies);

	/**
	 * Gets all assets with the specified type.
	 *
	 * @param type
	 *            type of assets.
	 * @param out
	 * @return Array with loaded assets
	 */
	public <T> Array<T> getAll(Class<T> type, Array<T> out);

	/**
	 * @return AssetManager
	 */
	public AssetManagerEx getManager();

	/**
	 * @return added assets manager settings
	 */
	public Settings getSettings();

	/**
	 * @return disposed status
	 */
	public boolean disposed();

	/**
	 * Adds AssetsLoaded callback
	 */
	public void addAssetsCallback(AssetsLoaded callback);

	/**
	 * Adds AssetApiListener listener
	 */
	public void addListener(AssetManagerEx.AssetApiListener listener);

	/**
	 * Removes AssetApiListener listener
	 */
	public void removeListener(AssetManagerEx.AssetApiListener listener);

	/**
	 * AssetApi resource receiver
	 *
	 */
	public static interface AssetsLoaded {
		/**
		 * Called when requested resources being loaded
		 */
		public void assetsLoaded();
	}

	/**
	 * AssetApi settings object
	 *
	 */
	public static class Settings {
		/**
		 * When true, AssetApiImpl passes its AssetManagerEx to Texture.setAssetManager in its
		 * constructor, so libgdx reloads managed textures through that manager after the graphics
		 * context is lost. This is the value of a new Settings before AssetApiImpl passes it
		 * through ReflectHelper.loadSystemProperties. It is read only once, at construction, so
		 * later changes have no effect on the manager.
		 */
		public boolean asyncRestore = false;
		/**
		 * AssetApiImpl instantiates this class once and hands the instance to its AssetManagerEx,
		 * so every asset path is resolved through it. The field type admits only
		 * InternalFileHandleResolver or a subclass of it. Like asyncRestore, it is read only in
		 * the AssetApiImpl constructor, so it has to be in place before that object is created.
		 */
		public Class<InternalFileHandleResolver> resolver = InternalFileHandleResolver.class;
	}
}
