/*
 * A ViewItemsMenu over LinkModelGroup items with an optional background image. The image is
 * created hidden and centred on cellBg, copies the menu's dimensions on each resize, and becomes
 * visible once setImage supplies a region.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import cm.common.gdx.api.assets.RegionData;
import cm.common.gdx.creation.Create;
import cm.common.gdx.creation.ImageSetter;

import com.badlogic.gdx.scenes.scene2d.CreateHelper;
import com.badlogic.gdx.scenes.scene2d.UiHelper;

public class ItemsMenu<T> extends ViewItemsMenu<T, LinkModelGroup<T>> implements ImageSetter {
    protected CImage background;

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public <V extends LinkModelGroup<T>> ItemsMenu(Class<V> loadget) {
        // The raw double cast lets any LinkModelGroup subclass token pass as the exact type the
        // superclass expects.
        super((Class<LinkModelGroup<T>>) (Class) loadget);
        background = Create.image(this).hide().align(cellBg, CreateHelper.Align.CENTER).done();
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // The field is still null for any sizeChanged call made while the superclass constructor
        // runs.
        if (background != null)
            UiHelper.copyDimension(background, this);
    }

    @Override
    public void setImage(RegionData data) {
        background.setImage(data);
        background.setVisible(true);
    }
}
