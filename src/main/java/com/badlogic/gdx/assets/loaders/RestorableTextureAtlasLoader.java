/*
 * Loads texture atlases, reusing a retained TextureAtlas from the cache when one is present. For a
 * cached atlas, getDependencies parses the atlas file into the inherited data field and lists its
 * page textures. load then takes the atlas out of the cache and adds the manager's page textures
 * to its texture set. For an atlas not in the cache, both steps defer to TextureAtlasLoader.
 */
package com.badlogic.gdx.assets.loaders;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.AssetManagerEx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;

/** 可获取纹理集的加载。缓存内存在时取回纹理集并重新关联其纹理，否则正常加载 */
public class RestorableTextureAtlasLoader extends TextureAtlasLoader {

	DisposedAssetCash<TextureAtlas> cash = new DisposedAssetCash<TextureAtlas>(TextureAtlas.class);

	public RestorableTextureAtlasLoader (FileHandleResolver resolver,AssetManagerEx assetManager) {
		super(resolver);
		assetManager.addAssetListener(cash);
	}

	@Override public TextureAtlas load (AssetManager assetManager, String fileName, FileHandle file,
		TextureAtlasParameter parameter) {
		if(cash.contains(fileName)){
			TextureAtlas atlas = cash.remove(fileName);
			// The atlas's own texture set receives the page textures the manager now holds, so the
			// atlas tracks them again.
			ObjectSet<Texture> texs = atlas.getTextures();
			for(TextureAtlas.TextureAtlasData.Page page : data.getPages()){
				// Backslashes are changed to slashes so the path matches the key under which the
				// manager stored the texture.
				texs.add(assetManager.get(page.textureFile.path().replaceAll("\\\\","/"),Texture.class));
			}
			return atlas;
		}else{
			return super.load(assetManager, fileName, file, parameter);
		}
	}

	private boolean atlasRestoreAssert (TextureAtlas atlas, Texture texture) {
		for(TextureAtlas.AtlasRegion region : atlas.getRegions()){
			if(region.getTexture() == texture)
				return true;
		}
		return false;
	}

	 @Override
	 public Array<AssetDescriptor > getDependencies (String fileName, FileHandle file,
		 TextureAtlasParameter parameter) {
		 if(cash.contains(fileName)){
			 Array<AssetDescriptor> deps = new Array();
			 // The file is parsed even for a cached atlas because load walks the pages of this
			 // data.
			 data = new TextureAtlas.TextureAtlasData(file,file.parent(),parameter != null ? parameter.flip : false);

			 for(TextureAtlas.TextureAtlasData.Page page : data.getPages()){
				 deps.add(new AssetDescriptor(page.textureFile,Texture.class));
			 }
			 return deps;
		 }
		return super.getDependencies(fileName,file,parameter);
	 }
 }
