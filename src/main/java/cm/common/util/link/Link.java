/*
 * Callback that receives a single value to act on.
 */
package cm.common.util.link;

public interface Link<T> {
    void link(T t);
}
