// Stand-in for the evvavo ad SDK's mdpi close button image (outside SDK, not rebuilt): a plain 32x32 grey placeholder PNG.
package com.evvavo.sdk.android.resources;

public class cancel_mdpi extends Resource {
    @Override
    public String getDataString() {
        return "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAABzenr0AAAALUlEQVR42u3OIQEAAAwCMKLRv9QfAzMxv7S9pQgICAgICAgICAgI" +
                "CAgICKwDD6Ky/FtOqasCAAAAAElFTkSuQmCC";
    }
}
