/*
 * Builds scene2d actors through fluent, chainable builders and remembers how some of them were
 * placed so they can be positioned again later. Each static factory creates or takes an actor,
 * attaches it to a group or a screen's root, and returns a shared Builder. The Builder collects
 * position, size, scale, alignment and origin settings and applies them all in done(). When a
 * chain requests alignment or dimension copying, done() records the actor in a weak map, and
 * realign() or align() later replay those entries. The adapter from getAdapter() must have run
 * create() before any factory is used, since the map, the graphics API and the builder holders are
 * only set there.
 */
package cm.common.gdx.creation;

import cm.common.gdx.ColorHelper;
import cm.common.gdx.GdxHelper;
import cm.common.gdx.api.assets.AssetData;
import cm.common.gdx.api.assets.RegionData;
import cm.common.gdx.api.graphics.GfxApi;
import cm.common.gdx.api.localization.LocaleApi;
import cm.common.gdx.api.screen.GenericScreen;
import cm.common.gdx.api.screen.ScreenHelper;
import cm.common.gdx.app.App;
import cm.common.gdx.app.AppAdapter;
import cm.common.util.Callable;
import cm.common.util.array.ArrayUtils;
import cm.common.util.array.IdSetter;
import cm.common.util.lang.LangHelper;
import cm.common.util.lang.StringHelper;
import cm.common.util.link.Link;
import cm.common.util.link.LinkHelper;
import cm.common.util.link.LinkMultiple;
import cm.common.util.math.PointInt;
import cm.common.util.reflect.ReflectHelper;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.CGroup;
import com.badlogic.gdx.scenes.scene2d.CreateHelper;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.UiHelper;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CImage;
import com.badlogic.gdx.scenes.scene2d.ui.CLabel;
import com.badlogic.gdx.scenes.scene2d.ui.CTextArea;
import com.badlogic.gdx.scenes.scene2d.ui.CTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.CTextField;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.TiledImage;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TiledNinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TouchBouncer;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;

import java.util.List;
import java.util.WeakHashMap;

/**
 * Static entry point. Its state lives in static fields that the lifecycle adapter sets and clears,
 * so all factories and realign calls share one map and one set of builder holders.
 */
public class Create {

    /**
     * Graphics API looked up once in create(); the builders use it to turn asset descriptors into
     * label, text field and button styles.
     */
    private static GfxApi gfxApi;
    /**
     * Per-actor placement records written by Builder.done() and resetAlign(). Because the keys are
     * weak, an actor that is no longer referenced elsewhere drops out of the map without an
     * explicit removal.
     */
    private static WeakHashMap<Actor, CreateProperties> properties;

    /**
     * Holders for the builder instances. getBuilder() and getArrayBuilder() hand back whatever
     * these supply rather than a fresh object per call, which is why Builder.done() resets its
     * pending fields.
     */
    private static GdxThreadLocal<Builder> builderThreadLocal;
    private static GdxThreadLocal<ArrayBuilder> arrayBuilderThreadLocal;
    private static GdxThreadLocal<ModelArrayBuilder> modelArrayBuilderThreadLocal;

    /**
     * Returns a lifecycle adapter that owns the static state. create() must run before any factory
     * or realign call, because they dereference these fields. After dispose() the fields are null
     * again, so later calls fail with a NullPointerException until create() runs anew.
     */
    public static AppAdapter getAdapter() {
        return new AppAdapter() {
            @Override
            public void create() {
                properties = new WeakHashMap<>();
                gfxApi = App.get(GfxApi.class);

                // Each holder overrides initialValue so that a builder is built on demand the
                // first time get() is called, instead of being allocated up front.
                builderThreadLocal = new GdxThreadLocal<Builder>() {
                    @Override
                    protected Builder initialValue() {
                        return new Builder();
                    }
                };
                arrayBuilderThreadLocal = new GdxThreadLocal<ArrayBuilder>() {
                    @Override
                    protected ArrayBuilder initialValue() {
                        return new ArrayBuilder();
                    }
                };
                modelArrayBuilderThreadLocal = new GdxThreadLocal<ModelArrayBuilder>() {
                    @Override
                    protected ModelArrayBuilder initialValue() {
                        return new ModelArrayBuilder();
                    }
                };
            }

            @Override
            public void dispose() {
                // The map is cleared before the field is dropped, so records are not kept alive by
                // anything else still holding the old map.
                properties.clear();
                properties = null;
                gfxApi = null;

                builderThreadLocal = null;
                arrayBuilderThreadLocal = null;
                modelArrayBuilderThreadLocal = null;
            }
        };
    }

    @Deprecated
    public static void realign(Group group) {
        if(group == null) { return; }
        final Array<Actor> children = group.getChildren();
        // The child count is read once before the loop, so the walk covers exactly the children
        // present at the start.
        final int size = children.size;
        for(int i = 0; i < size; i++) {
            Create.alignActor(children.get(i));
        }
    }

    /**
     * Screen convenience that delegates to the group variant with the screen's root, so it also
     * reaches only the root's direct children.
     */
    public static void realign(GenericScreen screen) {
        if(screen == null) { return; }
        realign(screen.getRoot());
    }

    /**
     * Replays the stored placement for exactly the given actors. Unlike realign, it does not need
     * them to share a parent.
     */
    public static void align(Actor... actors) {
        for(Actor a : actors) {
            alignActor(a);
        }
    }

    /**
     * Alignment runs before copyDimension, the same order as Builder.done(). Actors with no stored
     * entry, including null, are left untouched. copyDimension is skipped while the actor has no
     * parent, and alignment once the stored target has been collected.
     */
    private static void alignActor(Actor actor) {
        CreateProperties p = properties.get(actor);
        if(p != null) {
            final Actor target = p.target.get();
            if(p.align != null && target != null) {
                CreateHelper.alignByTarget(p.x, p.y, actor, target, p.align);
            }
            if(p.copyDimension) {
                if(actor.getParent() != null) {
                    CreateHelper.copyDimension(actor.getParent(), actor);
                }
            }
        }
    }

