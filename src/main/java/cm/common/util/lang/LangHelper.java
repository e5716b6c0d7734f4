/*
 * Static helpers with no shared state: time and size constants, null defaults, exception
 * rethrowing and wrapping, random selection, and small thread utilities. Only
 * setUncaughtExceptionCallable changes global state, by replacing the JVM's default
 * uncaught-exception handler.
 */
package cm.common.util.lang;

import cm.common.util.Callable;
import cm.common.util.array.ArrayUtils;
import cm.common.util.link.LinkHelper;

import java.util.List;

public class LangHelper
{
   public static final int MS_IN_SECOND = 1000;
   public static final int MS_IN_MINUTE = MS_IN_SECOND * 60;
   public static final int MS_IN_HOUR = MS_IN_MINUTE * 60;
   public static final int MS_IN_DAY = MS_IN_HOUR * 24;
   /**
    * The long literal matters: 30 days is 2,592,000,000 ms, above the int maximum of
    * 2,147,483,647.
    */
   public static final long MS_IN_30_DAYS = 30l * MS_IN_DAY;

   public static final int KB = 1024;
   public static final int KB10 = 10 * KB;
   public static final int KB100 = 100 * KB;
   public static final int KB1000 = 1000 * KB;

   public static final int MB = KB * KB;
   public static final int MB10 = 10 * MB;
   public static final int MB100 = 100 * MB;
   public static final int MB1000 = 1000 * MB;

   public static final long GB = 1l * MB * KB;
   public static final long GB10 = 10l * GB;
   public static final long GB100 = 100l * GB;

   public static final int METERS_IN_KM = 1000;
   public static final float KM_TO_MILES = 0.62137119F;

   public static int getHours(long ms)
   {
      return (int) (ms / MS_IN_HOUR);
   }

   public static int getMinutes(long ms)
   {
      // Minutes within the hour: 5,400,000 ms is 90 minutes, so this gives 30 while getHours gives
      // 1.
      return (int) (ms / MS_IN_MINUTE % 60);
   }

   public static final Runnable mockRunnable = new Runnable()
   {
      @Override public void run()
      {
      }
   };

   /**
    * Two nulls count as equal; otherwise the result comes from object1's own equals.
    */
   public static boolean equals(Object object1, Object object2)
   {
      if (object1 == null)
         return object2 == null;
      return object1.equals(object2);
   }

   /**
    * Linear scan by exact name; unlike Enum.valueOf, it returns null for an unknown name instead
    * of throwing.
    */
   public static <T extends Enum<T>> T enumValue(Class<T> type, String name)
   {
      for (T v : type.getEnumConstants()) if (v.name().equals(name)) return v;
      return null;
   }

   @SuppressWarnings("unchecked") public static <T> T cast(Object object)
   {
      return (T) object;
   }

   public static boolean isAssignableFrom(Object object, Class<?>... types)
   {
      // The object must not be null, since its class is read before any type is tested; with no
      // types the result is false.
      Class<?> objectClass = object.getClass();
      for (Class<?> type : types)
         if (type.isAssignableFrom(objectClass))
            return true;
      return false;
   }

   /**
    * Unchecked exceptions are rethrown as they are and anything else is wrapped, so callers never
    * receive a checked exception; this method never returns normally.
    */
   public static void handleRuntime(Throwable t)
   {
      if (t instanceof RuntimeException)
         throw (RuntimeException) t;
      throw new RuntimeException(t);
   }

   public static void handleRuntime(Exception e)
   {
      if (e instanceof RuntimeException)
         throw (RuntimeException) e;
      throw new RuntimeException(e);
   }

   public static void throwRuntime(String msg)
   {
      throw new RuntimeException(msg);
   }

   public static void throwRuntime(String format, Object... args)
   {
      throwRuntime(String.format(format, args));
   }

   public static void throwRuntime(String msg, Throwable t)
   {
      throw new RuntimeException(msg, t);
   }

