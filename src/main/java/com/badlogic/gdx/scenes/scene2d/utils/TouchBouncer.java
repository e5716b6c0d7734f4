/*
 * TouchBouncer is a capture listener that animates a press and then replays the click itself. On
 * touch down it disables the actor, shrinks it and cancels the event so the actor's own listeners
 * never get the touch. On touch up it records whether the pointer ended over the actor, then plays
 * a bounce. When the bounce finishes it re-enables touch and calls clicked on each ClickListener
 * with a pooled event. One shared instance, TOUCH_BOUNCER, is used, and its only state is
 * tapSquareSize.
 */
package com.badlogic.gdx.scenes.scene2d.utils;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.UiHelper;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;

public class TouchBouncer extends InputListener {
	/**
	 * Milliseconds.
	 */
	private static final int TIME_LIMIT = 500;

	public static final TouchBouncer TOUCH_BOUNCER = new TouchBouncer();

	/**
	 * Margin in actor-local units around the bounds that still counts as over the actor.
	 */
	int tapSquareSize = 20;

	public static <T extends Actor> T add(T actor) {
		// As a capture listener it runs before the actor's ordinary listeners.
		actor.addCaptureListener(TOUCH_BOUNCER);
		return actor;
	}

	@Override
	public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
		final Actor target = event.getListenerActor();
		// Keeps the actor from being hit again while the animation runs.
		target.setTouchable(Touchable.disabled);
		UiHelper.setCenterOrigin(target);
		// A Group draws its children scaled only when transform is on.
		if (target instanceof Group) {
			((Group) target).setTransform(true);
		}
		target.addAction(Actions.scaleTo(0.95f, 0.95f, 0.06f));
		event.cancel();
		// Returning true makes this listener receive the matching touchUp.
		return true;
	}

	@Override
	public void touchUp(InputEvent event, final float x, final float y, int pointer, int button) {
		final Actor target = event.getListenerActor();
		// hit() ignores disabled actors, so touch is enabled just for the isOver test and then
		// disabled again for the bounce.
		target.setTouchable(Touchable.enabled);
		final boolean isOver = isOver(target, x, y);
		target.setTouchable(Touchable.disabled);
		// The check inside the runnable measures from touch-up to the end of the 0.21 s bounce, so
		// it exceeds 500 ms only if the actions run late.
		final long touchUpTime = System.currentTimeMillis();
		target.addAction(
			Actions.sequence(
				Actions.scaleTo(1.05f, 1.05f, 0.07f),
				Actions.scaleTo(1.0f, 1.0f, 0.14f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						if (target instanceof Group) {
							((Group) target).setTransform(false);
						}
						target.setTouchable(Touchable.enabled);
						if (isOver) {
							// do not click on held elements
							if (System.currentTimeMillis() - touchUpTime < TIME_LIMIT) {
								// do not reuse touch events
								Array<EventListener> listeners = target.getListeners();
								InputEvent click = Pools.obtain(InputEvent.class);
								click.setListenerActor(target);
								for (int i = 0, s = listeners.size; i < s; i++) {
									EventListener listener = listeners.get(i);
									if (listener instanceof ClickListener) {
										((ClickListener) listener).clicked(click, x, y);
										// If a listener removes listeners while handling the
										// click, the list shrinks. For example, with 3 listeners
										// where listener 0 removes itself, s becomes 2 and i
										// becomes -1, so the listener that shifted into slot 0
										// still runs.
										if (s > listeners.size) {
											s = listeners.size;
											i--;
										}
									}
								}

								Pools.free(click);
							}
						}
					}
				})
			)
		);
	}

	public boolean isOver(Actor actor, float x, float y) {
		Actor hit = actor.hit(x, y, true);
		// Counts a hit on the actor or on any of its descendants.
		if (hit != null && hit.isDescendantOf(actor)) {
			return true;
		}
		return inTapSquare(actor, x, y);
	}

	/**
	 * With width 100, x counts from -20 up to but not including 120, and y works the same way
	 * against the height.
	 */
	public boolean inTapSquare(Actor actor, float x, float y) {
		return x >= -tapSquareSize && x < actor.getWidth() + tapSquareSize &&
			y >= -tapSquareSize && y < actor.getHeight() + tapSquareSize;
	}
}
