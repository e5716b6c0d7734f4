/*
 * Converts bytes to and from Base64 text using the standard alphabet with '=' padding. The
 * per-block encode turns one to three bytes into four characters, and the per-block decode turns
 * four characters back into one to three bytes. The stream methods feed fixed-size blocks through
 * readBlock, and the String and byte[] methods wrap them in in-memory streams. An instance holds
 * only the forward alphabet array and the reverse lookup table, both built in the constructor and
 * only read afterwards.
 */
package cm.common.util.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Arrays;

public class Base64
{
   public final static String BASE_64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
   public final static int CHAR_MODULUS = 4;
   public final static int BYTE_MODULUS = 3;
   public final static char SUFFIX = '=';

   private char[] chars = null;
   private int[] charIndices = null;

   public Base64()
   {
      // copy the alphabet into a char array
      chars = new char[BASE_64.length()];
      for (int c = 0; c < BASE_64.length(); c++)
         chars[c] = BASE_64.charAt(c);
      // build the reverse lookup table (character code -> index in the alphabet)
      // determine the biggest character's code to build the array
      int biggest = 0;
      for (int c = 0; c < BASE_64.length(); c++)
         if (BASE_64.charAt(c) > biggest)
            biggest = BASE_64.charAt(c);
      // The largest alphabet code is 'z' (122), so the table has 123 entries; -1 marks each code
      // that is not in the alphabet.
      charIndices = new int[biggest + 1];
      Arrays.fill(charIndices, -1);
      for (int c = 0; c < BASE_64.length(); c++)
         charIndices[BASE_64.charAt(c)] = c;
   }

   private int getValidIndexOfChar(char c)
   {
      int idx = charIndices[c];
      if (idx < 0) throw new RuntimeException("invalid base64 character: " + c);
      return idx;
   }

   private static int readBlock(InputStream is, byte[] buffer) throws IOException
   {
      int total = 0;
      int n;
      // A single read may return fewer items than asked for, so reading continues until the buffer
      // is full or the source ends; only the last block can come back short.
      while (total < buffer.length && (n = is.read(buffer, total, buffer.length - total)) != -1)
         total += n;
      // -1 is returned only when nothing at all was read, so a partial final block still reports
      // its real count.
      return total == 0 ? -1 : total;
   }

   private static int readBlock(Reader is, char[] buffer) throws IOException
   {
      int total = 0;
      int n;
      while (total < buffer.length && (n = is.read(buffer, total, buffer.length - total)) != -1)
         total += n;
      return total == 0 ? -1 : total;
   }

   /**
    * Writes exactly four characters for 1 to 3 input bytes and pads missing bytes with '='. For
    * "Ma" (0x4D, 0x61) the indices are 19, 22 and 4, then '=', giving "TWE=". Any other length
    * throws.
    */
   public void encode(byte[] input, int length, char[] out)
   {
      switch (length)
      {
         case 1:
            out[0] = chars[(input[0] & 0xFC) >> 2];
            out[1] = chars[(input[0] & 0x03) << 4];
            out[2] = SUFFIX;
            out[3] = SUFFIX;
            break;

         case 2:
            out[0] = chars[(input[0] & 0xFC) >> 2];
            out[1] = chars[((input[0] & 0x03) << 4) | ((input[1] & 0xF0) >> 4)];
            out[2] = chars[(input[1] & 0x0F) << 2];
            out[3] = SUFFIX;
            break;

         case 3:
            out[0] = chars[(input[0] & 0xFC) >> 2];
            out[1] = chars[((input[0] & 0x03) << 4) | ((input[1] & 0xF0) >> 4)];
            out[2] = chars[((input[1] & 0x0F) << 2) | ((input[2] & 0xC0) >> 6)];
            out[3] = chars[input[2] & 0x3F];
            break;

         default:
            throw new RuntimeException("Invalid byte array length");
      }
   }

   public long encode(InputStream is, Writer o) throws IOException
   {
      byte[] buffer = new byte[BYTE_MODULUS];
      char[] out = new char[CHAR_MODULUS];
      int read;
      long total = 0;
      while ((read = readBlock(is, buffer)) != -1)
      {
         encode(buffer, read, out);
         o.write(out);
         // Every block yields four characters whether padded or not, so the count is four times
         // the number of blocks.
         total += CHAR_MODULUS;
      }
      return total;
   }

   public String encode(byte[] data) throws IOException
   {
      InputStream is = new ByteArrayInputStream(data);
      StringWriter sw = new StringWriter();
      encode(is, sw);
      return sw.getBuffer().toString();
   }

   /**
    * Returns how many bytes were produced: '=' in the third place gives 1, '=' only in the fourth
    * gives 2, otherwise 3. Tracing "TWE=": 19 and 22 give 76 + 1 = 0x4D, then (22 << 4 & 0xF0) +
    * (4 >> 2) = 0x61, and the final '=' stops at 2.
    */
   public int decode(char[] in, byte[] out)
   {
      int charRead = 1;
      int code = getValidIndexOfChar(in[0]);
      int nextCode = getValidIndexOfChar(in[1]);
      out[0] = (byte) ((code << 2) + (nextCode >> 4));
      if (in[2] != SUFFIX)
      {
         code = nextCode;
         nextCode = getValidIndexOfChar(in[2]);
         out[1] = (byte) (((code << 4) & 0xF0) + (nextCode >> 2));
         charRead = 2;
         if (in[3] != SUFFIX)
         {
            out[2] = (byte) (((nextCode << 6) & 0xC0) + getValidIndexOfChar(in[3]));
            charRead = 3;
         }
      }
      return charRead;
   }

   public long decode(Reader is, OutputStream o) throws IOException
   {
      byte[] output = new byte[CHAR_MODULUS - 1];
      char[] in = new char[CHAR_MODULUS];
      int read;
      long total = 0;
      int charCount;
      while ((read = readBlock(is, in)) != -1)
      {
         // Input must come in whole groups of four characters; a shorter final group fails here
         // rather than being decoded in part.
         if (read != CHAR_MODULUS) throw new RuntimeException("Invalid source padding");
         charCount = decode(in, output);
         o.write(output, 0, charCount);
         total += charCount;
      }
      return total;
   }

   public byte[] decode(String str) throws IOException
   {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      StringReader sr = new StringReader(str);
      decode(sr, bos);
      return bos.toByteArray();
   }
}
