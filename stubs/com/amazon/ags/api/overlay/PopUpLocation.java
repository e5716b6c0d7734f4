// Stands in for Amazon GameCircle's pop-up positions.
package com.amazon.ags.api.overlay;

public enum PopUpLocation {
    TOP_CENTER,
    BOTTOM_CENTER
}
