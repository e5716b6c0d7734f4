/*
 * Plays a start sequence of three yellow lights followed by a green one, each a seven-tile sprite
 * strip shown at tile 0 until it is triggered. Once the base class reports the sequence started,
 * process adds up elapsed time and starts one light every 500 ms after a 2500 ms delay. Starting
 * the green light also calls finish(). move shifts every light sideways by an offset and leaves
 * its vertical position unchanged.
 */
package com.telrilin.engine.game.race;

import cm.graphics.EngineInterface;
import cm.graphics.ISprite;

public class TrafficLightsAnimation extends StartLights {

	private long runTime;
	
	private float x1 = 263;
	private float x2 = 277;
	private float y1 = 70;
	private float lightSpaceY = 20;
	private float lightSize = 64;
	private float lightSize2 = 56;
	
	private ISprite[] lights = new ISprite[4];
	
	private int startDelay = 2500;
	
	public TrafficLightsAnimation(EngineInterface ei) {
		ei.addTexture("l_green", "graphics/road/greenLightAtlas.png");
		ei.addTexture("l_yellow","graphics/road/yellowLightAtlas.png");

		// Yellow sprites are centred on x1 using lightSize and stacked lightSpaceY apart; the
		// green one is centred on x2 using the smaller lightSize2.
		lights[0] = ei.addSprite("l_yellow1","l_yellow", x1 -lightSize/2, y1 -lightSize/2,12);
		lights[0].setTiles(7, 1);
		lights[1] = ei.addSprite("l_yellow2","l_yellow",x1- lightSize/2, y1 +lightSpaceY *1 -lightSize/2,12);
		lights[1].setTiles(7, 1);
		lights[2] = ei.addSprite("l_yellow3","l_yellow", x1-lightSize/2, y1 +lightSpaceY *2 -lightSize/2, 12);
		lights[2].setTiles(7, 1);
		lights[3] = ei.addSprite("l_green","l_green", x2 - lightSize2/2, y1 +lightSpaceY *3 - lightSize2/2,11);
		lights[3].setTiles(7, 1);

		for(ISprite sprite: lights) sprite.setTileIndex(0);
	}

	@Override
	public void process(EngineInterface ei, long elapsed) {
		
		// Time counts only after start, so the delays are measured from the start signal and not
		// from construction.
		if (isStarted()) runTime += elapsed;
		
		// Thresholds are tested latest first, so at most one light starts per frame. For example,
		// at runTime 3100 with lights[0] already running, the 3000 threshold starts lights[1];
		// after a large jump the remaining lights start on the following frames.
		if (runTime > startDelay + 1500 && !lights[3].isAnimationStarted()) {
			lights[3].animate(0, 2, 20, false);
			finish();
		} else if (runTime > startDelay + 1000 && !lights[2].isAnimationStarted()) lights[2].animate(0, 6, 50, true);
		else if (runTime > startDelay + 500 && !lights[1].isAnimationStarted()) lights[1].animate(0, 6, 50, true);
		else if (runTime > startDelay + 0 && !lights[0].isAnimationStarted()) lights[0].animate(0, 6, 50, true);
	}

	@Override
	public void move(EngineInterface ei, float offset) {
		// Only x is recomputed from the offset; each y is read back from the sprite so the
		// vertical stacking stays as built.
		lights[0].setXY(x1 + offset - lightSize/2, lights[0].getY());
		lights[1].setXY(x1 + offset - lightSize/2, lights[1].getY());
		lights[2].setXY(x1 + offset - lightSize/2, lights[2].getY());
		lights[3].setXY(offset + x2 - lightSize2/2, lights[3].getY());
	}

}
