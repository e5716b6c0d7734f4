/*
 * Builds UI actors fluently: a static factory creates a sprite or text, or takes a given actor,
 * adds it to the holder at once and returns a Builder. Builder calls only record settings until
 * done() applies position, size, scale and alignment, saves the alignment in UiProperties so
 * realign can repeat it, and resets the builder. Alignment targets must be built first, since
 * done() aligns against their current place.
 */
package com.telrilin.engine.ui;

import android.graphics.Paint;
import android.graphics.Typeface;

import cm.common.gdx.ColorHelper;
import cm.common.gdx.api.screen.ScreenHelper;
import cm.common.gdx.creation.Create;
import cm.common.gdx.creation.TextSetter;
import cm.common.util.CalcUtils;
import cm.common.util.Callable;
import cm.common.util.array.ArrayUtils;
import cm.common.util.link.Link;
import cm.common.util.link.LinkMultiple;
import cm.graphics.ISprite;
import cm.graphics.SSprite;
import cm.graphics.Text;
import cm.graphics.Text2;

import com.badlogic.gdx.scenes.scene2d.CreateHelper;
import com.badlogic.gdx.scenes.scene2d.CreateHelper2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.cm.Bitmap.Config.Config;

import java.util.List;
import java.util.WeakHashMap;

public class Ui {
    private static final float BUILD_SCALE = 1;

    private static WeakHashMap<IActor, UiProperties> properties = new WeakHashMap<IActor, UiProperties>();

    public static Builder<SSprite> sprite(ActorHolder holder, String path) {
        return sprite(holder, path, Config.ARGB_8888);
    }

    /**
     * Returns a builder for an existing actor after adding it to the holder; nothing else about
     * the actor changes until done().
     */
    public static <T extends IActor> Builder<T> actor(ActorHolder holder, T actor) {
        holder.addActor(actor);
        Builder<T> res = new Builder<T>();
        res.actor = actor;
        return res;
    }

    public static Builder<Text> text(ActorHolder holder, String text) {
        return text(holder, text, Typeface.DEFAULT, 15);
    }

    /**
     * Text is left aligned and anti-aliased; the short overload uses the default typeface at size
     * 15.
     */
    public static Builder<Text> text(ActorHolder holder, String text, Typeface typeface, int size) {
        // Create text
        Text t = new Text2(text);

        Builder<Text> res = new Builder<Text>();
        res.actor = t;
        holder.addActor(t);
        t.setTypeFace(typeface);
        t.setTextAlign(Paint.Align.LEFT);
        t.setTextSize(size);
        t.setAntiAlias(true);

        return res;
    }

    public static Builder<SSprite> sprite(ActorHolder holder, String path, Config config) {
        SSprite res = new SSprite();
        res.setImage(path, config);
        holder.addActor(res);
        Builder<SSprite> builder = new Builder<SSprite>();
        builder.actor = res;
        return builder;
    }

    /**
     * Repeats the alignment stored by done() with the same offsets and copies the parent's
     * dimension again; actors without stored props are left as they are.
     */
    public static void realign(IActor actor) {
        UiProperties p = actor.getProps();
        if (p != null) {
            if (p.target != null && p.align != null) {
                CreateHelper2.alignByTarget(p.x, p.y, actor, p.target, p.align);
            }
            if (p.copyDimension) {
                if (actor.getParent() != null) {
                    CreateHelper2.copyDimension(actor.getParent(), actor);
                }
            }
        }
    }

    /**
     * Each factory call creates a new Builder bound to one actor.
     */
    public static class Builder<V extends IActor> {
        private V actor;
        private float w;
        private float h;
        private CreateHelper.Align align;
        private IActor alignBy;
        private boolean copyDimension;
        private float x;
        private float y;
        private boolean isDone = true;
        private boolean textSet;
        private boolean centerOrigin;
        private float scaleX = 1;
        private float scaleY = 1;

