/*
 * Mutable pair whose public left and right fields can be reassigned.
 */
package cm.common.util;

public class Pair<T,M> {
	public T left;
	public M right;
	
	public Pair(T left, M right) {
		this.left = left;
		this.right = right;
	}
}
