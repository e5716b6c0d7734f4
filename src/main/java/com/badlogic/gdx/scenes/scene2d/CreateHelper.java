/*
 * Static layout helpers for scene2d actors, plus lookups of drawables, regions and atlases through
 * the GfxApi registered in App. The measuring methods (width, height, maxWidth, maxHeight and
 * their visible or scaled forms) read each actor's current width and height. The align methods use
 * those sums to pick a start coordinate. offsetX and offsetY then walk the items and assign
 * positions one after another, and alignCenterX/Y or alignRigthX set the cross axis. alignByTarget
 * and alignByPoint place one actor against another actor or a point through the Align switch, and
 * createPages builds centered rows on full-screen Groups. Sizes must be final before any of these
 * run, because positions are computed once from the values read at call time.
 */
package com.badlogic.gdx.scenes.scene2d;

import cm.common.gdx.api.assets.RegionData;
import cm.common.gdx.api.graphics.GfxApi;
import cm.common.gdx.api.screen.ScreenHelper;
import cm.common.gdx.app.App;
import cm.common.util.CalcUtils;
import cm.common.util.array.ArrayUtils;
import cm.common.util.link.LinkId;
import cm.common.util.link.LinkTo;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.List;

public class CreateHelper {

    /**
     * Shared by every caller and created at class load; the static block below gives it the build
     * screen size.
     */
    public static final Group virtualParent = new Group();
    /**
     * Callback whose key is a RegionData; it resolves that region to a drawable and installs it on
     * the Image through setDrawable.
     */
    public static final LinkTo<Image, RegionData> linkImageByString = new LinkTo<Image, RegionData>() {
        @Override
        public void link(Image value, RegionData key) {
            setDrawable(value, key);
        }
    };

    static {
        // Runs once when the class initializes, so virtualParent has its size before any static
        // member can be used.
        UiHelper.setSizeAbs(virtualParent, ScreenHelper.BUILD_SCREEN_WIDTH, ScreenHelper.BUILD_SCREEN_HEIGHT);
    }


    /**
     * Resolves the region through the GfxApi instance that App returns, then hands the drawable to
     * UiHelper to install on the Image.
     */
    public static void setDrawable(Image res, RegionData region) {
        UiHelper.setDrawable(res, App.get(GfxApi.class).getDrawable(region));
    }

    public static TextureRegion getRegion(String name) {
        return App.get(GfxApi.class).getRegion(name);
    }

    public static TextureAtlas getAtlas(String name) {
        return App.get(GfxApi.class).getAtlas(name);
    }

    /**
     * Ignores the index it is given, so every Image linked through one instance gets the same
     * region.
     */
    public static class LinkImage implements LinkId<Image> {

        private final RegionData image;

        public LinkImage(RegionData image) {
            this.image = image;
        }

        @Override
        public void link(Image image, int index) {
            setDrawable(image, this.image);
        }
    }

    /**
     * Items sit side by side with gap between them, starting at x + (width - total) / 2. A
     * negative width means the total itself is used, so the row starts exactly at x. Example: x=0,
     * width=100, item widths 20 and 30, gap 10 gives total 60 and start 20, so the items land at
     * x=20 and x=50. Every item is then centered vertically on y. The returned value is the row's
     * own width, not the width passed in.
     */
    public static float alignCenterW(float x, float y, float gap, float width/*if -1 calc width*/, Actor... items) {
        float totalWidth = width(gap, items);
        float lx = x + ((width < 0 ? totalWidth : width) - totalWidth) * 0.5f;
        offsetX(lx, gap, items);
        alignCenterY(y, items);
        return totalWidth;
    }

    /**
     * The total comes from the int width overload, whose compound += truncates the running sum to
     * an int at each item. Fractional widths can therefore shrink the total a little, while
     * offsetX still steps by the full float widths.
     */
    public static int alignCenterW(int x, int y, int gap, int width/*if -1 calc width*/, int w, int h, Actor... items) {
        int totalWidth = width(gap, w, h, items);
        float lx = x + ((width < 0 ? totalWidth : width) - totalWidth) * 0.5f;
        offsetX(lx, gap, items);
        alignCenterY(y, items);
        return totalWidth;
    }

