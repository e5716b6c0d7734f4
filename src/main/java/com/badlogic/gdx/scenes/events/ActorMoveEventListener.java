package com.badlogic.gdx.scenes.events;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

/**
 * Moves the actor it listens on with the touch that went down on it, on both axes or on one.
 */
public class ActorMoveEventListener extends InputListener {

	public static enum MoveStrategy {
		X, Y, XY
	}

	protected final Actor actor;
	private MoveStrategy moveStrategy = MoveStrategy.XY;
	/** touch-down point in the actor's own coordinates */
	private float grabX, grabY;

	public ActorMoveEventListener(Actor actor) {
		this.actor = actor;
	}

	public void setMoveStrategy(MoveStrategy moveStrategy) {
		this.moveStrategy = moveStrategy;
	}

	@Override
	public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
		grabX = x;
		grabY = y;
		return true;
	}

	/**
	 * x and y are in the actor's coordinates: moving the actor by their distance from the
	 * touch-down point keeps that point under the touch.
	 */
	@Override
	public void touchDragged(InputEvent event, float x, float y, int pointer) {
		float dx = moveStrategy == MoveStrategy.Y ? 0 : x - grabX;
		float dy = moveStrategy == MoveStrategy.X ? 0 : y - grabY;
		actor.moveBy(dx, dy);
	}

	/**
	 * Places the actor at the event's stage point less the offset, the offset being the touch
	 * point's distance from the actor's position when the touch went down.
	 */
	public static void offsetActor(Actor actor, InputEvent event, float offsetX, float offsetY) {
		actor.setPosition(event.getStageX() - offsetX, event.getStageY() - offsetY);
	}
}
