/*
 * An IActor that holds only a name. Every setter, listener, action and lifecycle call is ignored.
 * It reports position 0,0, is never visible, never handles a touch, has no props and no parent,
 * and always measures 800 by 480.
 */
package com.badlogic.gdx.scenes.scene2d;

import com.telrilin.engine.ui.IActor;
import com.telrilin.engine.ui.UiProperties;
import com.telrilin.engine.ui.actions.IAction;
import com.telrilin.engine.view.GeneralView;
import com.telrilin.engine.view.component.OnClickListener;

public class VirtualParent implements IActor {
    /**
     * The name is the only state. It is kept so getName returns what setName stored.
     */
    private String name;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(final String name) {
        this.name = name;
    }

    @Override
    public float getX() {
        return 0;
    }

    @Override
    public float getY() {
        return 0;
    }

    @Override
    public void addListener(OnClickListener onClickListener) {

    }

    @Override
    public void addAction(IAction action) {

    }

    @Override
    public void setX(float v) {

    }

    @Override
    public void remove() {

    }

    @Override
    public void setY(float po) {

    }

    @Override
    public boolean isVisible() {
        // This is always false, and setVisible cannot change it.
        return false;
    }

    @Override
    public void setWidth(float width) {

    }

    @Override
    public void setHeight(float height) {

    }

    @Override
    public void setAngle(int angle) {

    }

    @Override
    public void addTouchDownClick(OnClickListener touchEventListener) {

    }

    @Override
    public boolean touchUp(float x, float y) {
        // The touch handlers return false, so a caller sees every touch as not handled.
        return false;
    }

    @Override
    public void setColor(int color) {

    }

    @Override
    public int getColor() {
        return 0;
    }

    @Override
    public UiProperties getProps() {
        // Props are always null, even after setProps, so callers must handle a null result.
        return null;
    }

    @Override
    public void setProps(UiProperties props) {

    }

    @Override
    public int getLayer() {
        return 0;
    }

    @Override
    public void setLayer(int layer) {

    }

    @Override
    public void setTouchable(Touchable touchable) {

    }

    @Override
    public boolean touchDown(float x, float y) {
        return false;
    }

    @Override
    public void updateLayer() {

    }

    @Override
    public boolean updatedLayer() {
        return false;
    }

    @Override
    public void setVisible(boolean visible) {

    }

    @Override
    public void setParent(com.telrilin.engine.ui.Group group) {

    }

    @Override
    public void setParentView(GeneralView generalView) {

    }

    @Override
    public void draw() {

    }

    @Override
    public void update(long delta) {

    }

    @Override
    public void setClip(float x, float y, float width, float height) {

    }

    @Override
    public void recycle() {
        
    }

    @Override
    public void dispose() {
        
    }

    @Override
    public float width() {
        // The width and height are fixed constants, whatever is passed to setWidth or setHeight.
        return 800;
    }

    @Override
    public float height() {
        return 480;
    }

    @Override
    public com.telrilin.engine.ui.Group getParent() {
        // There is never a parent, so walking upward through getParent stops at this object.
        return null;
    }
}
