/*
 * Handle at the default top-right position that resizes the linked actor. Each drag stretches the
 * background to the far corner of the moved cell and copies that size onto the model.
 */
package com.badlogic.gdx.scenes.scene2d.control;

import com.badlogic.gdx.scenes.events.ActorMoveEventListener;
import com.badlogic.gdx.scenes.scene2d.CreateHelper;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

public class ChangeSizeControl
extends AbstractChangeActorControl
{
	// ==================================================
	public ChangeSizeControl()
	{
		final ActorMoveEventListener moveListener = new ActorMoveEventListener(cell)
		{
			@Override
			public void touchDragged(final InputEvent event, final float xx,
				final float yy, final int pointer)
			{
				super.touchDragged(event, xx, yy, pointer);
				// For example, a 10x10 cell dragged to (140,90) gives a 150x100 background.
				background.setSize(cell.getX()+cell.getWidth(), cell.getY()+cell.getHeight());
				CreateHelper.copyDimension(model, background);
			}
		};
		cell.addListener(moveListener);
	}
	
	@Override
	protected String getPickerColor(){ return "200,200,0,255"; }
}
