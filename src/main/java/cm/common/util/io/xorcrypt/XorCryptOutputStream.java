/*
 * Encrypts written bytes in blocks. write collects up to ten key lengths of data in dataBuffer.
 * flushBuffer encodes them with XorCrypt.encode and writes the encoded length as two big-endian
 * bytes, followed by the encoded bytes. flush and close push out whatever is buffered, in the
 * block layout that XorCryptInputStream reads.
 */
package cm.common.util.io.xorcrypt;

import cm.common.util.lang.LangHelper;

import java.io.IOException;
import java.io.OutputStream;

public class XorCryptOutputStream extends OutputStream
{
   private final OutputStream out;

   private byte[] dataBuffer;
   private int dataCounter;

   private final String key;
   private final int keySize;

   // each block is written as a 2-byte size followed by dataSize + keySize bytes at most
   private final int dataSize;
   private byte[] encoded;

   public XorCryptOutputStream(OutputStream out, String key)
   {
      this.out = out;
      this.key = key;
      this.keySize = key.getBytes().length;
      this.dataSize = keySize * 10;
      this.dataBuffer = new byte[dataSize];

      // The 2-byte size prefix must hold dataSize + keySize, eleven key lengths in total; a 4-byte
      // key gives 44.
      if (dataSize + keySize >= Short.MAX_VALUE)
      {
         LangHelper.throwRuntime("Key is too long.");
      }
   }

   @Override public void write(int b) throws IOException
   {
      dataBuffer[dataCounter++] = (byte) b;
      if (dataCounter >= dataSize)
         flushBuffer();
   }

   private void flushBuffer() throws IOException
   {
      // Passing the previous array lets XorCrypt.encode reuse it when the length matches, as it
      // does for consecutive full blocks.
      encoded = XorCrypt.encode(key, dataBuffer, dataCounter, encoded);
      writeShort(encoded.length);
      out.write(encoded);
      dataCounter = 0;
   }

   public final void writeShort(int v) throws IOException
   {
      out.write((v >>> 8) & 0xFF);
      out.write((v) & 0xFF);
   }

   @Override public void flush() throws IOException
   {
      // This runs even when nothing is buffered; the block then holds only the keySize encoded key
      // bytes and decodes to no data.
      flushBuffer();
      out.flush();
   }

   @Override public void close() throws IOException
   {
      try
      {
         flush();
      }
      finally
      {
         out.close();
      }
      dataBuffer = null;
      encoded = null;
   }
}
