package cm.graphics;

/**
 * A pair of ints: an upgrade (id, level), a race action (type, time) or a touch position.
 */
public class Point {
    public int x;
    public int y;

    public Point() {
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void set(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
