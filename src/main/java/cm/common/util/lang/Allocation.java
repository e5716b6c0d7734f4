/*
 * Records where, on which thread and when an instance was created: the constructor captures stack
 * text, the current thread name and the wall-clock time, and toString reports the time and stack.
 */
package cm.common.util.lang;

import java.util.Date;

public class Allocation
{
   public static Allocation $()
   {
      return null;
   }

   public final String stack;
   public final String thread;
   public final long timestamp;

   public Allocation()
   {
      stack = StringHelper.getStackTrace();
      thread = Thread.currentThread().getName();
      timestamp = System.currentTimeMillis();
   }

   @Override public String toString()
   {
      return getClass().getSimpleName() + ", time=" + new Date(timestamp) + ", stack=" + stack;
   }
}
