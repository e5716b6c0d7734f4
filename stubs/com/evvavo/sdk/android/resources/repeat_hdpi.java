// Stand-in for the evvavo ad SDK's hdpi repeat button image (outside SDK, not rebuilt): a plain 48x48 grey placeholder PNG.
package com.evvavo.sdk.android.resources;

public class repeat_hdpi extends Resource {
    @Override
    public String getDataString() {
        return "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAAQUlEQVR42u3PMQ0AAAgDsEmfc7DAS9KjApq281kEBAQEBAQEBAQE" +
                "BAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBK4Wa8Z4S4Ya9PUAAAAASUVORK5CYII=";
    }
}
