/*
 * One menu row: a 200x50 background, a 198x48 yellow inner cell that leaves a 1-pixel border, and
 * a centered black label. A click on the background first calls the owner's callable with the
 * descriptor, then runs the descriptor's runnable if it has one. link sets the label text from the
 * descriptor's name, and setFont swaps the label style. Both realign afterward.
 */
package com.badlogic.gdx.scenes.scene2d.control;

import cm.common.gdx.api.assets.AssetData;
import cm.common.gdx.api.graphics.GfxApi;
import cm.common.gdx.app.App;
import cm.common.gdx.creation.Create;
import cm.common.util.Callable;

import com.badlogic.gdx.scenes.scene2d.CreateHelper;
import com.badlogic.gdx.scenes.scene2d.ui.CCell;
import com.badlogic.gdx.scenes.scene2d.ui.CLabel;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.LinkModelGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Click;

public class ContextMenuLine
extends LinkModelGroup<MenuDescriptor>
{
	// ==================================================
	private CCell background = Create.actor(this, CCell.class).size(200, 50).color(10, 110, 10).copyDimension().done();
	private CCell background2 = Create.actor(this, CCell.class).size(198, 48).color(255, 255, 0).align(background, CreateHelper.Align.CENTER).disable().done();
	private CLabel label = Create.label(this, App.get(GfxApi.class).getDefaultSkin().get(Label.LabelStyle.class)).text("test1").disable()
			.pos(0, 0).align(background, CreateHelper.Align.CENTER).color(0, 0, 0).done();
	
	/**
	 * Null until setClickCallable is called. ContextMenu sets it only when it was given a font.
	 */
	Callable.CP<MenuDescriptor> clickCallable;
	// ==================================================
	public ContextMenuLine()
	{
		background.setClickListener(new Click(){	
			@Override
			public void click()
			{
				// The owner's callback runs before the runnable, so ContextMenu has already hidden
				// the menu when the action executes.
				if(clickCallable!=null)
					clickCallable.call(model);
				if(model!=null && model.runnable!=null)
					model.runnable.run();
			}
		});
	}
	// ==================================================
	public void setClickCallable(final Callable.CP<MenuDescriptor> clickCallable){ this.clickCallable = clickCallable; }
	
	@Override
	public void link(final MenuDescriptor m)
	{
		super.link(m);
		// m must not be null because its name is read here. Realigning recenters the label after
		// its width changes.
		label.setText(m.name);
		realign();
	}
	// ==================================================
	public void setFont(final AssetData data){ label.setStyle(App.get(GfxApi.class).getLabelStyle(data)); realign(); }
	// ==================================================
}
