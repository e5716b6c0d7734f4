package cm.common.gdx.creation;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.CreateHelper;

public class CreateProperties {

    final Actor target;
    final CreateHelper.Align align;
    final float x;
    final float y;
    final boolean copyDimension;

    public CreateProperties(Actor target, CreateHelper.Align align, float x, float y, boolean copyDimension) {
        this.target = target;
        this.align = align;
        this.x = x;
        this.y = y;
        this.copyDimension = copyDimension;
    }

}
