package cm.common.gdx.app;

import android.content.Intent;

import cm.common.gdx.android.ActivityResult;

/**
 * Activity lifecycle listener, called by the activity for each of its own lifecycle calls.
 */
public interface Listener extends ActivityResult {

	void onStart();

	void onStop();

	void onPause();

	void onResume();

	void onDestroy();

	/**
	 * Empty implementation; subclasses override only what they need.
	 */
	public static class Adapter implements Listener {

		@Override
		public void onStart() {

		}

		@Override
		public void onStop() {

		}

		@Override
		public void onPause() {

		}

		@Override
		public void onResume() {

		}

		@Override
		public void onDestroy() {

		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {

		}
	}

}
