/*
 * Exposes a color as three float channels.
 */
package cm.graphics;

public interface FloatColorProvider {
	float getRed();
	float getGreen();
	float getBlue();
}
