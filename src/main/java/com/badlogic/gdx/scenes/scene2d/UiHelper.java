/*
 * Static helpers for placing, sizing, showing, colouring, ordering and finding scene2d actors.
 * Most position and size helpers come in two forms: the plain form multiplies its arguments by
 * ScreenHelper.BUILD_SCALE, so callers work in design units, while the Abs form applies the values
 * unchanged. Many setters have overloads for one actor, varargs, libGDX Array and java.util.List,
 * and most of these skip null entries. The nested Find classes are EachElementAction predicates
 * that are passed to find, which walks a group's child tree and returns the first actor the
 * predicate accepts. The class keeps no shared state of its own, and every scaled helper reads the
 * ScreenHelper factors at call time.
 */
package com.badlogic.gdx.scenes.scene2d;

import cm.common.gdx.GdxHelper;
import cm.common.gdx.api.assets.RegionData;
import cm.common.gdx.api.localization.LocaleApi;
import cm.common.gdx.api.screen.Screen;
import cm.common.gdx.api.screen.ScreenApi;
import cm.common.gdx.api.screen.ScreenHelper;
import cm.common.gdx.app.App;
import cm.common.gdx.creation.DrawableSetter;
import cm.common.gdx.creation.ImageSetter;
import cm.common.gdx.creation.TextProvider;
import cm.common.gdx.creation.TextSetter;
import cm.common.util.array.EachElementAction;
import cm.common.util.link.ModelProvider;
import cm.common.util.math.PointInt;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CActor;
import com.badlogic.gdx.scenes.scene2d.ui.CImage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import java.util.List;

/**
 * Has no fields and is never instantiated by the shown code. Results of the scaled helpers follow
 * whatever values ScreenHelper holds when each call runs.
 */
public class UiHelper {
    /**
     * Scales a horizontal length by the screen scale factor rather than BUILD_SCALE. getRelY below
     * does the same for the vertical axis with SCREEN_SCALE_Y.
     */
    public static float getRelX(final float w) {
        return w * ScreenHelper.SCREEN_SCALE_X;
    }

    public static float getRelY(final float h) {
        return h * ScreenHelper.SCREEN_SCALE_Y;
    }

    /**
     * Converts a design-unit coordinate to actor units. For example, if BUILD_SCALE were 1.5,
     * getX(100) would give 150. getY, getW and getH apply the same single factor, so both axes
     * scale uniformly.
     */
    public static float getX(final float x) {
        return x * ScreenHelper.BUILD_SCALE;
    }

    public static float getY(final float y) {
        return y * ScreenHelper.BUILD_SCALE;
    }

    public static float getW(final float w) {
        return w * ScreenHelper.BUILD_SCALE;
    }

    /**
     * Inverse of getW: it divides instead of multiplying, so getRevertedW(getW(w)) returns w up to
     * float rounding. It relies on BUILD_SCALE being non-zero.
     */
    public static float getRevertedW(final float w) {
        return w / ScreenHelper.BUILD_SCALE;
    }

    public static float getH(final float h) {
        return h * ScreenHelper.BUILD_SCALE;
    }

    public static float getRevertedH(final float h) {
        return h / ScreenHelper.BUILD_SCALE;
    }


    /**
     * Moves the actor by a scaled amount rather than setting its position. It returns the same
     * actor so the call can be chained inside an expression.
     */
    public static <T extends Actor> T offsetX(final T result, final float x) {
        result.x += x * ScreenHelper.BUILD_SCALE;

        return result;

    }


    /**
     * Applies the same scaled shift to every non-null actor. Null entries are passed over
     * silently.
     */
    public static void offsetX(final float offset, final Actor... addresses) {
        for (final Actor actor : addresses) {
            if (actor != null)
                actor.x += offset * ScreenHelper.BUILD_SCALE;
        }
    }

    public static <T extends Actor> T offsetY(final T result, final float y) {
        result.y += y * ScreenHelper.BUILD_SCALE;
        return result;
    }

    /**
     * Shifts both axes in one call. With BUILD_SCALE 2, offset(a, 5, -3) moves a by +10 in x and
     * -6 in y.
     */
    public static <T extends Actor> T offset(final T result, final float x, final float y) {
        result.x += x * ScreenHelper.BUILD_SCALE;
        result.y += y * ScreenHelper.BUILD_SCALE;
        return result;
    }

    /**
     * Array overload: each non-null entry is shifted through offset(T, x, y), so the scaling is
     * applied once per actor.
     */
    public static void offset(final float xx, final float yy, final Array<? extends Actor> actors) {
        for (final Actor actor : actors) {
            if (actor != null) {
                offset(actor, xx, yy);
            }
        }
    }

