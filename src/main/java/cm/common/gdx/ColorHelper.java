/*
 * Converts colors between packed 32-bit ints, libGDX Color objects, actor tints and HSB values.
 * Most int helpers use RRGGBBAA, with red in the top byte and alpha in the low byte, as the
 * COLOR_SHIFT_* constants lay out. colorHSBtoRGB, argb888ToColor and debug_argb888 use AARRGGBB
 * instead, and toFloatBits puts red in the low byte; colorARGBtoRGBA and colorRGBAtoARGB convert
 * between the two int layouts. Bytes become 0..1 floats by multiplying with
 * COLOR_MAX_VALUE_MULTIPLICATOR. Every member is static and no mutable state is kept.
 */
package cm.common.gdx;

import cm.common.util.CalcUtils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.NumberUtils;

public class ColorHelper {

	/** Paints the given {@link Actor}s, alternating between the primary and the second color */
	public static void paint(final int primaryColor, final int secondColor, Actor... actors) {
		boolean p = true;
		for (Actor actor : actors) {
			setColor(actor, p ? primaryColor : secondColor);
			p = p ^ true;
		}
	}
	
	/**
	 * Unpacks RRGGBBAA; 0xFF000080 gives r 1.0, g 0, b 0 and a about 0.502.
	 */
	public static Color newColor(int rgba) {
		return new Color(((rgba >> 24) & 0xFF) * COLOR_MAX_VALUE_MULTIPLICATOR,
			((rgba >> 16) & 0xFF) * COLOR_MAX_VALUE_MULTIPLICATOR,
			((rgba >> 8) & 0xFF) * COLOR_MAX_VALUE_MULTIPLICATOR,
			((rgba) & 0xFF) * COLOR_MAX_VALUE_MULTIPLICATOR);
	}	
	
	/**
	 * Masking keeps only the low 8 bits, so 256 becomes 0; alpha is always 1.
	 */
	public static Color newColor(int red, int green, int blue) {
		return new Color((red&0xFF) * COLOR_MAX_VALUE_MULTIPLICATOR,
			(green&0xFF) * COLOR_MAX_VALUE_MULTIPLICATOR,
			(blue&0xFF) * COLOR_MAX_VALUE_MULTIPLICATOR,
			1.0f);
	}	
	
	public static Color newColor(int red, int green, int blue, int alpha) {
		return new Color((red&0xFF) * COLOR_MAX_VALUE_MULTIPLICATOR,
			(green&0xFF) * COLOR_MAX_VALUE_MULTIPLICATOR,
			(blue&0xFF) * COLOR_MAX_VALUE_MULTIPLICATOR,
			(alpha&0xFF) * COLOR_MAX_VALUE_MULTIPLICATOR);
	}	

	/**
	 * Passes the CalcUtils first to fourth bytes to colorRGBA as red, green, blue and alpha, so
	 * the first byte ends up on top and the fourth at the bottom.
	 */
	public static int colorRGBAToABGR(final int rgba) {
		final int a = CalcUtils.getFourthByte(rgba);
		final int b = CalcUtils.getThirdByte(rgba);
		final int g = CalcUtils.getSecondByte(rgba);
		final int r = CalcUtils.getFirstByte(rgba);
		return colorRGBA(r, g, b, a);
	}

	public static void rgba888ToColor(Color color, int value) {
		color.r = ((value >> 24) & 0xFF) * COLOR_MAX_VALUE_MULTIPLICATOR;
		color.g = ((value >> 16) & 0xFF) * COLOR_MAX_VALUE_MULTIPLICATOR;
		color.b = ((value >> 8) & 0xFF) * COLOR_MAX_VALUE_MULTIPLICATOR;
		color.a = ((value) & 0xFF) * COLOR_MAX_VALUE_MULTIPLICATOR;
	}
	
	public static void argb888ToColor(Color color, int value) {
		color.a = ((value >> 24) & 0xFF) * COLOR_MAX_VALUE_MULTIPLICATOR;
		color.r = ((value >> 16) & 0xFF) * COLOR_MAX_VALUE_MULTIPLICATOR;
		color.g = ((value >> 8) & 0xFF) * COLOR_MAX_VALUE_MULTIPLICATOR;
		color.b = ((value) & 0xFF) * COLOR_MAX_VALUE_MULTIPLICATOR;
	}	
	
