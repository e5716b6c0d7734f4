package cm.common.util.math;

public class PointInt {
	public int x;
	public int y;

	public PointInt(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
