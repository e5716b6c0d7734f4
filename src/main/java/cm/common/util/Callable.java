/*
 * Collects single-method callback interfaces that differ only in parameter count, primitive
 * parameter or return types, return value and whether a checked exception may be thrown. A few
 * classes implement them: holders that keep the last value passed in, an adapter that fires only
 * on true, and Methods, which applies one callback to many elements.
 */
package cm.common.util;

import java.util.List;

public class Callable {

	public interface CP2Boolean<P1> {
		public void call(P1 param,boolean param2);
	}

	public interface CRPE<R, P> {
		public R call(P param) throws Exception;
	}

	public interface CPE<P> {
		public void call(P param) throws Exception;
	}

	public interface CRE<R> {
		public R call() throws Exception;
	}

	public interface CRP<R, P> {
		public R call(P param);
	}

	public interface CP6<P1, P2, P3, P4, P5, P6> {
		public void call(P1 param, P2 param2, P3 param3, P4 param4, P5 param5, P6 param6);
	}

	public interface CP5<P1, P2, P3, P4, P5> {
		public void call(P1 param, P2 param2, P3 param3, P4 param4, P5 param5);
	}

	public interface CP4<P1, P2, P3, P4> {
		public void call(P1 param, P2 param2, P3 param3, P4 param4);
	}

	public interface CP3<P1, P2, P3> {
		public void call(P1 param, P2 param2, P3 param3);
	}

	public interface CP2<P1, P2> {
		public void call(P1 param, P2 param2);
	}

	public interface CP<P> {
		public void call(P param);
	}

	public interface CR<R> {
		public R call();
	}

	/**
	 * Joins a no-argument getter and a one-argument setter of the same type; both are named call
	 * and differ only by arity.
	 */
	public interface CRCP<R> extends CR<R>, CP<R> {
	}

	public interface CP2Int<P> {
		public void call(P param, int param2);
	}
	
	public interface CPInt2{
		public void call(int param, int param2);
	}
	
	public interface CPInt {
		public void call(int param);
	}
	
	public interface CPIntFloat{
		public void call(int param,float param2);
	}
	
	public interface CPRFloat<P> {
		public float call(P param);
	}
	
	public interface CPRInt<P> {
		public int call(P param);
	}
	
	public interface CRFloat {
		public float call();
	}
	
	public interface CRInt {
		public int call();
	}
	
	public interface CRPInt<P> {
		public P call(int param);
	}
	
	public interface CPFloat {
		public void call(float param);
	}
	
	/**
	 * Keeps the last float passed to call in the public value field, so callers read it directly.
	 */
	public static class CPFloatHolder implements CPFloat{
		public float value;
		
		@Override
		public void call(float param) {
			value=param;
		}
		
		public void setValue(float value) {
			this.value = value;
		}
	}

    /**
     * Runs the no-argument call only when given true; the boolean call is final, so subclasses
     * cannot change that filter.
     */
    public static abstract class CPTrueBoolean implements CPBoolean{
        @Override
        public final void call(boolean param) {
            if(param){
                call();
            }
        }

        public abstract void call();
    }

	public static class CPIntHolder implements CPInt {
		public int value;

		@Override
		public void call(int param) {
			value=param;
		}
		
		public int getValue() {
			return value;
		}
		
		public void setValue(int value) {
			this.value = value;
		}
		
		public void increase() {
			increase(1);
		}
		
		/**
		 * Goes through getValue and setValue, so overrides of either apply; value 3 with
		 * increase(2) becomes 5.
		 */
		public void increase(int v) {
			setValue(getValue()+v);
		}
		
	}
	
	/**
	 * Same pattern as the other holders, but the flag is private and read through isValue.
	 */
	public static class CPBooleanHolder implements CPBoolean {

		private boolean value;

		@Override
		public void call(boolean param) {
			value=param;
		}

		public boolean isValue() {
			return value;
		}

		public void setValue(boolean value) {
			this.value = value;
		}
	}
	
	public static class Methods {

		public static <T> void call(CP<T> callable, List<T> list) {
			for (T t : list) {
				callable.call(t);
			}
		}

		/**
		 * A single List argument picks the List overload above, not this one, since matches
		 * without variable arity are tried first.
		 */
		public static <T> void call(CP<T> callable, T... list) {
			for (T t : list) {
				callable.call(t);
			}
		}

	}

	public interface CPIntRInt {

		public int call(int cur);

	}

	public interface CRBoolean {
		public boolean call();
	}

	public interface CPRBoolean<P> {
		public boolean call(P param);
	}

	public interface CP2RBoolean<P1,P2> {
		public boolean call(P1 param1,P2 param2);
	}
	
	public interface CRPFloat<R> {
		public R call(float time);
	}
	
	public interface CPBoolean{
		public void call(boolean param);
	}
	
	public interface CPcharRchar{
		public char call(char param);
	}

}
