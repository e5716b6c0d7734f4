/*
 * Defines a yes/no test between two values of possibly different types, with ready-made tests and
 * combinators.
 */
package com.cm;

public interface CompareDifferent<T, S>

{
	public boolean compare(T e1, S e2);

	/**
	 * Matches only the exact runtime class, so a subclass instance fails; a null first argument
	 * throws NullPointerException.
	 */
	final static CompareDifferent<Object, Class> compareByClass = new CompareDifferent<Object, Class>() {

		@Override
		public boolean compare(Object e1, Class clazz) {
			return e1.getClass() == clazz;
		}
	};

	static class Methods {

		/**
		 * Stops at the first test that returns true; with no tests it returns false.
		 */
		public static <T, S> CompareDifferent<T, S> or(final CompareDifferent<T, S>... items) {
			return new CompareDifferent<T, S>() {

				@Override
				public boolean compare(T e1, S e2) {
					for (CompareDifferent<T, S> item : items) {
						if (item.compare(e1, e2))
							return true;
					}
					return false;
				}
			};
		}

		/**
		 * Stops at the first test that returns false; with no tests it returns true.
		 */
		public static <T, S> CompareDifferent<T, S> and(final CompareDifferent<T, S>... items) {
			return new CompareDifferent<T, S>() {

				@Override
				public boolean compare(T e1, S e2) {
					for (CompareDifferent<T, S> item : items) {
						if (!item.compare(e1, e2))
							return false;
					}
					return true;
				}
			};
		}
	}

	public final static CompareDifferent ignoreCompareTrue = new CompareDifferent() {

		@Override
		public boolean compare(Object e1, Object e2) {
			return true;
		}
	};
}
