package cm.common.util.io.xorcrypt;

public class XorCrypt
{
   public static byte[] encode(String key, byte[] data)
   {
      return encode(key, data, data.length, null);
   }

   public static byte[] encode(String key, byte[] data, int dataSize, byte[] result)
   {
      byte[] keyBytes = key.getBytes();
      int resultLength = dataSize + keyBytes.length;
      if (result == null || result.length != resultLength)
      {
         result = new byte[resultLength];
      }

      byte last, next;

      // xor each byte of the data with previous encoded byte
      last = keyBytes[0];
      for (int i = 0; i < dataSize; i++)
      {
         next = (byte) (last ^ data[i]);
         result[i] = next;
         last = next;
      }

      // xor each byte of the key with previous encoded byte
      for (int idx = 0, i = keyBytes.length; idx < i; idx++)
      {
         next = (byte) (last ^ keyBytes[idx]);
         result[idx + dataSize] = next;
         last = next;
      }

      // reverse encoded bytes (data + key)
      for (int idx = 0, maxIdx = resultLength >> 1; idx < maxIdx; idx++)
      {
         byte temp = result[idx];
         int idxPair = resultLength - idx - 1;
         result[idx] = result[idxPair];
         result[idxPair] = temp;
      }

      // xor each byte of the whole array [data + key] with previous encoded byte
      last = keyBytes[0];
      for (int i = 0; i < resultLength; i++)
      {
         next = (byte) (last ^ result[i]);
         result[i] = next;
         last = next;
      }

      return result;
   }

   public static byte[] decode(String key, byte[] data)
   {
      return decode(key, data, data.length, null);
   }

   public static byte[] decode(String key, byte[] data, int dataSize, byte[] result)
   {
      byte[] keyBytes = key.getBytes();
      int blockSize = keyBytes.length;
      if (dataSize < blockSize)
         return null;

      byte last, next;

      // decode [data + key] with bytes->bytes encoding
      last = keyBytes[0];
      for (int i = 0; i < dataSize; i++)
      {
         next = (byte) (last ^ data[i]);
         last = data[i];
         data[i] = next;
      }

      // reverse encoded bytes (data + key)
      for (int idx = 0, maxIdx = dataSize >> 1; idx < maxIdx; idx++)
      {
         byte temp = data[idx];
         int idxPair = dataSize - idx - 1;
         data[idx] = data[idxPair];
         data[idxPair] = temp;
      }

      // decode [data + key] with bytes->bytes encoding
      last = keyBytes[0];
      for (int i = 0; i < dataSize; i++)
      {
         next = (byte) (last ^ data[i]);
         last = data[i];
         data[i] = next;
      }

      // read obtained key
      dataSize -= blockSize;
      for (int i = 0; i < blockSize; i++)
         if (keyBytes[i] != data[i + dataSize])
            return null;

      if (result == null || result.length != dataSize)
      {
         result = new byte[dataSize];
      }

      System.arraycopy(data, 0, result, 0, dataSize);

      return result;
   }
}
