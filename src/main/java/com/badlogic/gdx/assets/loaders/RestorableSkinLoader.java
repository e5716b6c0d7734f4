/*
 * Loads scene2d skins, returning a retained Skin from the cache when the manager disposed one with
 * retain set for the same file. Otherwise getDependencies lists the texture atlas and any extra
 * fonts from SkinParameter, the manager loads them, and loadSync builds the skin from the atlas.
 * When fonts are supplied, it builds a RestorableSkin, whose JSON reader takes fonts the manager
 * has already loaded instead of reading them again.
 */
package com.badlogic.gdx.assets.loaders;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.AssetManagerEx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.SerializationException;

/** {@link AsynchronousAssetLoader} for {@link Skin} instances.
 *
 * 可复用的皮肤加载。如果缓存内存在的话，就把资源移除给调用者，否则另外加载。
 * */
public class RestorableSkinLoader extends AsynchronousAssetLoader<Skin, RestorableSkinLoader.SkinParameter> {
	DisposedAssetCash<Skin> cash = new DisposedAssetCash<Skin>(Skin.class);
	/**
	 * The extended manager, which RestorableSkin uses to look up fonts loaded as dependencies.
	 */
	private AssetManagerEx manager;

	public RestorableSkinLoader (FileHandleResolver resolver,AssetManagerEx manager) {
		super(resolver);
		this.manager = manager;
		manager.addAssetListener(cash);
	}

	/**
	 * All work happens in loadSync, so nothing runs here.
	 */
	@Override public void loadAsync (AssetManager manager, String fileName, FileHandle file,
		SkinParameter parameter) {
	}

	@Override public Skin loadSync (AssetManager manager, String fileName, FileHandle file,
		SkinParameter parameter) {
		// The cached skin leaves the cache, so ownership passes to the caller.
		if(cash.contains(fileName)){
			return cash.remove(fileName);
		}

		String textureAtlasPath;
		// Without a parameter the atlas is expected beside the skin file with the same base name,
		// so "ui/skin.json" gives "ui/skin.atlas".
		if (parameter == null)
			textureAtlasPath = file.pathWithoutExtension() + ".atlas";
		else
			textureAtlasPath = parameter.textureAtlasPath;

		Skin skin;
		if (textureAtlasPath != null) {
			TextureAtlas atlas = manager.get(textureAtlasPath, TextureAtlas.class);
			skin = parameter != null && parameter.fonts != null ? new RestorableSkin(file, atlas) : new Skin(file, atlas);
		} else {
			// This branch is reached only with a non-null parameter, because a null parameter
			// always produces an atlas path above.
			skin = parameter.fonts != null ? new RestorableSkin() : new Skin();
			skin.load(file);
		}
		return skin;
	}

	@Override public Array<AssetDescriptor> getDependencies (String fileName, FileHandle file,
		SkinParameter parameter) {
		Array<AssetDescriptor> deps = new Array();
		// Dependencies mirror loadSync: the default atlas path when there is no parameter,
		// otherwise the given atlas if any plus each listed font.
		if (parameter == null) {
			String atlasPath = file.pathWithoutExtension() + ".atlas";
			deps.add(new AssetDescriptor(atlasPath, TextureAtlas.class));
		} else {
			if (parameter.textureAtlasPath != null) {
				String textureAtlasPath = parameter.textureAtlasPath;
				deps.add(new AssetDescriptor(textureAtlasPath, TextureAtlas.class));
			}
			if (parameter.fonts != null) {
				for (int i = 0; i < parameter.fonts.length; i++) {
					String font = parameter.fonts[i];
					// fontParams is read at the same index as fonts, so when it is given it needs
					// at least as many entries.
					BitmapFontLoader.BitmapFontParameter fontParams = parameter.fontParams != null ? parameter.fontParams[i] : null;
					deps.add(new AssetDescriptor(font, BitmapFont.class, fontParams));
				}
			}
		}
		return deps;
	}

	/** 解析BitmapFont时，若皮肤内没有同名区域，则从资源管理器获取已装载好的字体 */
	class RestorableSkin extends Skin {
		RestorableSkin () {
		}

		RestorableSkin (FileHandle skinFile, TextureAtlas atlas) {
			super(skinFile, atlas);
		}

		/**
		 * Replaces the BitmapFont serializer. A font entry uses the skin region named after the
		 * font file if one exists, and otherwise the font the manager holds under the file's path
		 * with backslashes changed to slashes.
		 */
		@Override protected Json getJsonLoader (final FileHandle skinFile) {
			Json json = super.getJsonLoader(skinFile);
			final Skin skin = this;

			json.setSerializer(BitmapFont.class, new Json.ReadOnlySerializer<BitmapFont>() {
				public BitmapFont read (Json json, JsonValue jsonData, Class type) {
					String path = json.readValue("file", String.class, jsonData);
					int scaledSize = json.readValue("scaledSize", int.class, -1, jsonData);
					Boolean flip = json.readValue("flip", Boolean.class, false, jsonData);

					// The font path is tried relative to the skin file first, then as an internal
					// file.
					FileHandle fontFile = skinFile.parent().child(path);
					if (!fontFile.exists()) fontFile = Gdx.files.internal(path);
					if (!fontFile.exists()) throw new SerializationException("Font file not found: " + fontFile);

					// Use a region with the same name as the font, else get the font already loaded by the asset manager.
					String regionName = fontFile.nameWithoutExtension();
					try {
						BitmapFont font;
						TextureRegion region = skin.optional(regionName, TextureRegion.class);
						if (region != null)
							font = new BitmapFont(fontFile, region, flip);
						else
							font = manager.get(fontFile.path().replaceAll("\\\\","/"),BitmapFont.class);
						// A scaledSize of -1 means no scaling. Otherwise the font is scaled so its
						// cap height matches scaledSize; for example, 24 over a cap height of 12
						// gives scale 2.
						if (scaledSize != -1) font.getData().setScale(scaledSize / font.getCapHeight());
						return font;
					} catch (RuntimeException ex) {
						throw new SerializationException("Error loading bitmap font: " + fontFile, ex);
					}
				}
			});

			return json;
		}
	}

	/**
	 * Immutable load options: the atlas path (null means no atlas), extra font files to load
	 * before the skin, and optional per-font parameters matched by index.
	 */
	static public class SkinParameter extends AssetLoaderParameters<Skin> {
		/** Name and path of the texture atlas file. */
		public final String textureAtlasPath;
		/** Names and paths of additional BitmapFonts to load. */
		public final String[] fonts;
		public final BitmapFontLoader.BitmapFontParameter[] fontParams;

		public SkinParameter () {
			this(null, null, null);
		}

		public SkinParameter (String textureAtlasPath) {
			this(textureAtlasPath, null, null);
		}

		public SkinParameter (String textureAtlasPath, String[] fonts) {
			this(textureAtlasPath, fonts, null);
		}

		public SkinParameter (String textureAtlasPath, String[] fonts, BitmapFontLoader.BitmapFontParameter[] fontParams) {
			this.textureAtlasPath = textureAtlasPath;
			this.fonts = fonts;
			this.fontParams = fontParams;
		}
	}
}