	/**
	 * Converts hue, saturation and brightness into a packed AARRGGBB color with full alpha.
	 */
	public static int colorHSBtoRGB(float hue, float saturation, float brightness) {
		int r, g, b;
		// Zero saturation is grey: all channels equal brightness times 255, rounded by adding 0.5.
		if (saturation == 0) {
			r = (int)(brightness * 255.0f + 0.5f);
			g = r;
			b = g;
		} else {
			// Only the fractional part of hue counts, so -0.25 acts as 0.75; h picks one of six
			// sectors, f is the position within it, and p, q, t are the channel levels used there.
			float h = (hue - (float)Math.floor(hue)) * 6.0f;
			float f = h - (float)Math.floor(h);
			float p = (1.0f - saturation) * brightness;
			float q = (1.0f - saturation * f) * brightness;
			float t = (1.0f - saturation * (1.0f - f)) * brightness;
			// Example: hue 0.5, saturation 1, brightness 1 gives h 3.0, f 0, p 0, q 1, so case 3
			// yields r 0, g 255, b 255.
			switch ((int)h) {
			case 0:
				r = (int)(brightness * 255.0f + 0.5f);
				g = (int)(t * 255.0f + 0.5f);
				b = (int)(p * 255.0f + 0.5f);
				break;
			case 1:
				r = (int)(q * 255.0f + 0.5f);
				g = (int)(brightness * 255.0f + 0.5f);
				b = (int)(p * 255.0f + 0.5f);
				break;
			case 2:
				r = (int)(p * 255.0f + 0.5f);
				g = (int)(brightness * 255.0f + 0.5f);
				b = (int)(t * 255.0f + 0.5f);
				break;
			case 3:
				r = (int)(p * 255.0f + 0.5f);
				g = (int)(q * 255.0f + 0.5f);
				b = (int)(brightness * 255.0f + 0.5f);
				break;
			case 4:
				r = (int)(t * 255.0f + 0.5f);
				g = (int)(p * 255.0f + 0.5f);
				b = (int)(brightness * 255.0f + 0.5f);
				break;
			case 5:
				r = (int)(brightness * 255.0f + 0.5f);
				g = (int)(p * 255.0f + 0.5f);
				b = (int)(q * 255.0f + 0.5f);
				break;
			// Taken only when (int)h is not 0 to 5, giving black.
			default:
				r = 0;
				g = 0;
				b = 0;
				break;
			}
		}
		// Packed as AARRGGBB with alpha 255, so the example above becomes 0xFF00FFFF.
		return (r << 16) | 0xff000000 | (g << 8) | (b << 0);
	}

	/**
	 * Same hue as colorRGBtoHSB, with the fourth, third and second bytes as red, green and blue;
	 * grey and black give 0.
	 */
	public static float colorRGBAtoHSB_H(final int rgba) {
		final int fourth = CalcUtils.getFourthByte(rgba);
		final int third = CalcUtils.getThirdByte(rgba);
		final int second = CalcUtils.getSecondByte(rgba);
		final int cmax = CalcUtils.max(fourth, third, second);
		final float delta = cmax - CalcUtils.min(fourth, third, second);
		float hue = 0.0f;
		if ((cmax != 0 ? delta / cmax : 0.0f) != 0.0f) {
			// The maximum channel picks base 0, 2 or 4, with red checked first on ties; a negative
			// result such as -1/6 wraps to 5/6.
			float h = (fourth == cmax ? (third - second) / delta
				: third == cmax ? (second - fourth) / delta + 2.0f : 4.0f + (fourth - third) / delta) / 6.0f;
			hue = h < 0.0f ? h + 1.0f : h;
		}
		return hue;
	}

	/**
	 * Returns (max - min) / max, or 0 for black where max is 0.
	 */
	public static float colorRGBAtoHSB_S(final int rgba) {
		final int fourth = CalcUtils.getFourthByte(rgba);
		final int third = CalcUtils.getThirdByte(rgba);
		final int second = CalcUtils.getSecondByte(rgba);
		final int cmax = CalcUtils.max(fourth, third, second);
		return cmax != 0 ? (float)(cmax - CalcUtils.min(fourth, third, second)) / cmax : 0.0f;
	}

	public static float colorRGBAtoHSB_B(final int rgba) {
		return CalcUtils.max(CalcUtils.getFourthByte(rgba), CalcUtils.getThirdByte(rgba), CalcUtils.getSecondByte(rgba))
			* COLOR_MAX_VALUE_MULTIPLICATOR;
	}
	
	/**
	 * {@link #colorRGBtoHSB(int, int, int, float[])}
	 */
	public static float[] colorRGBAtoHSB(final int rgba, float[] hsbvals) {
		// Passes the fourth, third and second bytes as r, g, b, as the HSB_H/S/B helpers read
		// them.
		return colorRGBtoHSB(CalcUtils.getFourthByte(rgba), CalcUtils.getThirdByte(rgba), CalcUtils.getSecondByte(rgba), hsbvals);
	}

