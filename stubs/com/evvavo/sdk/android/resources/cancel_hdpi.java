// Stand-in for the evvavo ad SDK's hdpi close button image (outside SDK, not rebuilt): a plain 48x48 grey placeholder PNG.
package com.evvavo.sdk.android.resources;

public class cancel_hdpi extends Resource {
    @Override
    public String getDataString() {
        return "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAAQklEQVR42u3PMQ0AAAgDsEmbf1NggZekRwU0beezCAgICAgICAgI" +
                "CAgICAgICAgICAgICAgICAgICAgICAgICAhcLeMjt+JMBbCqAAAAAElFTkSuQmCC";
    }
}