        /**
         * The actor must implement LinkMultiple (Link for the single-value overload), or the cast
         * throws ClassCastException after done() has already applied the settings.
         */
        public <T> V done(T... links) {
            V done = done();
            ((LinkMultiple) done).link(links);
            return done;
        }

        public <T, E extends Enum<E>> V done(Class<T> link, List<T> array) {
            V done = done();
            ((LinkMultiple) done).link(ArrayUtils.asArray(link, array));
            return done;
        }

        public <T, E extends Enum<E>> V done(T link) {
            V done = done();
            ((Link) done).link(link);
            return done;
        }

        /**
         * Order matters: x and y are set first and then used as offsets by alignment, which moves
         * the actor relative to alignBy or, when none was given, the virtual parent. A width or
         * height of 0 means keep the actor's own size. Settings are reset at the end, so a second
         * done() on this builder starts from defaults.
         */
        public V done() {
            actor.setX(x);
            actor.setY(y);

            if (w != 0) {
                actor.setWidth(w);
            }
            if (h != 0) {
                actor.setHeight(h);
            }

            // Scale is applied only to ISprite actors; other kinds keep theirs.
            if (actor instanceof ISprite) {
                ((ISprite) actor).setScale(scaleX, scaleY);
            }

            if (align != null) {
                if (alignBy == null) {
                    alignBy = CreateHelper2.virtualParent;
                }
                CreateHelper2.alignByTarget(x, y, actor, alignBy, align);
            }

            if (copyDimension) {
                if (actor.getParent() != null) {
                    CreateHelper2.copyDimension(actor.getParent(), actor);
                }
            }

            // Cleared first so props from an earlier build do not outlive a build that has no
            // alignment or dimension copy.
            actor.setProps(null);
            if (copyDimension || align != null) {
                actor.setProps(new UiProperties(alignBy, align, x, y, copyDimension));
            }

            if (centerOrigin) {
                CreateHelper2.centerOrigin(actor);
            }

            h = 0;
            w = 0;
            x = y = 0;
            scaleX = 1;
            scaleY = 1;
            textSet = copyDimension = centerOrigin = false;
            align = null;
            alignBy = null;
            return actor;
        }

        public Builder<V> color(String color) {
            return this.color(Create.parseColor(color));
        }

        public Builder<V> colorG(int g) {
            this.color(g, g, g);
            return this;
        }

        /**
         * colorRGBA takes alpha first; the three-value form below passes 255 for an opaque color.
         */
        public Builder<V> color(int r, int g, int b, int a) {
            return this.color(ColorHelper.colorRGBA(a, r, g, b));
        }

        public Builder<V> color(int r, int g, int b) {
            actor.setColor(ColorHelper.colorRGBA(255, r, g, b));
            return this;
        }

        public Builder<V> color(int val) {
            actor.setColor(val);
            return this;
        }

        public Builder<V> copyDimension() {
            copyDimension = true;
            return this;
        }

        public Builder<V> scale(float f1, float f2) {
            scaleX = f1;
            scaleY = f2;
            return this;
        }

        public Builder<V> scale(float f) {
            scaleX = f;
            scaleY = f;
            return this;
        }

        /**
         * Uses the absolute value so repeated flips stay flipped; a later scale() call replaces
         * it, so scale(2).flipX() gives -2 but flipX().scale(2) gives 2.
         */
        public Builder<V> flipX() {
            scaleX = -Math.abs(scaleX);
            return this;
        }

        public Builder<V> flipY() {
            scaleY = -Math.abs(scaleY);
            return this;
        }

        /**
         * When align is also set, these become offsets from the aligned spot rather than absolute
         * coordinates.
         */
        public Builder<V> pos(float x, float y) {
            this.x = x * BUILD_SCALE;
            this.y = y * BUILD_SCALE;
            return this;
        }

        /**
         * Fractions are dropped: size(10.7f, 5.2f) stores 10 by 5.
         */
        public Builder<V> size(float w, float h) {
            return size((int) w, (int) h);
        }

        public Builder<V> size(int w, int h) {
            this.w = w * BUILD_SCALE;
            this.h = h * BUILD_SCALE;
            return this;
        }

