/*
 * Exposes a pair of model values through two separate getters.
 */
package cm.common.util.link;

public interface ModelProvider2<T, M> {

    T getModel1();

    M getModel2();

}