    public static void offset(final float xx, final float yy, final Actor... actors) {
        for (final Actor actor : actors) {
            offset(actor, xx, yy);
        }
    }

    public static void offset(final float xx, final float yy, final List<? extends Actor> actors) {
        for (final Actor actor : actors) {
            offset(actor, xx, yy);
        }
    }

    /**
     * Abs variants add the raw amounts with no BUILD_SCALE factor. Use them when the value is
     * already in actor units, for example one read from another actor's getX.
     */
    public static <T extends Actor> T offsetXAbs(final T result, final float x) {
        result.x += x;
        return result;

    }


    public static void offsetXAbs(final float offset, final Actor... addresses) {
        for (final Actor actor : addresses) {
            if (actor != null)
                actor.x += offset;
        }
    }

    public static <T extends Actor> T offsetYAbs(final T result, final float y) {
        result.y += y;
        return result;
    }

    /**
     * Raw two-axis shift, returning the same actor for chaining.
     */
    public static <T extends Actor> T offsetAbs(final T result, final float x, final float y) {
        result.x += x;
        result.y += y;
        return result;
    }

    public static void offsetAbs(final float x, final float y, final Actor... actors) {
        for (final Actor x2 : actors) {
            offsetAbs(x2, x, y);
        }
    }

    /**
     * Recurses up getParent until an actor has no parent and returns that root. An actor with no
     * parent is returned as is.
     */
    public static Actor getMostParent(final Actor actor) {
        return actor.getParent() != null ? getMostParent(actor.getParent()) : actor;
    }

    /**
     * Sets both scale factors to the same value. The actor's origin determines the point the
     * scaling is centred on.
     */
    public static <T extends Actor> T setScale(final T actor, final float scale) {
        actor.scaleX = scale;
        actor.scaleY = scale;
        return actor;
    }

    public static void setScale(final float scale, final Actor... actors) {
        for (final Actor actor : actors) {
            if (actor != null)
                setScale(actor, scale);
        }
    }

    /**
     * Sizes the actor in design units. With BUILD_SCALE 1.5, setSize(a, 200, 40) gives a size of
     * 300 by 60.
     */
    public static <T extends Actor> T setSize(final T stack, final int w, final int h) {
        stack.setSize(w * ScreenHelper.BUILD_SCALE, h * ScreenHelper.BUILD_SCALE);
        return stack;
    }

    public static <T extends Actor> T setSize(final T stack, final float w, final float h) {
        stack.setSize(w * ScreenHelper.BUILD_SCALE, h * ScreenHelper.BUILD_SCALE);
        return stack;
    }

    /**
     * Computes the scaled width and height once and then applies them to every non-null element. A
     * null array is ignored.
     */
    public static <T extends Actor> void setSize(final T[] stacks, final int w, final int h) {
        if (stacks == null) return;
        final float wf = w * ScreenHelper.BUILD_SCALE;
        final float hf = h * ScreenHelper.BUILD_SCALE;
        for (final Actor stack : stacks) {
            if (stack != null)
                stack.setSize(wf, hf);
        }
    }


    /**
     * When the argument's static type is a Widget, Java picks these overloads over the Actor ones
     * because Widget is the narrower bound. The scaling is identical.
     */
    public static <T extends Widget> T setSize(final T stack, final int w, final int h) {
        stack.setSize(w * ScreenHelper.BUILD_SCALE, h * ScreenHelper.BUILD_SCALE);
        return stack;
    }

    public static <T extends Widget> T setSize(final T stack, final float w, final float h) {
        stack.setSize(w * ScreenHelper.BUILD_SCALE, h * ScreenHelper.BUILD_SCALE);
        return stack;
    }

    /**
     * Sets the position absolutely, replacing it rather than adding to it, in design units.
     */
    public static <T extends Actor> T setPos(final T actor, final float x, final float y) {
        actor.x = x * ScreenHelper.BUILD_SCALE;
        actor.y = y * ScreenHelper.BUILD_SCALE;
        return actor;


    }

    /**
     * Places every non-null actor at the same scaled point. Useful for stacking overlays on one
     * spot.
     */
    public static void setPos(final float x, final float y, final Actor... actors) {
        for (final Actor actor : actors) {
            if (actor != null) {
                actor.x = ScreenHelper.BUILD_SCALE * x;
                actor.y = ScreenHelper.BUILD_SCALE * y;
            }
        }
    }

    public static void setPos(final float x, final float y, final List<Actor> actors) {
        for (final Actor actor : actors) {
            if (actor != null) {
                actor.x = ScreenHelper.BUILD_SCALE * x;
                actor.y = ScreenHelper.BUILD_SCALE * y;
            }
        }
    }

