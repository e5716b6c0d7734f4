/*
 * Base scene node that holds position, alignment, visibility, layer and touch listeners, and runs
 * per-frame Action objects. The stored x is the left edge and the stored y the edge that TOP
 * alignment reports; getX/getY and setX/setY convert through the current alignment so callers work
 * with the aligned anchor point, and setAlign rewrites the stored edges so that anchor value is
 * kept. Absolute positions add each parent Group's absolute position up the chain. update steps
 * each attached Action until it reports finished, then finishes and removes it.
 */
package com.telrilin.engine.ui;

import cm.common.util.CalcUtils;
import cm.graphics.MultipleOnClickListener;

import com.badlogic.gdx.scenes.scene2d.CreateHelper2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.UiHelper2;
import com.telrilin.engine.view.GeneralView;
import com.telrilin.engine.view.component.OnClickListener;

import java.util.ArrayList;
import java.util.List;

public abstract class Actor implements IActor, CoordinatesUpdater {
    /**
     * Set by setLayer whenever the actor's updatedLayer flag was false, even if the layer value
     * did not change; Group.sortActorsByLayer clears it.
     */
    public static boolean layerChanged;
    /**
     * Debug text for any IActor; a null actor gives "Actor.null" instead of throwing.
     */
    public static String toString(IActor actor) {
        if (actor == null) return "Actor.null";
        return actor.getClass().getSimpleName() + ' ' + actor.getName() + ' ' + actor.hashCode() +
                "  x " + actor.getX() + " y " + actor.getY() + " w " + actor.width() + " h " + actor.height();
    }

    /**
     * Created on the first addAction and null until then, so every method that reads it checks for
     * null first.
     */
    List<Action> actionList;
    protected int angle;
    private String name;
    private UiProperties props;
    private boolean updatedLayer;
    protected float x, y;
    private GeneralView parentView = null;
    protected Group parent = null;
    protected boolean touchable = true, visible = true, recycled = false;
    protected float alpha = 1;
    protected int layer = 5;
    protected H_ALIGN halign = H_ALIGN.LEFT;
    protected V_ALIGN valign = V_ALIGN.TOP;
    /** touch events */
    protected final MultipleOnClickListener clickListener = new MultipleOnClickListener();
    protected final MultipleOnClickListener touchDownClickListener = new MultipleOnClickListener();
    protected Touchable touchable2 = Touchable.enabled;

    public boolean isRecycled() {
        return recycled;
    }