    // Lays the items out in rows of h items, each row gap2 lower than the previous one
    public static float alignCenterW(float x, float y, float gap, float gap2, float width/*if -1 calc width*/, int h, Actor... items) {
        float height = 0;
        int length = items.length;
        int i = 1;
        // Each pass takes min(h, length) items starting at fromIndex and reduces length by h.
        // Example: 5 items with h=2 give rows of 2, 2 and 1, and the loop stops once length
        // reaches -1.
        for (int fromIndex = 0; length >= 0; fromIndex += h) {
            // i starts at 1, so the first row is centered at y - gap2 rather than at y. Later rows
            // step down by another gap2 each.
            float curr = alignCenterW(x, y - gap2 * (i++), gap, width, ArrayUtils.subArray(items, fromIndex, length >= h ? h : length));
            // The value returned is the widest row's total width.
            height = Math.max(height, curr);
            length -= h;
        }
        return height;
    }


    /**
     * Same centering as the varargs form, but for a libgdx Array. Only x and y are ints here; the
     * math stays in float.
     */
    public static float alignCenterW(int x, int y, float gap, float width/*if -1 calc width*/, Array<Actor> actors) {
        float totalWidth = width(gap, actors);
        float lx = x + ((width < 0 ? totalWidth : width) - totalWidth) * 0.5f;
        offsetX(lx, gap, actors);
        alignCenterY(y, actors);
        return totalWidth;
    }


    /**
     * List form; the total uses the int width overload, so it is truncated step by step like the
     * other int variant.
     */
    public static int alignCenterW(int x, int y, int gap, int width/*if -1 calc width*/, List<Actor> actors) {
        int totalWidth = width(gap, actors);
        float lx = x + ((width < 0 ? totalWidth : width) - totalWidth) * 0.5f;
        offsetX(lx, gap, actors);
        alignCenterY(y, actors);
        return totalWidth;
    }


    /**
     * Stacks the actors upward. offsetY gives the first element the lowest y and each next one a y
     * higher by its height plus gap. The block starts at y + (height - total) / 2, or at y when
     * height is negative, and each actor is centered horizontally on x.
     */
    public static <T extends Actor> float alignCenterH(int x, int y, float gap, float height, List<T> actors) {
        float totalHeight = height(gap, actors);
        float ly = y + ((height < 0 ? totalHeight : height) - totalHeight) * 0.5f;
        offsetY(ly, gap, actors);
        alignCenterX(x, actors);
        return totalHeight;
    }

    /**
     * Int total from height(int, Array), which truncates on each += step. The start y is still
     * computed in float.
     */
    public static <T extends Actor> int alignCenterH(int x, int y, int gap, int height, Array<T> actors) {
        int totalHeight = height(gap, actors);
        float ly = y + ((height < 0 ? totalHeight : height) - totalHeight) * 0.5f;
        offsetY(ly, gap, actors);
        alignCenterX(x, actors);
        return totalHeight;
    }

    /**
     * Varargs form of the upward stack, with all inputs in float.
     */
    public static float alignCenterH(float x, float y, float gap, float height, Actor... items) {
        float totalHeight = height(gap, items);
        float ly = y + ((height < 0 ? totalHeight : height) - totalHeight) * 0.5f;
        offsetY(ly, gap, items);
        alignCenterX(x, items);
        return totalHeight;
    }

    /**
     * UiHelper.setPosAbs gives every actor the left edge x and a y of 0. offsetY then overwrites
     * each y, so it must run after setPosAbs, or the stack would be reset to 0.
     */
    public static float alignLeftH(int x, int y, float gap, float height, List<Actor> actors) {
        float totalHeight = height(gap, actors);
        float ly = y + ((height < 0 ? totalHeight : height) - totalHeight) * 0.5f;
        UiHelper.setPosAbs(x, 0, actors);
        offsetY(ly, gap, actors);
        return totalHeight;
    }

