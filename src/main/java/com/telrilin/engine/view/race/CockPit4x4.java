/*
 * Builds the 4x4 cockpit dashboard on top of the base Cockpit. init registers textures and adds
 * the panel and wheel-spin sprites, then creates a Speedometer and a Tachometer, each of which
 * owns its own needle. Later calls add the nitro button, the gear-up switch, the shift highlight
 * and the gear text, and pass RPM and tacho updates on to the Tachometer. Sprites are shared with
 * the engine by string key, so setupNitro, setupGearSwitches and prepare must add them before any
 * method looks them up. Gear-down and arrow layering do nothing here, and powerRange is zero.
 */
package com.telrilin.engine.view.race;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import cm.common.gdx.app.App;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.SSprite;
import cm.graphics.Text;

import com.cm.Bitmap.Config.Config;
import com.telrilin.engine.AnimationHandler;
import com.telrilin.engine.Util;
import com.telrilin.engine.ViewListener;

public class CockPit4x4 extends Cockpit {
    private static final int PanelY = 314;
    private static final int NitroX = 10;
    private static final int NitroY = 347;

    private static final int GearUPX = 562;
    private static final int GearUPY = 311;
    private static final int ShiftAnimationX = 569;
    private static final int ShiftAnimationY = 301;
    private static final int WheelSpinX = 368;
    private static final int WheelSpinY = 439;
    private static final float TACHO_SECTOR_SIZE = 190;
    private static final String STRING_NEUTRAL = "-";
    private Typeface monoFont;
    private Typeface electrotomeFont;

    private String gearButtonUP = "gearButtonUP";

    Text textGEARValue = null;
    int maxTachoRPM;
    Speedometer speedometer;
    Tachometer tachometer;

    /**
     * super.init must run first so that e and raceView are set. The gauges are built last because
     * their constructors read the hero car through raceView and reuse the longArrow and dashCenter
     * textures registered here.
     */
    public void init(EngineInterface engine, ViewListener listener, RaceView raceView) {
        super.init(engine, listener, raceView);
        Context context = App.get(Context.class);

        monoFont = Typeface.createFromAsset(context.getAssets(), "digital_mono.ttf");
        electrotomeFont = listener.getMainFont();

        engine.addTexture("longArrow", "graphics/longArrow.png", Config.ARGB_8888);
        engine.addTexture("dashCenter", "graphics/dashCenter.png", Config.ARGB_8888);
        engine.addTexture("shiftUp4x4", "graphics/shiftUp4x4.png", Config.ARGB_8888);
        engine.addTexture("panel4\u04454", "graphics/panel4x4.png", Config.ARGB_8888);
        engine.addTexture("nitroButton4\u04454", "graphics/nitroButton4x4.png", Config.ARGB_8888);
        engine.addTexture("wheelSpin4x4", "graphics/wheelSpin4x4.png", Config.ARGB_8888);
        engine.addTexture("wheelSpin4x4_off", "graphics/wheelSpin4x4_off.png", Config.ARGB_8888);
        engine.addTexture("shiftAnimation4x4", "graphics/handleHighlight.png", Config.ARGB_8888);

        engine.addSprite("panel", "panel4\u04454", 0, 314).setLayer(12);
        engine.addSprite("wheelSpinOff", "wheelSpin4x4_off", 368, 439).setLayer(13);
        // The lit wheel-spin sprite sits one layer above its off version and starts hidden.
        // Cockpit.setWheelSpin shows and hides it by the inherited wheelSpin key.
        engine.addSprite(wheelSpin, "wheelSpin4x4", 368, 439).setLayer(14);
        engine.getSprite(wheelSpin).setVisible(false);

        speedometer = new Speedometer(engine, raceView);
        tachometer = new Tachometer(engine, raceView);
    }

