/*
 * Loads bitmap fonts, but when the manager has retained a disposed font for the same file it
 * returns that object instead of building a new one. getDependencies fills the inherited data
 * field from the cached font or from the file, and loadSync reads that field. The two calls must
 * therefore run in that order for one file.
 */
package com.badlogic.gdx.assets.loaders;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.AssetManagerEx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

/** 可获取字体的加载，如果缓存内存在的话，就把资源移除给调用者，并不另外加载 */
public class RestorableBitmapFontLoader extends BitmapFontLoader{
	DisposedAssetCash<BitmapFont> cash = new DisposedAssetCash<BitmapFont>(BitmapFont.class);

	public RestorableBitmapFontLoader (FileHandleResolver resolver,AssetManagerEx assetManager) {
		super(resolver);
		assetManager.addAssetListener(cash);
	}

	/**
	 * For a cached font the page textures still come from its own data, so the manager loads the
	 * textures that font refers to.
	 */
	@Override public Array<AssetDescriptor> getDependencies (String fileName, FileHandle file,
		BitmapFontParameter parameter) {
		Array<AssetDescriptor> deps = new Array();
		if(!cash.contains(fileName)){
			if (parameter != null && parameter.bitmapFontData != null) {
				data = parameter.bitmapFontData;
			} else
				data = new BitmapFont.BitmapFontData(file, parameter != null ? parameter.flip : false);
		}else{
			data = cash.get(fileName).getData();
		}

		for (int i = 0; i < data.imagePaths.length; i++)
			deps.add(new AssetDescriptor<Texture>(data.imagePaths[i], Texture.class));

		return deps;
	}

	@Override public BitmapFont loadSync (AssetManager manager, String fileName, FileHandle file,
		BitmapFontParameter parameter) {
		// Removing the entry means a later load of the same name builds a fresh font.
		if(cash.contains(fileName)){
			return cash.remove(fileName); //移除它的引用，所有权交给调用者
		}

		TextureRegion[] regions = new TextureRegion[data.getImagePaths().length];
		for (int i = 0; i < regions.length; i++) {
			// Each page region wraps the texture the manager loaded as a dependency, and filters
			// default to linear when no parameter is given.
			regions[i] = new TextureRegion(manager.get(data.getImagePath(i), Texture.class));
			if(parameter != null)
				regions[i].getTexture().setFilter(parameter.minFilter,parameter.magFilter);
			else
				regions[i].getTexture().setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
		}
		// The final true makes the font round glyph positions to integers.
		return new BitmapFont(data, new Array<TextureRegion>(regions), true);
	}
}
