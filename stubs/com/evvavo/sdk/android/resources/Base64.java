// Stand-in for the evvavo ad SDK's Base64 helper (outside SDK, not rebuilt): standard Base64 through the platform codec, for the SDK's embedded button images.
package com.evvavo.sdk.android.resources;

public class Base64 {
    public static byte[] decode(String data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
