/*
 * Lifecycle states of a fullscreen banner's load and show cycle.
 */
package com.evvavo.sdk.android.view;

enum FullScreenState {
    INITIAL, LOADING, LOADED, SHOWED, CLOSED
}
