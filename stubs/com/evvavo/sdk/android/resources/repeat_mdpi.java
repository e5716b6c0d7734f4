// Stand-in for the evvavo ad SDK's mdpi repeat button image (outside SDK, not rebuilt): a plain 32x32 grey placeholder PNG.
package com.evvavo.sdk.android.resources;

public class repeat_mdpi extends Resource {
    @Override
    public String getDataString() {
        return "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAABzenr0AAAALElEQVR42u3OoQEAAAwCIE/38+0MC4FO2t5SBAQEBAQEBAQEBAQE" +
                "BAQE1oEHja/8iN+bc7MAAAAASUVORK5CYII=";
    }
}
