package com.telrilin.engine.ui;

import com.badlogic.gdx.scenes.scene2d.UiHelper2;

import java.util.ArrayList;
import java.util.List;

/**
 * UI element like Radio button.<br>
 * Consist of {@link #uncheckedImg}, {@link #checkedImg} and {@link #label} which may be <code>null</code>.
 * Disabled state can be realized only by control {@link #uncheckedImg}, {@link #checkedImg} and {@link #label}.
 */
public class RadioButton extends Group {
    private Label label;
    private boolean checked = false;
    private List<StateListener<RadioButton>> stateListeners = new ArrayList<StateListener<RadioButton>>();

    private Image uncheckedImg; // mustn't be 'null'
    private Image checkedImg; // mustn't be 'null'

    public RadioButton(Image uncheckedImg, Image checkedImg) {
        this.uncheckedImg = uncheckedImg;
        this.checkedImg = checkedImg;
        checkedImg.setAlpha(0);
        // The checked image sits one layer above the unchecked one and starts fully transparent,
        // so fading it in covers the unchecked image.
        checkedImg.setLayer(uncheckedImg.getLayer() + 1);
        addActors(uncheckedImg, checkedImg);
    }

    @Override
    public void dispose() {
        super.dispose();
        UiHelper2.dispose(uncheckedImg, checkedImg);
        stateListeners.clear();
    }

    @Override
    public void setLayer(int layer) {
        super.setLayer(layer);
        uncheckedImg.setLayer(layer);
        // Keeps the checked image one layer above the unchecked image after a relayer, as the
        // constructor does.
        checkedImg.setLayer(layer + 1);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Returns early when the state is unchanged, so no fade is restarted.
        if (this.checked == checked) return;
        this.checked = checked;
        switchGraphicalState();
    }

    /**
     * Visualize {@link #checked} state.<br>
     * Overriding is available for class-inheritors for changing graphic state on the {@link #checkedImg}, {@link #uncheckedImg}, {@link #label}
     */
    public void switchGraphicalState() {
        if (isChecked()) {
            checkedImg.fadeIn(150);
        } else {
            checkedImg.fadeOut(150);
        }
    }

    /** Call stateChanged() method for each listener. */
    private void notifyListeners() {
        for (StateListener<RadioButton> onStateChangedListener : stateListeners) {
            onStateChangedListener.stateChanged(this);
        }
    }

    /**
     * For adding listener for checking and unchecking.
     *
     * @param listener listener for adding
     */
    public void addStateListener(StateListener<RadioButton> listener) {
        if (listener != null)
            stateListeners.add(listener);
    }

    /**
     * For removing state listener.
     *
     * @param listener listener for removing
     * @return true if listener was removed or false
     */
    public boolean removeStateListener(StateListener<RadioButton> listener) {
        if (listener != null)
            return stateListeners.remove(listener);
        return false;
    }

    @Override
    public boolean touchDown(float x, float y) {
        // Accepts any press while touchable and visible. The hit test on the images happens only
        // in touchUp.
        boolean touchable = isTouchable();
        boolean visible = isVisible();
        if (!touchable || !visible) {
            return false;
        }
        return true;
    }

    @Override
    public boolean touchUp(float x, float y) {
        boolean touchable = isTouchable();
        boolean visible = isVisible();
        if (!touchable || !visible) {
            return false;
        }
        // Tests only the image currently shown. A hit always sets checked and never unchecks, and
        // listeners are notified even if the button was already checked.
        if ((isChecked() && checkedImg.touchUp(x, y)) || (!isChecked() && uncheckedImg.touchUp(x, y))) {
            setChecked(true);
            // Runs after setChecked, so listeners already see the checked state.
            notifyListeners();
            return true;
        }
        return false;
    }

    public Image getUncheckedImg() {
        return uncheckedImg;
    }

    public void setUncheckedImg(Image uncheckedImg) {
        if (this.uncheckedImg != null) {
            this.uncheckedImg.remove();
        }
        this.uncheckedImg = uncheckedImg;
        addActor(uncheckedImg);
    }

    public Image getCheckedImg() {
        return checkedImg;
    }

    public void setCheckedImg(Image checkedImg) {
        if (this.checkedImg != null) {
            this.checkedImg.remove();
        }
        this.checkedImg = checkedImg;
        addActor(checkedImg);
    }

    public Label getLabel() {
        return label;
    }

    public void setLabel(Label label) {
        if (this.label != null) {
            this.label.remove();
        }
        this.label = label;
        // A label at (0,0) is treated as unplaced and is moved 5 px right of the unchecked image.
        // With an image of 40x40 and a label height of 20, it goes to (x+45, y+30). The label must
        // not be null.
        if (label.getX() == 0 && label.getY() == 0) {
            label.setCoordinates(x + 5 + uncheckedImg.getWidth(), y + uncheckedImg.getHeight() / 2 + label.getHeight() / 2);
        }
        addActor(label);
    }

    public void fadeIn(long lengthInMillis) {
        uncheckedImg.fadeIn(lengthInMillis);
        // The checked image fades only while checked, so an unchecked button keeps it transparent.
        if (isChecked()) {
            checkedImg.fadeIn(lengthInMillis);
        }
        if (label != null)
            label.fadeIn(lengthInMillis);
    }

    public void fadeOut(long lengthInMillis) {
        uncheckedImg.fadeOut(lengthInMillis);
        if (isChecked()) {
            checkedImg.fadeOut(lengthInMillis);
        }
        if (label != null)
            label.fadeOut(lengthInMillis);
    }
}