    /**
     * Same left-aligned stack for an Array of any Actor subtype.
     */
    public static float alignLeftH(int x, int y, float gap, float height, Array<? extends Actor> actors) {
        float totalHeight = height(gap, actors);
        float ly = y + ((height < 0 ? totalHeight : height) - totalHeight) * 0.5f;
        UiHelper.setPosAbs(x, 0, actors);
        offsetY(ly, gap, actors);
        return totalHeight;
    }

    /**
     * Varargs form of the left-aligned upward stack.
     */
    public static float alignLeftH(float x, float y, float gap, float height, Actor... items) {
        float totalHeight = height(gap, items);
        float ly = y + ((height < 0 ? totalHeight : height) - totalHeight) * 0.5f;
        UiHelper.setPosAbs(x, 0, items);
        offsetY(ly, gap, items);
        return totalHeight;
    }

    /**
     * Same vertical stacking as alignCenterH, but each actor's right edge is put at x instead of
     * its center.
     */
    public static float alignRightH(float x, float y, float gap, float height, Actor... items) {
        float totalHeight = height(gap, items);
        float ly = y + ((height < 0 ? totalHeight : height) - totalHeight) * 0.5f;
        offsetY(ly, gap, items);
        alignRigthX(x, items);
        return totalHeight;
    }

    //    ----------------------------------  ALIGN X
    public static float alignLeftW(int x, int y, int gap, Actor... actors) {
        float totalWidth = width(gap, actors);
        UiHelper.setPosAbs(x, y, actors);
        offsetX(x, gap, actors);
        return totalWidth;
    }

    /**
     * The row starts at x - total, so the last item's right edge ends at x. Example: x=100, widths
     * 20 and 30, gap 10 give total 60, and the items sit at 40 and 70.
     */
    public static float alignRightW(int x, int y, int gap, Actor... actors) {
        float totalWidth = width(gap, actors);
        UiHelper.setPosAbs(x, y, actors);
        offsetX(x - totalWidth, gap, actors);
        return totalWidth;
    }


    //    ----------------------------------- ALIGN Y

    public static void alignCenter(Actor center, Actor item) {
        int x = (int) (center.x + center.width * 0.5f);
        int y = (int) (center.y + center.height * 0.5f);
        alignCenterY(y, item);
        alignCenterX(x, item);
    }

    public static void alignCenter(Actor center, Actor... items) {
        int x = (int) (center.x + center.width * 0.5f);
        int y = (int) (center.y + center.height * 0.5f);
        alignCenterY(y, items);
        alignCenterX(x, items);
    }

    public static void alignCenterY(Actor center, Actor... items) {
        alignCenterY((int) (center.y + center.height * 0.5f), items);
    }


    /**
     * Centers vertically on center, then moves every item by h relative to that position.
     */
    public static void alignCenterY(Actor center, int h, Actor... items) {
        alignCenterY((int) (center.y + center.height * 0.5f), items);
        offsetY(h, items);
    }


    /**
     * The argument is the desired vertical center; the item's bottom is set half its height below
     * it.
     */
    public static void alignCenterY(int hofsleft, Actor item) {
        item.y = (float) (hofsleft) - item.height * 0.5f;
    }


    public static void alignCenterY(float hofsleft, Actor... items) {
        for (Actor item : items) {
            item.y = hofsleft - (item.height * 0.5f);
        }
    }

    public static void alignCenterY(int hofsleft, Array<Actor> items) {
        for (Actor item : items) {
            item.y = hofsleft - item.height * 0.5f;
        }
    }

    public static void alignCenterY(int hofsleft, List<Actor> items) {
        for (Actor item : items) {
            item.y = hofsleft - item.height * 0.5f;
        }
    }

    /**
     * The argument is the desired horizontal center; the item's left edge is set half its width to
     * the left of it.
     */
    public static void alignCenterX(int ddofsleft, Actor item) {
        item.x = (float) (ddofsleft) - item.width * 0.5f;
    }


    public static void alignCenterX(float dofsleft, Actor... items) {
        for (Actor item : items) {
            item.x = (dofsleft) - (item.width) * 0.5f;
        }
    }

