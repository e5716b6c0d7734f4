package cm.graphics;

/**
 * A pair of floats in 800x480 design units.
 */
public class PointF {
    public float x;
    public float y;

    public PointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