    public static void setPos(final float x, final float y, final Array<? extends Actor> actors) {
        for (final Actor actor : actors) {
            if (actor != null) {
                actor.x = ScreenHelper.BUILD_SCALE * x;
                actor.y = ScreenHelper.BUILD_SCALE * y;
            }
        }
    }


    /**
     * Sizes the actor to the full screen: SCREEN_WIDTH times SCREEN_SCALE_X by SCREEN_HEIGHT times
     * SCREEN_SCALE_Y. BUILD_SCALE is not involved.
     */
    public static <T extends Actor> T setFullScreen(final T stack) {
        stack.setSize(ScreenHelper.SCREEN_WIDTH * ScreenHelper.SCREEN_SCALE_X, ScreenHelper.SCREEN_HEIGHT * ScreenHelper.SCREEN_SCALE_Y);
        return stack;
    }

    /**
     * Raw size. A null actor is returned unchanged instead of being sized.
     */
    public static <T extends Actor> T setSizeAbs(final T stack, final int w, final int h) {
        if (stack == null) return stack;
        stack.setSize(w, h);
        return stack;
    }

    public static <T extends Actor> T setSizeAbs(final T stack, final float w, final float h) {
        if (stack == null) return stack;
        stack.setSize(w, h);
        return stack;
    }

    /**
     * Raw size for every non-null element; a null array is ignored.
     */
    public static <T extends Actor> void setSizeAbs(final T[] stacks, final int w, final int h) {
        if (stacks == null) return;

        for (final Actor stack : stacks) {
            if (stack != null)
                stack.setSize(w, h);
        }
    }


    public static <T extends Actor> void setSizeAbs(final T[] stacks, final float w, final float h) {
        if (stacks == null) return;

        for (final Actor stack : stacks) {
            if (stack != null)
                stack.setSize(w, h);
        }
    }

    public static <T extends Widget> T setSizeAbs(final T stack, final int w, final int h) {
        stack.setSize(w, h);
        return stack;
    }

    public static <T extends Widget> T setSizeAbs(final T stack, final float w, final float h) {
        stack.setSize(w, h);
        return stack;
    }

    /**
     * Raw absolute position, returning the actor for chaining.
     */
    public static <T extends Actor> T setPosAbs(final T actor, final float x, final float y) {
        actor.x = x;
        actor.y = y;
        return actor;


    }

    public static void setPosAbs(final float x, final float y, final Actor... actors) {
        for (final Actor actor : actors) {
            if (actor != null) {
                actor.x = x;
                actor.y = y;
            }
        }
    }

    public static void setPosAbs(final float x, final float y, final List<Actor> actors) {
        for (final Actor actor : actors) {
            if (actor != null) {
                actor.x = x;
                actor.y = y;
            }
        }
    }

    public static void setPosAbs(final float x, final float y, final Array<? extends Actor> actors) {
        for (final Actor actor : actors) {
            if (actor != null) {
                actor.x = x;
                actor.y = y;
            }
        }
    }

    /**
     * After swapping the drawable, it resizes the image to its preferred size, so the image takes
     * the new region's natural dimensions. A null region collapses it to 0 by 0.
     */
    public static void setRegion(final Image image, final TextureRegionDrawable region) {
        image.setDrawable(region != null ? region : null);
        if (region == null) {
            image.setSize(0, 0);
        } else {
            image.setSize(image.getPrefWidth(), image.getPrefHeight());
        }
    }

    /**
     * The requested size is raised to at least the patch's total width and height. For example, a
     * patch totalling 20 by 10 with w=5 and h=30 yields 20 by 30. A null patch clears the drawable
     * and sets the size to 0 by 0.
     */
    public static void setNinePatch(final Image image, final NinePatch patch, final float w, final float h) {
        image.setDrawable(patch != null ? new NinePatchDrawable(patch) : null);
        if (patch != null) {
            image.invalidate();
            image.setSize(Math.max(w, patch.getTotalWidth()), Math.max(h, patch.getTotalHeight()));
        } else {
            image.setSize(0, 0);
        }
    }

    /**
     * Unlike setRegion, a non-null drawable leaves the image's current size untouched. Only a null
     * drawable resets the size to 0 by 0.
     */
    public static void setNinePatch(final Image image, final NinePatchDrawable drawable) {
        image.setDrawable(drawable != null ? drawable : null);
        if (drawable == null) {
            image.setSize(0, 0);
        }
    }

    /**
     * The class check is exact, so a subclass of NinePatchDrawable is resized to its preferred
     * size like any other drawable. An image of 0 by 0 that receives a nine-patch also takes its
     * preferred size.
     */
    public static void setDrawable(final Image image, final Drawable drawable) {
        image.setDrawable(drawable != null ? drawable : null);
        // an already sized image keeps its size when it gets a nine-patch
        if (drawable == null ||
                image.getWidth() <= 0 ||
                image.getHeight() <= 0 ||
                drawable.getClass() != NinePatchDrawable.class) {
            if (drawable == null) {
                image.setSize(0, 0);
            } else {
                image.setSize(image.getPrefWidth(), image.getPrefHeight());
            }
        }
    }


