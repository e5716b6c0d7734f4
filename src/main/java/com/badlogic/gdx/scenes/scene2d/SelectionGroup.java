/*
 * A group holding a selected flag that is read and written through the Selection interface.
 */
package com.badlogic.gdx.scenes.scene2d;

import cm.common.util.Selection;

public class SelectionGroup extends CGroup implements Selection {
	boolean selection = false;

	@Override
	public boolean isSelected() {
		return selection;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selection = selected;
	}
}