   public static void throwNotImplemented()
   {
      throwRuntime("Not implemented");
   }

   public static void throwNotAllowed()
   {
      throw new RuntimeException("Not allowed");
   }

   /**
    * Follows getCause until it is null and returns the innermost throwable, or the argument itself
    * when it has no cause.
    */
   public static Throwable getRootCause(Throwable throwable)
   {
      while (true)
      {
         Throwable cause = throwable.getCause();
         if (cause == null)
            return throwable;
         throwable = cause;
      }
   }

   public static float nvl(Float value, float defValue)
   {
      return value != null ? value : defValue;
   }

   public static float nvl(Float value)
   {
      return nvl(value, 0f);
   }

   public static double nvl(Double value, double defValue)
   {
      return value != null ? value : defValue;
   }

   public static double nvl(Double value)
   {
      return nvl(value, 0d);
   }

   public static int nvl(Integer value, int defValue)
   {
      return value != null ? value : defValue;
   }

   public static int nvl(Integer value)
   {
      return nvl(value, 0);
   }

   public static boolean nvl(Boolean value, boolean defValue)
   {
      return value != null ? value : defValue;
   }

   /**
    * Returns the first non-null argument, or null when all are null, none are given, or the array
    * itself is null.
    */
   public static <T> T nvl(T... objects)
   {
      T result = null;
      for (int idx = 0; result == null && objects != null && idx < objects.length; idx++)
         result = objects[idx];
      return result;
   }

   public static void assertBetween(int value, int minValue, int maxValue)
   {
      if (value < minValue || value > maxValue)
      {
         throw new IllegalArgumentException("Assertion failed: " + minValue + " <= " + value + " <= " + maxValue);
      }
   }

   public static <T> T newInstance(Class<T> clazz)
   {
      try
      {
         return clazz.newInstance();
      } catch (Exception e)
      {
         handleRuntime(e);
      }
      // Reached only in theory: handleRuntime always throws, but Java cannot see that, so a return
      // is still required.
      return null;
   }

   public static String getMethodName(int idx)
   {
      StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
      return stackTrace[idx].getMethodName();
   }

   public static void wrap(Throwable cause, Object instance, Object... args)
   {
      // Index 3 skips getStackTrace, getMethodName and wrap itself, so it names the method that
      // called wrap.
      String name = getMethodName(3);
      StringBuilder msg = new StringBuilder("Call failed: ");
      msg.append(instance);
      msg.append('.');
      msg.append(name);
      msg.append('(');
      if (args != null)
      {
         boolean first = true;
         for (Object arg: args)
         {
            if (first)
               first = false;
            else
            {
               msg.append(',');
               msg.append(' ');
            }
            msg.append(arg);
         }
      }
      msg.append(')');
      // Always throws; the message reads like "Call failed: obj.method(a, b)", with the given
      // cause attached.
      throw new RuntimeException(msg.toString(), cause);
   }

   public static void wait(Object mutex)
   {
      synchronized (mutex)
      {
         try
         {
            mutex.wait();
         } catch (InterruptedException e)
         {
            // Restores the interrupt flag so callers can still see the interruption after
            // returning.
            Thread.currentThread().interrupt();
         }
      }
   }

   public static <T extends Throwable> T findCause(Class<T> type, Throwable throwable)
   {
      // The search starts at the cause, so the throwable passed in is never matched itself; it
      // returns the first cause in the chain assignable to type, or null.
      Throwable nested = throwable.getCause();
      if (nested != null)
      {
         if (type.isAssignableFrom(nested.getClass()))
            return cast(nested);
         return findCause(type, nested);
      }
      return null;
   }

