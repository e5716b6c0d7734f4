package com.badlogic.gdx.assets;

import cm.common.util.time.TimeLog;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.RestorableBitmapFontLoader;
import com.badlogic.gdx.assets.loaders.RestorableParticleEffectLoader;
import com.badlogic.gdx.assets.loaders.RestorableSkinLoader;
import com.badlogic.gdx.assets.loaders.RestorableTextureAtlasLoader;
import com.badlogic.gdx.assets.loaders.RestorableTextureLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.async.ThreadUtils;

/** 扩展资源管理器
 * <p>
 *
 * {@link AssetApiListener} 会在引用计数归零、资源被移除前触发。 <br>
 * {@link AssetListener} 会在资源被释放后触发，只有引用计数等于零且资源可释放时才会触发
 *
 */
public class AssetManagerEx extends AssetManager {

	/**
	 * Notified after an asset is disposed. Each restorable loader registers its cache here from
	 * its constructor.
	 */
	Array<AssetListener> listeners = new Array(6);
	AssetApiListener apiListener;
	boolean preloadDependency;

	public AssetManagerEx (FileHandleResolver resolver) {
		super(resolver);
		// Each restorable loader gets this manager so its cache can receive assets disposed with
		// retain set, and the loader can revive them on a later load of the same name.
		this.setLoader(Texture.class, new RestorableTextureLoader(resolver,this));
		this.setLoader(TextureAtlas.class, new RestorableTextureAtlasLoader(resolver,this));
		this.setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(resolver));
		this.setLoader(BitmapFont.class, new FreetypeFontLoader(resolver));
		// The suffix registration sends only ".fnt" files to the restorable loader. Other
		// BitmapFont files go to the FreeType loader registered above.
		this.setLoader(BitmapFont.class, ".fnt", new RestorableBitmapFontLoader(resolver,this));
		this.setLoader(ParticleEffect.class, new RestorableParticleEffectLoader(resolver,this));
		this.setLoader(Skin.class, new RestorableSkinLoader(resolver,this));
	}

	public AssetManagerEx () {
		this(new InternalFileHandleResolver());
	}

	/** Loads the asset synchronously. */
	public <T> void finishLoading (String fileName, Class<T> type, AssetLoaderParameters<T> parameters) {
		// Blocks the calling thread until this asset is loaded, taking it ahead of everything
		// already queued.
		if (isDebug())
			log.debug("Waiting for force loading to complete...");
		if (preloadDependency)
			preloadDependency(fileName);
		// forceLoad puts the request at the queue front, so blockAndLoad does not first wait on
		// earlier queued assets.
		forceLoad(fileName, type, parameters);
		blockAndLoad(fileName);
		if (isDebug())
			log.debug("Force loading complete.");
	}

	@Override
	public synchronized <T> void load (String fileName, Class<T> type, AssetLoaderParameters<T> parameter) {
		TimeLog.Event event = TimeLog.begin("AssetsManager.load ", fileName);
		super.load(fileName, type, parameter);
		TimeLog.end(event);
	}

	private void blockAndLoad (String fileName) {
		// Each update() advances loading by one step. The loop ends when the whole queue is done
		// or when fileName is loaded, yielding between steps.
		while (!update() && !isLoaded(fileName))
			ThreadUtils.yield();
	}

	/**
	 * Returns at once if fileName is already loaded. Otherwise each dependency not yet in the
	 * assets map is moved to the queue front and loaded before continuing.
	 */
	private void preloadDependency (String fileName) {
		if (isLoaded(fileName))
			return;
		Array<String> dependencies = assetDependencies.get(fileName);

		if (dependencies != null) {
			for (String dependency : dependencies) {
				Class dependencyAssetType = assetTypes.get(dependency);
				if (dependencyAssetType != null && assets.get(dependencyAssetType).get(dependency) != null)
					continue;
				for (int i = 0; i < loadQueue.size; i++) {
					if (dependency.equals(loadQueue.get(i).fileName)) {
						loadQueue.swap(0, i);
						blockAndLoad(dependency);
						break;
					}
				}
			}
		}
	}

	private boolean isDebug () {
		return log.getLevel() == Application.LOG_DEBUG;
	}

	private synchronized <T> void forceLoad (String fileName, Class<T> type, AssetLoaderParameters<T> parameter) {
		super.load(fileName, type, parameter);
		// The swap assumes super.load appended the request at the end. Index 0 is the next request
		// update() takes.
		loadQueue.swap(0, loadQueue.size - 1);

	}

	/** 移除当前类型下所有的资源，如果retain为true的话，会保留移除的资源， 以便未来使用 */
	public synchronized <T> void unloadType (Class<T> type,boolean retain) {
		// Each asset is unloaded once. An asset holding more than one reference only has its count
		// decremented and stays loaded.
		ObjectMap< String, RefCountedContainer> typeAssets = assets.get(type);
		if (typeAssets != null) {
			Array<String> names = typeAssets.keys().toArray();
			for(String name : names){
				if (typeAssets.containsKey(name)) unload(name,retain);
			}
		}
	}

	/** Immediately unloads the specified asset. This can cause a {@link GdxRuntimeException} if after unloading, not all
	 * reference counted assets are available anymore (see {@link #get(String, Class)}).
	 *
	 * @param fileName the file name of the asset */
	@Override
	public synchronized void unload (String fileName) {
		// With retain false, the listeners still run, but the caches ignore the asset.
		unload(fileName,false);
	}

	/** Immediately unloads the specified asset. This can cause a {@link GdxRuntimeException} if after unloading, not all reference
	 * counted assets are available anymore (see {@link #get(String, Class)}). <br><br>
	 * <br>
	 * 额外添加了一个 retain 参数，用于保留被释放的资源以便复用。 <br>
	 * <b>注意</b><br>
	 * 需要手动释放保留未使用的资源，否则会出现内存泄漏
	 * <br>
	 * <i>原理</i>
	 * 把一些会处理{@link AssetListener}接口类，作为一个回调绑定在{@link AssetManagerEx}中， <br>
	 * 将需要复用的资源接管，待再次加载时取回。
	 *
	 * @param retain 相当于一个开关，如果打开这个，会让出来的资源保存起来，_注意这意味着需要手动释放这些资源._ <br>
	 * */
	public synchronized void unload (String fileName, boolean retain) {
		// check if it's in the queue
		int foundIndex = -1;
		// A request still in the queue is dropped without touching reference counts or listeners.
		for (int i = 0; i < loadQueue.size; i++)
			if (loadQueue.get(i).fileName.equals(fileName)) {
				foundIndex = i;
				break;
			}
		if (foundIndex != -1) {
			loadQueue.removeIndex(foundIndex);
			if (isDebug())
				log.debug("Unload (from queue): " + fileName);
			return;
		}

		// check if it's currently processed (and the first element in the stack, thus not a dependency)
		if (tasks.size() > 0) {
			AssetLoadingTask currAsset = tasks.firstElement();
			if (currAsset.assetDesc.fileName.equals(fileName)) {
				// The running task is only flagged, so the loader abandons it rather than being
				// interrupted here.
				currAsset.cancel = true;
				if (isDebug())
					log.debug("Unload (from tasks): " + fileName);
				return;
			}
		}

		Class type = assetTypes.get(fileName);
		if (type == null) throw new GdxRuntimeException("Asset not loaded: " + fileName);

		RefCountedContainer assetRef = assets.get(type).get(fileName);
		assetRef.decRefCount();
		if (assetRef.getRefCount() <= 0) {
			// Called while the asset is still registered. apiListener must be set through
			// setAssetApiListener before any asset reaches zero references, because it is used
			// without a null check.
			apiListener.beforeAssetUnload(fileName,type,retain);
			if (isDebug())
				log.debug("Unload (dispose): " + fileName);

			// dispose runs before the listeners, so a cache keeping the asset receives an already
			// disposed object that its loader must rebuild. Non-Disposable assets reach no
			// listener.
			if (assetRef.getObject(Object.class) instanceof Disposable) {
				((Disposable)assetRef.getObject(Object.class)).dispose();
				for(int i = 0;i < listeners.size;i++){
					listeners.get(i).assetDisposed(type,fileName,assetRef.getObject(Object.class),retain);
				}
			}
			// After this, isLoaded(fileName) is false.
			assetTypes.remove(fileName);
			assets.get(type).remove(fileName);

		} else {
			if (isDebug()) log.debug("Unload (decrement): " + fileName);
		}

		// remove dependencies
		Array<String> dependencies = assetDependencies.get(fileName);
		// Dependencies inherit the same retain flag, so retaining an atlas also retains its
		// textures. This runs on every call, releasing one dependency reference per unload.
		if (dependencies != null)
			for (String dependency : dependencies)
				if (isLoaded(dependency)) unload(dependency,retain);

		// remove dependency mapping
		if (assetRef.getRefCount() <= 0) assetDependencies.remove(fileName);
	}

	/**
	 * Listeners are called in the order they were added.
	 */
	public void addAssetListener (AssetListener listener) {
		listeners.add(listener);
	}

	public void removeListener (AssetListener listener) {
		// Matches by identity, not equals.
		listeners.removeValue(listener, true);
	}

	public void setAssetApiListener (AssetApiListener apiListener) {
		this.apiListener = apiListener;
	}

	@Override
	public synchronized void dispose () {
		super.dispose();
		// Cleared only after super.dispose, so disposal callbacks raised while the base class
		// clears its assets still reach the caches.
		listeners.clear();
	}

	/** {@link AssetManagerEx}卸载事件回调 */
	public static interface AssetListener {
		/**
		 * asset has already been disposed when this runs. retain says whether the caller wants it
		 * kept for reuse.
		 */
		void assetDisposed (Class<?> type, String fileName, Object asset,boolean retain);
	}

	/** 资源卸载前的回调接口， 只用于{@link AssetManagerEx#unload(String, boolean)}回调 */
	public static interface AssetApiListener {
		void beforeAssetUnload (String fileName, Class<?> type,boolean retain);
	}

	/** 设置是否支持加载的时候提前预加载相关依赖的资源 */
	public void setPreloadDependency (boolean preloadDependency) {
		this.preloadDependency = preloadDependency;
	}

	 /**
	  * Returns the manager's own live map. The result is null when the type has no entry.
	  */
	 public ObjectMap<String, RefCountedContainer> getAssetsByType(Class type){
		return assets.get(type);
	 }
}
