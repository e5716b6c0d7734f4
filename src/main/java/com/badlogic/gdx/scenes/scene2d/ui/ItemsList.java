/*
 * A scrollable list that keeps its items both in an ordered ArrayList and as children of an inner
 * Group, which is the PageScrollPane's widget. Every add, resize or mode change calls alignActors.
 * It resets paging, sizes the group to at least the list's own bounds, and lays children out as a
 * column or as a row on a shared y. Each act() call shows or hides two optional arrow actors,
 * depending on scroll percent and whether the content overflows. The overridden addActor throws,
 * so items enter only through the addItem, addItems and setItems methods, while the scroll pane
 * and arrows are attached with super.addActor.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import cm.common.gdx.GdxHelper;
import cm.common.util.CalcUtils;
import cm.common.util.lang.LangHelper;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.CGroup;
import com.badlogic.gdx.scenes.scene2d.CreateHelper;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.UiHelper;
import com.badlogic.gdx.scenes.scene2d.utils.Click;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;

public class ItemsList<T extends Actor> extends CGroup {
    /**
     * Insertion order, used for page count and scroll offsets; in vertical mode the group's child
     * order is the reverse of this list.
     */
    public final ArrayList<T> items = new ArrayList<>();
    public final Group group = new Group();
    /**
     * Gap between neighbouring items, used both in layout and in getMinScroll.
     */
    protected float offset = 10;
    private boolean showArrows = true;
    private float arrowOffsetX = 0;
    private float arrowOffsetY = 0;
    /**
     * NULL (also what a null argument maps to) means no vertical shift of the content.
     */
    private CreateHelper.CAlign contentAlign = CreateHelper.CAlign.NULL;

    public PageScrollPane getScrollPane() {
        return scrollPane;
    }

    protected final PageScrollPane scrollPane;

    public ItemsList() {
        // Scrolling is enabled; on desktop, mouse wheel scrolling is added as well.
        this(true);
        if (GdxHelper.isDesktop())
            Click.setupWheelScroll(this);
    }

    private void setupPageScroll() {
        // With page scroll on there is one page per item, otherwise a single page; layout() makes
        // the pane pick up the change at once.
        scrollPane.enablePageScroll(isPageScroll);
        scrollPane.setTotalPageNumber(isPageScroll ? items.size() : 1);
        scrollPane.layout();
    }

    public ItemsList(boolean scroll) {
        // The pane must exist before setHorisontalMode, because that call aligns arrows and actors
        // against it.
        scrollPane = new PageScrollPane(scroll);
        scrollPane.setWidget(group);
        setHorisontalMode(false);
        // super.addActor is required because this class's own addActor throws.
        super.addActor(scrollPane);
    }

    public boolean isPageScroll() {
        return isPageScroll;
    }

    public void setSmoothScroll(boolean b) {
        scrollPane.setSmoothScrolling(b);
    }

    protected boolean horisontalMode;

    @Override
    public void act(float delta) {
        super.act(delta);
        Actor widget = scrollPane.getWidget();
        // Nothing is toggled until the pane has a widget.
        if (widget != null) {
            if (horisontalMode) {
                // Arrows appear only when the content is wider (or taller) than the pane and
                // showArrows is set.
                boolean widgetOutOfBounds = widget.getWidth() > scrollPane.getWidth();
                setFirstArrowVisible(showArrows && scrollPane.getScrollPercent() > 0 && widgetOutOfBounds);
                setSecondArrowVisible(showArrows && scrollPane.getScrollPercent() < 1 && widgetOutOfBounds);
            } else {
                boolean widgetOutOfBounds = widget.getHeight() > scrollPane.getHeight();
                // In vertical mode the percent tests are swapped relative to horizontal mode; the
                // first arrow sits at the bottom and the second at the top (see alignArrows).
                setFirstArrowVisible(showArrows && scrollPane.getScrollPercent() < 1 && widgetOutOfBounds);
                setSecondArrowVisible(showArrows && scrollPane.getScrollPercent() > 0 && widgetOutOfBounds);
            }
        }
    }

    /**
     * Empties the group and the item list together and returns the scroll to the origin; no
     * relayout happens here.
     */
    public void clearListItems() {
        group.clear();
        items.clear();
        scrollPane.setScrollY(0);
        scrollPane.setScrollX(0);
    }

    public java.util.List<T> getItems() {
        return items;
    }

    public void addItem(T a) {
        addInternal(a);
        alignActors();
    }

    protected void addInternal(T a) {
        // Horizontal mode appends the item; vertical mode inserts it at child index 0, so the
        // newest item comes first among the group's children.
        if (horisontalMode)
            group.addActor(a);
        else
            group.addActorAt(0, a);
        items.add(a);
    }

    public void addItem(final java.util.List<T> actors) {
        // Adds all items first, then aligns once instead of once per item.
        for (T a : actors)
            addInternal(a);
        alignActors();
    }

    public void setItems(@SuppressWarnings("unchecked") T... actors) {
        // Replaces the whole contents; clearing also resets the scroll position.
        clearListItems();
        addItems(actors);
    }

    public void addItems(@SuppressWarnings("unchecked") T... actors) {
        for (T a : actors)
            addInternal(a);
        alignActors();
    }

    @Override
    public void addActor(Actor actor) {
        // Blocked so that every item goes through addInternal and the items list and group never
        // diverge.
        LangHelper.throwNotAllowed();
    }

    protected boolean isPageScroll;

    public void setPageScroll(boolean enabled) {
        isPageScroll = enabled;
        // The page count is recomputed immediately from the current item count.
        setupPageScroll();
    }

    public void setContentAlign(CreateHelper.CAlign contentAlign) {
        // Takes effect on the next alignActors call.
        this.contentAlign = contentAlign == null ? CreateHelper.CAlign.NULL : contentAlign;
    }

    public void alignActors() {
        setupPageScroll();
        float height = getHeight();
        UiHelper.setSizeAbs(group, getWidth(), height);
        Array<Actor> children = group.getChildren();
        // The pane goes back to the origin first, so repeated calls never stack up the alignment
        // shift.
        UiHelper.setPos(scrollPane, 0, 0);
        if (!horisontalMode) {
            // Total height of the children including the offset gaps.
            float childrenHeight = CreateHelper.height(offset, children);
            if (childrenHeight > 0)
                switch (contentAlign) {
                case BOTTOM:
                    // BOTTOM and TOP shift the pane by half the free space, and only when the
                    // content is shorter than the list. Example: height 300, content 200 gives y
                    // -50 for BOTTOM and +50 for TOP.
                    if (childrenHeight < height)
                        UiHelper.setPos(scrollPane, 0, -(height - childrenHeight) / 2);
                    break;
                case TOP:
                    if (childrenHeight < height)
                        UiHelper.setPos(scrollPane, 0, (height - childrenHeight) / 2);
                    break;
                default:
                    break;
                }
            // The group is at least as tall as the list, so short content still fills the pane.
            group.setHeight(CalcUtils.max(height, childrenHeight));
            // Left edge that centres the widest child, truncated to int: pane width 300 with a
            // widest child of 120 gives 90.
            int width = (int) ((scrollPane.getWidth() - CreateHelper.maxWidth(children)) / 2);
            CreateHelper.alignLeftH(width, 0, offset, group.getHeight(), children);
        } else {
            // At least as wide as the list, wider when the row of children plus gaps needs more
            // room.
            group.setWidth(CalcUtils.max(getWidth(), CreateHelper.width(offset, children)));
            // Vertical centre of the pane, truncated to int.
            int height2 = (int) (scrollPane.getHeight() / 2);
            CreateHelper.alignCenterW(0, height2, offset, (int) group.getWidth(), children);
            // put all items on the lowest y
            float y = Integer.MAX_VALUE;
            for (Actor a : children)
                if (a.getY() < y)
                    y = a.getY();
            for (Actor a : children)
                a.setY(y);
        }
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    @Override
    public void setSize(float width, float height) {
        // Pane and group are resized before super.setSize so that alignActors, run last, sees the
        // new dimensions.
        UiHelper.setSizeAbs(scrollPane, width, height);
        UiHelper.setSizeAbs(group, width, height);
        super.setSize(width, height);
        alignActors();
    }

    @Override
    public void setBounds(float x, float y, float width, float height) {
        super.setBounds(x, y, width, height);
        // Routes the size through this class's setSize so the pane, group and layout follow the
        // new bounds.
        setSize(width, height);
    }

    public void scrollToEnd() {
        // layout() first so getMaxX/getMaxY reflect the current content.
        scrollPane.layout();
        if (horisontalMode)
            scrollPane.setScrollX(scrollPane.getMaxX());
        else
            scrollPane.setScrollY(scrollPane.getMaxY());
    }

    public void setHorisontalMode(boolean horisontalMode) {
        this.horisontalMode = horisontalMode;
        // A mode change is pushed to the pane, the arrows and the item layout, in that order.
        scrollPane.setScrollMode(horisontalMode);
        alignArrows();
        alignActors();
    }

    public float getScrollX() {
        return scrollPane.getScrollX();
    }

    public float getScrollY() {
        return scrollPane.getScrollY();
    }

    public void setScrollY(float r) {
        scrollPane.layout();
        scrollPane.setScrollY(r);
        // Setting the visual scroll to the same value as the target makes the move immediate
        // rather than animated.
        scrollPane.visualScrollY(r);
    }

    public void setScrollX(float r) {
        scrollPane.layout();
        scrollPane.setScrollX(r);
        scrollPane.visualScrollX(r);
    }

    public void scrollY(int y) {
        scrollPane.layout();
        // Relative move of y units from the current scroll; only the target is set, so the pane
        // may animate toward it.
        scrollPane.setScrollY(scrollPane.getScrollY() + y);
    }

    public void scrollX(int x) {
        scrollPane.layout();
        scrollPane.setScrollX(scrollPane.getScrollX() + x);
    }

    public void setPage(int p) {
        scrollPane.moveToPage(p);
    }

    public void setActionCompleteListener(Runnable r) {
        scrollPane.setActionCompletedListener(r);
    }

    public int getPage() {
        return scrollPane.getPageNumber();
    }

    public int getPagesCount() {
        return scrollPane.getTotalPageNumber();
    }

    private Actor firstArrow;
    private Actor secondArrow;

    public void setArrows(Actor firstArrow, Actor secondArrow) {
        setArrows(0, 0, firstArrow, secondArrow);
    }

    public void showArrows(boolean b) {
        // Takes effect at the next act(), which recomputes arrow visibility.
        this.showArrows = b;
    }

    public void setArrows(float offsetX, float offsetY, Actor firstArrow, Actor secondArrow) {
        arrowOffsetX = offsetX;
        arrowOffsetY = offsetY;
        // Previous arrows are detached before the new ones are stored; either new arrow may be
        // null.
        UiHelper.removeActors(this.firstArrow, this.secondArrow);
        this.firstArrow = firstArrow;
        this.secondArrow = secondArrow;
        if (firstArrow != null)
            super.addActor(firstArrow);
        if (secondArrow != null)
            super.addActor(secondArrow);
        alignArrows();
    }

    private void alignArrows() {
        // Horizontal mode puts the first arrow at the pane's left border and the second at its
        // right, mirroring offsetX. Vertical mode puts the first arrow at the bottom and the
        // second at the top, mirroring offsetY.
        if (horisontalMode) {
            if (firstArrow != null)
                CreateHelper.alignByTarget(UiHelper.getX(arrowOffsetX), UiHelper.getY(arrowOffsetY), firstArrow,
                        scrollPane, CreateHelper.Align.BORDER_CENTER_LEFT);
            if (secondArrow != null)
                CreateHelper.alignByTarget(UiHelper.getX(-arrowOffsetX), UiHelper.getY(arrowOffsetY), secondArrow,
                        scrollPane, CreateHelper.Align.BORDER_CENTER_RIGHT);
        } else {
            if (firstArrow != null)
                CreateHelper.alignByTarget(UiHelper.getX(arrowOffsetX), UiHelper.getY(arrowOffsetY), firstArrow,
                        scrollPane, CreateHelper.Align.BORDER_CENTER_BOTTOM);
            if (secondArrow != null)
                CreateHelper.alignByTarget(UiHelper.getX(arrowOffsetX), UiHelper.getY(-arrowOffsetY), secondArrow,
                        scrollPane, CreateHelper.Align.BORDER_CENTER_TOP);
        }
    }

    public void setFirstArrowVisible(boolean visible) {
        if (firstArrow != null)
            firstArrow.setVisible(visible);
    }

    protected void setSecondArrowVisible(boolean visible) {
        if (secondArrow != null)
            secondArrow.setVisible(visible);
    }

    public void scrollTo(Actor actor) {
        // Scrolls only when the item's leading edge falls outside the span from the current scroll
        // to the current scroll plus the list size. The new value limits the current scroll
        // against the span starting at the item.
        float scrollCurr = horisontalMode ? getScrollX() : getScrollY();
        float scrollMin = getMinScroll(actor);
        if (horisontalMode) {
            if (!CalcUtils.isInRange(scrollMin, scrollCurr, scrollCurr + getWidth()))
                setScrollX(CalcUtils.limit(scrollCurr, scrollMin, scrollMin + getWidth()));
        } else {
            if (!CalcUtils.isInRange(scrollMin, scrollCurr, scrollCurr + getHeight()))
                setScrollY(CalcUtils.limit(scrollCurr, scrollMin, scrollMin + getHeight()));
        }
    }

    private float getMinScroll(Actor actor) {
        // Sums size plus offset for every item before the given one. With heights 50 and 60,
        // offset 10 and the third item, this gives 50+10+60+10 = 130. An actor not in items gets
        // the total of all items.
        float r = 0;
        for (T a : items) {
            if (a == actor)
                break;
            r += (horisontalMode ? a.getWidth() : a.getHeight()) + offset;
        }
        return r;
    }
}
