/*
 * Callback that receives two values of independent types.
 */
package cm.common.util.link;

public interface Link2<T, M> {

    void link(T t, M m);
}
