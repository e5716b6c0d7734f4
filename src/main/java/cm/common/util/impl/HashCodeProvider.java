package cm.common.util.impl;

/**
 * Gives the hash code of an object where its own hashCode does not fit the lookup.
 */
public interface HashCodeProvider<T> {
	int hashCode(T object);
}
