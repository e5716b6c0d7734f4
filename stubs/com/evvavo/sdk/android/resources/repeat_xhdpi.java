// Stand-in for the evvavo ad SDK's xhdpi repeat button image (outside SDK, not rebuilt): a plain 64x64 grey placeholder PNG.
package com.evvavo.sdk.android.resources;

public class repeat_xhdpi extends Resource {
    @Override
    public String getDataString() {
        return "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAYAAACqaXHeAAAAY0lEQVR42u3QQREAAAgDoEVfc83hyYMCpO18FgECBAgQIECAAAEC" +
                "BAgQIECAAAECBAgQIECAAAECBAgQIECAAAECBAgQIECAAAECBAgQIECAAAECBAgQIECAAAECBAgQIOC+BYjT8kqKv7OUAAAAAElF" +
                "TkSuQmCC";
    }
}