    /**
     * Requires the image's drawable to be a NinePatchDrawable. Any other drawable fails the cast
     * with a ClassCastException.
     */
    public static NinePatch getPatch(final Image image) {
            return ((NinePatchDrawable)image.getDrawable()).getPatch();
    }


    /**
     * Returns null when the image has no drawable. Otherwise the drawable must be a
     * TextureRegionDrawable, or the cast fails.
     */
    public static TextureRegion getRegion(final Image image) {
        final Drawable drawable = image.getDrawable();
        return (drawable == null ? null : ((TextureRegionDrawable) drawable).getRegion());
    }

    /**
     * Writes the origin fields directly in raw units, with no BUILD_SCALE factor.
     */
    public static Actor setOrigin(final Actor actor, final float x, final float y) {
        actor.originX = x;
        actor.originY = y;
        return actor;
    }

    public static void setOrigin(final float x, final float y, final Actor... actors) {
        if (actors == null) return;
        for (final Actor actor : actors) {
            if (actor != null) {
                setOrigin(actor, x, y);
            }
        }
    }

    public static void setCenterOrigin(final Actor... actors) {
        for (final Actor actor : actors) {
            setCenterOrigin(actor);
        }
    }


    /**
     * Uses the width and height the actor has at this moment. Call it after sizing, because a
     * later resize does not move the origin.
     */
    public static Actor setCenterOrigin(final Actor actor) {
        actor.originX = actor.width / 2f;
        actor.originY = actor.height / 2f;
        return actor;
    }

    /**
     * Clears the group's contents first, then resets the group itself as an actor.
     */
    public static void resetGroup(final Group actor) {
        if (actor == null) return;
        actor.clear();
        resetActor(actor);
    }

    /**
     * Clears actions before anything else, so that no pending action can later overwrite the
     * values reset here. The actor is then detached from its parent and has its position, origin,
     * rotation, scale, colour, touchability and visibility restored to defaults. Size is left as
     * it was.
     */
    public static void resetActor(final Actor actor) {
        if (actor == null) return;
        actor.clearActions();
        actor.remove();
        actor.originY = 0;
        actor.originX = 0;
        actor.y = 0;
        actor.x = 0;
        actor.rotation = 0;
        actor.color.b = 1f;
        actor.color.g = 1f;
        actor.color.r = 1f;
        actor.color.a = 1f;
        actor.scaleX = 1;
        actor.scaleY = 1;
        actor.setTouchable(Touchable.enabled);
        actor.setVisible(true);
    }


    /**
     * Starts from the actor's parent, so the actor itself is never returned even if it matches. It
     * climbs until it finds an ancestor whose class is the given type or a subclass of it, and
     * returns null at the root.
     */
    public static <T extends Group> T findParent(final Class<T> tipe, final Actor actor) {
        if (actor.getParent() == null) return null;
        if (tipe.isAssignableFrom(actor.getParent().getClass()))
            return (T) actor.getParent();
        return findParent(tipe, actor.getParent());
    }

    /**
     * Maps true to Touchable.enabled and false to Touchable.disabled for each non-null actor.
     */
    public static void setTouchable(final boolean touchable, final Actor... actors) {
        for (final Actor actor : actors) {
            if (actor != null)
                actor.setTouchable(touchable ? Touchable.enabled : Touchable.disabled);

        }
    }

    public static void setVisible(final boolean visible, final Actor actor) {
        if (actor != null)
            actor.setVisible(visible);

    }

    /**
     * The test uses max before decrementing it. With max 2 and three actors, the first two are
     * changed and the third triggers the return. Null entries still use up one of the max slots.
     */
    public static void setVisible(final boolean visible, int max, final Actor... actors) {
        if (actors == null) return;
        for (final Actor actor : actors) {
            if (max-- <= 0) return;
            if (actor != null)
                actor.setVisible(visible);

        }
    }

    public static void setVisible(final boolean visible, final Actor... actors) {
        if (actors == null) return;
        for (final Actor actor : actors) {
            if (actor != null)
                actor.setVisible(visible);

        }
    }

    /**
     * Fixed-arity overloads for two to six actors cover the same job as the varargs form without
     * creating an array. Each argument is checked for null.
     */
    public static void setVisible(final boolean visible, final Actor a, final Actor b) {
        if (a != null)
            a.setVisible(visible);
        if (b != null)
            b.setVisible(visible);

    }

