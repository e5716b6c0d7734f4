package cm.common.gdx;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;
import java.lang.reflect.Proxy;

/**
 * Sets Gdx.app, Gdx.graphics and Gdx.files for tests that run without a backend: an Android-type
 * app that logs nothing, a fixed frame time and files read from one folder.
 */
public final class GdxFakes {

	public static void install(final float deltaTime, final File filesRoot) {
		Gdx.app = fake(Application.class, "getType", Application.ApplicationType.Android);
		Gdx.graphics = fake(Graphics.class, "getDeltaTime", deltaTime);
		Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[] {Files.class},
			(proxy, method, args) -> new FileHandle(new File(filesRoot, (String) args[0])));
	}

	public static void uninstall() {
		Gdx.app = null;
		Gdx.graphics = null;
		Gdx.files = null;
	}

	private static <T> T fake(Class<T> type, final String methodName, final Object value) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			if (method.getName().equals(methodName)) {
				return value;
			}
			// anything else does nothing and answers zero, false or null
			Class<?> r = method.getReturnType();
			if (r == boolean.class) {
				return false;
			}
			if (r == float.class) {
				return 0f;
			}
			if (r == long.class) {
				return 0L;
			}
			if (r == int.class) {
				return 0;
			}
			return null;
		}));
	}
}
