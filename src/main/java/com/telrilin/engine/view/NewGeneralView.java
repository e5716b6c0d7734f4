/*
 * Draws and routes input through the inherited actor list instead of sprite callbacks, with
 * regularScreen cleared in the constructor. render draws the base view, then each actor in list
 * order, handing the canvas first to actors that draw onto it. Every touch method walks the list
 * from last to first and stops at the first actor that reports the event handled. The actors drawn
 * last therefore get input first. Layer sorting is turned off, so list order alone decides both
 * drawing and input priority.
 */
package com.telrilin.engine.view;

import android.graphics.Paint;

import cm.graphics.Canvas;
import cm.graphics.CanvasDrawable;
import cm.graphics.EngineInterface;

import com.telrilin.engine.ui.Actor;
import com.telrilin.engine.ui.IActor;
import com.telrilin.engine.ui.Ui;

public class NewGeneralView extends GeneralView {

	public NewGeneralView() {
		regularScreen = false;
	}

	@Override
	protected void sortActorsByLayer() {
		// Only clears the changed flag, so actors keep insertion order instead of being sorted.
		Actor.layerChanged = false;
	}

	@Override
	public void render(Canvas canvas, Paint paint) {
		super.render(canvas, paint);
		for (IActor actor : actors) {
			if (actor instanceof CanvasDrawable) {
				((CanvasDrawable) actor).setCanvas(canvas);
			}
			actor.draw();
		}
	}

	@Override
	public void touchUp(EngineInterface engine, float x, float y) {
		System.out.println("NewGeneralView.touchUp(1) " + x + " " + y + " actors " + actors.size());
		// Walks in reverse so the topmost drawn actor handles the touch first.
		for (int f = actors.size() - 1; f >= 0; f--) {
			if (actors.get(f).touchUp(x, y))
				break;
		}
	}

	@Override
	public void touchUp(float x, float y) {
		System.out.println("GeneralView.touchUp(2) " + x + " " + y + " actors " + actors.size());
		for (int f = actors.size() - 1; f >= 0; f--) {
			if (actors.get(f).touchUp(x, y))
				break;
		}
	}

	@Override
	public void touchDown(EngineInterface engine, float x, float y) {
		System.out.println("NewGeneralView.touchDown(1) " + x + " " + y + " actors " + actors.size());
		for (int f = actors.size() - 1; f >= 0; f--) {
			if (actors.get(f).touchDown(x, y))
				break;
		}
	}

	@Override
	public void touchDown(float x, float y) {
		System.out.println("GeneralView.touchDown(2) " + x + " " + y + " actors " + actors.size());
		for (int f = actors.size() - 1; f >= 0; f--) {
			if (actors.get(f).touchDown(x, y))
				break;
		}
	}

	@Override
	public <T extends IActor> T addActor(T actor) {
		// Null is ignored and returned; otherwise the actor gets this view as its parent.
		if (actor != null) {
			actors.add(actor);
			actor.setParentView(this);
		}
		return actor;
	}

	/**
	 * Applies Ui.realign to each actor in list order.
	 */
	protected final void realign() {
		for (IActor actor : actors) {
			Ui.realign(actor);
		}
	}
}
