package com.telrilin.engine.ui.actions;

/**
 * Builds actions for IActor.addAction. Durations are in seconds.
 */
public class IActions {

	public static SequenceAction sequence(IAction... actions) {
		SequenceAction action = new SequenceAction();
		for (IAction a : actions) {
			action.addAction(a);
		}
		return action;
	}

	public static ParallelAction parallel(IAction... actions) {
		return new ParallelAction(actions);
	}

	/** Sets the alpha at once, on the first act. */
	public static AlphaAction alpha(float alpha) {
		return alpha(alpha, 0);
	}

	public static AlphaAction alpha(float alpha, float duration) {
		AlphaAction action = new AlphaAction();
		action.setAlpha(alpha);
		action.setDuration(duration);
		return action;
	}

	public static AlphaAction fadeIn(float duration) {
		return alpha(1, duration);
	}

	public static AlphaAction fadeOut(float duration) {
		return alpha(0, duration);
	}

	public static MoveToAction moveTo(float x, float y, float duration) {
		MoveToAction action = new MoveToAction();
		action.setPosition(x, y);
		action.setDuration(duration);
		return action;
	}

	public static MoveByAction moveBy(float amountX, float amountY, float duration) {
		MoveByAction action = new MoveByAction();
		action.setAmount(amountX, amountY);
		action.setDuration(duration);
		return action;
	}

	public static ScaleToAction scaleTo(float x, float y, float duration) {
		ScaleToAction action = new ScaleToAction();
		action.setScale(x, y);
		action.setDuration(duration);
		return action;
	}

	public static DelayAction delay(float duration) {
		DelayAction action = new DelayAction();
		action.setDuration(duration);
		return action;
	}

	public static RunnableAction run(Runnable runnable) {
		RunnableAction action = new RunnableAction();
		action.setRunnable(runnable);
		return action;
	}

	public static RepeatAction forever(IAction repeatedAction) {
		RepeatAction action = new RepeatAction();
		action.setAction(repeatedAction);
		return action;
	}
}
