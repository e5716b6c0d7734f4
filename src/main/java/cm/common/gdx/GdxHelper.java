/*
 * Checks the calling thread against gdxThread and reports the platform via Gdx.app. While
 * gdxThread is null every thread passes, so assertGdxThread throws only once it is set.
 */
package cm.common.gdx;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

public class GdxHelper {

	public static Thread gdxThread;

	public static boolean isGdxThread() {
		return gdxThread == null || Thread.currentThread() == gdxThread;
	}

	public static void assertGdxThread() {
		if (!isGdxThread()) {
			throw new RuntimeException("Not gdx thread");
		}
	}

	public static final boolean isAndroid() {
		return Application.ApplicationType.Android == Gdx.app.getType();
	}

	public static final boolean isDesktop() {
		return Application.ApplicationType.Desktop == Gdx.app.getType();
	}

	public static final boolean isIOs() {
		return Application.ApplicationType.iOS == Gdx.app.getType();
	}

	
}
