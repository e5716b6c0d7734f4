package cm.common.gdx.api.assets;

/**
 * Asset which provide atlas region
 * 
 *
 */
public interface RegionData extends AssetData {
	/**
	 * @return Region name (Region inside atlas)
	 */
	public String region();

	/**
	 * @return Storage id (Atlas name)
	 */
	public String id();
}
