/*
 * Describes a font either by one of the built-in FontType values or by an externally provided font
 * object, without creating a platform font itself. Exactly one of type and providedFont is set,
 * depending on how the instance was made.
 */
package cm.graphics;

import android.content.res.AssetManager;

public class Typeface {
	public static final Typeface DEFAULT = new Typeface(FontType.DEFAULT);

	public static final Typeface DEFAULT_BOLD = new Typeface(FontType.DEFAULT_BOLD);

	public static final Typeface MONOSPACE = new Typeface(FontType.MONOSPACE);

	public static final Typeface SANS_SERIF = new Typeface(FontType.SANS_SERIF);

	public static final Typeface SERIF = new Typeface(FontType.SERIF);

	// providedFont != null when createFromAsset is used
	private Object providedFont;
	// type != null when one of the types is chosen
	private FontType type;

	/**
	 * Style flags: BOLD_ITALIC equals BOLD | ITALIC.
	 */
	public static final int BOLD = 1;
	public static final int BOLD_ITALIC = 3;
	public static final int ITALIC = 2;
	public static final int NORMAL = 0;

	public enum FontType {
		DEFAULT, DEFAULT_BOLD, MONOSPACE, SANS_SERIF, SERIF;
	}

	public Object getProvidedFont() {
		return providedFont;
	}

	public FontType getType() {
		return type;
	}

	private Typeface(FontType type) {
		this.type = type;
	}

	/**
	 * type stays null, so callers tell the two kinds apart by checking which getter is non-null.
	 */
	public static Typeface createFromAsset(Object providedFont) {
		Typeface typeface = new Typeface(null);
		typeface.providedFont = providedFont;
		return typeface;
	}

	/**
	 * compatible with the android.graphics.Typeface
	 */
	public static Typeface createFromAsset(AssetManager assets, String name) {
		// Wraps the Android font loaded from the named asset as the provided font object.
		return Typeface.createFromAsset(android.graphics.Typeface.createFromAsset(assets, name));
	}
}