    /**
     * Accepts three notations. Comma-separated channels are packed by ColorHelper, with a missing
     * or unparseable channel falling back to 0, or to 255 for the fourth (alpha) token. A "0x" or
     * "#" prefix means hexadecimal. Anything else is parsed as a decimal integer with fallback 0.
     * A null value throws at the contains call.
     */
    public static int parseColor(String value) {
        if(value.contains(",")) {
            return ColorHelper.colorRGBA(
                    StringHelper.parseInt(StringHelper.getToken(value, ',', 0), 0),
                    StringHelper.parseInt(StringHelper.getToken(value, ',', 1), 0),
                    StringHelper.parseInt(StringHelper.getToken(value, ',', 2), 0),
                    StringHelper.parseInt(StringHelper.getToken(value, ',', 3), 255));
        } else {
            // Parsing as a long and then narrowing keeps eight-digit hex values whose top bit is
            // set. For example, "#FF0000FF" parses to 4278190335, which does not fit in an int,
            // and the cast keeps its low 32 bits as the negative int -16776961. Integer.parseInt
            // would reject the same input.
            if(value.startsWith("0x")) { return (int) Long.parseLong(value.substring(2), 16); }
            if(value.startsWith("#")) { return (int) Long.parseLong(value.substring(1), 16); }
            return StringHelper.parseInt(value, 0);
        }
    }

    // maps to libgdx Align bit flags
    private static int getGdxAlign(CreateHelper.CAlign align) {
        switch (align) {
            case CENTER: return Align.center;
            case BOTTOM: return Align.bottom;
            case LEFT: return Align.left;
            case RIGHT: return Align.right;
            case TOP: return Align.top;
            // Any CAlign constant not listed, for example a combined corner, yields 0, meaning no
            // Align flag is set.
            default: return 0;
        }
    }

    //region //------------------------------------------------------------------------------------------- BUILDERS ---

    @Deprecated public static <T extends Actor> Builder<T> actor(CGroup group, Class<T> clazz) {
        // Every factory below only forwards to the shared Builder. The GenericScreen overloads
        // attach to screen.getRoot(), and the CGroup overloads attach to the given group.
        return getBuilder().actor(group, clazz); }
    @Deprecated public static <T extends Actor> Builder<T> actor(GenericScreen screen, Class<T> clazz) {
        return getBuilder().actor(screen.getRoot(), clazz); }
    @Deprecated public static <T extends Actor> Builder<T> actor(GenericScreen screen, Class<T> clazz, RegionData image) {
        return getBuilder().actor(screen.getRoot(), clazz, image);}

    @Deprecated public static <T extends Actor> Builder<T> actor(CGroup group, Class<T> clazz, RegionData imageRegion) {
        return getBuilder().actor(group, clazz, imageRegion); }

    public static <T extends Actor> Builder<T> actor(GenericScreen screen, T instance, RegionData image) {
        return getBuilder().actor(screen.getRoot(), instance, image); }

    public static <T extends Actor> Builder<T> actor(CGroup group, T instance) {
        return getBuilder().actor(group, instance); }
    public static Builder<Actor> actor(CGroup group) { return getBuilder().actor(group, new Actor()); }
    public static Builder<Actor> actor(GenericScreen screen) { return getBuilder().actor(screen.getRoot(), new Actor()); }
    public static <T extends Actor> Builder<T> actor(CGroup group, T instance, RegionData image) {
        return getBuilder().actor(group, instance, image); }

    public static <T extends Actor> Builder<T> actor(GenericScreen screen, T instance, String text, RegionData image) {
        return getBuilder().actor(screen.getRoot(), instance, image).text(text); }
    public static <T extends Actor> Builder<T> actor(GenericScreen screen, T instance) {
        return getBuilder().actor(screen.getRoot(), instance);}
    public static <T extends Actor> ArrayBuilder<T> array(GenericScreen screen, Class<T> clazz, int length) {
        return getArrayBuilder().create(screen.getRoot(), clazz, length); }
    public static <V, T extends Actor & Link<V>> ModelArrayBuilder<V, T> array(GenericScreen screen, Class<T> clazz, V... models) {
        // Model arrays use their holder directly instead of going through a private accessor like
        // getBuilder(). The result is the same shared-instance behaviour.
        return modelArrayBuilderThreadLocal.get().create(screen.getRoot(), clazz, models); }
    public static <V, T extends Actor & Link<V>> ModelArrayBuilder<V, T> array(GenericScreen screen, Class<T> clazz, List<V> models) {
        return modelArrayBuilderThreadLocal.get().create(screen.getRoot(), clazz, models); }
    public static <V, T extends Actor & Link<V>> ModelArrayBuilder<V, T> array(CGroup group, Class<T> clazz, V... models) {
        return modelArrayBuilderThreadLocal.get().create(group, clazz, models); }
    public static <T extends Actor> ArrayBuilder<T> array(Group group, Class<T> clazz, int length) {
        return getArrayBuilder().create(group, clazz, length); }
    public static <T extends Actor> Builder<T> actor(CGroup group, T instance, String text, RegionData image) {
        return getBuilder().actor(group, instance, image).text(text); }

    public static Builder<CImage> image(CGroup group, RegionData region) {
        return getBuilder().image(group, region); }
    public static CImage image(RegionData region) {
        // Builds an unattached image and finishes it at once. Because nothing was set, done()
        // places it at 0,0 and keeps the image's own width and height, since zero sizes fall back
        // to the actor's current ones.
        return (CImage) getBuilder().image(null, region).done(); }
    public static Builder<CImage> image(CGroup group) {
        return getBuilder().image(group, null); }
    public static Builder<TiledImage> tiledImage(CGroup group, RegionData region, int tileW, int tileH, int tileCount) {
        return getBuilder().tiledImage(group, region, tileW, tileH, tileCount); }
    public static Builder<CImage> image(GenericScreen screen) {
        return getBuilder().image(screen.getRoot(), null); }
    public static Builder<CImage> image(GenericScreen screen, RegionData region) {
        return getBuilder().image(screen.getRoot(), region); }

