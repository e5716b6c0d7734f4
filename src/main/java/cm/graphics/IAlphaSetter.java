/*
 * Declares reading and writing a float alpha value.
 */
package cm.graphics;

public interface IAlphaSetter {
    public void setAlpha(float alpha);

    public float getAlpha();
}
