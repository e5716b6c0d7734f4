package cm.common.util.array;

/** Реализация действия {@link EachElementAction} которая позволяет проверить, что элемент не содержится в указанном массиве. */
public class ContainsNotEachElementAction <T> implements EachElementAction <T> {
	
	private T[] items;
	
	public ContainsNotEachElementAction (T ... items) {
		this.items = items;
		
	}
	
	/**
	 * Exact negation of ContainsEachElementAction; the index is ignored.
	 */
	@Override public boolean run(T element, int index) {
		return !ArrayUtils.contains(element, items);
		
	}
	
}
