/*
 * Exposes one model value, which LinkHelper reads for lookups and sorting.
 */
package cm.common.util.link;

public interface ModelProvider<T> {

    T getModel();
}
