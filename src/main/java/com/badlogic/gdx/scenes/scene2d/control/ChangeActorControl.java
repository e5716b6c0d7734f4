/*
 * Groups a scale, a size and a position handle over one model actor. link and the completion of
 * every handle both relink the model into all three handles through LinkHelper. Each handle's
 * completion then forwards the actor to the outer onActionDone, if one is set. One shared callback
 * instance serves all three handles.
 */
package com.badlogic.gdx.scenes.scene2d.control;

import cm.common.gdx.creation.Create;
import cm.common.util.Callable;
import cm.common.util.link.LinkHelper;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.LinkModelGroup;

public class ChangeActorControl extends LinkModelGroup<Actor>
{
	// ==================================================
	private ChangeScaleControl scale = Create.actor(this, ChangeScaleControl.class).done();
	private ChangeSizeControl size = Create.actor(this, ChangeSizeControl.class).done();
	private ChangePositionControl pos = Create.actor(this, ChangePositionControl.class).done();
	private Callable.CP<Actor> onActionDone;
	// ==================================================
	
	public ChangeActorControl()
	{
		Callable.CP<Actor> doneCallback = new Callable.CP<Actor>()
		{
			@Override
			public void call(Actor t)
			{
				// Relinks after every finished drag so each handle's background and position
				// reflect what the drag on another handle changed.
				LinkHelper.link(model, pos, size, scale);
				if(ChangeActorControl.this.onActionDone!=null)
					ChangeActorControl.this.onActionDone.call(t);
			}
		};
		scale.setOnActionDone(doneCallback);
		size.setOnActionDone(doneCallback);
		pos.setOnActionDone(doneCallback);
	}
	
	public final void setOnActionDone(final Callable.CP<Actor> onActionDone){ this.onActionDone = onActionDone; }
	
	// ==================================================
	@Override
	public void link(final Actor model)
	{
		super.link(model);
		LinkHelper.link(model, pos, size, scale);
	}
	// ==================================================
}
