/*
 * Puts a ColorPickerComponent and a hue strip into one group, with the strip aligned at
 * OUTSIDE_CENTER_TOP of the picker. The strip is linked to the picker, so a hue change moves on to
 * it. One listener serves both parts, and resizing splits the height between them.
 */
package com.badlogic.gdx.scenes.scene2d.components.color;

import cm.common.gdx.creation.Create;

import com.badlogic.gdx.scenes.scene2d.CGroup;
import com.badlogic.gdx.scenes.scene2d.CreateHelper;

public class ColorEditor extends CGroup {
    private ColorPickerComponent colorPickerComponent = Create.actor(this, ColorPickerComponent.class).done();
    private ColorHUEPickerComponent colorPickerHUEComponent = Create.actor(this, ColorHUEPickerComponent.class)
            .align(colorPickerComponent, CreateHelper.Align.OUTSIDE_CENTER_TOP)
            .done();

    public ColorEditor() {
        colorPickerHUEComponent.link(colorPickerComponent);
    }

    public void setListener(AbstractColorPicker.ChangeColorNotifier listener) {
        colorPickerComponent.setListener(listener);
        colorPickerHUEComponent.setListener(listener);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        colorPickerComponent.setWidth(getWidth());
        colorPickerHUEComponent.setWidth(getWidth());
        // The strip keeps a fixed height of 30. With a height of 200, the picker gets 170.
        colorPickerComponent.setHeight(getHeight() - 30);
        colorPickerHUEComponent.setHeight(30);
    }
}
