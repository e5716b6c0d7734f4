package com.badlogic.gdx.scenes.scene2d.components.color;

import cm.common.util.CalcUtils;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.UiHelper;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Component for selecting some position on image. The position will change on user touch.
 * Move mode can be restricted by {@link PickerModeMode} options
 * Implement logic of image updating in method {@link AbstractColorPicker#generateImage(Pixmap, int, int)}
 * To get color, that user selected use method {@link AbstractColorPicker#getPixelColor} or implement
 * notifier {@link AbstractColorPicker#setListener(ChangeColorNotifier)}
 */
public abstract class AbstractColorPicker extends ColorGeneratedImageAbstractComponent {

    /**
     * When user touch position by this image, them image should be changed.
     * And after position change this listener will be notified.
     */
    public interface ChangeColorNotifier {
        /**
         * Invoked on user change color
         */
        void colorUpdating(int rgb);

        /**
         * Invoked on user released touch over the picker
         */
        void colorSet(int rgb);

        /**
         * No-op implementation, so callers override only the callback they need.
         */
        class Adapter implements ChangeColorNotifier {

            @Override
            public void colorUpdating(int rgb) {
            }

            @Override
            public void colorSet(int rgb) {
            }
        }
    }

    public enum PickerModeMode {
        Free, Horisontal, Vertical
    }

    public final Image backgroundImage = new Image();
    /**
     * Stands in when no picker image is set, so picker is never null.
     */
    private final Actor mockPicker = new Actor();
    private Actor picker = mockPicker;
    protected ChangeColorNotifier mListener;
    PickerModeMode pickerMoveMode = PickerModeMode.Free;

    private int mColor;

    public AbstractColorPicker() {
        addActor(backgroundImage);
        addActor(textureImage);
        addListener(clickListener);
    }

    /**
     * Set relative position of picker image on this actor
     * Use absolute coordinates, relatively to this actor position ([0,width] & [0,height])
     */
    public void applyPickerPosition(float x, float y) {
        // The point is clamped into the actor first. Vertical mode then pins x to the horizontal
        // centre, and Horisontal mode pins y to the vertical centre.
        x = CalcUtils.limit(x, 0, getWidth());
        y = CalcUtils.limit(y, 0, getHeight());
        switch (pickerMoveMode) {
            case Vertical:
                x = getWidth() / 2f;
                break;
            case Horisontal:
                y = getHeight() / 2f;
                break;
        }
        setPickerImagePosition(x, y);
    }

    /**
     * Draws nothing itself; subclasses call it after filling the pixmap. The stored colour is
     * reapplied on every regeneration, letting subclasses move the picker back to it.
     */
    @Override
    protected void generateImage(Pixmap pixmap, int width, int height) {
        applyPickerPosition(0,0); // just dummy, to set previous setting
        setColor(mColor);
    }

    /**
     * @return Picker position X inside the image
     */
    protected final int getPickerX() {
        // Centre of the picker image, truncated to a whole pixel.
        return (int) (picker.getX() + picker.getWidth() * 0.5f);
    }

    /**
     * @return Picker position Y inside the image
     */
    protected final int getPickerY() {
        // Y coord on Pixmap down to up, the Y coord on Image up to down
        return (int) (getHeight() - (picker.getY() + picker.getHeight() * 0.5f));
    }

    /**
     * Returns -1 until a pixmap exists. The same int is also opaque white in RGBA8888. Pixmap rows
     * run the other way from actor y. Example: height 100 and a picker centre at y 20 reads pixmap
     * row 80.
     */
    public int getPixelColor() {
        return this.mPixmap != null ? this.mPixmap.getPixel(getPickerX(), getPickerY()) : -1;
    }

    /**
     * Only stores the colour here; subclasses override this to move the picker.
     */
    public void setColor(int color) {
        this.mColor = color;
    }

    // ================
    // Setters
    // ================
    public final void setListener(ChangeColorNotifier mListener) {
        this.mListener = mListener;
    }

    /**
     * Null restores the placeholder. The old picker is removed before the new one is added, and
     * the new one is then placed at (0, 0) subject to the move mode.
     */
    public final void setPicker(Actor image) {
        Actor newPicker = image != null ? image : mockPicker;
        UiHelper.removeActors(picker);
        picker = newPicker;
        UiHelper.addActor(this, picker);
        applyPickerPosition(0, 0);
    }

    private void setPickerImagePosition(float x, float y) {
        picker.setX(x - picker.getWidth() * 0.5f);
        picker.setY(y - picker.getHeight() * 0.5f);
    }

    public void setPickerMoveMode(PickerModeMode pickerModeMode) {
        pickerMoveMode = pickerModeMode;
    }

    /**
     * Position is updated before notifying, so listeners read the pixel under the new position.
     * touchDown returns true so that drag and release events keep coming to this listener.
     * colorUpdating fires while touching and colorSet fires on release.
     */
    public final ClickListener clickListener = new ClickListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            applyPickerPosition(x, y);
            super.touchDown(event, x, y, pointer, button);
            if (mListener != null) mListener.colorUpdating(getPixelColor());
            return true;
        }

        @Override
        public void touchDragged(InputEvent event, float x, float y, int pointer) {
            applyPickerPosition(x, y);
            super.touchDragged(event, x, y, pointer);
            if (mListener != null) mListener.colorUpdating(getPixelColor());
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            applyPickerPosition(x, y);
            super.touchUp(event, x, y, pointer, button);
            if (mListener != null) mListener.colorSet(getPixelColor());
        }
    };
}