    @Override
    public void clear() {
        // A failed texture removal is only logged, so the gear-up sprite below still gets hidden.
        try {
            e.removeTexture("panel4\u04454");
            e.removeTexture("nitroButton4\u04454");
            e.removeTexture("shiftAnimation4x4");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The gear-up sprite exists only after setupGearSwitches has run, which is why it is
        // checked for null before hiding.
        ISprite gearUP = e.getSprite(gearButtonUP);
        if (gearUP != null) {
            gearUP.setVisible(false);
        }
    }

    public boolean isNitroPressed(EngineInterface engine, float mx, float my) {
        return engine.isTouched(nitroButton, mx, my, 50.0f);
    }

    public boolean isGearUpPressed(EngineInterface engine, float mx, float my) {
        return engine.isTouched(gearButtonUP, mx, my, 30);
    }

    public void setupNitro() {
        ISprite sprite = e.addSprite(nitroButton, "nitroButton4\u04454", NitroX, NitroY);
        // Four tiles in one row. Tile 0 is the idle button, and onNitroUsed plays tiles 1 to 3.
        sprite.setTiles(4, 1);
        sprite.setLayer(14);
    }

    public boolean hasNitro() {
        // Nitro counts as available only if setupNitro has added the sprite under this key.
        return e.getSprite(nitroButton) != null;
    }

    @Override
    public void onNitroUsed() {
        // Requires setupNitro to have added the sprite, otherwise getSprite has nothing to
        // animate.
        e.getSprite(nitroButton).animateCustomFrames(new int[]{1, 2, 3}, 50, false);
    }

    @Override
    public void setRPM(float rpm) {
        tachometer.setRPM(rpm);
    }

    @Override
    public void prepare() {
        // Tachometer.init creates the tacho_div marks that updateTacho recolours, so updateTacho
        // has no visible effect before prepare.
        tachometer.init(e);

        ISprite shiftAnimation = e.createSprite(e.getTexture("shiftAnimation4x4"));
        shiftAnimation.setXY(ShiftAnimationX, ShiftAnimationY);
        shiftAnimation.setLayer(14);
        // The highlight is registered under the inherited shiftAnimation key. showShiftAnimations,
        // setAlphaShiftAnimation and hideAlphaShiftAnimation all look it up by that key.
        e.addSpriteLater(shiftAnimation, this.shiftAnimation);
    }

    @Override
    public void updateTacho(EngineInterface engine, int gear) {
        tachometer.updateTacho(engine, gear);
    }

    public void setupGearSwitches() {
        ISprite gearUpButton = e.addSprite(gearButtonUP, "shiftUp4x4", GearUPX, GearUPY);
        gearUpButton.setLayer(13);
        // Three tiles. Tile 0 is idle, and shiftUp plays tiles 1, 2, 1.
        gearUpButton.setTiles(3, 1);
        gearUpButton.setTileIndex(0);
    }

    @Override
    public void setGearSwitchesAlpha(float value) {
        e.getSprite(gearButtonUP).setAlpha(value);
    }

    @Override
    public void bringFrontGearUp() {
        // Layer 16 puts the button above the panel (12), the off wheel-spin sprite (13) and the
        // nitro and wheel-spin sprites (14).
        e.getSprite(gearButtonUP).setLayer(16);
    }

    @Override
    public void shiftUp() {
        e.getSprite(gearButtonUP).animateCustomFrames(new int[]{1, 2, 1}, 50, false);
        // The press animation ends on tile 1, so this handler puts the button back on idle tile 0
        // once it finishes.
        e.getSprite(gearButtonUP).setAnimationHandler(new AnimationHandler() {
            @Override
            public void finished(ISprite sprt) {
                sprt.setTileIndex(0);
            }
        });
    }

    @Override
    public void setAlpha(float value) {
        // Requires initTexts to have created textGEARValue first.
        textGEARValue.setAlpha(value);
    }

    @Override
    public void initTexts() {
        // The Text is created only once and starts fully transparent. Later calls only change its
        // string and add it to the engine again.
        if (textGEARValue == null) {
            if (raceView.getHeroCar().waitingGear)
                textGEARValue = new Text(STRING_NEUTRAL, 400.0f, 377 + 53.0f);
            else {
                // getCurrentGear is zero-based, so current gear 2 is shown as "3".
                textGEARValue = new Text("" + (1 + raceView.getHeroCar().getCurrentGear()), 400.0f, 377 + 53.0f);
            }
            textGEARValue.setOwnPaint(24, Color.WHITE, Paint.Align.CENTER, electrotomeFont);
            textGEARValue.setAlpha(0.0f);
        }
        // While the car is waiting for a gear, the neutral dash is shown instead of a number.
        if (raceView.getHeroCar().waitingGear) {
            textGEARValue.setText(STRING_NEUTRAL);
        } else
            textGEARValue.setText(NumbersUtils.getNumberString(1 + raceView.getHeroCar().getCurrentGear()));
        e.addText(textGEARValue);
        // The MPH speed goes through Util.getLength and is truncated to an int before it drives
        // the needle.
        speedometer.setSpeed((int) Util.getLength(raceView.getHeroCar().getSpeedInMPH()));
    }

    public void showShiftAnimations() {
        SSprite.showSprite(shiftAnimation);
    }

    @Override
    public boolean isGearDownPressed(EngineInterface engine, float mx, float my) {
        // The 4x4 cockpit has no gear-down switch, so no touch ever counts as a gear-down press.
        return false;
    }

    @Override
    public void shiftDown() {
    }

    @Override
    public void bringBehindArrow() {
    }

    @Override
    public void bringFrontArrow() {
    }

    @Override
    public float powerRange() {
        // Replaces the base value of 40 with zero.
        return 0.0f;
    }
}
