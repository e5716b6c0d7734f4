/*
 * Implements GfxApi over an AssetApi. Raw assets (textures, atlases, fonts, skins) are fetched
 * from the manager on each call. Derived objects such as regions, patches, drawables and label or
 * text-field styles are built once and kept in a per-type cache under a string key. Each cached
 * object is also recorded with the asset file it depends on. Because the constructor registers
 * this object as an unload listener, a true unload of that file, not a reload, evicts those
 * objects. Button styles are new on every call but take their drawables from the cache through
 * getDrawable, the path most style builders share.
 */
package cm.common.gdx.api.graphics;

import cm.common.gdx.api.assets.AssetApi;
import cm.common.gdx.api.assets.AssetData;
import cm.common.gdx.api.assets.RegionData;
import cm.common.util.impl.ArrayMap;
import cm.common.util.lang.StringBuildHelper;
import cm.common.util.time.TimeLog;

import com.badlogic.gdx.assets.AssetManagerEx;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.OuterNinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.TiledPatch;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.scenes.scene2d.UiHelper;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.OuterNinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TiledNinePatchDrawable;
import com.badlogic.gdx.utils.ObjectMap;

public class GfxApiImpl implements GfxApi, AssetManagerEx.AssetApiListener
{
    /**
     * Source of every raw asset; it also calls beforeAssetUnload on this object.
     */
    AssetApi manager;
    /**
     * Derived objects, first by their class and then by string key; the inner maps are created
     * lazily by putCache.
     */
    ObjectMap<Class<?>, ObjectMap<String, Object>> cache = new ObjectMap<>();
    /**
     * Reverse index from each cached object to the asset file it depends on, appended by putCache
     * and scanned by beforeAssetUnload.
     */
    ArrayMap<Object, String> cacheMapping = new ArrayMap<>(Object.class, String.class, false);
    /**
     * Built lazily by getGeneratedDrawable and kept outside the typed cache, so asset unloads do
     * not clear it.
     */
    TextureRegionDrawable generatedDrawable;

    public GfxApiImpl(AssetApi manager) {
        this.manager = manager;
        // Registering in the constructor means cache eviction applies to every object cached from
        // then on.
        manager.addListener(this);
    }

    @Override
    public TextureAtlas getAtlas(String name) {
        // Timed lookup with no local caching; the atlas is not recorded in cacheMapping.
        TimeLog.Event event = TimeLog.begin("getAtlas ", name);
        TextureAtlas atlas = manager.get(name, TextureAtlas.class);
        TimeLog.end(event);
        return atlas;
    }

    @Override
    public TextureRegion getRegion(String name) {
        // Both the cache key and the recorded owning file are the texture name, so unloading that
        // texture drops this region.
        TextureRegion region = getCache(TextureRegion.class, name);
        if (region == null) {
            region = new TextureRegion(getTexture(name));
            putCache(name, region, TextureRegion.class, name);
        }
        return region;
    }

    @Override
    public TextureAtlas.AtlasRegion getRegion(RegionData data) {
        // Throughout this class, data.get() is the atlas asset name and data.region() the region
        // name within it.
        return getRegion(data.get(), data.region());
    }

    @Override
    public TextureAtlas.AtlasRegion getRegion(String atlasName, String regionName) {
        // Not cached here; callers that need reuse cache the objects they build from the result.
        return getAtlas(atlasName).findRegion(regionName);
    }

    @Override
    public TextureRegion getRegion(TextureData textureData, String name) {
        // Shares the TextureRegion map with getRegion(String), so when both are used with the same
        // name, whichever cached first is returned.
        TextureRegion region = getCache(TextureRegion.class, name);
        if (region == null) {
            region = new TextureRegion(getTexture(textureData, name));
            putCache(name, region, TextureRegion.class, name);
        }
        return region;
    }

    @Override
    public Texture getTexture(String name) {
        TimeLog.Event event = TimeLog.begin("getTexture ", name);
        Texture texture = manager.get(name, Texture.class);
        TimeLog.end(event);
        return texture;
    }

    @Override
    public Texture getTexture(TextureData textureData, String name) {
        // The texture is loaded synchronously only when nothing is loaded under this name, and
        // finishLoading blocks until the queue is done so the get below finds it. textureData is
        // used only on that first load; later calls ignore it.
        if (!manager.isLoaded(name, Texture.class)) {
            TimeLog.Event event = TimeLog.begin("getTexture ", name);
            TextureLoader.TextureParameter parameter = new TextureLoader.TextureParameter();
            parameter.textureData = textureData;

            manager.load(name, Texture.class, parameter);
            manager.finishLoading();
            TimeLog.end(event);
        }
        return manager.get(name, Texture.class);
    }

