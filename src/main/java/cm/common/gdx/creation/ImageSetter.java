/*
 * Callback for applying a RegionData image to its implementer.
 */
package cm.common.gdx.creation;

import cm.common.gdx.api.assets.RegionData;

public interface ImageSetter {

    void setImage(RegionData region);

}
