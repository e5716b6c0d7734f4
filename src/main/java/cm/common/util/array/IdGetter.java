/*
 * Declares read access to an object's integer identifier.
 */
package cm.common.util.array;

public interface IdGetter {
	
	public int getId ();
	
}