    public static void setVisible(final boolean visible, final Actor a, final Actor b, final Actor c) {
        if (a != null)
            a.setVisible(visible);
        if (b != null)
            b.setVisible(visible);
        if (c != null)
            c.setVisible(visible);

    }

    public static void setVisible(final boolean visible, final Actor a, final Actor b, final Actor c, final Actor d) {
        if (a != null)
            a.setVisible(visible);
        if (b != null)
            b.setVisible(visible);
        if (c != null)
            c.setVisible(visible);
        if (d != null)
            d.setVisible(visible);
    }

    public static void setVisible(final boolean visible, final Actor a, final Actor b, final Actor c, final Actor d, final Actor e) {
        if (a != null)
            a.setVisible(visible);
        if (b != null)
            b.setVisible(visible);
        if (c != null)
            c.setVisible(visible);
        if (d != null)
            d.setVisible(visible);
        if (e != null)
            e.setVisible(visible);
    }

    public static void setVisible(final boolean visible, final Actor a, final Actor b, final Actor c, final Actor d, final Actor e, final Actor f) {
        if (a != null)
            a.setVisible(visible);
        if (b != null)
            b.setVisible(visible);
        if (c != null)
            c.setVisible(visible);
        if (d != null)
            d.setVisible(visible);
        if (e != null)
            e.setVisible(visible);
        if (f != null)
            f.setVisible(visible);
    }


    public static void setVisible(final boolean visible, final Array<? extends Actor> actor) {
        if (actor == null) return;
        for (final Actor o : actor) {
            if (o != null)
                o.setVisible(visible);
        }
    }

    /**
     * Applies the checked state to every non-null button; a null array is ignored.
     */
    public static void setChecked(final boolean checked, final Button... buttons) {
        if (buttons == null) return;
        for (final Button button : buttons) {
            if (button != null)
                button.setChecked(checked);
        }
    }


    public static void setVisible(final boolean visible, final List<? extends Actor> actors) {
        if (actors == null) return;
        for (final Actor actor : actors) {
            if (actor != null)
                actor.setVisible(visible);
        }
    }

    public static void clearActions(final Actor... actors) {
        for (final Actor actor : actors) {
            if (actor != null)
                actor.clearActions();
        }
    }

    public static void clearActions(final List<? extends Actor> actors) {
        for (final Actor actor : actors) {
            if (actor != null)
                actor.clearActions();
        }
    }

    /**
     * Entry point that walks each non-null actor's whole subtree.
     */
    public static void clearActionsRecursive(final Actor... actors) {
        for (final Actor actor : actors) {
            if (actor != null) {
                clearActionsRecursive(actor);
            }
        }
    }

    /**
     * Clears this actor's actions, then, for a Group, descends into its children through the Array
     * overload. Each nested group is handled the same way, so every descendant is reached.
     */
    public static void clearActionsRecursive(final Actor actor) {
        actor.clearActions();
        if (actor instanceof Group) {
            clearActionsRecursive(((Group) actor).getChildren());
        }
    }

    public static void clearActionsRecursive(final Array<Actor> actors) {
        for (final Actor actor : actors) {
            if (actor != null) {
                clearActionsRecursive(actor);
            }
        }
    }

    /**
     * Index-based walk over the list, skipping null elements, with each element's subtree cleared
     * as above.
     */
    public static void clearActionsRecursive(final List<Actor> actors) {
        for (int i = 0; i < actors.size(); i++) {
            final Actor actor = actors.get(i);
            if (actor != null) {
                clearActionsRecursive(actor);
            }
        }
    }

    public static void removeActors(final Actor... actors) {
        if (actors == null) return;
        for (final Actor actor : actors) {
            if (actor != null)
                actor.remove();
        }
    }

    public static void removeActors(final Array<Actor> actors) {
        if (actors == null) return;
        for (final Actor actor : actors) {
            if (actor != null)
                actor.remove();
        }
    }

    /**
     * Adds each non-null actor to the group in argument order, so later arguments are drawn on top
     * of earlier ones.
     */
    public static void addActor(final Group target, final Actor... actors) {
        if (actors == null) return;
        for (final Actor actor : actors) {
            if (actor != null)
                target.addActor(actor);
        }
    }

    /**
     * Each actor is inserted directly before b, which keeps the argument order. For example, a1
     * and then a2 gives the children order a1, a2, b.
     */
    public static void addActorsBefore(final Group target, final Actor b, final Actor... actors) {
        if (actors == null) return;
        for (final Actor actor : actors) {
            if (actor != null)
                target.addActorBefore(b, actor);
        }
    }

    public static void addActor(final Stage target, final Actor... actors) {
        if (actors == null) return;
        for (final Actor actor : actors) {
            if (actor != null)
                target.addActor(actor);
        }
    }

