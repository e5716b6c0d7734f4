// Stand-in for the evvavo ad SDK's ldpi repeat button image (outside SDK, not rebuilt): a plain 24x24 grey placeholder PNG.
package com.evvavo.sdk.android.resources;

public class repeat_ldpi extends Resource {
    @Override
    public String getDataString() {
        return "iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAYAAADgdz34AAAAJUlEQVR42mNoaGj4T0vMMGrBqAWjFoxaMGrBqAWjFoxaMDQsAAAg" +
                "f54MrbOtlAAAAABJRU5ErkJggg==";
    }
}
