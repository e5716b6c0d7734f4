/*
 * Builds a car picture as a group of layered images: body, detail overlay, two wheels, two or
 * three rim disks and an optional shadow. Each part is placed relative to the body at the origin,
 * using offsets from the preloaded car model multiplied by the scale. The public constructors pass
 * a CarSetting or a Car to the private one. Body and rim tints are clamped to 0..1 and turned into
 * opaque ARGB; a skin that cannot be painted keeps its own fixed color. Width comes from the body
 * image and height is worked out from the first wheel.
 */
package com.telrilin.engine.game;

import cm.common.gdx.app.App;

import com.badlogic.gdx.scenes.scene2d.UiHelper2;
import com.cm.Bitmap.Config.Color;
import com.telrilin.DragRacing.api.CarModelData;
import com.telrilin.engine.ui.Actor;
import com.telrilin.engine.ui.Group;
import com.telrilin.engine.ui.IActor;
import com.telrilin.engine.ui.Image;
import com.telrilin.utils.SkinManager;

import java.util.List;

public class CarImage extends Group {
    /**
     * Set once in the constructor: body y + wheel1 offset * scale + wheel1 height.
     */
    int height;
    String skinName = null;
    int carType = 0;

    private Image shadow;
    private Image carBody;
    private Image carDetails;
    private Image wheel1;
    private Image wheel2;
    private Image disk1;
    private Image disk2;
    private Image disk3;

    @Override
    public void dispose() {
        super.dispose();
        UiHelper2.dispose(carBody, carDetails, wheel1, wheel2, disk1, disk2, disk3);
    }

    private CarImage(int carType, String skinName, int layer, float scale
            , float bodyRedColor, float bodyGreenColor, float bodyBlueColor, float rimRedColor, float rimGreenColor, float rimBlueColor
            , boolean showShadow, boolean autoScale) {
        this.skinName = skinName;
        this.carType = carType;
        Car preload = App.get(CarModelData.class).getCarPreloaded(carType);
        // When the model reports isTrack, the scale shrinks by 0.65 for three-wheeled models and
        // by 0.8 for the rest; e.g. 1.0 becomes 0.65 or 0.8.
        if (autoScale && preload.isTrack()) {
            if (preload.isHave3Wheel()) {
                scale *= 0.65f;
            } else {
                scale *= 0.8f;
            }
        }

        // Without a skin, the plain asset is used and tinted with the body color.
        if (skinName == null) {
            carBody = new Image("graphics/cars/" + preload.getCarName() + ".png", scale);
            setBodyColor(bodyRedColor, bodyGreenColor, bodyBlueColor);
        } else {
            carBody = new Image("graphics/cars/skins/" + preload.getCarName() + "_" + skinName + ".png", scale);
            // A paintable skin takes the body color; any other skin gets its fixed RGB.
            if (SkinManager.SKINS.canPaint(carType, skinName)) {
                setBodyColor(bodyRedColor, bodyGreenColor, bodyBlueColor);
            } else {
                SkinManager.SKINS skinCar = SkinManager.SKINS.getSkin(carType, skinName);
                // Channels in 0..1 become 0..255 by truncation; e.g. 0.5 gives 127.
                carBody.setColor(Color.argb(255, (int) (255f * skinCar.red), (int) (255f * skinCar.green), (int) (255f * skinCar.blue)));
            }
        }
        // Layering: the body sits at layer+2, details one above, wheels one below, disks one
        // above, and the shadow two below.
        carBody.setLayer(layer + 2);

        if (skinName == null) {
            carDetails = new Image("graphics/cars/" + preload.getCarName() + "_Detail.png", scale);
        } else {
            carDetails = new Image("graphics/cars/skins/" + preload.getCarName() + "_Detail_" + skinName + ".png", scale);
        }
        carDetails.setLayer(carBody.getLayer() + 1);

        wheel1 = new Image("graphics/cars/" + preload.getWheel1Name() + ".png", scale);
        wheel1.setLayer(carBody.getLayer() - 1);
        addActor(wheel1);

        wheel2 = new Image("graphics/cars/" + preload.getWheel2Name() + ".png", scale);
        wheel2.setLayer(carBody.getLayer() - 1);
        addActor(wheel2);

        disk1 = new Image("graphics/cars/" + preload.getCarName() + "_Disk.png", scale);
        disk1.setLayer(carBody.getLayer() + 1);
        addActor(disk1);

        disk2 = new Image("graphics/cars/" + preload.getCarName() + "_Disk.png", scale);
        disk2.setLayer(carBody.getLayer() + 1);
        addActor(disk2);

        // Three-wheeled models reorder the layers: wheels go to body+2 and all disks to body+3,
        // above the details.
        if (preload.isHave3Wheel()) {
            disk3 = new Image("graphics/cars/" + preload.getCarName() + "_Disk.png", scale);
            disk3.setLayer(carBody.getLayer() + 3);
            addActor(disk3);
            disk1.setLayer(carBody.getLayer() + 3);
            disk2.setLayer(carBody.getLayer() + 3);
            disk3.setCoordinates(carBody.getX() + preload.disk3.x * scale, carBody.getY() + preload.disk3.y * scale);
            wheel1.setLayer(carBody.getLayer() + 2);
            wheel2.setLayer(carBody.getLayer() + 2);
        }

        // Body and details are added after the wheels and disks; drawing order follows the layers.
        addActor(carBody);
        addActor(carDetails);

        carBody.setCoordinates(0, 0);
        carDetails.setCoordinates(carBody.getX(), carBody.getY());
        wheel1.setCoordinates(carBody.getX() + preload.wheel1.x * scale, carBody.getY() + preload.wheel1.y * scale);
        wheel2.setCoordinates(carBody.getX() + preload.wheel2.x * scale, carBody.getY() + preload.wheel2.y * scale);
        disk1.setCoordinates(carBody.getX() + preload.disk1.x * scale, carBody.getY() + preload.disk1.y * scale);
        disk2.setCoordinates(carBody.getX() + preload.disk2.x * scale, carBody.getY() + preload.disk2.y * scale);

        // E.g. wheel1 offset y 40, scale 0.5 and wheel height 30 give 0 + 20 + 30 = 50.
        height = (int) (carBody.getY() + preload.wheel1.y * scale + wheel1.getHeight());
        // Must follow disk creation, since setRimColor uses disk1 and disk2.
        this.setRimColor(rimRedColor, rimGreenColor, rimBlueColor);

        if (showShadow) {
            shadow = new Image("graphics/shadow.png", scale);
            int shadow_layer = carBody.getLayer() - 2;
            // Clamped to 0, so a negative layer argument cannot give a negative shadow layer.
            shadow.setLayer(shadow_layer >= 0 ? shadow_layer : 0);
            addActor(shadow);

            // Centred horizontally on the body and offset 10 from the first wheel's y.
            shadow.setCoordinates(carBody.getWidth() / 2 - shadow.getWidth() / 2, wheel1.getY() + 10);
        }
        setAlign(Actor.H_ALIGN.CENTER, Actor.V_ALIGN.BOTTOM);
    }