        /**
         * Adds the deltas before truncating, so a 100.6 wide actor with dw 0 gives 100.
         */
        public Builder<V> size(IActor build, float dw, float dh) {
            return size((int) (build.width() + dw), (int) (build.height() + dh));
        }

        public Builder<V> size(IActor build) {
            return size(build, 0, 0);
        }

        public Builder<V> fullScreen() {
            return size(ScreenHelper.SCREEN_WIDTH, ScreenHelper.SCREEN_HEIGHT);
        }

        public Builder<V> fullScreen(int dw, int dh) {
            return size(ScreenHelper.SCREEN_WIDTH - dw, ScreenHelper.SCREEN_HEIGHT - dh);
        }

        public Builder<V> dimension(int x, int y, int w, int h) {
            return pos(x, y).size(w, h);
        }

        public Builder<V> align(CreateHelper.Align align) {
            this.align = align;
            return this;
        }

        /**
         * Copies the given actor's visibility, so the built actor is shown when that one is
         * visible.
         */
        public Builder<V> hide(IActor actor) {
            return visible(actor.isVisible());
        }

        public Builder<V> hide() {
            return visible(false);
        }

        public Builder<V> visible(Callable.CRBoolean flag) {
            return visible(flag.call());
        }

        public Builder<V> visible(boolean flag) {
            actor.setVisible(flag);
            return this;
        }

        public Builder<V> disable() {
            actor.setTouchable(Touchable.disabled);
            return this;
        }

        public Builder<V> align(IActor actor, CreateHelper.Align align, int dx, int dy) {
            return this.align(actor, align).pos(dx, dy);
        }

        /**
         * Passes a null target, which done() replaces with the virtual parent.
         */
        public Builder<V> align(CreateHelper.Align align, int dx, int dy) {
            return this.align((IActor) null, align).pos(dx, dy);
        }

        public Builder<V> align(IActor actor, CreateHelper.Align align) {
            this.align = align;
            alignBy = actor;
            return this;
        }

        /**
         * Relies on the actor already having a parent.
         */
        public Builder<V> addBefore(IActor beforeActor) {
            actor.getParent().addActorBefore(beforeActor, actor);
            return this;
        }

        public Builder<V> addAfter(IActor afterActor) {
            actor.getParent().addActorAfter(afterActor, actor);
            return this;
        }

        /**
         * Takes position and size from another actor; a zero width or height there leaves this
         * actor's own size, as done() skips zeros.
         */
        public Builder<V> fill(IActor actor) {
            x = actor.getX();
            y = actor.getY();
            w = actor.width();
            h = actor.height();
            return this;
        }

        /**
         * Sets the tile grid before the index; tiles(0, 1, 3) sets a 1 by 3 grid and shows tile 0.
         */
        public Builder<V> tiles(int row, int tilesX, int tilesY) {
            ISprite sprite = (ISprite) actor;
            sprite.setTiles(tilesX, tilesY);
            sprite.setTileIndex(row);
            return this;
        }

        public Builder<V> angle(int angle) {
            actor.setAngle(angle);
            return this;
        }

        public Builder<V> text(String text) {
            if (actor instanceof TextSetter) {
                ((TextSetter) actor).setText(text);
            }
            return this;
        }

        public Builder<V> image(String image) {
            if (actor instanceof ISetImage) {
                ((ISetImage) actor).setImage(image);
            }
            return this;
        }

        public Builder<V> name(String name) {
            actor.setName(name);
            return this;
        }

        /** For shift actor relative below others forward */
        public Builder<V> layer(int layer) {
            // Clamped to 0..18, so layer(25) gives 18 and layer(-3) gives 0.
            actor.setLayer(CalcUtils.limit(layer, 0, 18));
            return this;
        }

        /**
         * Like addBefore, this needs a parent; Ui.text and Ui.sprite add the actor to the holder
         * before returning the builder.
         */
        public Builder<V> moveBack() {
            actor.getParent().moveBack(actor);
            return this;
        }

    }
}