   public static synchronized void setUncaughtExceptionCallable(final Callable.CPRBoolean<Throwable> callable)
   {
      // The previous default handler is captured so the new one can delegate to it; each call
      // wraps the handler set before it, so the newest callable runs first.
      final Thread.UncaughtExceptionHandler dueh = Thread.getDefaultUncaughtExceptionHandler();
      Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
      {
         @Override public void uncaughtException(Thread t, Throwable e)
         {
            // pass on to the previous handler only if the callable accepts the exception
            if (callable.call(e) && dueh != null)
               dueh.uncaughtException(t, e);
         }
      });
   }

   public static void sleep(int ms)
   {
      try
      {
         Thread.sleep(ms);
      } catch (InterruptedException e)
      {
         // Restores the interrupt flag and returns early instead of propagating the interruption.
         Thread.currentThread().interrupt();
         e.printStackTrace();
      }
   }

   public static float random(float a, float b)
   {
      // Orders the bounds so the result lies between them, with the upper bound excluded.
      if (!(a < b))
      {
         float t = a;
         a = b;
         b = t;
      }
      float diff = b - a;
      return (float) (Math.random() * diff + a);
   }

   public static int randomInt(int a, int b)
   {
      if (a >= b)
      {
         int t = a;
         a = b;
         b = t;
      }
      int diff = b - a;
      // Truncation gives a value from a up to b - 1: randomInt(3, 7) returns 3 to 6, and equal
      // bounds return a.
      return (int) (Math.random() * diff + a);
   }

   public static int randomInt(int a)
   {
      return randomInt(0, a);
   }

   /**
    * Walks a running sum and returns the first index whose sum exceeds the roll. With {0.2, 0.5,
    * 0.3} a roll of 0.6 passes 0.2, stops at 0.7 and returns index 1. If the sum never exceeds the
    * roll, it throws.
    */
   public static int getRandom(final float[] probabilities)
   {
      final float rolledD = (float) Math.random();
      float value = 0f;
      for (int idx = 0, size = probabilities.length; idx < size; idx++)
      {
         value += probabilities[idx];
         if (rolledD < value)
            return idx;
      }
      throw new IllegalArgumentException("Sum of probability values seems to be < 1");
   }

   public static <T> T getRandom(T[] values, float[] probabilities)
   {
      return values[getRandom(probabilities)];
   }

   public static <T> T randomValue(T... values)
   {
      // Math.random() stays below 1, so the index lies within 0 to length - 1; an empty array
      // throws.
      return values[(int) (Math.random() * values.length)];
   }

   public static <T extends Enum<T>> T randomValue(Class<T> type)
   {
      return randomValue(type.getEnumConstants());
   }

   public static int randomValue(int[] values)
   {
      return values[(int) (Math.random() * values.length)];
   }

   public static short randomValue(short[] values)
   {
      return values[(short) (int) (Math.random() * values.length)];
   }

   public static float randomValue(float[] values)
   {
      return values[(int) (Math.random() * values.length)];
   }

   public static <T>  T randomValue(List<T> list, ArrayUtils.IEachElementAction<T> action)
   {
      // targetIdx is drawn below the number of matched entries, and the loop counts it down at
      // each match. With mask {false, true, true} and targetIdx 1, it returns the element at index
      // 2.
      boolean[] matchedElements = LinkHelper.collectFilterData(action, list);
      int targetIdx = randomInt(ArrayUtils.count(matchedElements));
      for (int idx = 0; idx < matchedElements.length; idx++)
      {
         if (matchedElements[idx] && --targetIdx < 0)
            return list.get(idx);
      }
      return null;
   }

   public static <T> T randomValue(List<T> list, boolean remove)
   {
      // Null or empty lists give null; with remove set, the chosen element is also taken out of
      // the list.
      if (list == null)
         return null;
      int size = list.size();
      if (size == 0)
         return null;
      int index = size == 1 ? 0 : (int) (Math.random() * size);
      return remove ? list.remove(index) : list.get(index);
   }

   public static <T> T randomValue(List<T> list)
   {
      return randomValue(list, false);
   }

   public static <T> List<T> unmodifiableList(List<T> list)
   {
      return list;
   }

   public static void safeRun(Runnable runnable)
   {
      // A null runnable is ignored.
      if (runnable != null)
         runnable.run();
   }
}
