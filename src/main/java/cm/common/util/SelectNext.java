/*
 * Exposes a single no-argument next action for stepping forward.
 */
package cm.common.util;

public interface SelectNext {

	public  void next() ;
}
