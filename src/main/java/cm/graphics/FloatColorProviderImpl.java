/*
 * Holds a mutable RGB color as three floats and implements value equality over them. Colors can be
 * copied through the copy constructor or set(FloatColorProvider), and packed into an int by asRGB.
 * Once setUnmodifyable is called, each setter calls LangHelper.throwNotAllowed before it writes.
 */
package cm.graphics;

import cm.common.gdx.ColorHelper;
import cm.common.util.lang.LangHelper;

public class FloatColorProviderImpl implements FloatColorProvider {

	public FloatColorProviderImpl(float red, float green, float blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	/**
	 * the color cannot be modified any longer
	 */
	public void setUnmodifyable() {
		// Nothing resets this flag except set(FloatColorProvider) copying it from another instance
		// of this class.
		unmodifyable = true;
	}
	
	public FloatColorProviderImpl() {
		// Defaults to 1, 1, 1 on every channel.
		this(1f, 1f, 1f);
	}

	public void set(FloatColorProvider provider) {
		setRed(provider.getRed());
		setGreen(provider.getGreen());
		setBlue(provider.getBlue());
		// The channels are written before the flag is copied, so a locked source locks this
		// instance only after its values arrive; a locked target still hits its own check on the
		// first setter.
		if (provider instanceof FloatColorProviderImpl) {
			unmodifyable=((FloatColorProviderImpl) provider).unmodifyable;
		}
	}
	
	public void set(float r, float g, float b) {
		setRed(r);
		setGreen(g);
		setBlue(b);
	}

	@Override
	public String toString() {
		return "FCPI " + asRGB() + " [red=" + red + ", green=" + green
				+ ", blue=" + blue + " id "+hashId();
	}

	public int asRGB() {
		// Each channel is multiplied by 255 and truncated, not rounded or clamped; for example 0.5
		// gives 127, and values outside 0 to 1 reach ColorHelper unchanged.
		return ColorHelper.colorRGB((int) (getRed() * 255), (int) (getGreen() * 255), (int) (getBlue() * 255));
	}

	public int hashId() {
		// Returns the identity hash from Object, because hashCode is overridden to depend on
		// channel values; toString uses it to tell equal-valued instances apart.
		return super.hashCode();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Comparing bit patterns keeps hashCode consistent with equals, so NaN matches NaN, while
		// 0.0 and -0.0 count as different.
		result = prime * result + Float.floatToIntBits(blue);
		result = prime * result + Float.floatToIntBits(green);
		result = prime * result + Float.floatToIntBits(red);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		// The exact class check means an instance never equals an instance of a subclass.
		if (getClass() != obj.getClass()) return false;
		FloatColorProviderImpl other = (FloatColorProviderImpl) obj;
		if (Float.floatToIntBits(blue) != Float.floatToIntBits(other.blue))
			return false;
		if (Float.floatToIntBits(green) != Float.floatToIntBits(other.green))
			return false;
		if (Float.floatToIntBits(red) != Float.floatToIntBits(other.red))
			return false;
		return true;
	}

	/**
	 * make a copy of the given FloatColorProvider
	 * @param that
	 */
	public FloatColorProviderImpl(FloatColorProvider that) {
		// Copies only the channels; the unmodifyable flag stays false on the copy.
		this(that.getRed(), that.getGreen(), that.getBlue());
	}

	/**
	 * optional check for debug
	 */
	boolean unmodifyable=false;

	
	public void setRed(float red) {
		if (unmodifyable) {
			LangHelper.throwNotAllowed();
		}
		this.red = red;
	}

	
	public void setGreen(float green) {
		if (unmodifyable) {
			LangHelper.throwNotAllowed();
		}
		this.green = green;
	}

	
	public void setBlue(float blue) {
		if (unmodifyable) {
			LangHelper.throwNotAllowed();
		}
		System.out.println("CarPaintPanel.setBlue() "+toString());
		this.blue = blue;
	}

	@Override
	public float getRed() {
		return red;
	}

	@Override
	public float getGreen() {
		return green;
	}

	@Override
	public float getBlue() {
		return blue;
	}

	/**
	 * Unbounded floats; asRGB assumes the 0 to 1 range.
	 */
	float red;
	float green;
	float blue;

}