    public static <T extends Actor> void alignCenterX(int dofsleft, Array<T> items) {
        for (T item : items) {
            item.x = (float) (dofsleft) - item.width * 0.5f;
        }
    }

    /**
     * Puts each item's right edge at the given x, using unscaled width.
     */
    public static void alignRigthX(float dofsleft, Actor... items) {
        for (Actor item : items) {
            item.x = dofsleft - item.width;
        }
    }


    public static <T extends Actor> void alignCenterX(int dofsleft, List<T> items) {
        for (T item : items) {
            item.x = (dofsleft) - (item.width) * 0.5f;
        }
    }

    /**
     * Adds width plus gap for every item, then removes the one trailing gap. Example: widths 20
     * and 30 with gap 10 give 30 + 40 - 10 = 60. An empty array returns -gap.
     */
    public static float width(float gap, Actor... items) {
        float width = 0;
        for (int i = 0, g = items.length; i < g; i++) {
            width += items[i].width + gap;
        }
        return width - gap;
    }

    /**
     * Two-item shortcut with exactly one gap between them.
     */
    public static float width(float gap, Actor item1, Actor item2) {
        return item1.width + item2.width + gap;
    }


    public static int scaledWidth(Actor... items) {
        return scaledWidth(0, items);
    }

    /**
     * Uses width times scaleX. The int += truncates the running total at each item, so the result
     * can fall slightly below the true scaled sum.
     */
    public static int scaledWidth(int gap, Actor... items) {
        int width = 0;
        for (int i = 0, g = items.length; i < g; i++) {
            Actor item = items[i];
            width += item.width * item.getScaleX() + gap;
        }
        return width - gap;
    }

    /**
     * w and h play no part in the sum. Each += narrows the running total to an int.
     */
    public static int width(int gap, int w, int h, Actor... items) {
        int width = 0;
        for (int i = 0, g = items.length; i < g; i++) {
            width += items[i].width + gap;
        }
        return width - gap;
    }

    public static float width(float gap, Array<Actor> items) {
        float width = 0;
        for (Actor item : items) {
            width += item.width + gap;
        }
        return width - gap;
    }

    public static int width(int gap, List<? extends Actor> items) {
        int width = 0;
        for (Actor item : items) {
            width += item.width + gap;
        }
        return width - gap;
    }

    /**
     * Starts the fold at 0.
     */
    public static int maxWidth(Actor... items) {
        return maxWidth(0, items);
    }

    /**
     * The value passed in seeds the CalcUtils.max fold, and each step is cast to int.
     */
    public static int maxWidth(int value, Actor... items) {
        for (int i = 0, g = items.length; i < g; i++) {
            value = (int) CalcUtils.max(value, items[i].width);
        }
        return value;
    }

    public static float maxWidth(Array<Actor> items) {
        float value = 0;
        for (Actor item : items) {
            value = CalcUtils.max(value, item.width);
        }
        return value;
    }

    public static float maxHeight(Actor... items) {
        float value = 0;
        for (Actor actor : items) {
            value = CalcUtils.max(value, actor.height);
        }
        return value;
    }

    public static float maxHeight(Actor item1, Actor item2) {
        return CalcUtils.max(item1.height, item2.height);
    }

    public static float maxHeight(Actor item1, Actor item2, Actor item3) {
        return CalcUtils.max(CalcUtils.max(item1.height, item2.height), item3.height);
    }

    /**
     * Invisible actors are skipped, so with none visible the result is 0.
     */
    public static int maxHeightVisible(Actor... items) {
        int value = 0;
        for (Actor actor : items) {
            if (actor.isVisible())
                value = (int) CalcUtils.max(value, actor.height);
        }
        return value;
    }

    /**
     * Works with height times scaleY in float and truncates to int only once at the end, unlike
     * the per-step casts elsewhere.
     */
    public static int maxScaledHeight(Actor... items) {
        float value = 0;
        for (Actor actor : items) {
            value = CalcUtils.max(value, actor.height * actor.getScaleY());
        }
        return (int) value;
    }

