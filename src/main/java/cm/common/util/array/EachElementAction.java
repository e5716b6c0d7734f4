package cm.common.util.array;

/** Действие, выполняемое с каждым элементом в массиве. */
public interface EachElementAction <T> {
	
	/** Выполняет действие над указанным элементом и его индексом. */
	public boolean run(T item, int index);
	
}
