package com.badlogic.gdx.scenes.scene2d;

import cm.common.gdx.ColorHelper;
import cm.common.gdx.creation.Create;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.CActor;

/**
 * Group used by the framework's builders: it takes a packed int colour, can copy another actor's
 * position and lays out again the children that were built with an alignment.
 */
public class CGroup extends Group implements CActor {

	/** children are drawn only inside this rectangle of the group's own coordinates, if set */
	private Rectangle scissorBounds;

	public CGroup() {
		super();
	}

	@Override
	public void setColor(int color) {
		ColorHelper.setColor(this, color);
	}

	@Override
	public void setPosition(Actor actor) {
		setPosition(actor.getX(), actor.getY());
	}

	/**
	 * Applies again the alignment and copyDimension settings remembered for the direct children.
	 */
	public void realign() {
		Create.realign(this);
	}

	/**
	 * The rectangle is kept, not copied: changing it later changes the clipping. Null draws the
	 * children unclipped.
	 */
	public void setScissorBounds(Rectangle scissorBounds) {
		this.scissorBounds = scissorBounds;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (scissorBounds == null) {
			super.draw(batch, parentAlpha);
			return;
		}
		Rectangle clip = scissorBounds;
		if (isTransform()) {
			applyTransform(batch, computeTransform());
			drawClipped(batch, parentAlpha, clip.x, clip.y, clip.width, clip.height);
			resetTransform(batch);
		} else {
			// children are drawn at the group's offset, so the clip is moved by it too
			drawClipped(batch, parentAlpha, getX() + clip.x, getY() + clip.y, clip.width, clip.height);
		}
	}

	private void drawClipped(Batch batch, float parentAlpha, float x, float y, float width, float height) {
		batch.flush();
		if (clipBegin(x, y, width, height)) {
			drawChildren(batch, parentAlpha);
			batch.flush();
			clipEnd();
		}
	}

	@Override
	public String toString() {
		return "CGroup [getName()=" + getName() + ", getX()=" + getX() + ", getY()=" + getY() + ", getWidth()=" + getWidth() + ", getHeight()=" + getHeight() + "]";
	}
}