    /**
     * Checks items[index] through items[index + count - 1]. The caller must keep that range inside
     * the array, or an ArrayIndexOutOfBoundsException is thrown.
     */
    public static int maxHeight(int index, int count, Actor... items) {
        int value = 0;
        for (int i = index, g = index + count; i < g; i++) {
            value = (int) CalcUtils.max(value, items[i].height);
        }
        return value;
    }

    public static float width(Actor... items) {
        return width(0, items);
    }

    public static float height(Actor... items) {
        return height(0, items);
    }

    public static float height(float gap, Actor... items) {
        float value = 0;
        for (Actor item : items) {
            value += item.height + gap;
        }
        return value - gap;
    }

    public static int heightVisible(Actor... items) {
        return heightVisible(0, items);
    }

    /**
     * Only visible actors add height plus gap, but one gap is always subtracted. With no visible
     * actors the result is -gap.
     */
    public static int heightVisible(int gap, Actor... items) {
        int value = 0;
        for (Actor item : items) {
            if (item.isVisible())
                value += item.height + gap;
        }
        return value - gap;
    }

    public static int widthVisible(Actor... items) {
        return widthVisible(0, items);
    }

    /**
     * The first pass counts visible actors so the result array has the exact size. The second pass
     * copies them in their original order.
     */
    public static Actor[] visible(Actor... items) {
        int size = 0;
        for (Actor item : items) {
            if (item.isVisible())
                size++;
        }
        Actor[] dest = new Actor[size];
        int index = 0;
        for (Actor item : items) {
            if (item.isVisible())
                dest[index++] = item;
        }
        return dest;
    }

    /**
     * Same as heightVisible but along x. With no visible actors it likewise returns -gap.
     */
    public static int widthVisible(int gap, Actor... items) {
        int value = 0;
        for (Actor item : items) {
            if (item.isVisible())
                value += item.width + gap;
        }
        return value - gap;
    }

    public static <T extends Actor> float height(float gap, List<T> items) {
        float value = 0;
        for (Actor item : items) {
            value += item.height + gap;
        }
        return value - gap;
    }

    /**
     * The int variant truncates the running sum at each step.
     */
    public static <T extends Actor> int height(int gap, Array<T> items) {
        int value = 0;
        for (Actor item : items) {
            value += item.height + gap;
        }
        return value - gap;
    }

    public static <T extends Actor> float height(float gap, Array<T> items) {
        float value = 0;
        for (Actor item : items) {
            value += item.height + gap;
        }
        return value - gap;
    }

    /**
     * Sets absolute x values. The cursor starts at offsetX and advances by each item's width plus
     * gap, so order in the array is order on screen.
     */
    public static void offsetX(float offsetX, float gap, Actor... items) {
        for (Actor item : items) {
            item.x = offsetX;
            offsetX += item.width + gap;
        }
    }

    public static void offsetX(float offsetX, float gap, Array<Actor> items) {
        for (Actor item : items) {
            item.x = offsetX;
            offsetX += item.width + gap;
        }
    }

    public static void offsetX(float offsetX, float gap, List<Actor> items) {
        for (Actor item : items) {
            item.x = offsetX;
            offsetX += item.width + gap;
        }
    }

    /**
     * Relative move: adds to current coordinates instead of laying items out.
     */
    public static void offsetXY(float offsetX, float offsetY, Actor... items) {
        offsetX(offsetX, items);
        offsetY(offsetY, items);
    }

    public static void offsetX(float lx, Actor... items) {
        for (int i = 0, g = items.length; i < g; i++) {
            items[i].x += lx;
        }
    }

    /**
     * Adds ly to each current y rather than assigning it.
     */
    public static void offsetY(float ly, Actor... items) {
        for (int i = 0, g = items.length; i < g; i++) {
            items[i].y += ly;
        }
    }

    /**
     * Assigns absolute y values, moving the cursor upward by height plus gap, so the first item
     * ends up lowest.
     */
    public static void offsetY(float offsetY, float gap, Actor... items) {
        for (Actor item : items) {
            item.y = offsetY;
            offsetY += item.height + gap;
        }
    }

