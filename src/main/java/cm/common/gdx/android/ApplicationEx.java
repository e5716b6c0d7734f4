package cm.common.gdx.android;

import android.app.Application;

import com.badlogic.gdx.utils.GdxNativesLoader;

/**
 *
 * You should specify this value if a custom Application subclass used with
 * AndroidManifest.xml.
 *
 * @see Application
 */
public class ApplicationEx extends Application {

	/**
	 * Disabling manual loading of gdx native libraries.
	 *
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Set after super.onCreate() and before any gdx code runs, so gdx does not load its native
		// libraries itself.
		GdxNativesLoader.disableNativesLoading = true;
	}
}