	/**
	 * Converts the components of a color, as specified by the r, g, b components, into an array of floats of three elements containing the hue, saturation,
	 * and brightness ('HSB'). HSB components are float values between <code>0.0</code> and <code>1.0</code>.
	 */
	public static float[] colorRGBtoHSB(final int r, final int g, final int b, float[] hsbvals) {
		float hue, saturation, brightness;
		// A passed array is filled and returned, so repeated calls can avoid allocating.
		if (hsbvals == null) {
			hsbvals = new float[3];
		}
		int cmax = CalcUtils.max(r, g, b);
		int cmin = CalcUtils.min(r, g, b);

		brightness = ((float)cmax) * COLOR_MAX_VALUE_MULTIPLICATOR;
		if (cmax != 0) {
			saturation = ((float)(cmax - cmin)) / ((float)cmax);
		} else {
			saturation = 0;
		}
		if (saturation == 0) {
			hue = 0;
		} else {
			float delta = cmax - cmin;
			// Example: r 0, g 0, b 255 makes blue the maximum, so hue is 0 / 255 + 4 = 4, then 4 /
			// 6 ≈ 0.667.
			if (r == cmax) {
				hue = (g - b) / delta;
			} else if (g == cmax) {
				hue = (b - r) / delta + 2.0f;
			} else {
				hue = (r - g) / delta + 4.0f;
			}
			hue = hue / 6.0f;
			if (hue < 0) {
				hue = hue + 1.0f;
			}
		}

		hsbvals[0] = hue;
		hsbvals[1] = saturation;
		hsbvals[2] = brightness;
		return hsbvals;
	}

	public static String debug_argb888(final int value) {
		return "A " + ((value >> 24) & 0xFF) + " R " + ((value >> 16) & 0xFF) + " G " + ((value >> 8) & 0xFF) + " B " + ((value) & 0xFF) + " v " + value;
	}

	public static void debugColor(final int c) {
		System.out.println("ColorHelper.debugColor() " + c + " " + CalcUtils.getFirstByte(c) + " " + CalcUtils.getSecondByte(c) + " " + CalcUtils.getThirdByte(c) + " "
			+ CalcUtils.getFourthByte(c) + " ");
	}

	/**
	 * Alpha is left as is and components are not masked or clamped, so 300 gives about 1.18.
	 */
	public static void setColor(final Color color, int red, int green, int blue) {
		color.r = red * ColorHelper.COLOR_MAX_VALUE_MULTIPLICATOR;
		color.g = green * ColorHelper.COLOR_MAX_VALUE_MULTIPLICATOR;
		color.b = blue * ColorHelper.COLOR_MAX_VALUE_MULTIPLICATOR;
	}

	public static void randomColor(final Actor actor) {
		setColor(actor, colorRGBA_SetAlpha(ColorHelper.getRandomRGBAColor(), 255));
	}

	/**
	 * @param color color in 32 bit
	 */
	public static void setColor(final Actor actor, int color) {
		actor.setColor(((color >> 24) & 0xFF) * COLOR_MAX_VALUE_MULTIPLICATOR, ((color >> 16) & 0xFF) * COLOR_MAX_VALUE_MULTIPLICATOR,
			((color >> 8) & 0xFF) * COLOR_MAX_VALUE_MULTIPLICATOR, ((color) & 0xFF) * COLOR_MAX_VALUE_MULTIPLICATOR);
	}

	public static void setColor(final Actor actor, int red, int green, int blue) {
		actor.setColor(red * ColorHelper.COLOR_MAX_VALUE_MULTIPLICATOR, green * ColorHelper.COLOR_MAX_VALUE_MULTIPLICATOR, blue * ColorHelper.COLOR_MAX_VALUE_MULTIPLICATOR,
			1.0f);
	}

	/**
	 * Goes through the float overload, so components truncate: 0.5 becomes 127.
	 */
	public static int colorToIntBits(final Color color) {
		return colorToIntBits(color.r, color.g, color.b, color.a);
	}

	/**
	 * @return random color in 32 bit
	 */
	public static int getRandomRGBAColor(final int minColorValue) {
		// Math.random() stays below 1 and the cast truncates, so channels fall in
		// minColorValue..254; 100 gives a range of 155 and values 100..254. The no-argument form
		// likewise gives 0..254.
		final int colorRange = 255 - minColorValue;
		return colorRGBA((int)(Math.random() * colorRange) + minColorValue, (int)(Math.random() * colorRange) + minColorValue, (int)(Math.random() * colorRange)
			+ minColorValue, 255);
	}

