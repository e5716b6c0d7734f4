/*
 * Joins Link and ModelProvider, so one object takes a value and exposes a model.
 */
package cm.common.util.link;

public interface LinkModel<T> extends Link<T>, ModelProvider<T> {

}
