/*
 * Base for a handle that edits a linked actor, made of a translucent background sized to the model
 * and a small colored cell placed where getCellAlign says. link inserts the control into the
 * model's parent directly after the model, copies the model's size and position, resets the
 * children to the origin and realigns. A drag listener on the cell passes the model to the
 * onActionDone callback when the touch is released. Subclasses add their own move listeners to the
 * cell and override getCellAlign and getPickerColor.
 */
package com.badlogic.gdx.scenes.scene2d.control;

import cm.common.gdx.creation.Create;
import cm.common.util.Callable;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.CreateHelper;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.CCell;
import com.badlogic.gdx.scenes.scene2d.ui.LinkModelGroup;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;

public class AbstractChangeActorControl extends LinkModelGroup<Actor>
{
	// ==================================================
	protected final CCell background = Create.actor(this, CCell.class).color(getPickerColor()).disable().size(100, 100).done();
	/**
	 * These initializers run during construction and call the overridable getPickerColor and
	 * getCellAlign, so overrides must return constants and must not read subclass fields.
	 */
	protected final CCell cell = Create.actor(this, CCell.class).align(background, getCellAlign()).color(getPickerColor()).size(10, 10).done();
	protected boolean isBackgroundVisible = false;
	private Callable.CP<Actor> onActionDone;
	
	// ==================================================
	public AbstractChangeActorControl()
	{
		cell.addListener(new DragListener()
		{
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer)
			{
				super.touchDragged(event, x, y, pointer);
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
				int button)
			{
				super.touchUp(event, x, y, pointer, button);
				// The callback fires on release, so it runs once per drag and not on every move
				// event.
				if(onActionDone!=null)
					onActionDone.call(model);
			}
		});
	}
	
	public final void setOnActionDone(final Callable.CP<Actor> onActionDone){ this.onActionDone = onActionDone; }
	
	// ==================================================
	protected CreateHelper.Align getCellAlign(){ return CreateHelper.Align.TOP_RIGHT; }
	// ==================================================
	
	@Override
	public void addActor(final Actor actor)
	{
		super.addActor(actor);		
	}
	
	@Override
	public void link(final Actor actor)
	{
		super.link(actor);
		// Adding the control after the model in the same parent draws it above the model. A model
		// without a parent skips this step.
		if(actor.getParent()!=null)
			actor.getParent().addActorAfter(actor, this);
		// The background is made 30% opaque so the model stays visible under it.
		background.getColor().a = 0.3f;
		CreateHelper.copyDimension(background, model);
		this.setPosition(model.getX(), model.getY());
		
		// The children go back to the control's origin because the control itself now sits at the
		// model's position.
		cell.setPosition(0, 0);
		background.setPosition(0, 0);
		realign();
	}
	protected String getPickerColor(){ return "255,0,0,255"; }
}
