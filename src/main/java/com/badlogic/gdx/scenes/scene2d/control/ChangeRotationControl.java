/*
 * Drag handle at the center that rotates the linked actor. Each drag event adds the length of the
 * (xx, yy) vector to the model's rotation and wraps the result modulo 360. A Group model also gets
 * transform turned on. touchDown records the offset from the model's origin to the touch point, as
 * the position handle does.
 */
package com.badlogic.gdx.scenes.scene2d.control;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.events.ActorMoveEventListener;
import com.badlogic.gdx.scenes.scene2d.CreateHelper;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

public class ChangeRotationControl
extends AbstractChangeActorControl
{
	// ==================================================
	protected float lastX2, lastY2;
	// ==================================================
	@Override
	protected CreateHelper.Align getCellAlign(){ return CreateHelper.Align.CENTER; }
	// ==================================================
	public ChangeRotationControl()
	{
		final ActorMoveEventListener moveListener = new ActorMoveEventListener(cell)
		{
			@Override
			public void touchDragged(final InputEvent event, final float xx,
				final float yy, final int pointer)
			{
				super.touchDragged(event, xx, yy, pointer);
				// The length is used, not the angle: a drag event at (3,4) adds 5 degrees, so the
				// direction of the drag never changes the direction of the turn.
				final float spd = Vector2.len(xx, yy);
				if(model!=null){
					// Java's % keeps the sign, so rotations stay within (-360,360): for example,
					// 355+10 gives 5.
					model.setRotation((model.getRotation()+spd)%360);
					// A Group only draws its children rotated when transform is on, so transform
					// is switched on here.
					if(model instanceof Group)
						((Group)model).setTransform(true);
				}
			}
			
			@Override
			public boolean touchDown(final InputEvent event, final float x,
				final float y, final int pointer, final int button)
			{
				if(model!=null){
					lastX2 = event.getStageX()-model.getX();
					lastY2 = event.getStageY()-model.getY();
				}
				return super.touchDown(event, x, y, pointer, button);
			}
		};
		cell.addListener(moveListener);
	}
}
