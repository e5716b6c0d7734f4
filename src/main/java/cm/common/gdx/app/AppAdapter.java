package cm.common.gdx.app;

/**
 * AppListener with empty lifecycle methods; subclasses override only what they need. Unlike
 * AppHandler it is no notice producer.
 */
public class AppAdapter implements AppListener {

	@Override
	public void create() {

	}

	@Override
	public void pause() {

	}

	@Override
	public void resize(int width, int height) {

	}

	@Override
	public void resume() {

	}

	@Override
	public void dispose() {

	}

}
