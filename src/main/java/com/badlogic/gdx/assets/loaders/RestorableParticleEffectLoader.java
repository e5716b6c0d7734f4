/*
 * Loads particle effects, reusing a retained ParticleEffect from the cache when one exists for the
 * file. getDependencies puts the chosen effect, cached or freshly parsed, into the shared data
 * field and lists the textures or atlas it needs. load then attaches those images to the same
 * effect and clears the field. Because the field links the two calls, they must run as a pair for
 * one file before another file starts.
 */
package com.badlogic.gdx.assets.loaders;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.AssetManagerEx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

import java.io.File;

/** 可复用ParticleEffect加载， 如果缓存内就重新获取资源，否则就另外重新加载 */
public class RestorableParticleEffectLoader extends ParticleEffectLoader {
	DisposedAssetCash<ParticleEffect> cash = new DisposedAssetCash<ParticleEffect>(ParticleEffect.class);
	/**
	 * The effect being loaded, set in getDependencies and cleared in load.
	 */
	ParticleEffect data;

	public RestorableParticleEffectLoader (FileHandleResolver resolver,AssetManagerEx manager) {
		super(resolver);
		manager.addAssetListener(cash);
	}

	@Override public ParticleEffect load (AssetManager assetManager, String fileName, FileHandle file,
		ParticleEffectParameter parameter) {
		// Images come from the parameter's atlas, else its image directory, else the effect file's
		// folder, the same order of choice as in getDependencies.
		ParticleEffect effect = data;
		if (parameter != null && parameter.atlasFile != null)
			effect.loadEmitterImages(assetManager.get(parameter.atlasFile, TextureAtlas.class));
		else if (parameter != null && parameter.imagesDir != null)
			loadEmitterImages(parameter.imagesDir, assetManager);
		else
			loadEmitterImages(file.parent(), assetManager);

		// Clearing the field drops the loader's reference, so the returned effect is left with the
		// caller.
		data = null;
		return effect;
	}

	@Override public Array<AssetDescriptor> getDependencies (String fileName, FileHandle file,
		ParticleEffectParameter parameter) {
		Array<AssetDescriptor> deps = new Array<AssetDescriptor>(4);

		if(cash.contains(fileName)){
			// A cached effect leaves the cache here, already during dependency resolution.
			data = cash.remove(fileName);
		}else{
			data = new ParticleEffect();
			data.loadEmitters(file);
		}

		if (parameter != null && parameter.atlasFile != null)
			deps.add(new AssetDescriptor(parameter.atlasFile, TextureAtlas.class));
		else if (parameter != null && parameter.imagesDir != null)
			addDependency(parameter.imagesDir, deps);
		else
			addDependency(file.parent(), deps);

		return deps;
	}

	/**
	 * Rewrites each emitter's first image path to a file of the same name inside parentDir. For
	 * example, "C:\art\spark.png" with parentDir "fx" becomes "fx/spark.png", because backslashes
	 * are turned into slashes first so that File.getName strips the folders. Emitters without an
	 * image path add no dependency.
	 */
	private void addDependency (FileHandle parentDir, Array<AssetDescriptor> deps) {
		Array<ParticleEmitter> emitters = data.getEmitters();
		for (int i = 0, n = emitters.size; i < n; i++) {
			ParticleEmitter emitter = emitters.get(i);
			String imagePath = emitter.getImagePaths().size == 0 ? null : emitter.getImagePaths().first();
			if (imagePath == null) continue;

			imagePath = parentDir.child(new File(imagePath.replace('\\', '/')).getName()).path();
			emitter.getImagePaths().set(0, imagePath);
			deps.add(new AssetDescriptor<Texture>(imagePath, Texture.class));
		}
	}

	/**
	 * Relies on the paths rewritten by addDependency, giving each emitter one sprite built from
	 * the texture the manager loaded.
	 */
	private void loadEmitterImages (FileHandle parentDir, AssetManager assetManager) {
		Array<ParticleEmitter> emitters = data.getEmitters();
		for (int i = 0, n = emitters.size; i < n; i++) {
			ParticleEmitter emitter = emitters.get(i);
			String imagePath = emitter.getImagePaths().size == 0 ? null : emitter.getImagePaths().first();
			if (imagePath == null) continue;
			emitter.setSprites(Array.with(new Sprite(assetManager.get(imagePath, Texture.class))));
		}
	}
}
