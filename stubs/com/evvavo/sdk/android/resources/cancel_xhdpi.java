// Stand-in for the evvavo ad SDK's xhdpi close button image (outside SDK, not rebuilt): a plain 64x64 grey placeholder PNG.
package com.evvavo.sdk.android.resources;

public class cancel_xhdpi extends Resource {
    @Override
    public String getDataString() {
        return "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAYAAACqaXHeAAAAZElEQVR42u3QQREAAAgDoEVb/1Kaw5MHBUjb+SwCBAgQIECAAAEC" +
                "BAgQIECAAAECBAgQIECAAAECBAgQIECAAAECBAgQIECAAAECBAgQIECAAAECBAgQIECAAAECBAgQIEDAfQvwoPGWzfM/sAAAAABJ" +
                "RU5ErkJggg==";
    }
}