    public static <T extends Actor> void offsetY(float offsetY, float gap, Array<T> items) {
        for (T item : items) {
            item.y = offsetY;
            offsetY += item.height + gap;
        }
    }

    public static <T extends Actor> void offsetY(float offsetY, float gap, List<T> items) {
        for (T item : items) {
            item.y = offsetY;
            offsetY += item.height + gap;
        }
    }

    /**
     * Copies the unscaled width and height.
     */
    public static void copyDimension(Actor copyTo, Actor copyFrom) {
        UiHelper.setSizeAbs(copyTo, copyFrom.width, copyFrom.height);
    }

    /**
     * Java picks this overload over the Actor one when the static type is a Widget; the body is
     * the same.
     */
    public static <T extends Widget> void copyDimension(T copyTo, Actor copyFrom) {
        UiHelper.setSizeAbs(copyTo, copyFrom.width, copyFrom.height);
    }

    /**
     * Places the item first, then shifts it by offx and offy through UiHelper.offsetAbs. The shift
     * must come second, because alignment overwrites x and y.
     */
    public static Actor alignByTarget(float offx, float offy, Actor item, Actor target, Align align) {
        alignByTarget(item, target, align);
        UiHelper.offsetAbs(item, offx, offy);
        return item;
    }

    /**
     * Same as the overload above, with the offsets moved to the end of the parameter list.
     */
    public static Actor alignByTarget(Actor item, Actor target, Align align, float offx, float offy) {
        alignByTarget(item, target, align);
        UiHelper.offsetAbs(item, offx, offy);
        return item;
    }

    /**
     * Passes a target size of 0, so every mode becomes relative to the single point. For example,
     * CENTER puts the item's scaled center on (targetX, targetY).
     */
    public static Actor alignByPoint(Actor item, float targetX, float targetY, Align align) {
        float itemH = item.height;
        float itemW = item.width * item.scaleX;
        itemH *= item.scaleY;
        itemW = itemW < 0 ? -itemW : itemW;
        itemH = itemH < 0 ? -itemH : itemH;
        align(align, item, itemH, itemW, targetX, targetY, 0, 0);
        return item;
    }

    /**
     * Extents are width and height times scale, made positive so a negative scale still yields a
     * positive size. The target's position is used unchanged.
     */
    public static Actor alignByTarget(Actor item, Actor target, Align align) {
        float itemH = item.height;
        float itemW = item.width * item.scaleX;
        itemH *= item.scaleY;
        itemW = itemW < 0 ? -itemW : itemW;
        itemH = itemH < 0 ? -itemH : itemH;
        float targetW = target.width;
        float targetH = target.height;

        targetW *= target.scaleX;
        targetH *= target.scaleY;
        targetW = targetW < 0 ? -targetW : targetW;
        targetH = targetH < 0 ? -targetH : targetH;

        align(align, item, itemH, itemW, target.x, target.y, targetW, targetH);
        return item;
    }


