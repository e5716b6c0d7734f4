package cm.common.gdx.api.assets;

/**
 * Atlas region provider
 */
public interface RegionProvider {
	/**
	 * @return Atlas region
	 */
	public RegionData getRegion();
}