    @Override
    public NinePatch getNinePatch(RegionData data) {
        // Cached per data.id() and recorded against the atlas name data.get(), so unloading the
        // atlas evicts it.
        NinePatch cache = getCache(NinePatch.class, data.id());
        if (cache == null) {
            TextureAtlas.AtlasRegion region = getRegion(data);
            if (region instanceof TextureAtlas.AtlasRegion) {
                // Atlas splits hold the left, right, top and bottom insets, the same order the
                // patch constructor takes; they are null for regions packed without split data.
                int[] splits = region.splits;
                if (splits != null) {
                    cache = new NinePatch(region, splits[0], splits[1], splits[2], splits[3]);
                }
            }
            // Without splits, the region is wrapped with the single-argument constructor.
            if (cache == null) {
                cache = new NinePatch(region);
            }
            putCache(data.id(), cache, NinePatch.class, data.get());
        }

        return cache;
    }

    @Override
    public OuterNinePatch getOuterNinePatch(RegionData data) {
        // Same lookup, split handling and caching as getNinePatch, with the outer patch type.
        OuterNinePatch cache = getCache(OuterNinePatch.class, data.id());
        if (cache == null) {
            TextureAtlas.AtlasRegion region = getRegion(data);
            if (region instanceof TextureAtlas.AtlasRegion) {
                int[] splits = region.splits;
                if (splits != null) {
                    cache = new OuterNinePatch(region, splits[0], splits[1], splits[2], splits[3]);
                }
            }
            if (cache == null) {
                cache = new OuterNinePatch(region);
            }
            putCache(data.id(), cache, OuterNinePatch.class, data.get());
        }

        return cache;
    }

    /**
     * Not part of GfxApi; getTiledDrawable reaches it. It follows the same split and cache steps
     * as getNinePatch.
     */
    public TiledPatch getTiledPatch(RegionData data) {
        TiledPatch cache = getCache(TiledPatch.class, data.id());
        if (cache == null) {
            TextureAtlas.AtlasRegion region = getRegion(data);
            if (region instanceof TextureAtlas.AtlasRegion) {
                int[] splits = region.splits;
                if (splits != null) {
                    cache = new TiledPatch(region, splits[0], splits[1], splits[2], splits[3]);
                }
            }
            if (cache == null) {
                cache = new TiledPatch(region);
            }
            putCache(data.id(), cache, TiledPatch.class, data.get());
        }

        return cache;
    }

    @Override
    public Skin getDefaultSkin() {
        return getSkin(DEFAULT_SKIN);
    }

    /**
     * Not cached locally; getDefaultSkin passes DEFAULT_SKIN.
     */
    public Skin getSkin(String name) {
        return manager.get(name, Skin.class);
    }

    @Override
    public ImageTextButton.ImageTextButtonStyle getImageTextButtonStyle(RegionData up,
                                                                        RegionData down,
                                                                        RegionData checked,
                                                                        AssetData font) {
        ImageTextButton.ImageTextButtonStyle style;
        // The third constructor argument, the checked background, is null; a checked region is
        // placed in imageUp instead.
        style = new ImageTextButton.ImageTextButtonStyle(getDrawable(up),
                down == null ? null : getDrawable(down),
                null, getFont(font));
        style.imageUp = checked != null ? getDrawable(checked) : null;
        return style;
    }

    @Override
    public ImageTextButton.ImageTextButtonStyle getImageTextButtonStyle(RegionData up,
                                                                        RegionData down,
                                                                        AssetData font) {
        // down is passed in the checked position, so here it ends up as imageUp and the pressed
        // background stays null.
        return getImageTextButtonStyle(up, null, down, font);
    }

    @Override
    public TextButton.TextButtonStyle getTextButtonStyle(RegionData up,
                                                         RegionData down,
                                                         AssetData font) {
        TextButton.TextButtonStyle style;
        // Each state goes through getDrawable, so the region suffix picks a nine-patch, tiled or
        // plain drawable; only the style object is new per call.
        style = new TextButton.TextButtonStyle(getDrawable(up), down == null ? null :
                getDrawable(down), null, getFont(font));
        return style;
    }

    @Override
    public TextButton.TextButtonStyle getTextButtonStyle(RegionData up,
                                                         RegionData down,
                                                         RegionData checked,
                                                         AssetData font) {
        TextButton.TextButtonStyle style;
        // Same as the three-argument form, with checked filling the checked background slot.
        style = new TextButton.TextButtonStyle(getDrawable(up), down == null ? null :
                getDrawable(down), checked != null ? getDrawable(checked) : null, getFont(font));
        return style;
    }

