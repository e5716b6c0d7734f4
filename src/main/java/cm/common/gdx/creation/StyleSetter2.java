/*
 * Second style callback, so one class can accept two separate AssetData styles.
 */
package cm.common.gdx.creation;

import cm.common.gdx.api.assets.AssetData;

public interface StyleSetter2 {

    void setStyle2(AssetData assetData);

}
