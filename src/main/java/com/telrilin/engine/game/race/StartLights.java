package com.telrilin.engine.game.race;

import cm.graphics.EngineInterface;

/**
 * The start sequence shown before a race. start() arms it, the subclass lights its sprites in
 * process() and calls finish() when the last light is on.
 */
public abstract class StartLights {
	private boolean started;
	private boolean finished;

	public void start() {
		started = true;
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Called by the subclass once the last light is on; the race may start from then on.
	 */
	protected void finish() {
		finished = true;
	}

	public boolean isFinished() {
		return finished;
	}

	public abstract void process(EngineInterface ei, long elapsed);

	/**
	 * Shifts the lights along X so they follow the start props when the road scrolls.
	 */
	public abstract void move(EngineInterface ei, float offset);
}
