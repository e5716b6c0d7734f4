/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.telrilin.DragRacing.api.ads;

public class AmpiriBannerProvider {
}