    /**
     * Iterates from the last index down. If removing an actor also drops it from this list, the
     * indices still to be visited stay valid.
     */
    public static void removeActors(final List<? extends Actor> actors) {
        if (actors == null) return;
        for (int i = actors.size() - 1; i >= 0; i--) {
            final Actor actor = actors.get(i);
            if (actor != null)
                actor.remove();
        }
    }


    /**
     * Color.set copies the components into the actor's own colour object, so later changes to the
     * passed Color do not affect the actor.
     */
    public static void setColor(final Color color, final Actor actor) {
        if (actor != null)
            actor.color.set(color);

    }

    public static void setColor(final Color color, final Actor... actors) {
        for (final Actor actor : actors) {
            if (actor != null)
                actor.color.set(color);

        }
    }

    public static void setColor(final Color color, final Array<Actor> actor) {
        for (final Actor actor1 : actor) {
            if (actor1 != null)
                actor1.color.set(color);
        }
    }

    public static void setColor(final Color color, final List<Actor> actor) {
        for (int i = actor.size() - 1; i >= 0; i--) {
            final Actor anActor = actor.get(i);
            if (anActor != null)
                anActor.color.set(color);
        }
    }

    /**
     * Only disables touch; there is no matching enable here, so use setTouchable(true, ...) to
     * restore it.
     */
    public static void disableTouch(final Actor... actors) {
        for (final Actor actor : actors) {
            if (actor != null)
                actor.setTouchable(Touchable.disabled);
        }
    }


    /**
     * Disposes each non-null resource in argument order.
     */
    public static void dispose(final Disposable... images) {
        for (final Disposable image : images) {
            if (image != null)
                image.dispose();
        }
    }


    /**
     * Copies source's raw width and height onto every target. setSizeAbs returns without effect
     * for a null target.
     */
    public static void setSize(final Actor source, final Actor... targets) {
        for (final Actor target : targets) {
            UiHelper.setSizeAbs(target, source.width, source.height);
        }
    }

    public static void copyDimension(final Actor source, final Actor target) {
        UiHelper.setSizeAbs(source, target.width, target.height);
    }

    public static <T extends Widget> void copyDimension(final T source, final Actor target) {
        if (source != null && target != null) {
            UiHelper.setSizeAbs(source, target.width, target.height);
        }
    }

    /**
     * Defaults to adding an ellipsis when text is cut.
     */
    public static void setCropText(final Label label, final CharSequence text, final int W) {
        setCropText(label, text, W, true);
    }

    /**
     * The full text is tried first and is shown without dots if it fits. Otherwise one trailing
     * character is cut per pass and the label is re-measured. For example, "Hello" too wide for W
     * tries "Hell...", then "Hel...", and so on. The loop stops once the width is at most W or a
     * single character remains, even if the label is still too wide.
     */
    public static void setCropText(final Label label, final CharSequence text, final int W, final boolean hasPoint) {
        final StringBuilder msg = new StringBuilder(text);
        label.setText(text);
        while (label.getWidth() > W && msg.length() > 1) {
            msg.setLength(msg.length() - 1);
            if (hasPoint) {
                label.setText(msg + "...");
            } else {
                label.setText(msg);
            }
        }
    }

    /**
     * The first pass counts the visible actors so the result array can be sized exactly, and the
     * second pass fills it in argument order. No actors visible yields an empty array.
     */
    public static Actor[] getVisible(final Actor... actors) {
        int count = 0;
        for (final Actor actor : actors) {
            if (actor.isVisible()) {
                count++;
            }
        }
        final Actor[] result = new Actor[count];
        int i = 0;
        for (final Actor actor : actors) {
            if (actor.isVisible()) {
                result[i++] = actor;
            }
        }
        return result;
    }

    /**
     * Same as setCenterOrigin but goes through getWidth, getHeight and setOrigin.
     */
    public static void centerOrigin(final Actor... actors) {
        for (final Actor actor : actors) {
            actor.setOrigin(actor.getWidth() * .5f, actor.getHeight() * .5f);
        }
    }

    public static void centerOrigin(final Actor actor) {
        actor.setOrigin(actor.getWidth() * .5f, actor.getHeight() * .5f);
    }

    /**
     * Adds b's position to a's. For example, a at (3,4) and b at (10,20) puts a at (13,24).
     * reverseOffset below subtracts it again.
     */
    public static void offset(final Actor a, final Actor b) {
        a.setPosition(a.getX() + b.getX(), a.getY() + b.getY());
    }

    public static void reverseOffset(final Actor a, final Actor b) {
        a.setPosition(a.getX() - b.getX(), a.getY() - b.getY());
    }


