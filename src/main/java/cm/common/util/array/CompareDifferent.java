package cm.common.util.array;

/** Сравнивает два предмета друг с другом. */
public interface CompareDifferent<T, S> {

	/** Сравнивает два предмета друг с другом. */
	public boolean compare(T a, S b);

}
