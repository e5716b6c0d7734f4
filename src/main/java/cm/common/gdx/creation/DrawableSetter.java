/*
 * Callback for handing a scene2d Drawable to whatever implements it.
 */
package cm.common.gdx.creation;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public interface DrawableSetter {

    void setImage(Drawable d);

}
