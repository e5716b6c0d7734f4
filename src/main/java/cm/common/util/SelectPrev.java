/*
 * Exposes a single no-argument prev action for stepping backward.
 */
package cm.common.util;

public interface SelectPrev {

	public  void prev() ;
}
