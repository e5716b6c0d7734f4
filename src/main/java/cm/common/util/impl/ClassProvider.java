package cm.common.util.impl;

/**
 * Marks keys that tell which class their stored value has.
 */
public interface ClassProvider {
}
