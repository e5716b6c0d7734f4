/*
 * Callback that binds an item to an integer id, such as its index.
 */
package cm.common.util.link;

public interface LinkId<V> {

    void link(V item, final int id);

}