    public CarImage(CarSetting car_setting, float scale, int layer, boolean showShadow) {
        // autoScale is true by default.
        this(car_setting, scale, layer, showShadow, true);
    }

    public CarImage(CarSetting car_setting, float scale, int layer, boolean showShadow, boolean autoScale) {
        this(car_setting.getCarType(), car_setting.getSkinName()
                , layer, scale
                , car_setting.getRedColor(), car_setting.getGreenColor(), car_setting.getBlueColor()
                , car_setting.getRimRed(), car_setting.getRimGreen(), car_setting.getRimBlue()
                , showShadow, autoScale);
    }

    public CarImage(Car car, float scale, int layer, boolean showShadow) {
        this(car.getType(), car.getSkinName()
                , layer, scale
                , car.getRedColor(), car.getGreenColor(), car.getBlueColor()
                , car.getRimRedColor(), car.getRimGreenColor(), car.getRimBlueColor()
                , showShadow, true);
    }

    public void setBodyColor(float r, float g, float b) {
        // For a skin that cannot be painted, the call has no effect and the skin keeps its fixed
        // color.
        if (skinName != null && !SkinManager.SKINS.canPaint(carType, skinName)) {
            return;
        }
        // set color
        if (r < 0) r = 0;
        if (g < 0) g = 0;
        if (b < 0) b = 0;
        r = r > 1f ? 1f : r;
        g = g > 1f ? 1f : g;
        b = b > 1f ? 1f : b;
        carBody.setColor(Color.argb(255, (int) (255f * r), (int) (255f * g), (int) (255f * b)));
    }


    public void setRimColor(float r, float g, float b) {
        // set color
        if (r < 0) r = 0;
        if (g < 0) g = 0;
        if (b < 0) b = 0;
        r = r > 1f ? 1f : r;
        g = g > 1f ? 1f : g;
        b = b > 1f ? 1f : b;
        disk1.setColor(Color.argb(255, (int) (255f * r), (int) (255f * g), (int) (255f * b)));
        disk2.setColor(Color.argb(255, (int) (255f * r), (int) (255f * g), (int) (255f * b)));
        // disk3 exists only for three-wheeled models.
        if (disk3 != null) {
            disk3.setColor(Color.argb(255, (int) (255f * r), (int) (255f * g), (int) (255f * b)));
        }
    }

    @Override
    public void recycle() {
        super.recycle();
        // Each part is recycled before the group is cleared.
        for (IActor image : children) {
            image.recycle();
        }
        clear();
    }

    @Override
    public void remove() {
        // Parts are recycled before the group is removed from its parent.
        recycle();
        super.remove();
    }

    @Override
    public boolean touchDown(float x, float y) {
        // Returning false leaves touch events unconsumed.
        return false;
    }

    @Override
    public boolean touchUp(float x, float y) {
        return false;
    }

    @Override
    public float getWidth() {
        // Width is the body's width alone.
        return carBody.getWidth();
    }

    @Override
    public float getHeight() {
        return height;
    }

    public List<IActor> getImageParts() {
        // Returns the live child list.
        return children;
    }

}
