/*
 * Declares a single hook for handing a wrapped Canvas to an object.
 */
package cm.graphics;

public interface CanvasDrawable {
    public void setCanvas(Canvas canvas);
}
