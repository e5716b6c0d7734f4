/*
 * Contract for actors that take a packed int colour and copy another actor's position.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;

public interface CActor {

	public void setColor(int color);

	public void setPosition(Actor actor);

}
