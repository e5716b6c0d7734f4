/*
 * A ScrollPane that snaps its content to whole pages along one axis. In horizontal mode the
 * constructor drops the base capture listeners and gesture listener and installs its own. Its pan
 * moves the scroll amounts, its fling either steps one page or starts a free fling, and its
 * touchUp snaps to the nearest page. act() also snaps once a running fling timer reaches zero.
 * Page i maps to scroll percent i / (totalPages - 1), using a divisor of 1 for a single page.
 * Every page move goes through autoScrollTo, which sets the percent and then notifies the
 * listener.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import cm.common.util.CalcUtils;
import cm.common.util.Callable;

import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Array;

/** Content of the pane can scrolled by page */
public class PageScrollPane extends ScrollPane implements Callable.CP<Integer> {
    private boolean pageScrollEnabled;
    /** if false, page changes jump to the target position without smooth scrolling */
    private boolean flingPageScroll = true;
    /** listener notified after a page scroll has been requested **/
    private Runnable actionCompletedListener = null;
    /**
     * When true and page scrolling is enabled, a fling moves exactly one page; otherwise it starts
     * a free fling using the base pane's timer and velocity.
     */
    private boolean onlyOnePageFling = true;
    private boolean horisontalMode = true;
    private ActorGestureListener newflickScrollListener = new ActorGestureListener() {
        @Override
        public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
            resetFade();
            // Dragging left (negative deltaX) raises amountX, while deltaY is added because stage
            // y grows upward; clamp() then bounds both amounts.
            amountX -= deltaX;
            amountY += deltaY;
            clamp();
            cancelTouchFocusedChild(event);
        }

        public void fling(InputEvent event, float x, float y, int button) {
            // x and y are fling velocities here; only a speed above 150 on the active axis counts.
            // For example, x = -400 advances one page, x = 400 goes back one, and x = 100 does
            // nothing.
            if (Math.abs(x) > 150 && horisontalMode) {
                if (onlyOnePageFling && pageScrollEnabled) {
                    if (x < 0) moveToNextPage();
                    else moveToPreviousPage();
                } else {
                    flingTimer = flingTime;
                    velocityX = x;
                }
                cancelTouchFocusedChild(event);
            }

            if (Math.abs(y) > 150 && !horisontalMode) {
                if (onlyOnePageFling && pageScrollEnabled) {
                    if (y > 0) moveToNextPage();
                    else moveToPreviousPage();
                } else {
                    flingTimer = flingTime;
                    // The free fling negates y to match the pane's downward-growing amountY; in
                    // vertical mode a positive y velocity advances a page.
                    velocityY = -y;
                }
                cancelTouchFocusedChild(event);
            }
        }

