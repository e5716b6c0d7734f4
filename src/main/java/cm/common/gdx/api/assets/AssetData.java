package cm.common.gdx.api.assets;

import com.badlogic.gdx.assets.AssetLoaderParameters;

/**
 * AssetData description
 *
 */
public interface AssetData {
	/**
	 * @return Asset path
	 */
	public String get();

	/**
	 * @return Asset type
	 */
	public Class type();

	/**
	 * @return Asset init parameters
	 */
	public AssetLoaderParameters param();
}
