/*
 * Groups small callback interfaces named by the shape of their call method: CP variants take
 * parameters, CR variants return a value, suffixes such as Int, Float or Boolean fix primitive
 * types, and E variants may throw Exception. A few concrete classes adapt these shapes: the
 * holders record the last value they receive, and CPTrueBoolean filters boolean events. Shared
 * constants supply no-op callbacks and empty arrays. Methods feeds each element of a list or array
 * to one CP in order.
 */
package com.cm;

import java.util.List;

/**
 * Different callable classes
 * 
 */
public class Callable {

	public static interface CP<P> {

		public void call(P eventData);
	}

	/**
	 * Turns a boolean callback into a no-argument one that fires only on true; call(boolean) is
	 * final so subclasses cannot change that filter, and a false event is dropped with no effect.
	 */
	public static abstract class CPTrueBoolean implements CPBoolean {
		@Override
		public final void call(boolean eventData) {
			if (eventData) {
				call();
			}
		}

		public abstract void call();
	}

	public static interface CP2<P1, P2> {

		public void call(P1 param1, P2 param2);
	}

	public static interface CP3<P1, P2, P3> {

		public void call(P1 p1, P2 param2, P3 param3);
	}

	public static interface CP3R<P1, P2, P3, R> {

		public R call(P1 p1, P2 param2, P3 param3);
	}

	public static interface CP2Boolean<P> {

		public void call(P eventData, boolean value);
	}

	public static interface CP2R<P1, P2, R> {

		public R call(P1 p1, P2 param2);
	}

	public static interface CR<R> {

		public R call();
	}

	/**
	 * Combines a getter and a setter of the same type, since call() and call(R) are overloads that
	 * can live on one object.
	 */
	public static interface CRCP<R> extends CR<R>, CP<R> {
	}

	public static interface CRBoolean {

		public boolean call();
	}

	public static interface CPRBoolean<P> {

		public boolean call(P eventData);
	}

	public static interface CP2RBoolean<P1, P2> {

		public boolean call(P1 p1, P2 param2);
	}

	/**
	 * Stores the most recent boolean it receives; call and setValue both overwrite the field,
	 * which starts as false.
	 */
	public static class CPBooleanHolder implements CPBoolean {
		private boolean value;

		@Override
		public void call(boolean eventData) {
			value = eventData;
		}

		/**
		 * @return the value
		 */
		public boolean isValue() {
			return value;
		}

		/**
		 * @param value
		 *            the value to set
		 */
		public void setValue(boolean value) {
			this.value = value;
		}
	}

	public static abstract interface CRFloat {

		public float call();
	}

	public static interface CRPFloat<R> {

		public R call(float eventData);
	}

	public static interface CPInt2 {
		public void call(int eventData1, int eventData2);
	}

	public static interface CPPInt2<P> {
		public void call(P p, int eventData1, int eventData2);
	}

	public static interface CPFloat2 {
		public void call(float eventData1, float eventData2);
	}

	public static abstract interface CPRFloat<P> {

		public float call(P eventData);
	}

	public static abstract interface CRP<R, P> {
		public R call(P eventData);
	}

	public static abstract interface CPRInt<P> {

		public int call(P eventData);
	}

	public static abstract interface CRInt {

		public int call();
	}

	public static interface CPIntRInt {

		public int call(int eventData);
	}

	public static abstract interface CPcharRchar {

		public char call(char eventData);
	}

	/**
	 * Keeps the last float it receives in a public field that callers may read directly; the
	 * no-argument constructor leaves it at 0.
	 */
	public static class CPFloatHolder implements CPFloat {
		public CPFloatHolder(float value) {
			super();
			this.value = value;
		}

		public CPFloatHolder() {
		}

		public float value;

		@Override
		public void call(float eventData) {
			value = eventData;
		}

		/**
		 * @param value
		 *            the value to set
		 */
		public void setValue(float value) {
			this.value = value;
		}
	}

	public static class CPIntHolder implements CPInt {
		public int value;

		@Override
		public void call(int eventData) {
			value = eventData;
		}

		public int getValue() {
			return value;
		}

		/**
		 * @param value
		 *            the value to set
		 */
		public void setValue(int value) {
			this.value = value;
		}

		/**
		 * Both increase methods route through getValue and setValue, so a subclass overriding
		 * those sees every change; int overflow wraps, e.g. Integer.MAX_VALUE plus 1 gives
		 * Integer.MIN_VALUE.
		 */
		public void increase() {
			increase(1);
		}

		public void increase(int i) {
			setValue(getValue() + i);

		}
	}

	public static interface CPPFloat2<P> {

		public void call(P p, float param1, float param2);
	}

	public static interface CPFloat {

		public void call(float eventData);
	}

	public static interface CPBoolean {

		public void call(boolean eventData);
	}

	public static interface CPInt {

		public void call(int eventData);
	}

	public static interface CRPInt<P> {

		public P call(int eventData);
	}

	public static interface CPIntFloat {

		public void call(int eventData1, float eventData2);
	}

	public static interface CPPFloat<P> {

		public void call(P p, float eventData);
	}

	public static interface CPPRFloat<P> {

		public float call(P p, float eventData);
	}

	public static interface CPPRFloat2<P> {

		public float call(P p, float eventData1, float eventData2);
	}

	public static interface CP2IntRFloat<P, P2> {

		public float call(P eventData, P2 eventData2, int idx);
	}

	/**
	 * Shared no-op callbacks for places that need a non-null callback where nothing should happen;
	 * they hold no state, so one instance can serve all callers.
	 */
	public static final CP2Int mockCP2Int = new Callable.CP2Int() {
		@Override
		public void call(Object eventData, int idx) {
			// do nothing
		}
	};

	public static final CP mockCP = new Callable.CP() {

		@Override
		public void call(Object eventData) {
			// do nothing
		}
	};

	public static interface CRP2Int<P, R> {
		public R call(P p, int idx);
	}

	public static interface CPE<P> {

		public void call(P eventData) throws Exception;
	}

	/**
	 * Zero-length arrays have no elements to change, so they can be shared as empty defaults.
	 */
	public final static CP[] emptyCP = new CP[0];
	public final static CP2[] emptyCP2 = new CP2[0];

	public static interface CRE<R> {

		public R call() throws Exception;
	}

	public static interface CP2Int<P> {

		public void call(P p, int dataIdx);
	}

	public static final CPFloat mockCPFloat[] = new CPFloat[] {};

	public static interface CRPE<R, P> {
		public R call(P p) throws Exception;
	}

	public static interface CRPP<R, P, P2> {
		public R call(P p, P2 p2);

	}

	/**
	 * Each overload calls cp once per element, in iteration order, on the caller's thread; an
	 * empty list or array makes no calls, and a null list or array throws NullPointerException
	 * from the loop.
	 */
	public static class Methods {
		public static <T> void call(CP<T> cp, List<T> list) {
			for (T t : list) {
				cp.call(t);
			}
		}

		public static <T> void call(CP<T> cp, T... ts) {
			for (T t : ts) {
				cp.call(t);
			}
		}
	}

	public static interface CP4<P1, P2, P3, P4> {
		public void call(P1 p1, P2 p2, P3 p3, P4 p4);
	}

	public static interface CP5<P1, P2, P3, P4, P5> {

		public void call(P1 p1, P2 p2, P3 p3, P4 p4, P5 p5);
	}

	public static interface CP6<P1, P2, P3, P4, P5, P6> {

		public void call(P1 p1, P2 p2, P3 p3, P4 p4, P5 p5, P6 p6);

	}

}
