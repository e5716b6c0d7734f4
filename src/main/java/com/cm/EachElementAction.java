/*
 * Defines a per-element test that also receives the element's index, plus a wrapper that negates
 * another test.
 */
package com.cm;

public interface EachElementAction<T> {

	public boolean run(T element, int dataIdx);

	static class Methods {
		public static final <T> EachElementAction<T> inverse(final EachElementAction<T> wrap) {
			return new EachElementAction<T>() {
				@Override
				public boolean run(T element, int dataIdx) {
					return !wrap.run(element, dataIdx);
				}
			};
		}

	}
}
