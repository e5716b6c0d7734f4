/*
 * Draws its children while timing each visible child's draw in milliseconds. The result goes into
 * a TimeData entry keyed by that child in timeMap, which getTimeMap exposes. Culling uses the
 * rectangle kept by setCullingArea. In non-transform mode, children are temporarily shifted by the
 * group's position while they draw.
 */
package com.badlogic.gdx.scenes.scene2d;

import cm.common.gdx.api.screen.ScreenApi;
import cm.common.gdx.app.App;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;

import java.util.HashMap;

public class DebugCGroup extends CGroup {

	private Class screen;

	@Override
	public void setCullingArea(Rectangle cullingArea) {
		// Keeps its own reference because drawChildren reads this field, not the parent's.
		this.cullingArea = cullingArea;
		super.setCullingArea(cullingArea);
	}

	@Override
	protected void drawChildren(Batch batch, float parentAlpha) {
		parentAlpha *= color.a;
		SnapshotArray<Actor> children = getChildren();
		Actor[] actors = children.begin();
		Rectangle crop = this.cullingArea;
		if (crop != null) {
			// Draw children only if inside culling area.
			float cullLeft = crop.x;
			float cullRight = cullLeft + crop.width;
			float cullBottom = crop.y;
			float cullTop = cullBottom + crop.height;
			// With a transform, children draw at their local positions unchanged, and the batch is
			// flushed once after the loop.
			if (isTransform()) {
				for (int i = 0, n = children.size; i < n; i++) {
					Actor child = actors[i];
					if (!child.isVisible()) continue;
					float cx = child.x, cy = child.y;
					// A child is drawn only if its bounds overlap the culling rectangle; touching
					// edges count as overlap.
					if (cx <= cullRight && cy <= cullTop && cx + child.width >= cullLeft && cy + child.height >= cullBottom) {
						drawItem(batch, parentAlpha, child);
					}
				}
				batch.flush();
			} else {
				// Without a transform, each drawn child is shifted by the group's x/y and restored
				// right after drawing. The group's own x/y are zeroed for the pass and restored at
				// the end.
				float offsetX = x, offsetY = y;
				x = 0;
				y = 0;
				for (int i = 0, n = children.size; i < n; i++) {
					Actor child = actors[i];
					if (!child.isVisible()) continue;
					float cx = child.x, cy = child.y;
					if (cx <= cullRight && cy <= cullTop && cx + child.width >= cullLeft && cy + child.height >= cullBottom) {
						child.x = cx + offsetX;
						child.y = cy + offsetY;
						drawItem(batch, parentAlpha, child);
						child.x = cx;
						child.y = cy;
					}
				}
				x = offsetX;
				y = offsetY;
			}
		} else {
			// No culling, draw all children.
			if (isTransform()) {
				for (int i = 0, n = children.size; i < n; i++) {
					Actor child = actors[i];
					if (!child.isVisible()) continue;
					drawItem(batch, parentAlpha, child);
				}
				batch.flush();
			} else {
				// No transform for this group, offset each child.
				float offsetX = x, offsetY = y;
				x = 0;
				y = 0;
				for (int i = 0, n = children.size; i < n; i++) {
					Actor child = actors[i];
					if (!child.isVisible()) continue;
					float cx = child.x, cy = child.y;
					child.x = cx + offsetX;
					child.y = cy + offsetY;
					drawItem(batch, parentAlpha, child);
					child.x = cx;
					child.y = cy;
				}
				x = offsetX;
				y = offsetY;
			}
		}
		children.end();
	}

	@Override
	public void act(float delta) {
		// Update actions, removing finished ones
		Array<Action> actions = getActions();
		for (int i = 0; i < actions.size; i++) {
			Action action = actions.get(i);
			// The i < actions.size check covers an action that shrank the list while acting; i--
			// keeps the next action from being skipped after a removal.
			if (action.act(delta) && i < actions.size) {
				actions.removeIndex(i);
				action.setActor(null);
				i--;
			}
		}
		// Update children
		SnapshotArray<Actor> children = getChildren();
		Actor[] actors = children.begin();
		for (int i = 0, n = children.size; i < n; i++) {
			actors[i].act(delta);
		}
		children.end();
	}

	public static class TimeData {
		public short min, max, average;
		public Class screen;
		public Actor actor;
		public int counter;
		public long timeSum;

		public void append(long time) {
			timeSum += time;
			counter++;
			// The first sample seeds min, since min starts at zero; average is the integer mean
			// timeSum / counter.
			min = (short) (counter == 1 ? time : Math.min(min, time));
			max = (short) Math.max(max, time);
			average = (short) (timeSum / counter);
		}
	}

	private HashMap<Actor, TimeData> timeMap = new HashMap<Actor, TimeData>();
	private Rectangle cullingArea;

	public HashMap<Actor, TimeData> getTimeMap() {
		return timeMap;
	}

	private void drawItem(Batch batch, float parentAlpha, Actor child) {
		if (screen == null) {
			// The screen class is looked up once and reused for every later entry.
			screen = App.get(ScreenApi.class).getScreen().getClass();
		}
		long time = System.currentTimeMillis();
		child.draw(batch, parentAlpha);
		// Measured in whole milliseconds, so a fast draw records zero.
		time = System.currentTimeMillis() - time;
		TimeData data = timeMap.get(child);
		if (data == null) {
			data = new TimeData();
			timeMap.put(child, data);
		}
		data.append(time);
		data.actor = child;
		data.screen = screen;
	}
}