    public static Builder<CLabel> label(CGroup group, AssetData style) {
        return getBuilder().label(group, style); }
    public static Builder<CTextField> textField(GenericScreen screen, AssetData style) {
        return getBuilder().textField(screen.getRoot(), style); }
    public static Builder<CTextField> textField(CGroup group, AssetData style) {
        return getBuilder().textField(group, style); }
    public static Builder<CTextArea> textArea(CGroup group, AssetData style) {
        return getBuilder().textArea(group, style); }
    public static Builder<CLabel> label(CGroup group, AssetData style, String text) {
        return getBuilder().label(group, style).text(text); }
    public static Builder<CLabel> label(GenericScreen screen, AssetData style) {
        return getBuilder().label(screen.getRoot(), style); }
    public static Builder<CLabel> label(GenericScreen screen, AssetData style, String text) {
        return getBuilder().label(screen.getRoot(), style).text(text); }
    public static Builder<CLabel> label(CGroup group, Label.LabelStyle style) {
        return getBuilder().label(group, style); }
    public static Builder<CLabel> label(CGroup group, Label.LabelStyle style, String text) {
        return getBuilder().label(group, style).text(text); }
    public static Builder<CLabel> label(GenericScreen screen, Label.LabelStyle style, String text) {
        return getBuilder().label(screen.getRoot(), style).text(text); }


    public static Builder<Button> button(CGroup group, RegionData imageUp, RegionData imageDown, RegionData imageChecked) {
        return getBuilder().button(group, imageUp, imageDown, imageChecked); }
    public static Builder<Button> button(CGroup group, RegionData imageUp, RegionData imageDown) {
        return getBuilder().button(group, imageUp, imageDown); }
    public static Builder<Button> button(CGroup group, RegionData imageUp) {
        return getBuilder().button(group, imageUp, null); }
    public static Builder<CTextButton> textButton(CGroup group, RegionData imageUp, RegionData imageDown, AssetData font, String text) {
        return getBuilder().textButton(text, group, imageUp, imageDown, null, font);
    }
    public static Builder<CTextButton> textButton(CGroup group, RegionData imageUp, RegionData imageDown, AssetData font, short textKey) {
        return getBuilder().textButton(getText(textKey), group, imageUp, imageDown, null, font);
    }
    public static Builder<CTextButton> textButton(CGroup group, RegionData imageUp, RegionData imageDown, RegionData imageChecked, AssetData font, String text) {
        return getBuilder().textButton(text, group, imageUp, imageDown, imageChecked, font);
    }
    public static Builder<CTextButton> textButton(CGroup group, RegionData imageUp, RegionData imageDown, RegionData imageChecked, AssetData font, short textKey) {
        return getBuilder().textButton(getText(textKey), group, imageUp, imageDown, imageChecked, font);
    }
    public static Builder<CTextButton> textButton(CGroup group, RegionData imageUp, AssetData font) {
        // The text-less overloads pass an empty string, so the button is still a CTextButton with
        // a label that can be filled later through text().
        return textButton(group, imageUp, font, "");
    }
    public static Builder<CTextButton> textButton(GenericScreen screen, RegionData imageUp, AssetData font) {
        return textButton(screen.getRoot(), imageUp, font, "");
    }
    public static Builder<CTextButton> textButton(CGroup group, RegionData imageUp, AssetData font, String text) {
        return getBuilder().textButton(text, group, imageUp, null, null, font);
    }
    public static Builder<CTextButton> textButton(CGroup group, RegionData imageUp, AssetData font, short textKey) {
        return getBuilder().textButton(getText(textKey), group, imageUp, null, null, font);
    }

    /**
     * Resolves a localized string by key through the static LocaleApi.get. The short-key overloads
     * use it to turn keys into text before the button is built.
     */
    private static String getText(short textKey) {
        LocaleApi localeApi = App.get(LocaleApi.class);
        return LocaleApi.get(textKey);
    }

    public static Builder<ImageButton> imageButton(CGroup group, RegionData imageUp, RegionData imageDown, RegionData imageChecked) {
        return getBuilder().imageButton(group, imageUp, imageDown, imageChecked);
    }
    public static Builder<ImageButton> imageButton(CGroup group, RegionData imageUp, RegionData imageChecked) {
        return getBuilder().imageButton(group, imageUp, null, imageChecked);
    }
    public static Builder<ImageTextButton> imageTextButton(CGroup group, RegionData imageUp, RegionData imageDown, RegionData imageChecked, AssetData font, String text) {
        return getBuilder().imageTextButton(text, group, imageUp, imageDown, imageChecked, font);
    }
    public static Builder<ImageTextButton> imageTextButton(CGroup group, RegionData imageUp, RegionData imageChecked, AssetData font, String text) {
        return getBuilder().imageTextButton(text, group, imageUp, null, imageChecked, font);
    }

