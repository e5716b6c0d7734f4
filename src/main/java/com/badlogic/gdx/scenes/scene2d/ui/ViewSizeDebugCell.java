/*
 * Overlays a linked actor with a half-transparent red cell so its bounds are visible. When the
 * actor is a Group, the overlay becomes its child at its origin; otherwise act re-centres it on
 * the actor every frame. In both cases act passes the model, the cell and this group to
 * UiHelper.setSize each frame, so the overlay follows size changes.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import cm.common.gdx.creation.Create;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.CreateHelper;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.UiHelper;

/** Paint the size of the {@link #link(Actor)} model by a semi-trancparent color {@link #debugSize}.
 * 
 * */
public class ViewSizeDebugCell extends LinkModelGroup<Actor> {
    CCell debugSize = Create.actor(this, new CCell()).color(255, 0, 0).alpha(.5f).done();
    boolean isInGroup = false;

    @Override
    public void link(Actor model) {
        super.link(model);
        // Cleared first, so relinking to a non-group actor brings back centring.
        isInGroup = false;
        if (model instanceof Group) {
            isInGroup = true;
            ((Group)model).addActor(this);
            UiHelper.setPos(0, 0, this); // stay at the group's origin
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (model != null) {
            UiHelper.setSize(model, debugSize, this);
            if (!isInGroup)
                CreateHelper.alignByTarget(this, model, CreateHelper.Align.CENTER);
        }
    }

}//class
