/*
 * Callback that binds a second value to a first item.
 */
package cm.common.util.link;

public interface LinkTo<V, T> {

    void link(V item1, T item2);

}
