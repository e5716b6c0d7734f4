// Stand-in for the evvavo ad SDK's ldpi close button image (outside SDK, not rebuilt): a plain 24x24 grey placeholder PNG.
package com.evvavo.sdk.android.resources;

public class cancel_ldpi extends Resource {
    @Override
    public String getDataString() {
        return "iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAYAAADgdz34AAAAJUlEQVR42mNwcHD4T0vMMGrBqAWjFoxaMGrBqAWjFoxaMDQsAACV" +
                "Te3ue1DFJwAAAABJRU5ErkJggg==";
    }
}
