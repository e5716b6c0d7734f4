/*
 * Drag handle in the bottom-left corner that moves the linked actor. On touch down it records the
 * offset from the model's origin to the touch point in stage coordinates. On each drag the
 * ActorMoveEventListener moves the cell, the background follows the cell, and offsetActor receives
 * the model, the event and the stored offset.
 */
package com.badlogic.gdx.scenes.scene2d.control;

import com.badlogic.gdx.scenes.events.ActorMoveEventListener;
import com.badlogic.gdx.scenes.scene2d.CreateHelper;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

public class ChangePositionControl
extends AbstractChangeActorControl
{
	// ==================================================
	protected float lastX2, lastY2;
	// ==================================================
	@Override
	protected CreateHelper.Align getCellAlign(){ return CreateHelper.Align.BOTTOM_LEFT; }
	// ==================================================
	public ChangePositionControl()
	{
		final ActorMoveEventListener moveListener = new ActorMoveEventListener(cell)
		{
			@Override
			public void touchDragged(final InputEvent event, final float xx,
				final float yy, final int pointer)
			{
				super.touchDragged(event, xx, yy, pointer);
				// The background follows the cell so the translucent outline moves together with
				// the handle.
				background.setPosition(cell.getX(), cell.getY());
				if(model!=null){
					offsetActor(model, event, lastX2, lastY2);
				}
			}
			
			@Override
			public boolean touchDown(final InputEvent event, final float x,
				final float y, final int pointer, final int button)
			{
				if(model!=null){
					// Storing the offset keeps the grab point fixed: a touch at stage (120,80) on
					// a model at (100,50) stores (20,30).
					lastX2 = event.getStageX()-model.getX();
					lastY2 = event.getStageY()-model.getY();
				}
				return super.touchDown(event, x, y, pointer, button);
			}
		};
		cell.addListener(moveListener);
	}
	
}