    public static Builder<Button> button(GenericScreen screen, RegionData imageUp, RegionData imageDown, RegionData imageChecked) {
        return getBuilder().button(screen.getRoot(), imageUp, imageDown, imageChecked); }
    public static Builder<Button> button(GenericScreen screen, RegionData imageUp, RegionData imageDown) {
        return getBuilder().button(screen.getRoot(), imageUp, imageDown); }
    public static Builder<Button> button(GenericScreen screen, RegionData imageUp) {
        return getBuilder().button(screen.getRoot(), imageUp, null); }
    public static Builder<CTextButton> textButton(GenericScreen screen, RegionData imageUp, RegionData imageDown, RegionData imageChecked, AssetData font, String text) {
        return getBuilder().textButton(text, screen.getRoot(), imageUp, imageDown, imageChecked, font);
    }
    public static Builder<CTextButton> textButton(GenericScreen screen, RegionData imageUp, RegionData imageDown, AssetData font, String text) {
        return getBuilder().textButton(text, screen.getRoot(), imageUp, imageDown, null, font);
    }
    public static Builder<CTextButton> textButton(GenericScreen screen, RegionData imageUp, AssetData font, String text) {
        return getBuilder().textButton(text, screen.getRoot(), imageUp, null, null, font);
    }
    public static Builder<CTextButton> textButton(GenericScreen screen, RegionData imageUp, AssetData font, short textKey) {
        return getBuilder().textButton(getText(textKey), screen.getRoot(), imageUp, null, null, font);
    }
    public static Builder<ImageButton> imageButton(GenericScreen screen, RegionData imageUp, RegionData imageDown, RegionData imageChecked) {
        return getBuilder().imageButton(screen.getRoot(), imageUp, imageDown, imageChecked);
    }
    public static Builder<ImageButton> imageButton(GenericScreen screen, RegionData imageUp, RegionData imageChecked) {
        return getBuilder().imageButton(screen.getRoot(), imageUp, null, imageChecked);
    }
    public static Builder<ImageTextButton> imageTextButton(GenericScreen screen, RegionData imageUp, RegionData imageDown, RegionData imageChecked, AssetData font, String text) {
        return getBuilder().imageTextButton(text, screen.getRoot(), imageUp, imageDown, imageChecked, font);
    }
    public static Builder<ImageTextButton> imageTextButton(GenericScreen screen, RegionData imageUp, RegionData imageChecked, AssetData font, String text) {
        return getBuilder().imageTextButton(text, screen.getRoot(), imageUp, null, imageChecked, font);
    }

    /**
     * Returns the shared builder. A chain should end in done() before another factory call starts,
     * because a new factory call replaces the current actor while keeping any position, size or
     * alignment that has not yet been consumed.
     */
    private static Builder getBuilder() {
        return builderThreadLocal.get();
    }
    private static ArrayBuilder getArrayBuilder() {
        return arrayBuilderThreadLocal.get();
    }

    //endregion

    public static void resetAlign(Actor actor, Actor target, CreateHelper.Align align, float x, float y) {
        x = UiHelper.getX(x);
        y = UiHelper.getY(y);
        CreateProperties p = properties.get(actor);
        properties.put(actor, new CreateProperties(target, align, x, y, p == null ? false : p.copyDimension));
        CreateHelper.alignByTarget(x, y, actor, target, align);
    }

    /**
     * Fluent builder for one actor at a time. Methods that touch the actor directly take effect at
     * once. Position, size, scale, alignment, copyDimension and centerOrigin are only recorded,
     * and are applied together by done(), which then resets them.
     */
    public static class Builder<V extends Actor> {
        /**
         * Pending position. done() uses it both as the bounds origin and as the offset passed to
         * alignByTarget when an alignment is set.
         */
        private float x;
        private float y;
        /**
         * Pending size. Zero means "keep the actor's current size" in done(), so a chain without
         * size() leaves widgets at whatever size they already have.
         */
        private float w;
        private float h;
        /**
         * Multipliers applied on top of the actor's existing scale in done(). They are reset to 1
         * afterwards.
         */
        private float scaleX = 1f;
        private float scaleY = 1f;
        private boolean copyDimension;
        private boolean textSet;
        private boolean centerOrigin;
        /**
         * Alignment and its reference actor. A null alignBy with a non-null align means alignment
         * against CreateHelper.virtualParent.
         */
        private CreateHelper.Align align;
        private Actor alignBy;

        private boolean isDone = true;
        private V actor;

        public Builder<V> color(String color) { return color(Create.parseColor(color)); }

        /**
         * Creates a styled text area with empty text and, when the group is non-null, adds it as a
         * child. A null group leaves the actor unattached.
         */
        public Builder<V> textArea(CGroup group, AssetData style) {
            actor = (V) textAreaInstance(style);
            if(group != null) { group.addActor(actor); }
            return this;
        }

        private CTextField textAreaInstance(AssetData style) {
            // The style descriptor is resolved through the graphics API into a text-field style,
            // which the text area is then built with.
            TextField.TextFieldStyle tfStyle = gfxApi.getTextFieldStyle(style);
            return textAreaInstance(tfStyle);
        }

        private CTextArea textAreaInstance(TextField.TextFieldStyle style) {
            return new CTextArea("", style);
        }

        public Builder<V> textField(CGroup group, AssetData style) {
            actor = (V) textFieldInstance(style);
            if(group != null) { group.addActor(actor); }
            return this;
        }

        public Builder<V> style(AssetData style) {
            // Silently skips actors that do not implement StyleSetter, so calling it on other
            // actor types is harmless. style2 and transform below follow the same pattern.
            if(actor instanceof StyleSetter) {
                ((StyleSetter)actor).setStyle(style);
            }
            return this;
        }

        public Builder<V> style2(AssetData style) {
            if(actor instanceof StyleSetter2) {
                ((StyleSetter2)actor).setStyle2(style);
            }
            return this;
        }

        public Builder<V> transform() {
            if(actor instanceof Group) {
                ((Group)actor).setTransform(true);
            }
            return this;
        }

