package com.cm.dragracing;

/**
 * A pair of ints: an upgrade (id, level) or a key press (time, key).
 */
public class Point {
	public int x;
	public int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
