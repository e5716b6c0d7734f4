package cm.common.gdx.api.assets;

import java.util.Arrays;

/**
 * AssetData bundle
 * 
 *
 */
public class AssetBundle {
	/**
	 * Set to true by load and finishLoading before the assets load, and set to false by unload.
	 */
	boolean loaded;
	public final AssetData[] bundle;

	public AssetBundle(final AssetData... bundle) {
		this.bundle = bundle;
	}

	/**
	 * @return Is bundle resources should be loaded
	 */
	public boolean loaded() {
		return loaded;
	}

	@Override
	public String toString() {
		return "AssetBundle [loaded=" + loaded + ", bundle=" + Arrays.toString(bundle) + "]";
	}
}
