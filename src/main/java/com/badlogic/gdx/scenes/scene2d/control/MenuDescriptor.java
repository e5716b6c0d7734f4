/*
 * Holds one menu entry's label text and an optional action. The single-argument constructor leaves
 * runnable null, so a click on that row only notifies the row's callable.
 */
package com.badlogic.gdx.scenes.scene2d.control;

public class MenuDescriptor
{
	// ==================================================
	public String name;
	public Runnable runnable;
	// ==================================================
	public MenuDescriptor(final String name){ this.name = name; }
	public MenuDescriptor(final String name, final Runnable runnable){ this.name = name; this.runnable = runnable; }
	// ==================================================
}
