/*
 * Marker annotation with no members, kept only at default retention.
 */
package cm.common.util.reflect;

public @interface KeepClass {
}
