/*
 * Static helpers over the IActor tree that walk parent links upward, recurse down through groups
 * to search or clear actions, and apply visibility, size, removal, adding and disposal to many
 * actors at once. The class keeps no state, so each method touches only what it is given. Most
 * bulk methods skip null arrays, lists or entries, but getVisible, setCenterOrigin, the varargs
 * clearActionsRecursive and the Collection dispose methods expect non-null input.
 */
package com.badlogic.gdx.scenes.scene2d;

import cm.common.util.array.EachElementAction;
import cm.graphics.SSprite;

import com.badlogic.gdx.utils.Disposable;
import com.telrilin.engine.ui.Actor;
import com.telrilin.engine.ui.ActorHolder;
import com.telrilin.engine.ui.IActor;

import java.util.Collection;
import java.util.List;

public class UiHelper2 {

    /**
     * Recurses through getParent until it reaches an actor without a parent. An actor that has no
     * parent is returned as is. The argument must be non-null.
     */
    public static IActor getMostParent(IActor actor) {
        return actor.getParent() != null ? getMostParent(actor.getParent()) : actor;
    }

    public static void setCenterOrigin(IActor... actors) {
        for (IActor actor : actors) {
            // Neither the array nor its entries are null-checked before they are handed on.
            CreateHelper2.centerOrigin(actor);
        }
    }

    public static void resetGroup(com.telrilin.engine.ui.Group group) {
        if (group == null) return;
        // The children are cleared first, then resetActor detaches the group itself and makes it
        // visible again.
        group.clear();
        resetActor(group);
    }

    public static void resetActor(IActor actor) {
        if (actor == null) return;
        actor.remove();
        // Visibility is restored after removal, so an actor that was hidden before it was recycled
        // shows again when it is added back.
        actor.setVisible(true);
    }

    @SuppressWarnings("unchecked")
    public static <T extends com.telrilin.engine.ui.Group> T findParent(final Class<T> parentClass, final IActor actor) {
        // The search starts at the parent, so the actor itself is never returned even if its class
        // matches. It returns null once it reaches the top without a match, and isAssignableFrom
        // lets subclasses match as well.
        if (actor.getParent() == null) return null;
        if (parentClass.isAssignableFrom(actor.getParent().getClass())) return (T) actor.getParent();
        return findParent(parentClass, actor.getParent());
    }

    // ================
    // Visibility
    // ================
    public static void setVisible(boolean value, IActor actors) {
        if (actors != null) actors.setVisible(value);
    }

    /**
     * Applies visibility to the first {@code number} entries of the array (null entries count too)
     */
    public static void setVisible(boolean value, int number, IActor... actors) {
        if (actors == null) return;
        for (IActor actor : actors) {
            // The budget counts array slots, not visible changes. With number 2 and {null, a, b},
            // only a is changed, because the null slot still uses up one step.
            if (number <= 0) break;
            if (actor != null) {
                actor.setVisible(value);
            }
            number--;
        }
    }

    public static void setVisible(boolean value, IActor... actors) {
        if (actors == null) return;
        for (IActor actor : actors) {
            if (actor != null) actor.setVisible(value);
        }
    }

    /**
     * These fixed-arity overloads behave like the varargs form but do not build an array. Each
     * null argument is skipped.
     */
    public static void setVisible(boolean value, IActor actors1, IActor actors2) {
        if (actors1 != null) actors1.setVisible(value);
        if (actors2 != null) actors2.setVisible(value);
    }

    public static void setVisible(boolean value, IActor actors1, IActor actors2, IActor actors3) {
        if (actors1 != null) actors1.setVisible(value);
        if (actors2 != null) actors2.setVisible(value);
        if (actors3 != null) actors3.setVisible(value);
    }

    public static void setVisible(boolean value, IActor actor, IActor actor2, IActor actor3, IActor actor4) {
        if (actor != null) actor.setVisible(value);
        if (actor2 != null) actor2.setVisible(value);
        if (actor3 != null) actor3.setVisible(value);
        if (actor4 != null) actor4.setVisible(value);
    }

    public static void setVisible(boolean value, IActor actor, IActor actor2, IActor actor3, IActor actor4, IActor actor5) {
        if (actor != null) actor.setVisible(value);
        if (actor2 != null) actor2.setVisible(value);
        if (actor3 != null) actor3.setVisible(value);
        if (actor4 != null) actor4.setVisible(value);
        if (actor5 != null) actor5.setVisible(value);
    }

    public static void setVisible(boolean value, List<? extends IActor> actors) {
        if (actors == null) return;
        for (IActor actor : actors) {
            if (actor != null) actor.setVisible(value);
        }
    }

    public static void clearActionsRecursive(IActor... actors) {
        for (IActor actor : actors) {
            if (actor != null) clearActionsRecursive(actor);
        }
    }

    public static void clearActionsRecursive(IActor actor) {
        // Only Actor instances have their own actions cleared. Groups are handled by recursing
        // into their children, and an object that is both an Actor and a Group gets both steps.
        if (actor instanceof Actor) ((Actor) actor).clearActions();
        if (actor instanceof com.telrilin.engine.ui.Group) clearActionsRecursive(((com.telrilin.engine.ui.Group) actor).getChildren());
    }

