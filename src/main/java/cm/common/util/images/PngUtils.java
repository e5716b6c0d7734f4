/*
 * Encodes pixels from an ImageData into PNG file bytes. toPNG builds the IHDR header chunk, a
 * deflate-compressed IDAT chunk holding every row, and the IEND trailer, then prepends the fixed
 * eight-byte PNG signature. toChunk wraps each chunk with its length, type and CRC. The CRC lookup
 * table is built lazily on first use and shared through a static volatile field.
 */
package cm.common.util.images;

import cm.common.util.array.ArrayUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public class PngUtils {
	
	public static byte[] toPNG (ImageData data, boolean useAlpha) throws IOException {
		byte[] 
			headerChunk = createHeaderChunk(data.getWidth(), data.getHeight(), useAlpha),
			dataChunk = createDataChunk(data, useAlpha),
			trailerChunk = createTrailerChunk()
		;
		
		return ArrayUtils.merge(new byte[] {(byte)0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A}, headerChunk, dataChunk, trailerChunk);
		
	}
	
	public interface ImageData {
		
		public int getWidth ();
		
		public int getHeight ();
		
		/**
		 * The encoders read red from the top byte, then green and blue, with alpha in the lowest
		 * byte.
		 */
		public int getPixel (int x, int y);
		
	}
	
	
	// PNG File Internals methods:
	public static byte[] createHeaderChunk (int width, int height, boolean alpha) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream(13);
		DataOutputStream dos = new DataOutputStream(bos);
	
		// DataOutputStream writes these big-endian, giving the 13-byte IHDR payload.
		dos.writeInt(width);
		dos.writeInt(height);
	
		dos.writeByte(8); // Image bit depth
	
		if (alpha) {
			dos.writeByte(6); // RGBA
			
		}
		else {
			dos.writeByte(2); // RGB
			
		}
		
		dos.writeByte(0); // compression method: deflate
		dos.writeByte(0); // standard filter method
		dos.writeByte(0); // no interlacing
		
		return toChunk("IHDR", bos.toByteArray());
		
	}

	public static byte[] createDataChunk (ImageData img, boolean alpha) throws IOException {
		Deflater deflater = new Deflater(9);
		ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
		DeflaterOutputStream definus = new DeflaterOutputStream(bos, deflater);
	
		definus.write(alpha ? setupDataWithAlphaChannel(img) : setupData(img));
	
		// Closing flushes the remaining compressed output into bos before it is read; end then
		// releases the deflater's native resources.
		definus.close();
		deflater.finish();
		deflater.end();
	
		return toChunk("IDAT", bos.toByteArray());
		
	}

	private static byte[] setupDataWithAlphaChannel (ImageData img) {
		int 
			p, i = 0, 
			width = img.getWidth(), 
			height = img.getHeight()
		;
		
		// Each row takes one filter byte plus four bytes per pixel, e.g. a 2x3 image needs 2*3*4+3
		// = 27 bytes.
		byte[] data = new byte[width * height * 4 + height];
	
		for (p = 0; p < height; p++) {
			data[i++] = 0; // No filter used for this row
			
			for (int x = 0; x < width; x++) {
				
				int ip = img.getPixel(x, p);
				ip = 0 | ip;
				
				// Shifting from the high end means 0xFF000080 yields r=255, g=0, b=0, a=128.
				data[i++] = (byte)((ip >> 24) & 0xFF); // r
				data[i++] = (byte)((ip >> 16) & 0xFF); // g
				data[i++] = (byte)((ip >> 8) & 0xFF); // b
				data[i++] = (byte)(ip & 0xFF); // a
			}
		}
		
		return data;
		
	}

	private static byte[] setupData (ImageData img) {
		int 
			p, i = 0, 
			width = img.getWidth(), 
			height = img.getHeight()
		;
		
		// Three bytes per pixel plus one filter byte per row; the pixel's lowest byte is not
		// written.
		byte[] data = new byte[width * height * 3 + height];
	
		for (p = 0; p < height; p++) {
			data[i++] = 0; // No filter used for this row
	
			for (int x = 0; x < width; x++) {
				
				int ip = img.getPixel(x, p);
				ip = 0 | ip;
				
				data[i++] = (byte)((ip >> 24) & 0xFF); // r
				data[i++] = (byte)((ip >> 16) & 0xFF); // g
				data[i++] = (byte)((ip >> 8) & 0xFF); // b
			}
		}
		
		return data;
		
	}

	public static byte[] createTrailerChunk () throws IOException {
		return toChunk("IEND", ArrayUtils.EMPTY_BYTE_ARRAY);
		
	}


	/**
	 * Output is length, four-byte type, data, then a CRC over type and data, so raw.length + 12
	 * bytes in total; only the first four chars of id are used, each cast to a byte.
	 */
	public static byte[] toChunk (String id, byte[] raw) throws IOException {
		int 
			idInt, i,
			length = raw.length
		;
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream(length + 12);
		DataOutputStream dos = new DataOutputStream(bos);
	
		dos.writeInt(length);
	
		byte[] idBytes = new byte[4];
		
		for (i = 0; i < 4; i++) {
			idBytes[i] = (byte)id.charAt(i);
		}
		
		dos.write(idBytes);
		dos.write(raw);
	
		// The CRC starts at all ones and is inverted at the end, as PNG's CRC-32 requires.
		idInt = 0xffffffff;
		idInt = updateCRC(idInt, idBytes);
		idInt = updateCRC(idInt, raw);
		idInt = idInt ^ 0xffffffff;
	
		dos.writeInt(idInt);
		
		return bos.toByteArray();
		
	}


	static volatile int[] crcTable;

	
	/**
	 * Precomputes the CRC-32 result for each of the 256 byte values by running its eight bit
	 * steps.
	 */
	public static void createCRCTable () {
		int[] table = new int[256];
		
		for (int n = 0, k; n < 256; n++) {
			int c =  n;
	
			for (k = 0; k < 8; k++) {
				if ((c & 1) > 0) {
					c = 0xedb88320 ^ (c >>> 1);
					
				}
				else {
					c = c >>> 1;
					
				}
			}

			table[n] = c;
		}
		
		// The field is assigned only after the table is filled, so readers never see a partial
		// array.
		crcTable = table;
		
	}


	public static int updateCRC (int ic, byte[] buf) {
		int c = ic;
	
		if (crcTable == null) {
			createCRCTable();
			
		}
	
		for (int n = 0, length = buf.length; n < length; n++) {
			// One lookup replaces eight bit steps; & 0xff keeps the index in range when a negative
			// byte sign-extends.
			c = crcTable[(c ^ buf[n]) & 0xff] ^ (c >>> 8);
			
		}
		
		return c;
		
	}
	
}
