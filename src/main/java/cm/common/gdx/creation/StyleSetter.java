/*
 * Callback for applying styling from an AssetData to its implementer.
 */
package cm.common.gdx.creation;

import cm.common.gdx.api.assets.AssetData;

public interface StyleSetter {

    void setStyle(AssetData assetData);

}
