/*
 * Declares one access point for graphics assets and scene2d UI styles: fonts, textures, atlas
 * regions, nine-patches, tiled patches, drawables, the default skin, and button, label and
 * text-field styles. Assets are named either by plain strings or by the AssetData and RegionData
 * descriptors, and the style builders take one descriptor per button state plus a font. GfxApiImpl
 * in this package implements it on top of an AssetApi and caches the objects it derives from those
 * assets.
 */
package cm.common.gdx.api.graphics;

import cm.common.gdx.api.assets.AssetData;
import cm.common.gdx.api.assets.RegionData;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.OuterNinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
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

public interface GfxApi
{
    /**
     * Asset path that GfxApiImpl.getDefaultSkin fetches from the asset manager as a Skin.
     */
    public final static String DEFAULT_SKIN = "skins/system.skin";

    public char ATLAS_TEXTURE_DELIMITER = '>';

    public BitmapFont getFont(AssetData font);

    /**
     * In GfxApiImpl, name is both the region's cache key and the asset name under which
     * textureData is loaded as a texture when nothing is loaded under that name yet.
     */
    public TextureRegion getRegion(TextureData textureData, String name);

    public Texture getTexture(TextureData textureData, String name);

    public TextureAtlas getAtlas(String name);

    public Texture getTexture(String name);

    public TextureRegion getRegion(String name);

    /**
     * GfxApiImpl resolves the region named by data.region() inside the atlas named by data.get(),
     * and returns the atlas lookup result without caching it.
     */
    public TextureAtlas.AtlasRegion getRegion(RegionData data);

    public TextureAtlas.AtlasRegion getRegion(String atlasName, String regionName);

    public NinePatch getNinePatch(RegionData data);

    public OuterNinePatch getOuterNinePatch(RegionData data);

    public Skin getDefaultSkin();

    public NinePatchDrawable getNinePatchDrawable(RegionData data);

    public OuterNinePatchDrawable getOuterNinePatchDrawable(RegionData data);

    /**
     * GfxApiImpl picks the kind from the region name's last two characters: "-9" gives a
     * nine-patch drawable, "t9" a tiled one, and any other name a plain region drawable.
     */
    public Drawable getDrawable(RegionData data);

    public TextureRegionDrawable getRegionDrawable(RegionData data);

    public TextureRegionDrawable getRegionDrawable(String atlasName, String regionName);

    public Label.LabelStyle getLabelStyle(AssetData font);

    public TextField.TextFieldStyle getTextFieldStyle(AssetData font);

    public Button.ButtonStyle getButtonStyle(RegionData up);

    /**
     * In GfxApiImpl, a null down or checked leaves the matching style field null, while up is
     * always resolved.
     */
    public Button.ButtonStyle getButtonStyle(RegionData up, RegionData down);

    public Button.ButtonStyle getButtonStyle(RegionData up, RegionData down, RegionData checked);

    public ImageTextButton.ImageTextButtonStyle getImageTextButtonStyle(RegionData up,
                                                                        RegionData down,
                                                                        RegionData checked,
                                                                        AssetData font);

    /**
     * In GfxApiImpl, this overload passes its second region on as the checked argument of the
     * four-argument form, so that region becomes imageUp and no pressed background is set.
     */
    public ImageTextButton.ImageTextButtonStyle getImageTextButtonStyle(RegionData up,
                                                                        RegionData down,
                                                                        AssetData font);

    public TextButton.TextButtonStyle getTextButtonStyle(RegionData up,
                                                         RegionData down,
                                                         AssetData font);

    public TextButton.TextButtonStyle getTextButtonStyle(RegionData up,
                                                         RegionData down,
                                                         RegionData checked,
                                                         AssetData font);

    public TextButton.TextButtonStyle getTextButtonStyle(RegionData up, AssetData font);

    public ImageButton.ImageButtonStyle getImageButtonStyle(RegionData up,
                                                            RegionData down,
                                                            RegionData checked);

    public ImageButton.ImageButtonStyle getImageButtonStyle(RegionData up, RegionData down);

    /**
     * A solid white texture region that GfxApiImpl builds once per instance and also uses as the
     * text-field cursor.
     */
    public TextureRegionDrawable getGeneratedDrawable();

    /**
     * In GfxApiImpl, this is built from the atlas region's split values and cached per region id.
     */
    public Drawable getTiledDrawable(RegionData data);

}
