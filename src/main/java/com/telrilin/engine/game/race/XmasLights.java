/*
 * Shows a chain of twelve lights: three red, four yellow and five green, placed at fixed
 * coordinates from lightcoords. After the base class reports the sequence started and more than
 * startDelay ms have passed, the first light plays once. Each light's finish handler then starts
 * the next, and the last one calls finish(). move shifts the lights horizontally only.
 */
package com.telrilin.engine.game.race;

import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.PointF;

import com.telrilin.engine.AnimationHandler;
import com.telrilin.engine.ui.Group;

public class XmasLights extends StartLights {
	
	Group group;
	
	private long runTime;
	ISprite[] lights = new ISprite[12];
	private int startDelay = 1000;
	/**
	 * Guards the one-time setup in process so the handlers and first animation are installed only
	 * once.
	 */
	boolean started = false;
	private float lightSize = 64;
	private float x = 0,y= 0;
	
	PointF[] lightcoords = new PointF[]{
			new PointF(28,68),
			new PointF(44,75),
			new PointF(64, 69),
			
			new PointF(76, 102),
			new PointF(57, 112),
			new PointF(32, 113),
			new PointF(13, 103),
			
			new PointF(0, 142),
			new PointF(18, 154),
			new PointF(45, 159),
			new PointF(72, 153),
			new PointF(91, 143)
	};
	
	public XmasLights(EngineInterface ei) {
		ei.addTexture("l_green", "graphics/road/greenLightAtlas.png");
		ei.addTexture("l_yellow","graphics/road/yellowLightAtlas.png");
		ei.addTexture("l_red","graphics/road/redLightAtlas.png");
		
		for (int i = 0; i < lights.length; i++) {
			// Texture is chosen by index: 0–2 red, 3–6 yellow, 7–11 green.
			lights[i] = ei.addSprite("light"+ i, i < 3 ? "l_red" : (i < 7 ? "l_yellow" : "l_green"), lightcoords[i].x + x, lightcoords[i].y + y);
			lights[i].setTiles(7, 1);
			lights[i].setTileIndex(0);
			lights[i].setLayer(12);
		}
		
	}

	@Override
	public void process(EngineInterface ei, long elapsed) {
		// Time accumulates from construction, not from the start signal, so if over 1000 ms have
		// passed the chain begins on the first frame after start.
		runTime += elapsed;

		if (isStarted() && !started && runTime > startDelay) {
			started = true;
			
			for (int i = 0; i < lights.length; i++) {
				// Only the first light is started here; the rest follow from the handlers. Each
				// animation is non-looping, so its finished callback fires.
				if (i ==0) lights[i].animate(0, 3, 50, false);
				
				// A final copy of i is needed because the anonymous handler captures it.
				final int index = i;
				lights[i].setAnimationHandler(new AnimationHandler() {					
					@Override
					public void finished(ISprite sprite) {
						if (index < lights.length-1) lights[index+1].animate(0, 3, 50, false);
						else finish();
					}
				});
			}
		}
	}

	@Override
	public void move(EngineInterface ei, float offset) {
		for (int i = 0; i < lights.length; i++) {
			lights[i].setX(lightcoords[i].x + offset + x);
		}
	}



}
