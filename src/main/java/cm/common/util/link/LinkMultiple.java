/*
 * Single-method contract for linking any number of values at once.
 */
package cm.common.util.link;

public interface LinkMultiple<T> {

    void link(T... t);

}
