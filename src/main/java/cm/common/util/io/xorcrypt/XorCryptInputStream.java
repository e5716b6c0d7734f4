/*
 * Reads a stream made of length-prefixed encrypted blocks. Each block is a 2-byte big-endian size
 * followed by that many bytes, which fillBuffer reads in full and passes to XorCrypt.decode with
 * the key. The decoded bytes sit in dataBuffer. read, read1 and skip hand them out from
 * dataCounter and call fillBuffer again whenever the current block is used up. The stream ends
 * when a size prefix can no longer be read.
 */
package cm.common.util.io.xorcrypt;

import cm.common.util.lang.LangHelper;

import java.io.IOException;
import java.io.InputStream;

public class XorCryptInputStream extends InputStream
{
   protected final InputStream is;

   private byte[] dataBuffer;
   private int dataCounter;

   private String key;
   private int keySize;

   private int dataSize;
   private int readSize;

   private byte[] cryptedBuffer;

   public XorCryptInputStream(InputStream is, String key)
   {
      this.is = is;
      this.key = key;
      this.keySize = key.getBytes().length;
      this.dataSize = keySize * 10;
      // Room for the largest block the matching writer produces: ten key lengths of data plus one
      // key length.
      this.cryptedBuffer = new byte[dataSize + keySize];
   }

   private boolean fillBuffer() throws IOException
   {
      readSize = readShort();
      if (readSize < 0) return false;
      int read = is.read(cryptedBuffer, 0, readSize);
      if (read < 0) return false;
      // A single read may deliver only part of the block, so reading repeats until the block is
      // complete or the source ends.
      while (read < readSize)
      {
         int more = is.read(cryptedBuffer, read, readSize - read);
         if (more < 0) break;
         read += more;
      }
      // A block cut short by the end of the source is reported as an error instead of being
      // decoded.
      if (readSize > read)
      {
         readSize = read; // stream ended before the whole block was read
         LangHelper.throwRuntime("XorCryptInputStream: read size is smaller");
      }
      dataBuffer = XorCrypt.decode(key, cryptedBuffer, readSize, dataBuffer);
      dataCounter = 0;
      return true;
   }

   @Override public int read(byte[] out, int offset, int size) throws IOException
   {
      return read1(out, offset, size);
   }

   private final int readShort() throws IOException
   {
      int res1 = is.read();
      int res2 = is.read();
      // Big-endian: bytes 0x00 and 0x2C give 44, the block size for a 4-byte key with a full
      // 40-byte payload.
      if (res1 != -1 && res2 != -1) return (res1 << 8) + res2;
      return -1;
   }

   private int read1(byte[] out, int offset, int size) throws IOException
   {
      int result = 0;
      while (true)
      {
         // Before the first block readSize is 0, so the short-circuit never touches dataBuffer
         // while it is still null and goes straight to fillBuffer.
         if (dataCounter < readSize && dataCounter < dataBuffer.length || fillBuffer())
         {
            int maxLength = Math.min(size, dataBuffer.length - dataCounter);
            if (out != null) System.arraycopy(dataBuffer, dataCounter, out, offset, maxLength);
            dataCounter += maxLength;
            offset += maxLength;
            size -= maxLength;
            result += maxLength;
            // Equivalent to size <= 0 after the subtraction: the request is satisfied, so it
            // returns without loading another block.
            if (maxLength >= size + maxLength) return result;
         } else
            break;
      }

      return result > 0 ? result : -1;
   }

   @Override public int read() throws IOException
   {
      while (!(dataCounter < readSize && dataCounter < dataBuffer.length))
         if (!fillBuffer()) return -1;
      return dataBuffer[dataCounter++] & 0xff;
   }

   @Override public long skip(long n) throws IOException
   {
      // A null target makes read1 advance through blocks without copying; the count is capped at
      // the int range.
      int skipped = read1(null, 0, (int) Math.min(n, Integer.MAX_VALUE));
      return skipped < 0 ? 0 : skipped;
   }

   @Override public void close() throws IOException
   {
      is.close();
   }
}
