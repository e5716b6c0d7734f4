/*
 * Loads textures, reusing a retained Texture object when the manager disposed one with retain set.
 * loadAsync places the cached texture and its data into the inherited info and marks that a new GL
 * handle is needed. loadSync then gives the texture a fresh handle before the base loader uploads
 * the data into it. The createGlHandle flag carries that decision from the first call to the
 * second.
 */
package com.badlogic.gdx.assets.loaders;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.AssetManagerEx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GLTexture;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;

import java.lang.reflect.Field;

/** 可复用纹理加载 */

public class RestorableTextureLoader extends TextureLoader {
	DisposedAssetCash<Texture> cash;
	boolean createGlHandle;
	TextureGlHandleSetter glHandleSetter;

	public RestorableTextureLoader (FileHandleResolver resolver,AssetManagerEx assetManagerEx) {
		super(resolver);
		cash = new DisposedAssetCash<Texture>(Texture.class);
		assetManagerEx.addAssetListener(cash);
	}

	@Override
	public void loadAsync (AssetManager manager, String fileName, FileHandle file, TextureParameter parameter) {
		// Reuse is skipped when the parameter supplies its own texture to load into.
		if(parameter == null || parameter.texture == null){
			Texture texture = cash.remove(fileName);
			if(texture != null){
				info.filename = fileName;
				info.data = texture.getTextureData();
				info.texture = texture;

				//重加载GL
				if (!info.data.isPrepared()) info.data.prepare();
				// The data is prepared here if needed, and the flag tells loadSync to create a new
				// handle first.
				createGlHandle = true;
				return;
			}
		}
		super.loadAsync(manager, fileName, file, parameter);
	}

	@Override
	public Texture loadSync (AssetManager manager, String fileName, FileHandle file, TextureParameter parameter) {
		if(createGlHandle){
			if(glHandleSetter == null)
				glHandleSetter = new TextureGlHandleSetter();
			// loadSync runs on the rendering thread, where glGenTexture may be called. The new
			// name is written into GLTexture's private glHandle field by reflection.
			glHandleSetter.setGlHandle(info.texture);
			createGlHandle = false;
		}
		return super.loadSync(manager, fileName, file, parameter);
	}
	/**
	 * A Texture subclass used only as a helper; its constructor creates and disposes a zero-size
	 * texture. setGlHandle prints and swallows any failure, which leaves the texture's handle
	 * unchanged.
	 */
	class TextureGlHandleSetter extends Texture {
		private static final String GL_HANDLE = "glHandle";
		public TextureGlHandleSetter() {
			super(new PixmapTextureData(new Pixmap(0, 0, Pixmap.Format.RGB565), null, false, true));
			dispose();
		}

		void setGlHandle(GLTexture texture) {
			try {
				Field glHandleField = GLTexture.class.getDeclaredField(GL_HANDLE);
				glHandleField.setAccessible(true);
				glHandleField.set(texture, com.badlogic.gdx.Gdx.gl.glGenTexture());
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	};
}
