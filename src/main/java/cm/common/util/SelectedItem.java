/*
 * Gets and sets one currently selected item of type T.
 */
package cm.common.util;

public interface SelectedItem<T> {

	public void setSelected(T item);
	
	public T getSelected();
	
}