    @Override
    public TextButton.TextButtonStyle getTextButtonStyle(RegionData up, AssetData font) {
        return getTextButtonStyle(up, null, font);
    }

    @Override
    public ImageButton.ImageButtonStyle getImageButtonStyle(RegionData up,
                                                            RegionData down,
                                                            RegionData checked) {
        ImageButton.ImageButtonStyle style;
        // The arguments run up, down and checked backgrounds, then imageUp, imageDown and
        // imageChecked. The checked region fills imageUp, and the other two image slots stay null.
        style = new ImageButton.ImageButtonStyle(getDrawable(up), down == null ? null :
                getDrawable(down), null, checked != null ? getDrawable(checked) : null, null, null);
        return style;
    }

    @Override
    public ImageButton.ImageButtonStyle getImageButtonStyle(RegionData up, RegionData down) {
        // Same positional shift as the three-argument image text overload: down becomes the
        // checked argument and therefore the image.
        return getImageButtonStyle(up, null, down);
    }

    @Override
    public Button.ButtonStyle getButtonStyle(RegionData up, RegionData down) {
        Drawable drawable = null;
        if (down != null) {
            drawable = getDrawable(down);
        }
        // The checked background is null in this overload.
        return new Button.ButtonStyle(getDrawable(up), drawable, null);
    }

    @Override
    public Button.ButtonStyle getButtonStyle(RegionData up, RegionData down, RegionData checked) {
        return new Button.ButtonStyle(getDrawable(up), down == null ? null :
                getDrawable(down), checked != null ? getDrawable(checked) : null);
    }

    @Override
    public Button.ButtonStyle getButtonStyle(RegionData up) {
        return getButtonStyle(up, null);
    }

    @Override
    public Label.LabelStyle getLabelStyle(AssetData font) {
        // Keyed and recorded by the font's asset name, so unloading the font drops this style.
        Label.LabelStyle cache = getCache(Label.LabelStyle.class, font.get());
        if (cache == null) {
            cache = new Label.LabelStyle(getFont(font), null);
            putCache(font.get(), cache, Label.LabelStyle.class, font.get());
        }
        return cache;
    }

    @Override
    public NinePatchDrawable getNinePatchDrawable(RegionData data) {
        NinePatchDrawable cache = getCache(NinePatchDrawable.class, data.id());
        if (cache == null) {
            String id = data.id();
            // getNinePatch is itself cached, so this drawable wraps the same NinePatch instance
            // that getNinePatch returns.
            cache = new NinePatchDrawable(getNinePatch(data));
            putCache(id, cache, NinePatchDrawable.class, data.get());
        }
        return cache;
    }

    @Override
    public OuterNinePatchDrawable getOuterNinePatchDrawable(RegionData data) {
        OuterNinePatchDrawable cache = getCache(OuterNinePatchDrawable.class, data.id());

        if (cache == null) {
            String id = data.id();
            // Wraps the cached OuterNinePatch for the same id.
            cache = new OuterNinePatchDrawable(getOuterNinePatch(data));
            putCache(id, cache, OuterNinePatchDrawable.class, data.get());
        }
        return cache;
    }

    @Override
    public Drawable getTiledDrawable(RegionData data) {
        TiledNinePatchDrawable cache = getCache(TiledNinePatchDrawable.class, data.id());

        if (cache == null) {
            String id = data.id();
            // getTiledPatch is cached too, so the drawable and the patch are each built once per
            // id.
            cache = new TiledNinePatchDrawable(getTiledPatch(data));
            putCache(id, cache, TiledNinePatchDrawable.class, data.get());
        }
        return cache;
    }

    @Override
    public Drawable getDrawable(RegionData data) {
        // A name ending in '9' must have at least two characters, since the one before it is read.
        // For example, "panel-9" gives a nine-patch, "bgt9" a tiled patch, and "icon9" a plain
        // region.
        String region = data.region();

        // Region names ending with "-9" are nine-patches, those ending with "t9" are tiled patches
        if (region.charAt(region.length() - 1) == '9') {
            if (region.charAt(region.length() - 2) == '-') {
                return getNinePatchDrawable(data);
            }
            else if (region.charAt(region.length() - 2) == 't') {
                return getTiledDrawable(data);
            }
        }

        return getRegionDrawable(data);
    }

    @Override
    public TextureRegionDrawable getRegionDrawable(RegionData data) {
        TextureRegionDrawable cache = getCache(TextureRegionDrawable.class, data.id());
        if (cache == null) {
            String id = data.id();
            // The region comes straight from the atlas, and only the drawable wrapper is cached.
            cache = new TextureRegionDrawable(getRegion(data.get(), data.region()));
            putCache(id, cache, TextureRegionDrawable.class, data.get());
        }

        return cache;
    }