        public Builder<V> color(Color color) { actor.setColor(color); return this; }
        /**
         * Sets equal red, green and blue channels with full opacity. For example, colorG(128)
         * gives a mid grey of about 0.502 per channel.
         */
        public Builder<V> colorG(int g) { color(g, g, g); return this; }
        public Builder<V> color(int rgba) { ColorHelper.setColor(actor, rgba); return this; }
        // channel values 0..255 scaled by 1/255
        public Builder<V> color(int r, int g, int b, int a) {
            // Masking keeps only the low byte, so out-of-range input wraps rather than clamps. For
            // example, 256 becomes 0 and -1 becomes 255. 128 maps to 128 × 0.003921569 ≈ 0.502.
            actor.setColor((r & 0xFF) * 0.003921569F,
                           (g & 0xFF) * 0.003921569F,
                           (b & 0xFF) * 0.003921569F,
                           (a & 0xFF) * 0.003921569F);
            return this;
        }
        public Builder<V> color(int r, int g, int b) {
            actor.setColor((r & 0xFF) * 0.003921569F,
                           (g & 0xFF) * 0.003921569F,
                           (b & 0xFF) * 0.003921569F, 1);
            return this;
        }
        public Builder<V> color(float r, float g, float b, float a) {
            actor.setColor(r, g, b, a);
            return this;
        }

        /**
         * Instantiates the class reflectively through ReflectHelper, so the class needs a
         * constructor ReflectHelper can call, normally a no-argument one.
         */
        public Builder<V> actor(CGroup group, Class<V> clazz) {
            actor = actorInstance(clazz);
            if(group != null) { group.addActor(actor); }
            return this;
        }

        public Builder<V> label(CGroup group, AssetData style) {
            // Labels are created with empty text, so the text can be supplied later in the chain
            // with text().
            return actor(group, (V) labelInstance(style));
        }
        public Builder<V> label(CGroup group, Label.LabelStyle style) {
            return actor(group, (V) labelInstance(style));
        }
        private CLabel labelInstance(AssetData style) {
            Label.LabelStyle labelStyle = gfxApi.getLabelStyle(style);
            return labelInstance(labelStyle);
        }

        private CTextField textFieldInstance(AssetData style) {
            TextField.TextFieldStyle tfStyle = gfxApi.getTextFieldStyle(style);
            return textFieldInstance(tfStyle);
        }

        private CTextField textFieldInstance(TextField.TextFieldStyle style) {
            return new CTextField("", style);
        }

        private CLabel labelInstance(Label.LabelStyle style) {
            return new CLabel("", style);
        }

        private Builder<V> image(CGroup group, RegionData imageRegion) {
            return actor(group, (V) new CImage(), imageRegion);
        }

        private Builder<V> tiledImage(CGroup group, RegionData imageRegion, int tileW, int tileH, int tileCount) {
            // The region is resolved into a texture region before construction, because TiledImage
            // takes the region itself rather than a descriptor.
            return actor(group, (V) new TiledImage(App.get(GfxApi.class).getRegion(imageRegion), tileW, tileH, tileCount));
        }

        private Builder<V> button(CGroup group, RegionData imageUp, RegionData imageDown, RegionData imageChecked) {
            // The three-region variant gives the button up, down and checked looks. The two-region
            // variant below builds its style without a checked image.
            return actor(group, (V) new Button(gfxApi.getButtonStyle(imageUp, imageDown, imageChecked)));
        }

        private Builder<V> button(CGroup group, RegionData imageUp, RegionData imageDown) {
            return actor(group, (V) new Button(gfxApi.getButtonStyle(imageUp, imageDown)));
        }

        private Builder<V> textButton(String text, CGroup group, RegionData imageUp, RegionData imageDown, RegionData imageChecked, AssetData fontStyle) {
            return actor(group, (V) new CTextButton(text, imageUp, imageDown, imageChecked, fontStyle));
        }

        private Builder<V> imageTextButton(String text, CGroup group, RegionData imageUp, RegionData imageDown, RegionData imageChecked, AssetData fontStyle) {
            return actor(group, (V) new ImageTextButton(text, gfxApi.getImageTextButtonStyle(imageUp, imageDown, imageChecked, fontStyle)));
        }

        private Builder<V> imageButton(CGroup group, RegionData imageUp, RegionData imageDown, RegionData imageChecked) {
            return actor(group, (V) new ImageButton(gfxApi.getImageButtonStyle(imageUp, imageDown, imageChecked)));
        }

        private V actorInstance(Class<V> clazz) {
            return ReflectHelper.newInstance(clazz);
        }

        /**
         * Adopts an existing instance as the current actor. Pending position and size from an
         * unfinished chain are not cleared here.
         */
        public Builder<V> actor(CGroup group, V instance) {
            actor = instance;
            if(group != null) { group.addActor(actor); }
            return this;
        }

        public Builder<V> actor(CGroup group, V instance, RegionData image) {
            // The actor is attached before the image is set, so the image setter already sees the
            // parent.
            actor(group, instance);
            setImage(image);
            return this;
        }

        public Builder<V> actor(CGroup group, Class<V> clazz, RegionData imageRegion) {
            return actor(group, actorInstance(clazz), imageRegion);
        }

        /**
         * A null region leaves the actor untouched. CImage is checked before the ImageSetter
         * interface. Any other actor type reaches throwNotAllowed, so passing an image to an actor
         * that cannot show one fails during building rather than later.
         */
        private void setImage(RegionData image) {
            if(image == null) { return; }
            image.region();
            if(actor instanceof CImage) {
                ((CImage) actor).setImage(image);
            } else if(actor instanceof ImageSetter) {
                ((ImageSetter) actor).setImage(image);
            } else {
                LangHelper.throwNotAllowed();
            }
        }

        public Builder<V> contentAlign(CreateHelper.CAlign hAlign, CreateHelper.CAlign vAlign) {
            ((CLabel)actor).contentAlign(hAlign, vAlign);
            return this;
        }

        public Builder<V> contentAlign(CreateHelper.CAlign hAlign) {
            // Labels also get wrapping enabled, and the same align value is passed for both label
            // alignment arguments. Every non-label actor is cast to CImage and takes the alignment
            // through setAlign.
            if(actor instanceof CLabel) {
                CLabel l = (CLabel) actor;
                l.setWrap(true);
                l.setAlignment(hAlign.align, hAlign.align);
            } else {
                ((CImage)actor).setAlign(hAlign.align);
            }
            return this;
        }

