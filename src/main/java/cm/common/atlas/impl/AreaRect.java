/*
 * Rectangle the atlas packer sizes by width and height and positions by x and y.
 */
package cm.common.atlas.impl;

public interface AreaRect {

	public int getX();

	public int getY();

	public int getWidth();

	public int getHeight();

	public void setX(int x);

	public void setY(int y);
}
