// Stand-in for the evvavo ad SDK's xxhdpi repeat button image (outside SDK, not rebuilt): a plain 96x96 grey placeholder PNG.
package com.evvavo.sdk.android.resources;

public class repeat_xxhdpi extends Resource {
    @Override
    public String getDataString() {
        return "iVBORw0KGgoAAAANSUhEUgAAAGAAAABgCAYAAADimHc4AAAAnElEQVR42u3RQQ0AAAgDsUmfc5BBQvo4A9e0Hd0VEwAAEAAAAgBA" +
                "AAAIAAABACAAAAQAgAAAEAAAAgBAAAAIAAABACAAAAQAgAAAEAAAAgBAAAAIAAABACAAAAQAgAAAEAAAAgBAAAAIAAABACAAAAQA" +
                "AAATAAAQAAACAEAAAAgAAAEAIAAABACAAAAQAAACAEAAAAgAAAEAIAAfWi/14ThK5/9OAAAAAElFTkSuQmCC";
    }
}