        public Builder<V> wrap(boolean value) {
            if(actor instanceof CLabel) {
                ((CLabel) actor).setWrap(value);
            }
            return this;
        }

        /**
         * Only labels and text buttons support ellipsis. For other actors the call does nothing.
         */
        public Builder<V> ellipsis(boolean value) {
            if(actor instanceof CLabel) {
                ((CLabel) actor).setEllipsis(value);
            } else if(actor instanceof CTextButton) {
                ((CTextButton) actor).setEllipsis(value);
            }
            return this;
        }

        public Builder<V> copyDimension() {
            // Recorded only. done() copies the parent's dimensions after alignment, and the flag
            // is also stored so realign can repeat the copy.
            this.copyDimension = true;
            return this;
        }

        public Builder<V> scaling(Scaling scaling) {
            ((CImage) actor).setScaling(scaling);
            return this;
        }

        /**
         * scale and flip write the same fields, so the later call wins for its axis. scale(2)
         * followed by flipX() gives -2, while flipX() followed by scale(2) gives 2.
         */
        public Builder<V> scale(float sx, float sy) { scaleX = sx; scaleY = sy; return this; }
        public Builder<V> scale(float s) { scaleX = s; scaleY = s; return this; }
        public Builder<V> flipX() { scaleX = -Math.abs(scaleX); return this; }
        public Builder<V> flipY() { scaleY = -Math.abs(scaleY); return this; }


        public Builder<V> pos(float x, float y) {
            // Build units are multiplied by BUILD_SCALE. For example, if BUILD_SCALE were 1.5,
            // pos(10, 20) would store 15 and 30.
            this.x = x * ScreenHelper.BUILD_SCALE;
            this.y = y * ScreenHelper.BUILD_SCALE;
            return this;
        }

        public Builder<V> posAbs(float x, float y) {
            // Takes coordinates already in stage units, with no scaling. fill() and resetAlign
            // also work in these units.
            this.x = x;
            this.y = y;
            return this;
        }

        // position scaled relative to the current screen dimensions
        public Builder<V> posRel(PointInt position) {
            return posRel(position.x, position.y);
        }
        public Builder<V> posRel(float x, float y) {
            // Each axis uses its own screen factor, so a relative position can land differently on
            // the two axes when the screen's aspect ratio differs from the reference one.
            this.x = x * ScreenHelper.SCREEN_SCALE_X;
            this.y = y * ScreenHelper.SCREEN_SCALE_Y;
            return this;
        }
        /**
         * Fractions are truncated before scaling. For example, size(10.7f, 5.2f) behaves as
         * size(10, 5).
         */
        public Builder<V> size(float w, float h) { return size((int) w, (int) h); }

        public Builder<V> size(int w, int h) {
            this.w = w * ScreenHelper.BUILD_SCALE;
            this.h = h * ScreenHelper.BUILD_SCALE;
            return this;
        }

        public Builder<V> size(Actor actor, float deltaW, float deltaH) {
            // The sample's width and height are already in stage units, so only the deltas are
            // scaled. For example, a 200-wide sample with deltaW 10 and BUILD_SCALE 2 gives 220.
            return sizeAbs(actor.getWidth() + deltaW * ScreenHelper.BUILD_SCALE, actor.getHeight() + deltaH * ScreenHelper.BUILD_SCALE);
        }

        public Builder<V> size(Actor actor) {
            return size(actor, 0, 0);
        }

        public Builder<V> sizeAbs(float w, float h) {
            this.w = w;
            this.h = h;
            return this;
        }
        public Builder<V> sizeAbs(int w, int h) {
            this.w = w;
            this.h = h;
            return this;
        }

        public Builder<V> sizeRel(int w, int h) {
            this.w = w * ScreenHelper.SCREEN_SCALE_X;
            this.h = h * ScreenHelper.SCREEN_SCALE_Y;
            return this;
        }

        public Builder<V> fullScreen() {
            // Scales the reference screen size by the per-axis screen factors. fullScreen(dw, dh)
            // subtracts its deltas before that scaling, so the margins are in reference units.
            return sizeRel(ScreenHelper.SCREEN_WIDTH, ScreenHelper.SCREEN_HEIGHT);
        }

        public Builder<V> fullScreen(int deltaW, int deltaH) {
            return sizeRel(ScreenHelper.SCREEN_WIDTH - deltaW, ScreenHelper.SCREEN_HEIGHT - deltaH);
        }


        /**
         * Both the position and the size pass through BUILD_SCALE.
         */
        public Builder<V> dimension(int x, int y, int w, int h) { return pos(x, y).size(w, h); }

        public Builder<V> align(CreateHelper.Align align) {
            // Keeps any previously set alignBy, so this can change only the mode after
            // align(sample, mode) has been called.
            this.align = align;
            return this;
        }

        public Builder<V> shader(boolean value) {
            // Only tiled nine-patch drawables inside a CImage have a shader mode. For any other
            // actor or drawable the call is a no-op.
            if(actor instanceof CImage) {
                Drawable drawable = ((CImage) actor).getDrawable();
                if(drawable instanceof TiledNinePatchDrawable) {
                    ((TiledNinePatchDrawable) drawable).patch.setShaderMode(value);
                }
            }
            return this;
        }

        public Builder<V> zIndex(Actor actor) { return zIndex(actor.getZIndex()); }
        public Builder<V> zIndex(Actor actor, int depth) { return zIndex(actor.getZIndex() + depth); }
        /**
         * Applied immediately. scene2d ignores setZIndex for an actor without a parent, so this
         * only takes effect when the actor was attached by the factory.
         */
        public Builder<V> zIndex(int zIndex) { actor.setZIndex(zIndex); return this; }

