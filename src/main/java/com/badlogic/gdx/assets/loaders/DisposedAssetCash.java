/*
 * Holds assets of one type that AssetManagerEx disposed with retain set, keyed by file name, so a
 * loader can hand the same object back on its next load. Every query works before the map exists,
 * answering null or false until the first retained asset arrives.
 */
package com.badlogic.gdx.assets.loaders;

import com.badlogic.gdx.assets.AssetManagerEx;
import com.badlogic.gdx.utils.ObjectMap;

/** 用于配合AssetManagerEx 缓存当前资源，提供给资源加载用户接口 */
public class DisposedAssetCash<T> implements AssetManagerEx.AssetListener{
	Class<T> type;
	ObjectMap<String,T> disposedAssets;

	public DisposedAssetCash(Class<T> type){
		this.type = type;
	}

	public T get(String fileName){
		return disposedAssets == null ? null : disposedAssets.get(fileName);
	}

	public boolean contains(String fileName){
		return disposedAssets == null ? false : disposedAssets.containsKey(fileName);
	}

	public boolean containsAsset(T asset){
		return disposedAssets == null ? false : disposedAssets.containsValue(asset,true);
	}

	public T remove(String fileName){
		return disposedAssets == null ? null : disposedAssets.remove(fileName);
	}

	/**
	 * Only retained disposals whose reported class is exactly this type are kept, and a later
	 * disposal under the same name replaces the earlier entry.
	 */
	@Override public void assetDisposed (Class<?> type, String fileName, Object asset , boolean retain) {
		if(retain && type == this.type){
			if(disposedAssets == null) disposedAssets = new ObjectMap<String, T>(20);
			disposedAssets.put(fileName,(T)asset);
		}
	}
}
