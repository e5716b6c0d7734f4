/*
 * Horizontal carousel group that scrolls its children by dragging and snaps to a whole item.
 * touchDown adds drag distance to offsetX and feeds a velocity tracker; touchUp adds a fling
 * amount, rounds to an item index and stores the target offset in intentTo. draw lays the children
 * out at offsetX and, once the finger is up, eases offsetX toward intentTo and runs the end
 * callback when it gets there. actorWidth, the average child width plus spacing, is recomputed
 * when children or spacing change, and every index calculation divides by it.
 */
package com.telrilin.engine.ui;

import cm.common.util.CalcUtils;
import cm.common.util.lang.LangHelper;
import cm.graphics.Engine;

import com.badlogic.gdx.scenes.scene2d.CreateHelper2;

public class ComponentsScroll extends Group2 {
    int itemsOffset = 10;
    int clipOffsetX, clipOffsetY;
    /**
     * Extra layout shift, in whole multiples of actorWidth, set by setActorWidth so the first
     * child's start position is not below zero.
     */
    private float startX;
    private float actorWidth;
    /** track finger moving */
    VelocityTracker tracker = new VelocityTracker();
    /** scroll begining speed */
    int scrollSpeed = 10;
    /** at screen fade in speed */
    int intentToSpeed = 5;
    /** tech stuff */
    private float offsetX = 0, prevX = - 1f;
    /** scroll intent */
    private float intentTo;

    Runnable scrollEndRunnable;

    public void setItemsOffset(int itemsOffset) {
        this.itemsOffset = itemsOffset;
        setActorWidth();
    }

    @Override
    public boolean touchUp(float x, float y) {
        // A flick faster than 90 adds up to 2.2 item widths, scaled from the clamped 90..300
        // range: with actorWidth 100 and velocity -195, 110 is subtracted, so offsetX -150 becomes
        // -260 and -rint(-2.6) selects item 3 before clamping.
        float vel = offsetX;
        final float velocity = tracker.getVelocityX();
        if (Math.abs(velocity) > 90) {
            if (velocity > 0) vel += CalcUtils.remap(CalcUtils.limit(velocity, 90, 300), 90, 300, 0, actorWidth * 2.2f);
            else vel -= CalcUtils.remap(CalcUtils.limit(Math.abs(velocity), 90, 300), 90, 300, 0, actorWidth * 2.2f);
        }

        int selected = -(int) Math.rint(vel / actorWidth);
        setSelected(selected);
        tracker.stop();
        prevX = -1;
        System.out.println("ComponentsScroll.touchUp() " + offsetX);
        // Children get the release only when offsetX is already within 5 of the target, so a
        // release that still moves the carousel is not passed on as a click.
        return Math.abs(offsetX - intentTo) < 5 ? super.touchUp(x, y) : false;
    }

    @Override
    public boolean touchDown(float x, float y) {
        // The first call in a gesture only records prevX, since -1, -2 and 0 fail the prevX > 0
        // test; later calls add (x - prevX) * frame delta time * scrollSpeed.
        if (tracker.isStarted()) tracker.update(x, y, System.currentTimeMillis());
        else tracker.start(x, y, System.currentTimeMillis());

        float value = 0;
        if (prevX > 0) {
            float diff = (x - prevX) * Engine.instance.getDeltaTime();
            value = scrollSpeed * diff ;
        }

        offsetX += value;
        prevX = x;
        System.out.println("ComponentsScroll.touchDown() " + offsetX + " value " + value);

        return super.touchDown(x, y);
    }

    public int getSelectedId() {
        // offsetX is 0 or negative as later items scroll in: offsetX -250 with actorWidth 100
        // gives -rint(-2.5) = 2, since rint rounds halves to even.
        return -(int) Math.rint(offsetX / actorWidth);
    }

    public void setSelectedId(int id) {
        // Resetting prevX to -1 makes draw start easing toward the new target.
        setSelected(id);

        prevX = -1;
        float targetOffset = intentTo;
    }

    private void setSelected(int selected) {
        // The index is negated into offset space and clamped to [min, 0]: 8 children, actorWidth
        // 100 and width 350 give onScreen 3 and min -5, so selecting 7 becomes -5 and intentTo
        // -500.
        selected = -selected;
        int onScreen = (int) (width() / actorWidth);
        //onScreen shows how many objects we can see
        int min = -Math.max(0, children.size() - onScreen);
        int selected2 = CalcUtils.limit(selected, min, 0);

        System.out.println("ComponentsScroll.setSelected() selected2 " + selected2 + " min " + min);
        intentTo = selected2 * actorWidth;
        System.out.println("ComponentsScroll.draw() intentTo " + intentTo + " offsetX " +  offsetX + " actorWidth " +
            actorWidth + " tracker.getVelocityX() " + tracker.getVelocityX());
        System.out.println("ComponentsScroll.draw() selected " + selected + " selected2 " + selected2 + " onScreen " + onScreen);
    }

    public int getMaxSelectionId() {
        // Same visible-count rule as setSelected; when all children fit, the result is 0.
        int onScreen = (int) (width() / actorWidth);
        return Math.max(0, children.size() - onScreen);
    }

    public void setScrollSpeed(int scrollSpeed) {
        this.scrollSpeed = scrollSpeed;
    }

    public void setActors(IActor... actors) {
        clear();
        addActors(actors);
    }

    public void setClipOffsetY(int clipOffsetY) {
        this.clipOffsetY = clipOffsetY;
    }

    public void setClipOffsetX(int clipOffsetX) {
        this.clipOffsetX = clipOffsetX;
    }

    public void setIntentToSpeed(int intentToSpeed) {
        this.intentToSpeed = intentToSpeed;
    }

    public void setScrollEndRunnable(Runnable scrollEndRunnable) {
        this.scrollEndRunnable = scrollEndRunnable;
    }

    @Override
    public void draw() {
        // The clip is inset by clipOffsetX and clipOffsetY on every side.
        setClip(getX() + clipOffsetX, getY() + clipOffsetY, width() - clipOffsetX * 2, height() - clipOffsetY * 2);
        CreateHelper2.alignCenterW(offsetX + 0 - startX, height() / 2, itemsOffset, width(), children);

        // Easing runs only after release; the end callback fires once when offsetX exactly equals
        // intentTo, and prevX -2 then stops easing until the next release or setSelectedId.
        if (prevX == -1) {
            offsetX = CalcUtils.intentValue(offsetX, intentTo, intentToSpeed);
            if (offsetX == intentTo) {
                LangHelper.safeRun(scrollEndRunnable);
                prevX = -2;
            }
        }
        super.draw();
    }

    @Override
    public <T extends IActor> T addActor(T actor) {
        T actor2 = super.addActor(actor);
        setActorWidth();
        return actor2;
    }

    private void setActorWidth() {
        // Three children 300 wide in total with itemsOffset 10 give actorWidth 110. If the layout
        // start x is -150, startX steps down twice to -220, and draw subtracts it, moving the row
        // right by two items.
        float width = children.size() == 0 ? 0 : CreateHelper2.width(children);
        actorWidth = children.size() == 0 ? 0 : (width / children.size() + itemsOffset);
        float x = CreateHelper2.getStartX(0, height() / 2, itemsOffset, width(), children);
        startX = 0;
        while (x < 0) {
            startX -= actorWidth;
            x += actorWidth;
        }
    }

    @Override
    public void removeActor(IActor actor) {
        super.removeActor(actor);
        setActorWidth();
    }

    public float getStartX() {
        return startX;
    }

    public void setStartX(float startX) {
        this.startX = startX;
    }
}