        /**
         * Copies the sample's current visibility onto this actor, whatever that visibility is.
         */
        public Builder<V> hide(Actor sample) { return visible(sample.isVisible()); }
        public Builder<V> hide() { return visible(false); }
        public Builder<V> desktopVisible() {
            visible(GdxHelper.isDesktop());
            return this;
        }
        /**
         * The callback is evaluated once, now. Its result is not re-checked later.
         */
        public Builder<V> visible(Callable.CRBoolean callback) { return visible(callback.call()); }
        public Builder<V> visible(boolean visible) {
            actor.setVisible(visible);
            return this;
        }
        public Builder<V> disable() {
            actor.setTouchable(Touchable.disabled);
            return this;
        }

        public Builder<V> align(Actor sample, CreateHelper.Align align, int x, int y) {
            // Alignment offsets go through pos(), so they are in build units and scaled by
            // BUILD_SCALE.
            return align(sample, align).pos(x, y);
        }

        public Builder<V> align(CreateHelper.Align align, int x, int y) {
            // Passing a null sample makes done() align against CreateHelper.virtualParent.
            return align(null, align).pos(x, y);
        }

        public Builder<V> align(Actor sample, CreateHelper.Align align) {
            this.align = align;
            this.alignBy = sample;
            return this;
        }

        public Builder<V> addBefore(Actor sample) {
            // Requires the actor to already have a parent, otherwise getParent() is null and the
            // call throws. The actor is repositioned among its siblings relative to the sample.
            actor.getParent().addActorBefore(sample, actor);
            return this;
        }

        public Builder<V> addAfter(Actor sample) {
            actor.getParent().addActorAfter(sample, actor);
            return this;
        }

        public Builder<V> fill(Actor sample) {
            // Copies the sample's bounds as raw stage values, with no BUILD_SCALE applied. A later
            // pos() or size() in the chain overrides them.
            this.x = sample.getX();
            this.y = sample.getY();
            this.w = sample.getWidth();
            this.h = sample.getHeight();
            return this;
        }

        /**
         * Applies the pending state in a fixed order: bounds, then scale, then alignment, which
         * may reposition the actor relative to its target, then copying of the parent's
         * dimensions. Only then is a record stored, and only when alignment or copying was
         * requested, so realign can repeat the same steps. The center origin is set last so that
         * it uses the final width and height. Finally the pending fields are reset, while the
         * actor reference is kept.
         */
        public V done() {
            actor.setBounds(
                    x,
                    y,
                    w == 0 ? actor.getWidth() : w,
                    h == 0 ? actor.getHeight() : h);

            // Multiplies rather than replaces, so an actor whose constructor already set a scale
            // keeps it as a factor. For example, an existing 0.5 combined with scale(2) gives 1.
            actor.setScale(actor.getScaleX() * scaleX, actor.getScaleY() * scaleY);
            if(align != null) {
                if(alignBy == null) { alignBy = CreateHelper.virtualParent; }
                CreateHelper.alignByTarget(x, y, actor, alignBy, align);
            }
            if(copyDimension) {
                if(actor.getParent() != null) {
                    CreateHelper.copyDimension(actor.getParent(), actor);
                }
            }
            if(copyDimension || align != null) {
                // The stored target is the resolved alignBy, so a defaulted alignment is replayed
                // against virtualParent as well.
                properties.put(actor, new CreateProperties(alignBy, align, x, y, copyDimension));
            }
            if(centerOrigin) {
                UiHelper.setCenterOrigin(actor);
            }
            // Resetting here lets the next chain start from zero position, zero (keep-current)
            // size, unit scale and no alignment, without the caller having to clear anything.
            x = y = w = h = 0;
            align = null;
            alignBy = null;
            centerOrigin = false;
            copyDimension = false;
            scaleX = scaleY = 1;
            textSet = false;
            return actor;
        }

        public Builder<V> text(short textKey) {
            // Looks the key up through the static LocaleApi.get and then continues through
            // text(String), including its type checks.
            LocaleApi localeApi = App.get(LocaleApi.class);
            return text(LocaleApi.get(textKey));
        }

        public Builder<V> text2(String text) {
            if(actor instanceof TextSetter2) {
                ((TextSetter2) actor).setText2(text);
            } else {
                // Actors without TextSetter2 fail here with a runtime error instead of silently
                // ignoring the text.
                LangHelper.throwRuntime("Cannot apply text method to actor " + actor.getClass() + "; implement TextSetter interface.");
            }
            return this;
        }

        public Builder<V> id(int id) {
            // Requires the actor to implement IdSetter and throws a runtime error otherwise.
            if(actor instanceof IdSetter) {
                ((IdSetter) actor).setId(id);
            } else {
                LangHelper.throwRuntime("Cannot apply text method to actor " + actor.getClass() + "; implement TextSetter interface.");
            }
            return this;
        }

        public Builder<V> text(String text) {
            textSet = true;
            // Labels are handled before the TextSetter interface, so a label is updated even
            // without implementing that interface.
            if(actor instanceof CLabel) {
                ((CLabel) actor).setText(text);
            } else if(actor instanceof TextSetter) {
                ((TextSetter) actor).setText(text);
            } else {
                LangHelper.throwRuntime("Cannot apply text method to actor " + actor.getClass() + "; implement TextSetter interface.");
            }
            return this;
        }

        public Builder<V> image(RegionData regionData) {
            // Unlike the private setImage, this has no separate CImage branch and does not skip a
            // null region. The value goes to any ImageSetter as given, and other actors throw.
            if(actor instanceof ImageSetter) {
                ((ImageSetter) actor).setImage(regionData);
            } else {
                LangHelper.throwRuntime("Cannot apply setImage method to actor " + actor.getClass() + "; implement ImageSetter interface.");
            }
            return this;
        }

        /**
         * Adds the shared TouchBouncer.TOUCH_BOUNCER instance as a capture listener, so every
         * bounced actor uses the same listener object.
         */
        public Builder<V> bounce() { actor.addCaptureListener(TouchBouncer.TOUCH_BOUNCER); return this; }