    /**
     * Each case sets x and y from the target box and the item's extents. Example CENTER: target at
     * (100,50) sized 200x100 and item 40x20 give y = 50+50-10 = 90 and x = 100+100-20 = 180.
     * OUTSIDE modes place the item next to the box without overlap, and BORDER modes put its
     * center line on an edge.
     */
    private static void align(Align align, Actor item, float itemH, float itemW, float targetX, float targetY, float targetW, float targetH) {
        switch (align) {
            // Returns before the negative-scale correction at the end, so the item's position is
            // left untouched.
            case NULL:
                return;
            case CENTER:
                item.y = targetY + targetH * 0.5f - itemH * 0.5f;
                item.x = targetX + targetW * 0.5f - itemW * 0.5f;
                break;
            case CENTER_BOTTOM:
                item.x = targetX + targetW * 0.5f - itemW * 0.5f;
                item.y = targetY;
                break;
            case CENTER_TOP:
                item.x = targetX + targetW * 0.5f - itemW * 0.5f;
                item.y = targetY + targetH - itemH;
                break;
            case CENTER_RIGHT:
                item.y = targetY + targetH * 0.5f - itemH * 0.5f;
                item.x = targetX + targetW - itemW;
                break;
            case TOP_RIGHT:
                item.y = targetY + targetH - itemH;
                item.x = targetX + targetW - itemW;
                break;
            case TOP_LEFT:
                item.y = targetY + targetH - itemH;
                item.x = targetX;
                break;
            case CENTER_LEFT:
                // Only this mode truncates the target's center y to an int before subtracting half
                // the item height.
                item.y = (int) (targetY + targetH * 0.5f) - itemH * 0.5f;
                item.x = targetX;
                break;
            case BOTTOM_RIGHT:
                item.x = targetX + targetW - itemW;
                item.y = targetY;
                break;
            case BOTTOM_LEFT:
                item.x = targetX;
                item.y = targetY;
                break;
            case OUTSIDE_CENTER_RIGHT:
                item.y = targetY + targetH * 0.5f - itemH * 0.5f;
                item.x = targetX + targetW;
                break;
            case OUTSIDE_RIGHT_BOTTOM:
                item.y = targetY;
                item.x = targetX + targetW;
                break;
            case OUTSIDE_RIGHT_TOP:
                item.y = targetY + targetH - itemH;
                item.x = targetX + targetW;
                break;
            case OUTSIDE_LEFT_TOP:
                item.y = targetY + targetH - itemH;
                item.x = targetX - itemW;
                break;
            case OUTSIDE_LEFT_BOTTOM:
                item.y = targetY;
                item.x = targetX - itemW;
                break;
            case OUTSIDE_CENTER_LEFT:
                item.y = targetY + targetH * 0.5f - itemH * 0.5f;
                item.x = targetX - itemW;
                break;
            case OUTSIDE_CENTER_TOP:
                item.y = targetY + targetH;
                item.x = targetX + targetW * 0.5f - itemW * 0.5f;
                break;
            case OUTSIDE_CENTER_BOTTOM:
                item.y = targetY - itemH;
                item.x = targetX + targetW * 0.5f - itemW * 0.5f;
                break;
            case OUTSIDE_BOTTOM_LEFT:
                item.y = targetY - itemH;
                item.x = targetX;
                break;
            case OUTSIDE_BOTTOM_RIGHT:
                item.y = targetY - itemH;
                item.x = targetX + targetW - itemW;
                break;
            case OUTSIDE_TOP_LEFT:
                item.y = targetY + targetH;
                item.x = targetX;
                break;
            case OUTSIDE_TOP_RIGHT:
                item.y = targetY + targetH;
                item.x = targetX + targetW - itemW;
                break;
            case BORDER_CENTER_TOP:
                item.y = targetY + targetH - itemH * 0.5f;
                item.x = targetX + targetW * 0.5f - itemW * 0.5f;
                break;
            case BORDER_CENTER_BOTTOM:
                item.y = targetY - itemH * 0.5f;
                item.x = targetX + targetW * 0.5f - itemW * 0.5f;
                break;
            case BORDER_CENTER_LEFT:
                item.y = targetY + targetH * 0.5f - itemH * 0.5f;
                item.x = targetX - itemW * 0.5f;
                break;
            case BORDER_CENTER_RIGHT:
                item.y = targetY + targetH * 0.5f - itemH * 0.5f;
                item.x = targetX + targetW - itemW * 0.5f;
                break;
            case BORDER_TOP_RIGHT:
                item.y = targetY + targetH - itemH * 0.5f;
                item.x = targetX + targetW - itemW;
                break;
            case BORDER_TOP_LEFT:
                item.y = targetY + targetH - itemH * 0.5f;
                item.x = targetX;
                break;
            case CORNER_TOP_RIGHT:

                item.x = targetX + targetW - itemW * 0.5f;
                item.y = targetY + targetH - itemH * 0.5f;
                break;
        }

        // Runs after every mode except NULL. A negative scale adds the positive scaled extent to
        // the position computed above.
        if (item.scaleX < 0) {
            item.x += itemW;
        }

        if (item.scaleY < 0) {
            item.y += itemH;
        }
    }

