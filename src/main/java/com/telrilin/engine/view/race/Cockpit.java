/*
 * Base cockpit whose methods are mostly empty or return false, so a subclass overrides only the
 * controls it actually draws. It keeps the engine and race view set by init, along with the string
 * keys of the shared nitro, shift-highlight and wheel-spin sprites. Its own logic only makes the
 * wheel-spin sprite flash while the hero car spins, and sets the alpha of the shift highlight or
 * hides it.
 */
package com.telrilin.engine.view.race;

import cm.graphics.EngineInterface;
import cm.graphics.SSprite;

import com.telrilin.engine.ViewListener;

public class Cockpit {

	protected RaceView raceView;
	protected EngineInterface e;
	protected String nitroButton = "nitroButton";
	protected String shiftAnimation = "shiftanimation";
	/**
	 * Minimum gap in getRaceTime units between two shows of the spin sprite.
	 */
	private static final long SpinTime = 150;
	float lastSpinTime = 0;
	String wheelSpin = "wheelSpin";

	public Cockpit() {
        super();
    }

	public void init(EngineInterface engine, ViewListener listener, RaceView raceView) {
		this.raceView = raceView;
		this.e = engine;
	}


	public void setupGearSwitches() {
		
	}

	public boolean isGearUpPressed(EngineInterface engine, float mx, float my) {
		return false;
	}

	public boolean isGearDownPressed(EngineInterface engine, float mx, float my) {
		return false;
	}

	
	public boolean isNitroPressed(EngineInterface engine, float mx, float my) {
		return false;
	}

	
	public void setupNitro() {
		
	}

	public float powerRange() {
		return 40;
	}
	
	public void shiftUp() {		
	}

	
	public void shiftDown() {	}
	
	public void setGearSwitchesAlpha(float value) {
	}

	public void initTexts() {
	}

	public void setAlpha(float value) {
	}

	public void bringFrontGearUp() {
	}

	public void bringFrontArrow() {	}

	public void bringBehindArrow() {
	}

	public boolean hasNitro() {    
		return false;
	}

	public void onNitroUsed() {
	}
	
	public void setWheelSpin() {		
		if (raceView.getHeroCar().isSpining()) {
			// Within SpinTime of the last show the sprite is hidden, which makes it flash. For
			// example, shown at 1000, it stays hidden for race times below 1150 and is shown again
			// at 1150, which restarts the timer.
			if (lastSpinTime + SpinTime > raceView.getHeroCar().getRaceTime()) {
				SSprite.hideSprite(wheelSpin);
				return;
			}
			lastSpinTime = raceView.getHeroCar().getRaceTime();
			SSprite.showSprite(wheelSpin);
		} else {
			SSprite.hideSprite(wheelSpin);
		}
	}

	public void setAlphaShiftAnimation(float alpha) {		
		// Requires a sprite under the shiftAnimation key, such as the one CockPit4x4.prepare adds.
		e.getSprite(shiftAnimation).setAlpha(alpha);
	}

	public void hideAlphaShiftAnimation() {		
		SSprite.hideSprite(shiftAnimation);
	}

	public void clear() {
	}

	public void showShiftAnimations() {
	}

	public void prepare() {
	}

	public void setRPM(float rev) {
	}

	public void updateTacho(EngineInterface engine, int gear) {
	}

}
