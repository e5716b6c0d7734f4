package com.badlogic.gdx.backends.android;

import android.view.View;

import com.badlogic.gdx.backends.android.surfaceview.ResolutionStrategy;

/**
 * AndroidGraphics for an activity that draws with Android's Canvas and never shows the GL view:
 * no GL surface view and no render thread are made, so the resolution strategy may be null and
 * no EGL set-up is needed. The activity drives the application lifecycle itself, so pause,
 * resume and destroy only record the state instead of waiting for a render thread that would
 * never answer.
 */
public class AndroidGraphicsPatched extends AndroidGraphics {

	public AndroidGraphicsPatched(AndroidApplicationBase application, AndroidApplicationConfiguration config,
		ResolutionStrategy resolutionStrategy, boolean focusableView) {
		super(application, config, resolutionStrategy, focusableView);
	}

	@Override
	protected View createGLSurfaceView(AndroidApplicationBase application, ResolutionStrategy resolutionStrategy) {
		return new View(application.getContext());
	}

	@Override
	void resume() {
		synchronized (synch) {
			running = true;
			resume = false;
		}
	}

	@Override
	void pause() {
		synchronized (synch) {
			running = false;
			pause = false;
		}
	}

	@Override
	void destroy() {
		synchronized (synch) {
			running = false;
			destroy = false;
		}
	}
}
