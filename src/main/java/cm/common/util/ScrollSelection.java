/*
 * Joins forward and backward stepping into one type.
 */
package cm.common.util;

public interface ScrollSelection extends SelectNext, SelectPrev {

}
