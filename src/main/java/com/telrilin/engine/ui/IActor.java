/*
 * Contract shared by the UI elements: layering, naming, position and size, visibility, color,
 * per-frame update and draw, parent links, touch handling with click listeners, and disposal, plus
 * a helper that updates several actors at once.
 */
package com.telrilin.engine.ui;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Disposable;
import com.telrilin.engine.ui.actions.IAction;
import com.telrilin.engine.view.GeneralView;
import com.telrilin.engine.view.component.OnClickListener;

@SuppressWarnings({"UnusedDeclaration"})
public interface IActor extends Disposable {
    int getLayer();

    void setLayer(int layer);

    void updateLayer();

    boolean updatedLayer();

    String getName();

    void setName(String name);

    void addAction(IAction action);

    float getX();

    float getY();

    void setX(float x);

    void setY(float y);

    float width();

    float height();

    void setWidth(float width);

    void setHeight(float height);

    void setAngle(int angle);

    void setClip(float x, float y, float paintWidth, float paintHeight);

    boolean isVisible();

    void setVisible(boolean visible);

    void setProps(UiProperties props);

    UiProperties getProps();

    void setColor(int colorInt);

    int getColor();

    void update(long delta);

    void draw();

    void remove();

    void recycle();

    void setParentView(GeneralView parentView);

    void setParent(Group group);

    Group getParent();

    // Returns true when the actor handles the touch, and Group2 uses that result to stop offering
    // the touch to further children.
    boolean touchDown(float x, float y);

    boolean touchUp(float x, float y);

    void addTouchDownClick(OnClickListener touchDownClickListener);

    void addListener(OnClickListener onClickListener);

    void setTouchable(Touchable enabled);

    class Methods {
        /**
         * Skips a null array and null entries, so callers can pass optional actors without
         * checking them first.
         */
        public static final void update(long delta, IActor... objects) {
            if (objects != null) {
                for (IActor object : objects) {
                    if (object != null) object.update(delta);
                }
            }
        }
    }
}
