package cm.common.gdx.creation;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.CreateHelper;

import java.lang.ref.WeakReference;

public class CreateProperties {

    // Held weakly: a parent or sibling target reaches the key actor, so a strong one would keep
    // the weak-keyed entry alive.
    final WeakReference<Actor> target;
    final CreateHelper.Align align;
    final float x;
    final float y;
    final boolean copyDimension;

    public CreateProperties(Actor target, CreateHelper.Align align, float x, float y, boolean copyDimension) {
        this.target = new WeakReference<Actor>(target);
        this.align = align;
        this.x = x;
        this.y = y;
        this.copyDimension = copyDimension;
    }

}
