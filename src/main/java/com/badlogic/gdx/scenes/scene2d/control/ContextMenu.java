/*
 * Vertical menu built from an array of MenuDescriptor. link clears the old children, creates one
 * ContextMenuLine per descriptor, reverses their order, stacks them left-aligned and sizes the
 * group to the widest line and the total height. When a font was given, the menu registers itself
 * as each line's click callback, and its call hides the menu.
 */
package com.badlogic.gdx.scenes.scene2d.control;

import cm.common.gdx.api.assets.AssetData;
import cm.common.util.Callable;
import cm.common.util.array.ArrayUtils;
import cm.common.util.link.LinkHelper;

import com.badlogic.gdx.scenes.scene2d.CreateHelper;
import com.badlogic.gdx.scenes.scene2d.UiHelper;
import com.badlogic.gdx.scenes.scene2d.ui.LinkModelGroup;

public class ContextMenu
extends LinkModelGroup<MenuDescriptor[]>
implements Callable.CP<MenuDescriptor>
{
	// ==================================================
	private AssetData font;
	// ==================================================
	public ContextMenu()
	{}
	
	public ContextMenu(final AssetData font)
	{
		this.font = font;
	}
	
	// ==================================================
	@Override
	public void link(final MenuDescriptor[] model)
	{
		super.link(model);
		// Clearing first means relinking replaces the old lines and does not add to them.
		clear();
		ContextMenuLine[] actors = LinkHelper.newArray(ContextMenuLine.class, model);
		// The order is reversed before stacking, so changing either step changes which descriptor
		// is shown first.
		ArrayUtils.reverse(actors);
		// The font and the click callback are both set only here, so a menu built with the
		// no-argument constructor stays visible after a click.
		if(font!=null)
			for(final ContextMenuLine c : actors){
				c.setFont(font);
				c.setClickCallable(this);
			}
		UiHelper.addActor(this, actors);
	    // The height returned by the stacking call becomes the menu height.
	    final float h = CreateHelper.alignLeftH(0, 0,0,-1, actors);
		UiHelper.setSize(this, CreateHelper.maxWidth(actors), h);
	}
	// ==================================================
	@Override
	public void call(final MenuDescriptor p)
	{
		this.setVisible(false);
	}
	// ==================================================
}