        public boolean handle(Event event) {
            if (super.handle(event)) {
                if (((InputEvent) event).getType() == InputEvent.Type.touchDown) {
                    // A new touch stops any running fling, so the touchUp snap below sees no
                    // active fling.
                    flingTimer = 0;
                }
                return true;
            }
            return false;
        }

        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            if (pageScrollEnabled && flingTimer <= 0) { // snap to a page when no fling is running
                // Rounds the fractional page offset and adds it to the current page. For example,
                // currentPage 2 with offset 0.6 gives 3, which is bounded by CalcUtils.limit
                // against 0 and totalPages.
                moveToPage(CalcUtils.limit((int) Math.rint(getPageScrollPercent()) + currentPage, 0, totalPages));
            }
        }
    };
    /** index of the current page being viewed **/
    public int currentPage;
    /** number of total pages in this pane **/
    private int totalPages;

    public PageScrollPane() {
        this(true);
    }

    public PageScrollPane(boolean horisontalMode) {
        super(null);
        if (horisontalMode) {
            currentPage = 0;
            totalPages = 1;

            // Clearing the capture listeners and removing the base ActorGestureListener leaves
            // newflickScrollListener as the only handler of drag and fling gestures.
            getCaptureListeners().clear();
            setCancelTouchFocus(true);

            Array<EventListener> listeners = getListeners();
            for (int i = listeners.size - 1; i >= 0; i--) {
                EventListener s = listeners.get(i);
                if (s instanceof ActorGestureListener) {
                    listeners.removeIndex(i);
                    break;
                }
            }
            addListener(newflickScrollListener);
        }
    }

    public boolean isHorisontalMode() {
        return horisontalMode;
    }

    void cancelTouchFocusedChild(InputEvent event) {
        if (!cancelTouchFocus)
            return;

        Stage stage = getStage();
        if (stage != null) {
            // Cancels touch focus for every listener except this gesture listener, so a child that
            // received the touch-down does not also act on the drag.
            stage.cancelTouchFocusExcept(newflickScrollListener, this);
        }
    }

    @Override
    public void act(float delta) {
        // The timer is read before super.act because the base pane counts it down there. A change
        // from positive to zero or below in this frame means a fling just ended, which triggers
        // one snap.
        float oldFlingTimer = flingTimer;
        super.act(delta);

        if (pageScrollEnabled && oldFlingTimer > 0 && flingTimer <= 0) {
            moveToPage(CalcUtils.limit((int) Math.rint(getPageScrollPercent()) + currentPage, 0, totalPages));
        }
    }

    public float getPageScrollPercent() {
        float scrollPercent = horisontalMode ? super.getScrollPercentX() : super.getScrollPercentY();
        // Worked example: with 5 pages pageSize is 0.25; at scroll percent 0.6 and currentPage 2
        // the result is (0.6 - 0.5) / 0.25 = 0.4 pages past the current one. With one page the
        // divisor stays 1, which avoids dividing by zero.
        float pageSize = 1f / (totalPages == 1 ? totalPages : totalPages - 1);
        return (scrollPercent - currentPage * pageSize) / pageSize;
    }

    public void moveToPage(int pageIndex) {
        final int num = CalcUtils.limit(pageIndex, 0, totalPages);
        final float diff = num - currentPage;

        // diff is a float, so the division is in floating point. For example, page 3 of 5 gives 3
        // / 4 = 0.75.
        final float newScrollPercent = (currentPage + diff) / (totalPages == 1 ? totalPages : totalPages - 1);
        currentPage = num;

        // Zeroing the timer stops act() from snapping again for a fling this move has cut short.
        flingTimer = 0;
        autoScrollTo(newScrollPercent);
    }

    public void moveToPreviousPage() {
        // Decrements only above zero but still scrolls, so at page 0 it re-snaps to the start.
        if (currentPage > 0) {
            currentPage--;
        }

        autoScrollTo((float) currentPage / (float) (totalPages == 1 ? totalPages : totalPages - 1));
    }

    public void moveToNextPage() {
        // Stops at the last page, totalPages - 1, but still scrolls so the view realigns to it.
        if (currentPage < (totalPages - 1)) {
            currentPage += 1;
        }

        autoScrollTo((float) currentPage / (float) (totalPages == 1 ? totalPages : totalPages - 1));
    }

    private void autoScrollTo(float desiredPosition) {
        // Lays out first if pending, so the new percent is applied against current sizes.
        if (needsLayout()) {
            layout();
        }

        if (horisontalMode) {
            setScrollPercentX(desiredPosition);
        } else {
            setScrollPercentY(desiredPosition);
        }
        // without smooth scrolling, jump straight to the target position
        if (!flingPageScroll) {
            updateVisualScroll();
        }
        // notify the listener
        if (actionCompletedListener != null) {
            // Runs right after the target is set, without waiting for any smooth scroll to finish.
            actionCompletedListener.run();
        }
    }

    public void setFlingPageScroll(boolean value) {
        flingPageScroll = value;
    }

    public void setActionCompletedListener(Runnable runnable) {
        actionCompletedListener = runnable;
    }

    public int getPageNumber() {
        // Gives a 1-based page number from the raw percent. For example, 0.6 with 4 pages gives
        // ceil(2.4) = 3; percent 0 maps to 1, and results above totalPages are capped.
        int number = (int) Math.ceil(getScrollPercent() * totalPages);
        if (number > totalPages) {
            number = totalPages;
        }
        return number == 0 ? 1 : number;
    }

    public void enablePageScroll(boolean isEnabled) {
        pageScrollEnabled = isEnabled;
    }

    public void setTotalPageNumber(int numPages) {
        // Lays out and resets the scroll to the origin before replacing the page count, so
        // currentPage restarts at 0.
        invalidateHierarchy();
        layout();
        setScrollY(0);
        setScrollX(0);
        this.updateVisualScroll();

        currentPage = 0;
        totalPages = numPages;
    }

    public int getTotalPageNumber() {
        return totalPages;
    }

    @Override
    public void call(Integer page) {
        // A null page is ignored.
        if (page != null) moveToPage(page);
    }

    public void setScrollMode(boolean value) {
        horisontalMode = value;

        // true allows only horizontal scrolling and false only vertical; the gesture listener
        // installed by the constructor is left as it is.
        setScrollingDisabled(!value, value);
    }

    public float getScrollPercent() {
        if (horisontalMode) {
            return getScrollPercentX();
        } else {
            return getScrollPercentY();
        }
    }

    public boolean isScrolling() {
        // True while the smoothed visual position has not yet reached the target amounts.
        return visualAmountX != amountX || visualAmountY != amountY;
    }

    public void setOnePageFling(boolean b) {
        onlyOnePageFling = b;
    }
}
