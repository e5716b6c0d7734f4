/*
 * Draws the classic race cockpit: the dashboard panel, a tachometer needle with a dial of
 * generated tick and label sprites, gear-shift buttons, a nitro button, a shift-hint animation and
 * speed and gear texts. init loads textures and places the fixed sprites. prepare then derives
 * maxTachoRPM from the hero car and builds the dial. setRPM and updateTacho both divide or loop by
 * maxTachoRPM, so prepare must run before them. updateTacho re-textures each tick by RPM zone, and
 * the remaining overrides animate, hit-test or fade sprites by the names registered here.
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
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.RacingApi;
import com.telrilin.DragRacing.api.RpmZoneCalculator;
import com.telrilin.engine.AnimationHandler;
import com.telrilin.engine.Util;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.view.RacingSurfaceView;

public class ClassicCockpit extends Cockpit {
	//@formatter:off
	private final static int ShiftAnimationX = 610, ShiftAnimationY = 347;	
    private final static int GearDownX = 98, GearDownY = 335;
    private final static int GearUPX = 562, GearUPY = 335;
    private final static int WheelSpinX = 430, WheelSpinY = 445;
    private final static int PanelY = 302;
    private final static int ARROW_POS_Y = 465;
	/**
	 * Degrees the needle and dial sweep from 0 RPM to maxTachoRPM; both are offset by -5 degrees,
	 * so 0 RPM sits at -5 and the top of the scale at 185.
	 */
	private final static float TACHO_SECTOR_SIZE = 190;
	private final static int NitroX = 10, NitroY = 315;
    //@formatter:on

    private String arrow = "arrow";
    private String gearButtonDown = "gearButtonDown";
    private String gearButtonUP = "gearButtonUP";
    /**
     * Top of the dial scale, set only in prepare; it stays 0 until then.
     */
    int maxTachoRPM; // depends on max RPM


    @Override
    public void init(EngineInterface engine, ViewListener viewListener, RaceView raceView) {
        // Calls super.init first, which sets the fields that later methods rely on, such as e,
        // raceView and the inherited sprite names.
        super.init(engine, viewListener, raceView);
		engine.addTexture("panel", "graphics/panel.png", Config.ARGB_8888);
		engine.addTexture(arrow, "graphics/arrow.png", Config.ARGB_8888);
        // Loads wheelSpin as a tiled texture, unlike the plain ARGB textures around it.
        engine.addTexture(wheelSpin, "graphics/wheelSpin.png", 20, 24);
        // tacho textures
		engine.addTexture("tacho_minor", "graphics/tacho0_minor.png", Config.ARGB_8888);
		// Each tick kind (major, minor, subminor) has a default version plus _g, _r and _b
		// versions, and updateTacho swaps between these.
		engine.addTexture("tacho_subminor", "graphics/tacho0_subminor.png", Config.ARGB_8888);
		engine.addTexture("tacho_major", "graphics/tacho0_major.png", Config.ARGB_8888);
		engine.addTexture("tacho_minor_g", "graphics/tacho0_minor_g.png", Config.ARGB_8888);
		engine.addTexture("tacho_subminor_g", "graphics/tacho0_subminor_g.png", Config.ARGB_8888);
		engine.addTexture("tacho_major_g", "graphics/tacho0_major_g.png", Config.ARGB_8888);
		engine.addTexture("tacho_minor_r", "graphics/tacho0_minor_r.png", Config.ARGB_8888);
		engine.addTexture("tacho_subminor_r", "graphics/tacho0_subminor_r.png", Config.ARGB_8888);
		engine.addTexture("tacho_major_r", "graphics/tacho0_major_r.png", Config.ARGB_8888);
		engine.addTexture("tacho_minor_b", "graphics/tacho0_minor_b.png", Config.ARGB_8888);
		engine.addTexture("tacho_subminor_b", "graphics/tacho0_subminor_b.png", Config.ARGB_8888);
		engine.addTexture("tacho_major_b", "graphics/tacho0_major_b.png", Config.ARGB_8888);
		engine.addTexture("tacho_labels", "graphics/tacho0_labels.png", Config.ARGB_8888);
		engine.addTexture("nitroButtons", "graphics/nitroButtons.png", Config.ARGB_8888);
		engine.addTexture("shiftUp", "graphics/shiftUp.png", Config.ARGB_8888);
        // animations
		engine.addTexture(shiftAnimation, "graphics/arrowHighlight.png", Config.ARGB_8888);
        // fonts
        Context applicationContext = App.get(Context.class);
        // Loads the digit font from the app's assets through the Context held by App.
        monoFont = Typeface.createFromAsset(applicationContext.getAssets(), "digital_mono.ttf");
        electrotomeFont = viewListener.getMainFont();
        // sprites
		engine.addSprite("panel", "panel", 0, PanelY).setLayer(12);
		engine.addSprite(arrow, arrow, 335, ARROW_POS_Y).setLayer(14);
		// Centre alignment keeps the needle image centred on its position, while setRPM sets a
		// separate pivot for rotation.
		engine.getSprite(arrow).setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
		engine.getSprite(arrow).setAlignVertical(ISprite.SAlign.ALIGN_VERTICAL_CENTER);
		engine.addSprite(wheelSpin, wheelSpin, WheelSpinX, WheelSpinY).setLayer(13);
		// The wheel-spin sprite is created hidden, so something else must show it.
		engine.getSprite(wheelSpin).setVisible(false);
    }

    @Override
    public void clear() {
        // The texture removals are wrapped in try/catch so that a failure only prints a stack
        // trace and the gear buttons are still hidden below.
        try {
            e.removeTexture("panel");
            e.removeTexture("nitroButtons");
            e.removeTexture(shiftAnimation);
        } catch (Exception ex) {
			ex.printStackTrace();
        }
        ISprite sGearUP = e.getSprite(gearButtonUP);
        // Null checks are needed because clear can run before setupGearSwitches, and the down
        // button may never exist.
        if (sGearUP != null) {sGearUP.setVisible(false);}
        ISprite sGearDown = e.getSprite(gearButtonDown);
        if (sGearDown != null) {sGearDown.setVisible(false);}
    }

    @Override
    public void setGearSwitchesAlpha(float alpha) {
        // The up button is always created in setupGearSwitches, but the down button only when
        // downshift is allowed and not hidden, so only the down button is null-checked.
        e.getSprite(gearButtonUP).setAlpha(alpha);
        if (e.getSprite(gearButtonDown) != null) {
            e.getSprite(gearButtonDown).setAlpha(alpha);
        }
    }

    @Override
    public void bringFrontGearUp() {
		// Layer 16 puts the up button above the needle and nitro, which sit at layer 14.
		e.getSprite(gearButtonUP).setLayer(16);
    }

    @Override
    public void shiftDown() {
        // shift down switch animaton
        e.getSprite(gearButtonDown).animateCustomFrames(new int[]{1, 2, 1}, 50, false);
		e.getSprite(gearButtonDown).setAnimationHandler(new AnimationHandler() {
            @Override
            public void finished(ISprite sprite) {
                sprite.setTileIndex(0);
            }
        });
    }

    @Override
    public void shiftUp() {
        // shiftUp switch animation
        e.getSprite(gearButtonUP).animateCustomFrames(new int[]{1, 2, 1}, 50, false);
		e.getSprite(gearButtonUP).setAnimationHandler(new AnimationHandler() {
            @Override
            public void finished(ISprite sprite) {
                sprite.setTileIndex(0);
            }
        });
    }

    @Override
    public boolean isNitroPressed(EngineInterface gameEngine, float x, float y) {
        // The touch margin shrinks from 50 to 20 when the down button is shown, because nitro (x
        // 10) and gear-down (x 98) sit close together on the left side. The condition matches the
        // one in setupGearSwitches.
        if (raceView.downShiftAllowed() && !App.get(Options.class).getHideDownshift()) {
            return gameEngine.isTouched(nitroButton, x, y, 20);
        } else {
            return gameEngine.isTouched(nitroButton, x, y, 50);
        }
    }

    @Override
	public void setRPM(float rpm) {
		// center rotation on center of arrow
		e.getSprite(arrow).rotateCenter(false);
		// Pivots on (400, ARROW_POS_Y), the dial centre that prepare also uses, so the needle
		// turns about the dial's hub.
		e.getSprite(arrow).setOrigin(400, ARROW_POS_Y);
		// Angle = min(rpm × 190 / maxTachoRPM, 190) − 5. With maxTachoRPM 8000, 4000 RPM gives 95
		// − 5 = 90°, and any RPM above the scale stops at 185°.
		e.getSprite(arrow).setRotationDegree(Math.min(rpm * TACHO_SECTOR_SIZE / maxTachoRPM, TACHO_SECTOR_SIZE) - 5);
    }

    @Override
    public void bringFrontArrow() {
		e.getSprite(arrow).setLayer(16);
    }

    @Override
    public void bringBehindArrow() {
		// Layer 14 returns the needle to its default level from init.
		e.getSprite(arrow).setLayer(14);
    }

    @Override
    public void onNitroUsed() {
        // Switches to tile 1 of the two-tile strip set in setupNitro.
        e.getSprite(nitroButton).setTileIndex(1);
    }

    @Override
    public boolean hasNitro() {
        // The nitro sprite exists only after setupNitro, so its presence stands for having nitro.
        return e.getSprite(nitroButton) != null;
    }

    @Override
    public void setupNitro() {
        ISprite nitroSprite = e.addSprite(nitroButton, "nitroButtons", NitroX, NitroY);
        // Two tiles: 0 is the initial frame and 1 is the used frame set by onNitroUsed.
        nitroSprite.setTiles(2, 1);
        nitroSprite.setLayer(14);
    }

    @Override
    public void prepare() {
        // by max rpm
		maxTachoRPM = (int) raceView.getHeroCar().getMaxRPM() + 1000;
        if (maxTachoRPM % 1000 > 500) {
            maxTachoRPM += 1000;
        }
        // round by 1000
        maxTachoRPM -= maxTachoRPM % 1000;
        // dividers
        for (int rpm = 0; rpm <= maxTachoRPM; rpm += 125) {
            ISprite div;
            ISprite label = null;
            if (rpm % 1000 == 0) {
				div = e.addSprite("tacho_div" + rpm, "tacho_major", 278.5F, 464);
				// Label sprites are named by thousands ("tacho_label3" for 3000), and updateTacho
				// rebuilds the same names.
				label = e.addSprite("tacho_label" + rpm / 1000, "tacho_labels", 274, 464);
                label.setTiles(4, 13);
                // Tile index is 4 per thousand, so 3000 uses tile 12. With 4×13 = 52 tiles, this
                // stays in range up to 12 thousand.
                label.setTileIndex(rpm * 4 / 1000);
                label.setLayer(13);
            } else if (rpm % 250 == 0) {
				div = e.addSprite("tacho_div" + rpm, "tacho_minor", 278.5F, 464);
            } else {
				div = e.addSprite("tacho_div" + rpm, "tacho_subminor", 278.5F, 464);
            }
            div.setLayer(13);
            div.rotateCenter(false);
            div.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
            div.setAlignVertical(ISprite.SAlign.ALIGN_VERTICAL_CENTER);

            // Uses the same angle formula as setRPM without the clamp, so every tick lines up with
            // the needle at that RPM.
            div.setRotationDegree(rpm * TACHO_SECTOR_SIZE / maxTachoRPM - 5);
			// Places the tick 126 px from the dial centre (400, 464) along its angle. At 90° cos
			// is 0 and sin is 1, giving (400, 338), straight above the centre.
			div.setOrigin(400 - (float) Math.cos(Math.toRadians(div.getRotationDegree())) * 126,
					464 - (float) Math.sin(Math.toRadians(div.getRotationDegree())) * 126);

            // Moves the sprite onto its pivot so it rotates in place on the ring.
            div.setXY(div.getOriginX(), div.getOriginY());
            if (label != null) {
				// Labels sit on a smaller 106 px ring, nudged by (−10, −8).
				label.setXY(
						400 - (float) Math.cos(Math.toRadians(div.getRotationDegree())) * 106 - 10,
						464 - (float) Math.sin(Math.toRadians(div.getRotationDegree())) * 106 - 8);
            }
        }


        // add shift animations -----------------------------------------
		ISprite sAnimation = e.createSprite(e.getTexture(shiftAnimation));
        sAnimation.setXY(ShiftAnimationX, ShiftAnimationY);
        sAnimation.setTiles(5, 1);
        sAnimation.setLayer(14);
		e.addSpriteLater(sAnimation, shiftAnimation);
    }

    @Override
    public void updateTacho(EngineInterface gameEngine, int currentGear) {
        // Walks the same 125-RPM grid as prepare, skipping any tick that is missing, such as
        // before prepare has run.
        for (int rpm = 0; rpm <= maxTachoRPM; rpm += 125) {
            ISprite div = gameEngine.getSprite("tacho_div" + rpm);
            if (div == null) {
                continue;
            }
            int tachoStyle = 0;
            int rpmDummy = rpm % 1000;
            ISprite label;
            if (rpmDummy == 0) {
                label = gameEngine.getSprite("tacho_label" + rpm / 1000);
            } else {
                label = null;
            }
			// Before the race stage, ticks are coloured around the car's best start RPM. With a
			// best start of 4000 and MAX_RPM 7000, ticks strictly between 3000 and 5000 (3125 to
			// 4875) are style 1, and ticks at or above 7000 are style 2.
			if (raceView.getStage() < RaceView.STAGE_RACE) {
                int scatter = raceView.getHeroCar().getBestRPM4Start();
                // green zone
                if (rpm > Math.max(1500, scatter - 1000) && rpm < Math.min(scatter + 1000, raceView.getHeroCar().getMAX_RPM())) {
                    tachoStyle = 1;
                }
                // red zone
				if (rpm >= raceView.getHeroCar().getMAX_RPM()) {
                    tachoStyle = 2;
                }
            } else {
				RacingApi racingApi = App.get(RacingApi.class);
                // The checks below overwrite each other in order, so the last one that matches
                // wins. Above Blue gives 3, above Green gives 1, above Red goes back to 0, and
                // above MAX_RPM − 100 gives 2.
                tachoStyle = 0;
				if (rpm > racingApi.getRpmZone(RpmZoneCalculator.RPM.Blue, currentGear)) {
                    tachoStyle = 3;
                }
				if (rpm > racingApi.getRpmZone(RpmZoneCalculator.RPM.Green, currentGear)) {
                    tachoStyle = 1;
                }
				if (rpm > racingApi.getRpmZone(RpmZoneCalculator.RPM.Red, currentGear)) {
                    tachoStyle = 0;
                }
				if (rpm > raceView.getHeroCar().getMAX_RPM() - 100) {
                    tachoStyle = 2;
                }
				// In the last gear (the final index of the transmission array), zone colouring is
				// dropped: only the red band near MAX_RPM remains.
				if (currentGear == raceView.getHeroCar().getTransmissionNumbers().length - 1) {
					if (rpm > raceView.getHeroCar().getMAX_RPM() - 100) {
                        tachoStyle = 2; // red zone
                    } else {
                        tachoStyle = 0; // default zone
                    }
                }

            }
            // Style picks a texture set: 0 default, 1 "_g", 2 "_r", 3 "_b". Tick size follows the
            // same 1000/250/125 rule as prepare.
            if (tachoStyle == 0) {
                if (rpmDummy == 0) {
                    div.setTexture(gameEngine.getTexture("tacho_major"));
                    if (label != null) {
                        // Every style sets the same label tile (4 per thousand), so only the tick
                        // textures change.
                        label.setTileIndex(rpm * 4 / 1000);
                    }
                } else if (rpm % 250 == 0) {
                    div.setTexture(gameEngine.getTexture("tacho_minor"));
                } else {
                    div.setTexture(gameEngine.getTexture("tacho_subminor"));
                }
            }
            if (tachoStyle == 1) {
                if (rpmDummy == 0) {
                    div.setTexture(gameEngine.getTexture("tacho_major_g"));
                    if (label != null) {
                        label.setTileIndex(rpm * 4 / 1000 + 0);
                    }
                } else if (rpm % 250 == 0) {
                    div.setTexture(gameEngine.getTexture("tacho_minor_g"));
                } else {
                    div.setTexture(gameEngine.getTexture("tacho_subminor_g"));
                }
            }
            if (tachoStyle == 2) {
                if (rpmDummy == 0) {
                    div.setTexture(gameEngine.getTexture("tacho_major_r"));
                    if (label != null) {
                        label.setTileIndex(rpm * 4 / 1000 + 0);
                    }
                } else if (rpm % 250 == 0) {
                    div.setTexture(gameEngine.getTexture("tacho_minor_r"));
                } else {
                    div.setTexture(gameEngine.getTexture("tacho_subminor_r"));
                }
            }
            if (tachoStyle == 3) {
                if (rpmDummy == 0) {
                    div.setTexture(gameEngine.getTexture("tacho_major_b"));
                    if (label != null) {
                        label.setTileIndex(rpm * 4 / 1000 + 0);
                    }
                } else if (rpm % 250 == 0) {
                    div.setTexture(gameEngine.getTexture("tacho_minor_b"));
                } else {
                    div.setTexture(gameEngine.getTexture("tacho_subminor_b"));
                }
            }
        }
    }

    @Override
    public void setupGearSwitches() {
		ISprite upSprite = e.addSprite(gearButtonUP, "shiftUp", GearUPX, GearUPY);
        // The up button is always created, on layer 13 with three tiles; tile 0 is idle and tiles
        // 1–2 are used by the press animation.
        upSprite.setLayer(13);
        upSprite.setTiles(3, 1);
        upSprite.setTileIndex(0);
        // The down button appears only when the options do not hide it and the race allows
        // downshifts, the same condition used in isNitroPressed.
        if (!App.get(Options.class).getHideDownshift() && raceView.downShiftAllowed()) {
			ISprite downSprite = e.addSprite(gearButtonDown, "shiftDown", GearDownX, GearDownY);
            downSprite.setTiles(3, 1);
            downSprite.setTileIndex(0);
            downSprite.setLayer(14);
        }
    }

    @Override
    public boolean isGearUpPressed(EngineInterface gameEngine, float x, float y) {
        // Touch margins differ: 30 for the up button, 40 for the down button.
        return gameEngine.isTouched(gearButtonUP, x, y, 30);
    }

    @Override
    public boolean isGearDownPressed(EngineInterface gameEngine, float x, float y) {
        return gameEngine.isTouched(gearButtonDown, x, y, 40);
    }

    @Override
    public void setAlpha(float alpha) {
        // All four texts must already exist, so initTexts has to run before this method.
        textMPHValue.setAlpha(alpha);
        textGEAR.setAlpha(alpha);
        textMPH.setAlpha(alpha);
        textGEARValue.setAlpha(alpha);
    }

    // text params
    private Typeface monoFont;
    /**
     * The texts are created once, in initTexts, and stay null until then.
     */
    Text textMPHValue = null;
    Text textMPH = null;
    Text textGEAR = null;
    Text textGEARValue = null;
    private Typeface electrotomeFont;
    /**
     * Shown in place of the gear number while the car is waiting for a gear.
     */
    private final static String STRING_NEUTRAL = "-";

    @Override
    public void initTexts() {

        // Each text is created only on the first call and starts fully transparent (alpha 0);
        // later calls only refresh the values below.
        if (textMPHValue == null) {
            textMPHValue = new Text((int) Util.getLength(raceView.getHeroCar().getSpeedInMPH()) + "", 248, 430);
            textMPHValue.setOwnPaint(32, Color.BLACK, Paint.Align.RIGHT, monoFont);
            textMPHValue.setAlpha(0);
        }
        if (textGEARValue == null) {
            if (raceView.getHeroCar().waitingGear) {
                textGEARValue = new Text(STRING_NEUTRAL, 597, 430);
            } else {
                // Adds 1 to the zero-based current gear for display, so gear index 0 shows "1".
                textGEARValue = new Text(raceView.getHeroCar().getCurrentGear() + 1 + "", 597, 430);
            }
            textGEARValue.setOwnPaint(32, Color.BLACK, Paint.Align.RIGHT, monoFont);
            textGEARValue.setAlpha(0);
        }

        if (textMPH == null) {
			// The unit label follows Util.isMetricWeightSpeed, choosing between the metric and
			// imperial speed strings.
			textMPH = new Text((Util.isMetricWeightSpeed() ? Util.getSpeedMetric() : Util.getSpeedImperial()).toUpperCase(), 227, 450);
            textMPH.setOwnPaint(18, Color.BLACK, electrotomeFont);
            textMPH.setAlpha(0);
        }
        if (textGEAR == null) {
            textGEAR = new Text(RacingSurfaceView.getString(R.string.TXT_GEAR_LABEL_SMALL), 580, 450);
            textGEAR.setOwnPaint(18, Color.BLACK, electrotomeFont);
            textGEAR.setAlpha(0);
        }
        // Refreshed on every call, so the shown speed and gear match the hero car at the time of
        // the call.
        textMPHValue.setText(NumbersUtils.getNumberString((int) Util.getLength(raceView.getHeroCar().getSpeedInMPH())));
        if (raceView.getHeroCar().waitingGear) {
            textGEARValue.setText(STRING_NEUTRAL);
        } else {
            textGEARValue.setText(NumbersUtils.getNumberString(raceView.getHeroCar().getCurrentGear() + 1));
        }

		// Registers all four texts with the engine on each call.
		e.addText(textMPHValue);
		e.addText(textGEARValue);
		e.addText(textMPH);
		e.addText(textGEAR);
    }

    @Override
    public void showShiftAnimations() {
        SSprite.showSprite(shiftAnimation);
		// Starts only if not already running, so repeated calls do not restart the cycle. Frames
		// go 0 to 4 and back to 1.
		if (!e.getSprite(shiftAnimation).isAnimationStarted()) {
			e.getSprite(shiftAnimation).animateCustomFrames(new int[]{0, 1, 2, 3, 4, 3, 2, 1}, 50, false);
			e.getSprite(shiftAnimation).setAnimationHandler(new AnimationHandler() {
                @Override
                public void finished(ISprite sprite) {
                    // The cycle restarts only while the current gear index is 0, so the hint keeps
                    // playing in first gear and stops once the car shifts.
                    if (raceView.getHeroCar().getCurrentGear() == 0) {
                        sprite.animateCustomFrames(new int[]{0, 1, 2, 3, 4, 3, 2, 1}, 50, false);
                    }
                }
            });
        }
    }

}
