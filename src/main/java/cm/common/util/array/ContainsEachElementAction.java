package cm.common.util.array;

/** Реализация действия {@link EachElementAction} которая позволяет проверить, содержится ли элемент в указанном массиве. */
public class ContainsEachElementAction <T> implements EachElementAction <T> {
	
	/**
	 * The varargs array is kept by reference, not copied.
	 */
	private T[] items;
	
	public ContainsEachElementAction (T ... items) {
		this.items = items;
		
	}
	
	/**
	 * The index is ignored; only membership of element counts.
	 */
	@Override public boolean run(T element, int index) {
		return ArrayUtils.contains(element, items);
		
	}
	
}