	/**
	 * @return random color in 32 bit
	 */
	public static int getRandomRGBAColor() {
		return colorRGBA((int)(Math.random() * 255), (int)(Math.random() * 255), (int)(Math.random() * 255), 255);
	}

	/**
	 * Packs red into the low byte and alpha into the top, the reverse of colorToIntBits, before
	 * NumberUtils.intToFloatColor turns the bits into a float.
	 */
	public static float toFloatBits(float r, float g, float b, float a) {
		return NumberUtils.intToFloatColor((int)(255 * r) | ((int)(255 * g) << 8) | ((int)(255 * b) << 16) | ((int)(255 * a) << 24));
	}
	
	public static void setColor (Actor actor, final Color color) {
		actor.setColor(color.r, color.g, color.b, color.a);
	}
	
	public static void setColor(Actor actor, int red, int green, int blue, int alpha) {
		actor.setColor(((red)&0xFF) * COLOR_MAX_VALUE_MULTIPLICATOR,
				((green)&0xFF) * COLOR_MAX_VALUE_MULTIPLICATOR,
				((blue)&0xFF) * COLOR_MAX_VALUE_MULTIPLICATOR,
				((alpha)&0xFF) * COLOR_MAX_VALUE_MULTIPLICATOR);	
	}	
	
	
	final static int COLOR_SHIFT_A = 0;
	final static int COLOR_SHIFT_B = 8;
	final static int COLOR_SHIFT_G = 16;
	final static int COLOR_SHIFT_R = 24;
	public static final int BIT_MASK = 255;
	/**
	 * RRGGBBAA
	 * 
	 * AARRGGBB -> RRGGBBAA
	 */
	public static int colorARGBtoRGBA(final int colorARGB) {
		// Rotates left by 8; the unsigned shift stops the alpha byte from sign-extending, so
		// 0x80112233 becomes 0x11223380.
		return (colorARGB >>> 24) | (colorARGB << 8);
	}

	/**
	 * Components are not masked, so a value over 255 spills into the byte above; alpha is 0xff.
	 */
	public static int colorRGB(int red, int green, int blue) {
		return (red << COLOR_SHIFT_R) | (green << COLOR_SHIFT_G) | (blue << COLOR_SHIFT_B) | 0xff;
	}
	
	public static int colorRGBA(final int red, final int green, final int blue, final int alpha) {
		return (red << COLOR_SHIFT_R) | (green << COLOR_SHIFT_G) | (blue << COLOR_SHIFT_B) | alpha;
	}	

	/**
	 * Only the low byte changes: 0x112233FF with alpha 0x80 gives 0x11223380.
	 */
	public static int colorRGBA_SetAlpha(final int color, final int alpha) {
		return (color >>> 8) << 8 | (alpha & BIT_MASK);
	}	

	/**
	 * RRGGBBAA -> AARRGGBB
	 */
	public static int colorRGBAtoARGB(int rgba) {
		return (rgba << COLOR_SHIFT_R) | (rgba >>> COLOR_SHIFT_B);
	}	
	
	/**
	 * Each float is truncated after multiplying by 255; inputs above 1 spill into the neighbouring
	 * byte.
	 */
	public static int colorToIntBits(float r, float g, float b, float a) {
		return (int)(255 * r) << COLOR_SHIFT_R | (int)(255 * g) << COLOR_SHIFT_G | (int)(255 * b) << COLOR_SHIFT_B | (int)(255 * a) << COLOR_SHIFT_A;
	}

	public static int rgba888ChangeAlpha(int rgba, int alpha) {
		return (rgba >> 8 << 8) | alpha;
	}	
	
	/**
	 * Keeps the low 24 bits and puts the truncated alpha on top; 0.5 gives 0x7F.
	 */
	public static int setABGR8888alpha(int abgr, float alpha) {
		return (abgr & 0xFFFFFF) | ((int)(alpha * 255) << 24);
	}
	
	public static int setRGBA8888alpha(int rgba, float alpha) {
		return (rgba & ~0xff) | ((int)(alpha * 255));
	}
	
	
	

	/**
	 * Converts a color component in the range 0..255 into the range 0..1
	 */
	public final static float COLOR_MAX_VALUE_MULTIPLICATOR = 1f / 255f;
	/**
	 * -1 has every bit set, which unpacks as opaque white in RRGGBBAA.
	 */
	public static final int DEFAULT_COLOR = -1;
	/**
	 * Sets the low 24 bits to ones and the truncated alpha in the top byte, then converts with
	 * intToFloatColor, giving white at that alpha.
	 */
	public static float getAlphaColor(final float alpha) {
		return NumberUtils.intToFloatColor(((int)(alpha * 255.0f)) << COLOR_SHIFT_R | 0xffffff);
	}

}