    /**
     * Empty or negative sizes never intersect. With a = (0,0,10,10) and b = (5,5,10,10), all four
     * tests pass and the result is true. Moving b to x=10 makes right (10) not greater than b.x
     * (10), so edges that only touch count as no intersection.
     */
    public static boolean intersects(final Rectangle a, final Rectangle b) {
        final float width = a.width;
        final float height = a.height;
        final float width2 = b.width;
        final float height2 = b.height;
        if (width2 <= 0 || height2 <= 0 || width <= 0 || height <= 0) {
            return false;
        }
        final float right2 = width2 + b.x;
        final float top2 = height2 + b.y;
        final float right = width + a.x;
        final float top = height + a.y;
        // the "<" checks accept sums that overflowed
        return (right2 < b.x || right2 > a.x)
                && (top2 < b.y || top2 > a.y)
                && (right < a.x || right > b.x)
                && (top < a.y || top > b.y);
    }

    /**
     * Each actor is sent to the back in turn, so the last argument ends up furthest back.
     */
    public static void toBack(final Actor... actors) {
        for (final Actor actor : actors) {
            actor.toBack();
        }

    }

    /**
     * Clears text by passing an empty string to setText for every setter.
     */
    public static void resetText(final TextSetter... setters) {
        setText("", setters);
    }

    public static void setText(final String text, final TextSetter... setters) {
        TextSetter.Methods.setText(text, setters);
    }

    /**
     * Brings each actor to the front in turn, so the last argument ends up on top. Null actors are
     * skipped by the single-actor overload.
     */
    public static void addToFront(final Actor... actors) {
        for (final Actor actor : actors) {
            addToFront(actor);
        }
    }

    public static void addToFront(final Actor actor) {
        if (actor != null)
            actor.toFront();
    }

    /**
     * Appends the visible actors to list without clearing it first, so the caller can gather
     * results from several arrays into one list.
     */
    public static void collectVisible(final List<Actor> list, final Array<Actor> actors) {
        for (final Actor actor : actors) {
            if (actor.isVisible()) {
                list.add(actor);
            }
        }
    }

    public static void setRotation(final float angle, final Actor... actors) {
        if (actors == null) return;
        for (final Actor actor : actors) {
            if (actor != null) actor.setRotation(angle);
        }
    }

    /**
     * Passes the int colour straight to CActor.setColor for each non-null actor.
     */
    public static void setColor(final int color, final CActor... actors) {
        if (actors == null) return;
        for (final CActor actor : actors) {
            if (actor != null) actor.setColor(color);
        }

    }


    public static void setImage(final Drawable image, final DrawableSetter... actors) {
        if (actors == null) return;
        for (final DrawableSetter actor : actors) {
            if (actor != null) actor.setImage(image);
        }

    }

    public static void setImage(final RegionData image, final ImageSetter... actors) {
        if (actors == null) return;
        for (final ImageSetter actor : actors) {
            if (actor != null) actor.setImage(image);
        }

    }

    /**
     * Grows the size by raw amounts with no BUILD_SCALE factor. Negative values shrink it.
     */
    public static void expandSize(final float x, final float y, final Actor actor) {
        if (actor != null) {
            actor.setSize(actor.getWidth() + x, actor.getHeight() + y);
        }
    }


    /**
     * Changes only the alpha component, leaving red, green and blue untouched.
     */
    public static void setAlpha(final float a, final Actor... actors) {
        if (actors == null) return;
        for (final Actor actor : actors) {
            if (actor != null) actor.color.a = a;
        }
    }


    public static void setAlpha(final float a, final Actor actor) {
        if (actor != null) actor.color.a = a;
    }


    public static void setAlpha(final float a, final Actor actor1, final Actor actor2) {
        if (actor1 != null) actor1.color.a = a;
        if (actor2 != null) actor2.color.a = a;
    }


    /**
     * PointInt values are treated as design units, because the call goes through the scaled offset
     * overload.
     */
    public static void offset(final Actor target, final PointInt offset) {
        offset(offset.x, offset.y, target);
    }

    /**
     * The scaled height is computed once and shared by all the actors.
     */
    public static void setHeight(final float h, final Actor... actors) {
        final float height = h * ScreenHelper.BUILD_SCALE;

        for (final Actor a : actors) {
            a.setHeight(height);
        }
    }

    public static void setHeightAbs(final float h, final Actor... actors) {
        for (final Actor a : actors)
            a.setHeight(h);
    }

    /**
     * Scaled width for all actors; setWidthAbs below applies a raw width to one actor.
     */
    public static void setWidth(final float w, final Actor... actors) {
        final float width = w * ScreenHelper.BUILD_SCALE;

        for (final Actor a : actors) {
            a.setWidth(width);
        }
    }