        public Builder<V> captureListener(EventListener listener) { actor.addCaptureListener(listener); return this; }

        public Builder<V> origin(int x, int y) {
            // Applied immediately and scaled by BUILD_SCALE. By contrast, centerOrigin() is
            // deferred until done() because it depends on the final size.
            UiHelper.setOrigin(actor, x * ScreenHelper.BUILD_SCALE, y * ScreenHelper.BUILD_SCALE);
            return this;
        }
        public Builder<V> centerOrigin() {
            centerOrigin = true;
            return this;
        }

        public Builder<V> rotate(int degree) {
            actor.setRotation(degree);
            return this;
        }

        public Builder<V> alpha(float alpha) {
            // Changes only the alpha of the actor's existing color object, leaving red, green and
            // blue as they are.
            actor.getColor().a = alpha;
            return this;
        }

        public Builder<V> name(String name) {
            actor.setName(name);
            return this;
        }

        /**
         * Casts without checking, so the actor must implement LinkMultiple. A single argument
         * selects link(T) instead, because Java prefers the non-varargs overload.
         */
        public <T> Builder<V> link(T... model) {
            ((LinkMultiple)actor).link(model);
            return this;
        }

        public <T, E extends Enum<E>> Builder<V> link(T model) {
            ((Link)actor).link(model);
            return this;
        }

        /**
         * Finishes the actor first, so the model is linked once the final bounds, alignment and
         * scale are in place. The cast requires LinkMultiple.
         */
        public <T> V done(T... model) {
            V act = done();
            ((LinkMultiple)actor).link(model);
            return act;
        }

        public <T, E extends Enum<E>> V done(Class<T> clazz, List<T> model) {
            V act = done();
            ((LinkMultiple)actor).link(ArrayUtils.asArray(clazz, model));
            return act;
        }

        public <T, E extends Enum<E>> V done(T model) {
            // The single-model form requires the actor to implement Link.
            V act = done();
            ((Link)actor).link(model);
            return act;
        }
    }

    /**
     * Builds one linked actor per model and lets the whole row be sized, aligned, offset and wired
     * up together. Each method changes the current array in place, and done() returns that same
     * array.
     */
    public static class ModelArrayBuilder<V, T extends Actor & Link<V>> {
        private float x;
        private float y;
        private float w;
        private float h;
        private T[] array;

        private CreateHelper.Align align;
        private Actor alignBy;

        public ModelArrayBuilder<V, T> create(Group group, Class<T> clazz, V... models) {
            // Creates the actors through LinkHelper from the models and adds every one of them to
            // the group. The array is replaced on each create call.
            array = LinkHelper.newArray(clazz, models);
            UiHelper.addActor(group, array);
            return this;
        }

        public ModelArrayBuilder<V, T> create(Group group, Class<T> clazz, List<V> models) {
            array = LinkHelper.newArray(clazz, models);
            UiHelper.addActor(group, array);
            return this;
        }

        public T[] done() {
            return array;
        }

        public ModelArrayBuilder<V, T> alignCenterH(float x, float y, float width, float height) {
            // Lays the array out centered within the given box. alignCenterW does the same for the
            // other axis.
            CreateHelper.alignCenterH(x, y, width, height, array);
            return this;
        }

        public ModelArrayBuilder<V, T> alignCenterW(float x, float y, float width, float height) {
            CreateHelper.alignCenterW(x, y, width, height, array);
            return this;
        }

        public ModelArrayBuilder<V, T> size(int width, int height) {
            UiHelper.setSize(array, width, height);
            return this;
        }

        public ModelArrayBuilder<V, T> alignLeftH(float x, float y, float width, float height) {
            // Coordinates are truncated to ints before layout, so fractional offsets are dropped.
            CreateHelper.alignLeftH((int) x, (int) y, (int)width, (int)height, array);
            return this;
        }

        public ModelArrayBuilder<V, T> alignCenterH(Actor actor, int width) {
            // Centers on the sample's horizontal midpoint and uses its y and height. For example,
            // a sample at x=100 with width 50 gives a center x of 125.
            return alignCenterH(actor.getX() + actor.getWidth() / 2, actor.getY(), width, actor.getHeight());
        }

        public ModelArrayBuilder<V, T> offset(int dx, int dy) {
            UiHelper.offset(dx, dy, array);
            return this;
        }

        public ModelArrayBuilder<V, T> id(int id) {
            // The cast requires the element class to implement IdSetter, otherwise it throws
            // ClassCastException. The ids start from the given value.
            IdSetter.Methods.incrementSetId(id, (IdSetter[]) array);
            return this;
        }

        public ModelArrayBuilder<V, T> captureListener(EventListener listener) {
            // The same listener instance is added to every element, so it receives capture events
            // from all of them.
            for(T link : array) {
                link.addCaptureListener(listener);
            }
            return this;
        }
    }

    /**
     * Count-based counterpart of the model builder: it creates the requested number of instances
     * of a class, adds them all to the group, and can size them together.
     */
    public static class ArrayBuilder<V extends Actor> {
        private float x;
        private float y;
        private float w;
        private float h;
        private V[] array;

        private CreateHelper.Align align;
        private Actor alignBy;

        public ArrayBuilder<V> create(Group group, Class<V> clazz, int size) {
            // Builds size instances through LinkHelper and attaches them all. A length of 0 gives
            // an empty array and attaches nothing.
            array = LinkHelper.newArray(clazz, size);
            UiHelper.addActor(group, array);
            return this;
        }

        public V[] done() {
            return array;
        }

        public ArrayBuilder<V> size(int width, int height) {
            // Gives every element the same width and height, passed to UiHelper as given, without
            // the BUILD_SCALE that Builder.size applies.
            UiHelper.setSize(array, width, height);
            return this;
        }
    }
}
