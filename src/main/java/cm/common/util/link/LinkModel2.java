/*
 * Joins two-value linking with a provider that exposes two models.
 */
package cm.common.util.link;

public interface LinkModel2<T, M> extends Link2<T, M>, ModelProvider2<T, M> {
}