    public static void setWidth(final float w, final Actor actor) {
        actor.setWidth(w * ScreenHelper.BUILD_SCALE);
    }

    public static void setWidthAbs(final float w, final Actor actor) {
        actor.setWidth(w);
    }


    /**
     * Sets the same index on each actor in turn. A later actor takes that slot and pushes the
     * previous one one place further up, so the given actors end up in reverse order.
     */
    public static void setZIndex(final int z, final Actor... actors) {
        for (final Actor actor : actors) {
            actor.setZIndex(z);
        }
    }

    /**
     * Runs the task at once when already on the libGDX thread. Otherwise it is handed to App.run
     * instead of being executed here.
     */
    public static void runInGdx(final Runnable runnable) {
        if (GdxHelper.isGdxThread()) {
            runnable.run();
        } else {
            App.run(runnable);
        }
    }


    /**
     * Matches actors that implement ModelProvider and return this exact model object. Comparison
     * is by identity, not equals.
     */
    public static class FindByModel implements EachElementAction<Actor> {
        private Object model;

        public FindByModel(final Object model) {
            this.model = model;
        }

        @Override
        public boolean run(final Actor actor, final int index) {
            return actor instanceof ModelProvider && ((ModelProvider) actor).getModel() == model;
        }
    }


    /**
     * Matches CImage actors whose region data is the very same RegionData instance.
     */
    public static class FindImageByRegion implements EachElementAction<Actor> {
        private RegionData model;

        public FindImageByRegion(final RegionData model) {
            this.model = model;
        }

        @Override
        public boolean run(final Actor actor, final int index) {
            return actor instanceof CImage && model == ((CImage) actor).getRegionData();
        }
    }

    /**
     * Compares the stored string with the actor's name. Actors without a name do not match.
     */
    public static class FindByTag implements EachElementAction<Actor> {
        private String model;

        public FindByTag(final String model) {
            this.model = model;
        }

        @Override
        public boolean run(final Actor actor, final int index) {
            return model.equals(actor.getName());
        }
    }

    /**
     * Looks up the localized string for the short key on every call and compares it with the text
     * of any TextProvider actor.
     */
    public static class FindByText implements EachElementAction<Actor> {
        private short model;

        public FindByText(final short model) {
            this.model = model;
        }

        @Override
        public boolean run(final Actor actor, final int index) {
            return actor instanceof TextProvider && LocaleApi.get(model).equals(((TextProvider) actor).getText());
        }
    }

    /**
     * Searches the root group of the screen registered under the given type in ScreenApi.
     */
    public static Actor find(final Class<? extends Screen> type, final EachElementAction<Actor> action) {
        return find(App.get(ScreenApi.class).getScreen(type).getRoot(), action);
    }

    /**
     * Checks all direct children before descending, so a match near the top wins over a deeper
     * one. Groups are then searched depth-first in child order. The predicate always gets index 0.
     * The method returns null when nothing matches.
     */
    public static Actor find(final Group group, final EachElementAction<Actor> action) {
        for (final Actor a : group.getChildren()) {
            if (action.run(a, 0)) {
                return a;
            }
        }

        for (final Actor a : group.getChildren()) {
            if (a instanceof Group) {
                final Actor actor = find((Group) a, action);
                if (actor != null) {
                    return actor;
                }
            }
        }

        return null;
    }

    /**
     * Sums the x offsets of all ancestors, excluding the actor's own x. For example, a parent at
     * 10 inside a group at 5 gives 15.
     */
    public static float getXCoord(final Actor actor) {
        Actor parent = actor.getParent();
        float x = 0;
        while (parent != null) {
            x += parent.getX();
            parent = parent.getParent();
        }
        return x;
    }

    /**
     * Vertical counterpart of getXCoord, summing the y offsets of all ancestors.
     */
    public static float getYCoord(final Actor actor) {
        Actor parent = actor.getParent();
        float y = 0;
        while (parent != null) {
            y += parent.getY();
            parent = parent.getParent();
        }
        return y;
    }

    /**
     * Like getXCoord, but skips ancestors with transform enabled. Only the offsets of
     * non-transforming groups are summed.
     */
    public static float getTransformXCoord(final Actor actor) {
        Group parent = actor.getParent();
        float x = 0;
        while (parent != null) {
            if (!parent.transform) {
                x += parent.getX();
            }
            parent = parent.getParent();
        }
        return x;
    }

    /**
     * Vertical counterpart of getTransformXCoord, with the same rule for transforming groups.
     */
    public static float getTransformYCoord(final Actor actor) {
        Group parent = actor.getParent();
        float y = 0;
        while (parent != null) {
            if (!parent.transform) {
                y += parent.getY();
            }
            parent = parent.getParent();
        }
        return y;
    }
}