    public boolean isTouchable() {
        return touchable;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public float getX() {
        // Reports the aligned anchor, not the stored left edge: with stored x 20 and width 100,
        // RIGHT gives 120 and CENTER gives 70.
        switch (halign) {
            case RIGHT: return x + getWidth();
            case CENTER: return x + getWidth()/2;
            default: return x;
        }
    }

    public float getAbsoluteX() {
        // Uses the stored left edge, not the aligned anchor, and an actor with no parent adds 0.
        return x + (parent == null ? 0 : parent.getAbsoluteX());
    }

    /**
     * Inverse of getX: with RIGHT alignment and width 100, setX(120) stores 20. The width is read
     * now, so a later width change moves the anchor.
     */
    public void setX(float x) {
        switch (halign) {
            case RIGHT: x -= getWidth(); break;
            case CENTER: x -= getWidth()/2; break;
            default:
        }
        this.x = x;
        coordinatesUpdated();
    }

    public float getY() {
        switch (valign) {
            case BOTTOM: return y + getHeight();
            case CENTER: return y + getHeight()/2;
            default: return y;
        }
    }

    public float getAbsoluteY() {
        return y + (parent == null ? 0 : parent.getAbsoluteY());
    }

    public void setY(float y) {
        switch (valign) {
            case BOTTOM: y -= getHeight(); break;
            case CENTER: y -= getHeight()/2; break;
            default:
        }
        this.y = y;
        coordinatesUpdated();
    }

    /**
     * coordinatesUpdated runs after each axis and once more here, so overrides see up to three
     * calls per move.
     */
    public void setCoordinates(float x, float y) {
        setX(x);
        setY(y);
        coordinatesUpdated();
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public int getLayer() {
        return layer;
    }

    public void remove() {
        // Detaches from both the Group parent and the GeneralView; either may be null.
        if (parent != null) parent.removeActor(this);
        if (parentView != null) parentView.removeActor(this);
    }

    public Group getParent() {
        return parent;
    }

    public GeneralView getParentView() {
        return parentView;
    }

    public void setParentView(GeneralView parentView) {
        this.parentView = parentView;
    }

    /**
     * Only marks the flag; nothing in this class clears it.
     */
    public void recycle() {
        recycled = true;
    }

    public void setAlign(H_ALIGN halign, V_ALIGN valign) {
        // Each branch shifts the stored edge so getX/getY return the same value under the new
        // alignment, which moves the box itself: LEFT with x 20 and width 100 switched to RIGHT
        // stores -80, so getX is still 20 and the box now ends there.
        switch (this.halign) {
            case RIGHT:
                switch (halign) {
                    case CENTER: x += getWidth()/2; break;
                    case LEFT: x += getWidth(); break;
                    default:
                }
                break;
            case CENTER:
                switch (halign) {
                    case LEFT: x += getWidth()/2; break;
                    case RIGHT: x -= getWidth()/2; break;
                    default:
                }
                break;
            case LEFT:
                switch (halign) {
                    case CENTER: x -= getWidth()/2; break;
                    case RIGHT: x -= getWidth(); break;
                    default:
                }
                break;
        }
        switch (this.valign) {
            case BOTTOM:
                switch (valign) {
                    case TOP: y += getHeight(); break;
                    case CENTER: y += getHeight()/2; break;
                    default:
                }
                break;
            case CENTER:
                switch (valign) {
                    case BOTTOM: y -= getHeight()/2; break;
                    case TOP: y += getHeight()/2; break;
                    default:
                }
                break;
            case TOP:
                switch (valign) {
                    case BOTTOM: y -= getHeight(); break;
                    case CENTER: y -= getHeight()/2; break;
                    default:
                }
                break;
        }
        this.halign = halign;
        this.valign = valign;
        coordinatesUpdated();
    }

    /** @return mouse button was pressed or not */
    @Override
    public abstract boolean touchDown(float x, float y);

    /** @return mouse button was released or not */
    @Override
    public abstract boolean touchUp(float x, float y);

    @Override
    public void addTouchDownClick(OnClickListener clickListener) {
        this.touchDownClickListener.add(clickListener);
    }

    /**
     * An action is finished and removed on the first update after isFinished turns true, so its
     * listener fires one frame after it completes; actions added during this pass wait until the
     * next frame.
     */
    public void update(long delta) {
        if (actionList != null) {
            // iterate over a copy, finished actions are removed from the list
            for (Action actor : new ArrayList<Action>(actionList)) {
                if (!actor.isFinished()) {
                    actor.update(delta);
                } else {
                    actor.finish();
                    removeAction(actor);
                }
            }
        }
    }

    public void addAction(Action action) {
        if (actionList == null)  actionList = new ArrayList<Action>();
        // The target is set before the action is listed so getTarget is valid on its first update;
        // adding the same action twice lists it twice.
        action.setTarget(this);
        actionList.add(action);
    }

    public void removeAction(Action action) {
        if (actionList != null) actionList.remove(action);
    }

    public void clearActions() {
        if (actionList != null) actionList.clear();
    }

    public final void setParent(Group parent) {
        this.parent = parent;
    }

    @Override
    public void setProps(UiProperties props) {
        this.props = props;
    }

    @Override
    public UiProperties getProps() {
        return props;
    }

    public boolean isTouched(float touchX, float touchY) {
        // Hidden actors never count as touched. The box starts at the aligned getX/getY and spans
        // width() by height(); a hit fires every listener added through addListener.
        if (!visible) return false;

        float x = getX(), maxX = width() + x, y = getY(), maxY = height() + y;
        if (clickListener != null && CalcUtils.isInRange(touchX, x, maxX) && CalcUtils.isInRange(touchY, y, maxY)) {
            clickListener.click();
            return true;
        }
        return false;
    }

    /**
     * Same range test, but with the actor's coordinates converted by CreateHelper2.toLocalX/Y, and
     * it calls the given listener, not the actor's own; a null listener always gives false.
     */
    public static boolean isTouchedParent(IActor actor, OnClickListener listener, float touchX, float touchY) {
        float x = CreateHelper2.toLocalX(actor, actor.getX()), maxX = actor.width() + x,
                y = CreateHelper2.toLocalY(actor, actor.getY()), maxY = actor.height() + y;
        if (listener != null && CalcUtils.isInRange(touchX, x, maxX) && CalcUtils.isInRange(touchY, y, maxY)) {
            listener.click();
            return true;
        }
        return false;
    }

    public void addListener(OnClickListener listener) {
        clickListener.add(listener);
    }

    @Override
    public void setTouchable(Touchable touchable2) {
        this.touchable2 = touchable2;
    }

    @Override
    public void setAngle(int degree) {
        this.angle = degree;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean updatedLayer() {
        return updatedLayer;
    }

    @Override
    public void updateLayer() {
        updatedLayer = false;
    }

    public void setUpdatedLayer(boolean updatedLayer) {
        this.updatedLayer = updatedLayer;
    }

    public void setLayer(int layer) {
        // updatedLayer turns true only when the value really differs and stays true until
        // updateLayer clears it; while it is true, further calls leave layerChanged alone. With
        // layer 5 and the flag false, setLayer(5) leaves updatedLayer false but still sets
        // layerChanged.
        if (!updatedLayer) {
            updatedLayer = this.layer != layer;
            layerChanged = true;
        }
        this.layer = layer;
    }

    @Override
    public void dispose() {
        // Releases both listener sets, empties the action list and drops props and the parent
        // Group; the parentView link is kept.
        UiHelper2.dispose(clickListener, touchDownClickListener);
        if (actionList != null) actionList.clear();
        props = null;
        parent = null;
    }

    public abstract float getHeight();
    public abstract float getWidth();

    public enum H_ALIGN {
        LEFT, RIGHT, CENTER
    }

    public enum V_ALIGN {
        TOP, BOTTOM, CENTER
    }
}
