package cm.common.util.math;

public class PointFloat {
	public float x;
	public float y;

	public PointFloat(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