    /**
     * Placement modes read by the align switch.
     */
    public enum Align {
        NULL, CENTER, CENTER_BOTTOM, CENTER_TOP, BOTTOM_LEFT, BOTTOM_RIGHT, CENTER_RIGHT, CENTER_LEFT, TOP_RIGHT,
        TOP_LEFT, OUTSIDE_CENTER_TOP, OUTSIDE_CENTER_RIGHT, OUTSIDE_RIGHT_TOP, OUTSIDE_LEFT_TOP, OUTSIDE_RIGHT_BOTTOM, OUTSIDE_LEFT_BOTTOM,
        OUTSIDE_CENTER_BOTTOM, OUTSIDE_BOTTOM_LEFT, OUTSIDE_BOTTOM_RIGHT, OUTSIDE_CENTER_LEFT, OUTSIDE_TOP_LEFT, OUTSIDE_TOP_RIGHT,
        BORDER_CENTER_TOP, BORDER_CENTER_BOTTOM, BORDER_CENTER_LEFT, BORDER_CENTER_RIGHT, BORDER_TOP_RIGHT, BORDER_TOP_LEFT, CORNER_TOP_RIGHT;
    }

    /**
     * Each constant stores a byte: CENTER 1, TOP 2, BOTTOM 4, LEFT 8, RIGHT 16. Apart from NULL at
     * 0, these are distinct bits, so values can be OR-ed together.
     */
    public enum CAlign {
        NULL(0), CENTER(1), BOTTOM(1 << 2), TOP(1 << 1), LEFT(1 << 3), RIGHT(1 << 4);
        public final byte align;

        CAlign(int align) {
            this.align = (byte) align;
        }
    }


    /**
     * Same paging with no extra spacing between rows.
     */
    public static Group[] createPages(int stageW, int stageH, int inRow, int rowInPage, int padW, int padH, Actor... items) {
        return createPages(stageW, stageH, inRow, rowInPage, padW, padH, 0, items);
    }

    // Splits the items into pages of rowInPage rows with inRow items each, rows centered vertically on the page
    public static Group[] createPages(int stageW, int stageH, int inRow, int rowInPage, int padW, int padH, int offsetY, Actor... items) {
        int length = items.length;
        List<Group> pages = new ArrayList<>();
        // One row height, from the tallest of all items, is used on every page.
        float maxHeight = maxHeight(items);
        float rowH = maxHeight + padH;
        // offsetY is counted in the block height used for vertical centering, and rows are
        // stepped by rowH plus offsetY.
        float totalH = (offsetY + rowH) * rowInPage - padH;
        float startOffset = (stageH - totalH) * 0.5f + totalH - maxHeight * 0.5f;
        float offset = startOffset;
        // Starting at -1 forces a new page on the first pass.
        int left = -1;
        Group page = null;
        int fromIndex = 0;
        // Each pass places one row. When fewer than inRow items remain, the last row takes what is
        // left and length drops to zero or below.
        while (length > 0) {
            if (left <= 0) {
                left = rowInPage;
                offset = startOffset;
                page = new Group();
                UiHelper.setSizeAbs(page, stageW, stageH);
                pages.add(page);
            }
            // Copies the row's items into an Actor[] so they can be passed to the varargs
            // alignCenterW.
            Actor[] group = ArrayUtils.subArray(Actor.class, items, fromIndex, length >= inRow ? inRow : length);
            fromIndex += inRow;
            length -= inRow;
            // With x 0 and width stageW, the row is centered across the page, and offset is its
            // vertical center.
            alignCenterW(0, offset, padW, stageW, group);
            left--;
            // The next row's center moves down by one row height plus offsetY.
            offset -= rowH + offsetY;
            // The row's actors are added to the page created most recently.
            UiHelper.addActor(page, group);
        }
        // With no items the loop never runs, and an empty array is returned.
        return pages.toArray(new Group[pages.size()]);
    }
}
