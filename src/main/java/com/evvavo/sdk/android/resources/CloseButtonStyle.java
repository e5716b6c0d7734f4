/*
 * Names the available close-button looks, with no data attached to any constant.
 */
package com.evvavo.sdk.android.resources;

public enum CloseButtonStyle {
    None,
    Black,
    Red,
    White
}
