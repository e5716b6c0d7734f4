// Stand-in for the evvavo ad SDK's xxhdpi close button image (outside SDK, not rebuilt): a plain 96x96 grey placeholder PNG.
package com.evvavo.sdk.android.resources;

public class cancel_xxhdpi extends Resource {
    @Override
    public String getDataString() {
        return "iVBORw0KGgoAAAANSUhEUgAAAGAAAABgCAYAAADimHc4AAAAnUlEQVR42u3RQQ0AAAgDsUmbf1Mgg4T0cQauaTu6KyYAACAAAAQA" +
                "gAAAEAAAAgBAAAAIAAABACAAAAQAgAAAEAAAAgBAAAAIAAABACAAAAQAgAAAEAAAAgBAAAAIAAABACAAAAQAgAAAEAAAAgBAAAAI" +
                "AAAAJgAAIAAABACAAAAQAAACAEAAAAgAAAEAIAAABACAAAAQAAACAEAAPrR0hd+ji64dsAAAAABJRU5ErkJggg==";
    }
}
