// Stand-in for the evvavo ad SDK's bundled copy of gson's JsonWriter (outside SDK, not rebuilt): the served gson class under the SDK's package.
package com.evvavo.sdk.android.utils.googleJson.stream;

import java.io.Writer;

public class JsonWriter extends com.google.gson.stream.JsonWriter {
    public JsonWriter(Writer out) {
        super(out);
    }
}
