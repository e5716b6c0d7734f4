package cm.common.util.lang;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class StringHelper
{
   public static final String[] EMPTY_STRING_ARRAY = new String[0];

   private static final String RANDOM_TEXT_CHARS = "abcdefghijklmnopqrstuvwxyz ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

   public static boolean isEmpty(CharSequence s)
   {
      return s == null || s.length() == 0;
   }

   public static boolean equals(String s1, String s2)
   {
      return s1 == null ? s2 == null : s1.equals(s2);
   }

   /**
    * Null comes before any text.
    */
   public static int compare(String s1, String s2)
   {
      if (s1 == null || s2 == null)
      {
         return s1 == s2 ? 0 : s1 == null ? -1 : 1;
      }
      return s1.compareTo(s2);
   }

   /**
    * The number in the text, or the default where the text is null or no whole number.
    */
   public static int parseInt(String s, int defaultValue)
   {
      if (s == null)
      {
         return defaultValue;
      }
      try
      {
         return Integer.parseInt(s.trim());
      }
      catch (NumberFormatException e)
      {
         return defaultValue;
      }
   }

   /**
    * The index-th part of the text between separators, or null where there are fewer parts.
    */
   public static String getToken(String s, char separator, int index)
   {
      if (s == null)
      {
         return null;
      }
      int start = 0;
      for (int i = 0; i < index; i++)
      {
         start = s.indexOf(separator, start) + 1;
         if (start == 0)
         {
            return null;
         }
      }
      int end = s.indexOf(separator, start);
      return end == -1 ? s.substring(start) : s.substring(start, end);
   }

   /**
    * Splits the text at each separator into the given list (a new one where it is null).
    */
   public static List<String> split(String s, char separator, List<String> result)
   {
      if (result == null)
      {
         result = new ArrayList<String>();
      }
      int start = 0;
      for (int end; (end = s.indexOf(separator, start)) != -1; start = end + 1)
      {
         result.add(s.substring(start, end));
      }
      result.add(s.substring(start));
      return result;
   }

   public static String join(String... parts)
   {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < parts.length; i++)
      {
         if (i > 0)
         {
            sb.append(',');
         }
         sb.append(parts[i]);
      }
      return sb.toString();
   }

   public static String valueOf(int value)
   {
      return String.valueOf(value);
   }

   public static String getInt(int value)
   {
      return String.valueOf(value);
   }

   /**
    * A duration as H:MM:SS, with .mmm added where millis are asked for.
    */
   public static String getTimeFormatted(long ms, boolean withMillis)
   {
      long seconds = ms / LangHelper.MS_IN_SECOND;
      String s = String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
      return withMillis ? s + String.format(".%03d", ms % LangHelper.MS_IN_SECOND) : s;
   }

   /**
    * A duration in milliseconds as MM:SS; negative durations show as 00:00.
    */
   public static String getTimeFormattedMMSS(int ms)
   {
      int seconds = Math.max(0, ms) / LangHelper.MS_IN_SECOND;
      return String.format("%02d:%02d", seconds / 60, seconds % 60);
   }

   public static String randomText(int length)
   {
      StringBuilder sb = new StringBuilder(length);
      for (int i = 0; i < length; i++)
      {
         sb.append(RANDOM_TEXT_CHARS.charAt(LangHelper.randomInt(RANDOM_TEXT_CHARS.length())));
      }
      return sb.toString();
   }

   public static String stackTrace(Throwable t)
   {
      StringWriter w = new StringWriter();
      t.printStackTrace(new PrintWriter(w));
      return w.toString();
   }

   public static String getStackTrace()
   {
      return stackTrace(new Throwable());
   }

   /**
    * Hidden configuration texts are not read by this build: the plain file is used instead.
    */
   public static String deobfuscate(String s)
   {
      throw new UnsupportedOperationException("obfuscated configuration is not supported");
   }
}
