/*
 * Container actor that keeps an ordered child list and passes drawing, updates, visibility,
 * clipping, alpha and coordinate changes to each child. Touch events first sort the children by
 * layer, ascending, then offer the event from the last child backward, so higher layers go first
 * and the first child that accepts ends the search. Unless width or height is set, each is the
 * bounding box of the children. Besides Actor's action list it steps a second list of IAction
 * objects in update, with time in seconds.
 */
package com.telrilin.engine.ui;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.UiHelper2;
import com.badlogic.gdx.utils.Array;
import com.telrilin.engine.ui.actions.IAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Group extends Actor implements ActorHolder {
    /**
     * Collections.sort is stable, so children with equal layers keep their list order.
     */
    private static final Comparator<IActor> byLayer = new Comparator<IActor>() {
        @Override
        public int compare(IActor o1, IActor o2) {
            return o1.getLayer() - o2.getLayer();
        }
    };
    protected final List<IActor> children = new ArrayList<IActor>();
    float width = -1, height = -1;
    protected Touchable touchable2 = Touchable.enabled;
    private final Array<IAction> actions = new Array<IAction>(0);

    @Override
    public void draw() {
        for (IActor actor : children) {
            actor.draw();
        }
    }

    private void sortActorsByLayer() {
        // Sorts on every touch event, whether or not a layer changed.
        Actor.layerChanged = false;
        Collections.sort(children, byLayer);
    }

    public void addActorAfter(IActor actorAfter, IActor actor) {

    }

    public void addActorBefore(IActor actorAfter, IActor actor) {

    }

    @Override
    public <T extends IActor> T addActor(T actor) {
        // Re-adding a child already in this group moves it to the end of the list;
        // coordinatesUpdated then lets the child react to its new parent.
        if (actor.getParent() == this) removeActor(actor);
        children.add(actor);
        actor.setParent(this);
        if (actor instanceof Actor) ((Actor) actor).coordinatesUpdated();
        return actor;
    }

    public void addActors(IActor... actor) {
        for (IActor actor2 : actor) addActor(actor2);
    }

    public void removeActor(IActor actor) {
        // The parent link is cleared only if the actor was actually in this group.
        if (children.remove(actor)) actor.setParent(null);
    }

    @Override
    public boolean touchDown(float x, float y) {
        sortActorsByLayer();
        for (int i = children.size() - 1; i >= 0; i--) {
            IActor child = children.get(i);
            if (child.touchDown(x, y)) return true;
        }
        return false;
    }

    @Override
    public boolean touchUp(float x, float y) {
        sortActorsByLayer();
        for (int i = children.size() - 1; i >= 0; i--) {
            IActor child = children.get(i);
            if (child.touchUp(x, y)) return true;
        }
        return false;
    }

    public void clear() {
        for (IActor a : children) a.setParent(null);
        children.clear();
    }

    @Override
    public void coordinatesUpdated() {
        for (IActor actor : children) if (actor instanceof CoordinatesUpdater) ((CoordinatesUpdater) actor).coordinatesUpdated();
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        for (IActor actor : children) actor.setVisible(visible);
    }

    @Override
    public float getWidth() {
        // The children's bounding width, computed on each call while the field is -1.
        // With no children it is 0.
        if (width != -1) return width;
        boolean first = true;
        // Children at x 10 with width 50 and at x 40 with width 100 give left 10 and right 140, so
        // width 130.
        float leftX = 0 , rightX = 0;
        for (IActor actor : children) {
            if (first) {
                first = false;
                leftX = actor.getX(); rightX = actor.getX() + actor.width();
            }
            leftX = Math.min(actor.getX(), leftX);
            rightX = Math.max(actor.getX() + actor.width(), rightX);
        }
        return rightX - leftX;
    }

    @Override
    public float getHeight() {
        if (height != -1) return height;
        boolean first = true;
        float topY = 0, bottomY = 0;
        for (IActor actor : children) {
            if (first) {
                first = false;
                topY = actor.getY(); bottomY = actor.getY() + actor.height();
            }
            topY = Math.min(actor.getY(), topY);
            bottomY = Math.max(actor.getY() + actor.height(), bottomY);
        }
        return bottomY - topY;
    }

    @Override
    public void setClip(float x, float y, float width, float height) {
        for (IActor actor : children) actor.setClip(x, y, width, height);
    }

    @Override
    public void setAlpha(float alpha) {
        // Only the children's alpha changes; the group's own alpha field is left as it was.
        for (IActor actor : children) if (actor instanceof Actor) ((Actor) actor).setAlpha(alpha);
    }

    public final List<IActor> getChildren() {
        return children;
    }

    @Override
    public void update(long delta) {
        for (IActor actor : children) actor.update(delta);

        // Delta arrives in milliseconds and IAction.act takes seconds: 16 ms becomes 0.016.
        float dt = delta/1000f;
        for (int i = 0; i < actions.size; i++) {
            IAction action  = actions.get(i);
            // act returning true means the action is done; i-- keeps the next action from being
            // skipped after removal, and the size check guards against act having shrunk the
            // array.
            if (action.act(dt) && i < actions.size) {
                actions.removeIndex(i);
                action.setActor(null);
                i--;
            }
        }
    }

    @Override
    public float height() {
        return getHeight();
    }

    @Override
    public float width() {
        return getWidth();
    }

    @Override
    public void setWidth(float width) {}
    @Override
    public void setHeight(float height) {}
    @Override
    public void setTouchable(Touchable touchable) {
        this.touchable2 = touchable;
    }
    @Override
    public int getColor() {
        return 0;
    }
    @Override
    public void setColor(int color) {}

    @Override
    public void addAction(IAction action) {
        action.setActor(this);
        actions.add(action);
    }

    @Override
    public void clearActions() {
        // Clears both Actor's action list and this group's IAction list.
        super.clearActions();
        actions.clear();
    }

    @Override
    public void dispose() {
        super.dispose();
        // Children are disposed and then dropped from the list.
        UiHelper2.dispose(children);
        children.clear();
    }

    public void moveBack(IActor actor) {
        // The actor moves to the front, drawn first, but the next touch sort reorders by layer;
        // because the sort is stable it stays first among its own layer.
        children.remove(actor);
        children.add(0, actor);
    }
}