    public static void clearActionsRecursive(List<IActor> actors) {
        // The size is read once, so the list must not grow or shrink while the loop runs.
        for (int i = 0, size = actors.size(); i < size; i++) {
            IActor actor = actors.get(i);
            if (actor != null) clearActionsRecursive(actor);
        }
    }

    // ================
    // Removing
    // ================
    public static void removeIActors(IActor... actors) {
        if (actors == null) return;
        for (IActor actor : actors) {
            if (actor != null) actor.remove();
        }
    }
    public static void addActor(ActorHolder group, IActor... actors) {
        if (actors == null) return;
        for (IActor actor : actors) {
            // The group must be non-null. Null entries are skipped, and the actors are added in
            // array order.
            if (actor != null) group.addActor(actor);
        }
    }

    public static void removeIActors(List<? extends IActor> actors) {
        if (actors == null) return;
        // The loop runs backward, so if remove() takes an actor out of this same list, for example
        // a group's child list, the lower indices still to be visited stay valid.
        for (int i = actors.size() - 1; i >= 0; i--) {
            IActor actor = actors.get(i);
            if (actor != null) actor.remove();
        }
    }

    // ================
    // DISPOSE
    // ================
    public static void dispose(Collection<? extends Disposable> disposables) {
        // The collection itself must be non-null, and null elements are skipped.
        for (Disposable disposable : disposables) {
            if (disposable != null) disposable.dispose();
        }
    }

    public static void safeDispose(Collection<?> objects) {
        for (Object object : objects) {
            // Elements that are not Disposable are passed over without any error.
            if (object != null && object instanceof Disposable) ((Disposable) object).dispose();
        }
    }

    public static void dispose(Disposable disposable) {
        if (disposable != null) disposable.dispose();
    }

    public static void dispose(Disposable... disposables) {
        for (Disposable disposable : disposables) {
            if (disposable != null) disposable.dispose();
        }
    }


    // ================
    // Other
    // ================
    public static IActor[] getVisible(IActor... actors) {
        int count = 0;
        // The first pass counts the visible actors so the result array is sized exactly, and the
        // second pass fills it in the original order. For {a visible, b hidden, c visible} the
        // result is [a, c]. Entries must be non-null.
        for (IActor actor : actors) if (actor.isVisible()) count++;
        IActor[] resultArray = new IActor[count];
        count = 0;
        for (IActor actor : actors) {

            if (actor.isVisible()) resultArray[count++] = actor;
        }
        return resultArray;
    }

    public static void addToFront(IActor actor) {
        if (actor != null) {
            com.telrilin.engine.ui.Group parent = actor.getParent();
            // The actor is added again to the parent it already has. An actor without a parent is
            // left alone.
            if (parent != null) parent.addActor(actor);
        }
    }

    public static void addToFront(IActor... actors) {
        if (actors != null) {
            for (IActor actor : actors) addToFront(actor);
        }
    }

    public static void setHeight(float height, IActor... actors) {
        if (actors == null) return;
        for (IActor actor : actors) {
            if (actor != null) actor.setHeight(height);
        }
    }

    public static void setWidth(float width, IActor... actors) {
        if (actors == null) return;
        for (IActor actor : actors) {
            if (actor != null) actor.setWidth(width);
        }
    }

    /**
     * Recursive find method
     */
    public static IActor find(com.telrilin.engine.ui.Group group, EachElementAction<IActor> eachElementAction) {
        // All direct children are tested before any subgroup is searched, so a match in this group
        // beats one nested inside an earlier sibling. The group itself is never tested, the index
        // argument is always 0, and the method returns null when nothing matches.
        for (IActor actor : group.getChildren()) {
            if (eachElementAction.run(actor, 0)) return actor;
        }
        for (IActor actor : group.getChildren()) {
            if (actor instanceof com.telrilin.engine.ui.Group) {
                IActor result = find((com.telrilin.engine.ui.Group) actor, eachElementAction);
                if (result != null) return result;
            }
        }
        return null;
    }

    public static void removeActors(IActor... actors) {
        if (actors != null) {
            for (IActor actor : actors) {
                if (actor != null) actor.remove();
            }
        }
    }


    // simple syntax methods

    public static <T extends IActor>T setSize(T actor, float width, float height) {
        // The same actor is returned so the call can be chained.
        actor.setWidth(width);
        actor.setHeight(height);
        return actor;
    }
    public static <T extends IActor>T setPos(T actor, int x, int y) {
        // The coordinates are ints and widen to float in the setters.
        actor.setX(x);
        actor.setY(y);
        return actor;
    }

    public static void setScale(float scaleX, float scaleY, SSprite... textures) {
        // A null array and null sprites are skipped.
        if (textures != null) {
            for (SSprite sprite : textures) {
                if (sprite != null) sprite.setScale(scaleX, scaleY);
            }
        }
    }
}
