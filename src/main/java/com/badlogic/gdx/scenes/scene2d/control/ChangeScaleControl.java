/*
 * Handle on the center-right edge that scales the linked actor uniformly. Its listener moves the
 * cell along x only. The cell's right edge, remapped from [0, originalActorWidth] to [0, 1],
 * becomes the scale of both the model and the background, and then the children realign. link
 * records the model's unscaled width and sets the background scale to the model's current x scale.
 */
package com.badlogic.gdx.scenes.scene2d.control;

import cm.common.util.CalcUtils;

import com.badlogic.gdx.scenes.events.ActorMoveEventListener;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.CreateHelper;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

public class ChangeScaleControl
extends AbstractChangeActorControl
{
	// ==================================================
	private float originalActorWidth = background.getWidth();
	// ==================================================
	@Override
	protected CreateHelper.Align getCellAlign(){ return CreateHelper.Align.CENTER_RIGHT; }
	// ==================================================
	public ChangeScaleControl()
	{
		final ActorMoveEventListener listener = new ActorMoveEventListener(cell)
		{
			@Override
			public void touchDragged(final InputEvent event, final float xx,
				final float yy, final int pointer)
			{
				super.touchDragged(event, xx, yy, pointer);
				// The cell's right edge, measured against the width recorded at link, gives the
				// new scale. At the full width the scale is 1.
				final float newSca = CalcUtils.remap(cell.getX()+cell.getWidth(), 0, originalActorWidth, 0, 1);
				if(model!=null)
					model.setScale(newSca);
				background.setScale(newSca);
				realign();
			}
		};
		listener.setMoveStrategy(ActorMoveEventListener.MoveStrategy.X);
		cell.addListener(listener);
	}
	
	@Override
	public void link(final Actor model)
	{
		super.link(model);
		// getWidth excludes scale, so this is the unscaled width that counts as a scale of 1.
		originalActorWidth = model.getWidth();
		background.setScale(model.getScaleX());
	}
	
	@Override
	protected String getPickerColor(){ return "0,255,0,255"; }
}
