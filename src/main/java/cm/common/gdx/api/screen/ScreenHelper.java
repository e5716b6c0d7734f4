/*
 * Screen-size constants read once from AppSettings when the class loads: a base layout size chosen
 * by orientation, the real build size, and the scale factors between them.
 */
package cm.common.gdx.api.screen;

import cm.common.gdx.AppSettings;

public class ScreenHelper {
	/*
	 * base screen size used for resample all actor sizes and positions on other screen types
	 */
	public static final int SCREEN_WIDTH, SCREEN_HEIGHT;
	static {
		if (AppSettings.isPortraitMode()) {
			SCREEN_WIDTH = 768;
		} else {
			SCREEN_WIDTH = 1280;
		}
		// Example: landscape gives a 1280x768 base size, portrait gives 768x1280.
		SCREEN_HEIGHT = AppSettings.isPortraitMode() ? 1280 : 768;
	}

	/*
	 * current screen parameters
	 */
	public static final int BUILD_SCREEN_WIDTH = AppSettings.width();
	public static final int BUILD_SCREEN_HEIGHT = AppSettings.height();

	/*
	 * scale from used screen size to build screen size
	 */
	public static final float SCREEN_SCALE_X = BUILD_SCREEN_WIDTH / (float)SCREEN_WIDTH;
	public static final float SCREEN_SCALE_Y = BUILD_SCREEN_HEIGHT / (float)SCREEN_HEIGHT;
	/**
	 * Takes the larger axis scale. Example: a 1024x768 landscape build gives X 0.8 and Y 1.0, so
	 * BUILD_SCALE is 1.0.
	 */
	public static final float BUILD_SCALE = SCREEN_SCALE_X > SCREEN_SCALE_Y ? SCREEN_SCALE_X : SCREEN_SCALE_Y;
	
	@Deprecated
	public enum ResolutionMode {
		EXTRA_SMALL_400_240(400, 240), 
		SMALL_800_480(800, 480), 
		IPAD_1024_768(1024, 768), 
		IPHONE_4_5_1280_720(1280, 720),
		IPHONE_0_3_1152_768(1152, 768),
		ANDROID_1280_768(1280, 768);
		
		private int width, height;
		
		/**
		 * Returns null when the build size matches no entry, so every is* check then returns
		 * false.
		 */
		public static ResolutionMode getMode() {
			for (final ResolutionMode mode : values()) {
				if (mode.width == BUILD_SCREEN_WIDTH && mode.height == BUILD_SCREEN_HEIGHT) {
					return mode;
				}
			}
			
			return null;
		}
		
		public static boolean isIPAD() {
			return getMode() == IPAD_1024_768;
		}

		public static boolean isIPhone_1152_768() {
			return getMode() == IPHONE_0_3_1152_768;
		}

		public static boolean isSmall() {
			return getMode() == SMALL_800_480;
		}
		
		public static boolean isExtraSmall() {
			return getMode() == EXTRA_SMALL_400_240;
		}
		
		private ResolutionMode(final int width, final int height) {
			this.width = width;
			this.height = height;
		}
	}
}