    @Override
    public TextureRegionDrawable getRegionDrawable(String atlasName, String regionName) {
        // The key is built from both names with StringBuildHelper; the atlas name is recorded as
        // the owner, so unloading the atlas evicts the drawable.
        String id = StringBuildHelper.get().asString(atlasName, regionName);
        TextureRegionDrawable cache = getCache(TextureRegionDrawable.class, id);
        if (cache == null) {
            cache = new TextureRegionDrawable(getRegion(atlasName, regionName));
            putCache(id, cache, TextureRegionDrawable.class, atlasName);
        }

        return cache;
    }

    /**
     * Unchecked cast: type must be the class used when the entry was put. It returns null when
     * either the type map or the key is missing.
     */
    protected <T> T getCache(Class<T> type, String key) {
        ObjectMap<String, Object> map = cache.get(type);
        if (map == null) return null;
        return (T) map.get(key);
    }

    /**
     * Type maps for TextureRegionDrawable start at capacity 1024 and all others at 16. Every call
     * appends to cacheMapping, so atlasName must be the asset file whose unload should evict the
     * value.
     */
    protected void putCache(String key, Object value, Class type, String atlasName) {
        ObjectMap<String, Object> map = cache.get(type);
        if (map == null) {
            map = new ObjectMap<>(type == TextureRegionDrawable.class ? 1024 : 16);
            cache.put(type, map);
        }
        cacheMapping.add(value, atlasName);
        map.put(key, value);
    }

    /**
     * Finds the value by identity and removes it through the values iterator, returning it, or
     * null when it is absent.
     */
    private <T> T removeCache(Class<T> type, Object value) {
        ObjectMap<String, Object> map = cache.get(type);
        if (map == null) return null;

        ObjectMap.Values<Object> values = map.values();
        for (Object o : values) {
            if (o == value) {
                values.remove();
                return (T) o;
            }
        }

        return null;
    }

    @Override
    public void beforeAssetUnload(String fileName, Class<?> type, boolean reload) {
        // Reloads keep cached objects, and only a true unload evicts them. The backward walk keeps
        // removeIndex from shifting entries not yet visited. Each match is removed from the map of
        // its runtime class, so it must have been cached under its exact class.
        if (!reload) {
            for (int i = cacheMapping.size - 1; i >= 0; i--) {
                final int k = i;
                if (fileName.equals(cacheMapping.values[k])) {
                    Object o = cacheMapping.keys[k];
                    cacheMapping.removeIndex(k);
                    removeCache(o.getClass(), o);
                }
            }
        }
    }

    @Override
    public TextureRegionDrawable getGeneratedDrawable() {
        if (generatedDrawable == null) {
            // UiHelper.getW(4.0F) above 3 selects a 4x4 pixmap, otherwise 2x2.
            int dim = UiHelper.getW(4.0F) > 3.0F ? 4 : 2;
            Pixmap pixmap = new Pixmap(dim, dim, Pixmap.Format.RGB565);
            pixmap.setColor(Color.WHITE);
            pixmap.fillRectangle(0, 0, dim, dim);
            TextureLoader.TextureParameter parameter = new TextureLoader.TextureParameter();
            // The arguments are no mipmaps, do not dispose the pixmap, and managed texture data.
            parameter.textureData = new PixmapTextureData(
                    pixmap,
                    Pixmap.Format.RGB565,
                    false, false, true);
            // Fetched through the manager under a fixed asset name with the pixmap-backed
            // parameter; later calls return the field, so this runs once per instance.
            Texture texture =
                    manager.get("generateTextureRegion", Texture.class, parameter);
            generatedDrawable = new TextureRegionDrawable(new TextureRegion(texture));
        }

        return generatedDrawable;
    }

    @Override
    public TextField.TextFieldStyle getTextFieldStyle(AssetData font) {
        TextField.TextFieldStyle cache = getCache(TextField.TextFieldStyle.class, font.get());
        if (cache == null) {
            // The arguments are the font, white text, the generated white drawable as cursor, and
            // no selection or background drawable; the result is cached by the font's asset name.
            cache = new TextField.TextFieldStyle(getFont(font),
                    Color.WHITE,
                    getGeneratedDrawable(),
                    null,
                    null);
            putCache(font.get(), cache, TextField.TextFieldStyle.class, font.get());
        }
        return cache;
    }

    @Override
    public BitmapFont getFont(AssetData font) {
        // The font's loader parameter is passed only while the font is not yet loaded.
        return manager.get(font.get(),
                BitmapFont.class,
                manager.isLoaded(font.get()) ? null : font.param());
    }
}
