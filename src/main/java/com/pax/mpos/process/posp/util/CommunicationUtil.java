/*
 * Byte-level helpers for message framing: GZIP compression and decompression of whole byte arrays,
 * an XOR check byte, big-endian conversion between ints and one- to four-byte arrays, hex and
 * one-char-per-byte string conversion, and removal of XML control characters. UnGzipStream relies
 * on readInputStream to drain the decompressor, and hexStringToByte relies on the private toByte
 * lookup. All methods are static and keep no shared state.
 */
package com.pax.mpos.process.posp.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class CommunicationUtil {
	
	/**
	 * Chunk size in bytes for each read call in readInputStream.
	 */
	private static final int BUFFER_SIZE = 0x40;
	
	public static byte[] GZipStream(byte[] bytes) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gos = new GZIPOutputStream(bos);
		
		gos.write(bytes);
		
		// finish() must run before toByteArray() so that the GZIP trailer is already in bos;
		// otherwise the returned bytes would be incomplete.
		gos.finish();
		gos.flush();
		byte[] res = bos.toByteArray();
		
		
		gos.close();
		bos.close();
		
		return res;
	}
	
	public static byte[] UnGzipStream(byte[] bytes) throws IOException {
		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		GZIPInputStream gis = new GZIPInputStream(bis);
		

		
		byte[] res = readInputStream(gis);
		
		gis.close();
		bis.close();
		
		return res;
	}
	
	/**
	 * XOR of every byte, e.g. {0x01,0x02,0x04} gives 0x07; an empty array throws
	 * ArrayIndexOutOfBoundsException because bytes[0] is read first.
	 */
	public static byte byteArrayVerify(byte[] bytes) {
		byte b = bytes[0];
		for(int i = 1; i < bytes.length; i++)
			b ^= bytes[i];
			
		return b;
	}
	
	/**
	 * Maps each byte 0–255 to the char with the same code, one char per byte.
	 */
	public static String byteToASCString(byte[] bytes) {
		String res = "";
		for(int i = 0; i < bytes.length; i++){
			res += String.format("%c", (char) (bytes[i] & 0xFF));
		}
		
		return res;
	}
	
	/**
	 * Big-endian decode of the first length bytes, e.g. {0x01,0x02} with length 2 gives 258; a
	 * length above 4 returns -1, while 4, zero and negative lengths all read four bytes.
	 */
	public static int byteToInt(byte[] bytes, int length) {
		int output;
		if(length > 4)
			return -1;
		else if(length == 3)
			output = (bytes[0] << 16) & 0x00FF0000 |
					 (bytes[1] << 8) & 0x0000FF00 |
					 (bytes[2]) & 0x000000FF;
		else if(length == 2)
			output = (bytes[0] << 8) & 0x0000FF00 |
					 (bytes[1]) & 0x000000FF;
		else if(length == 1)
			output = bytes[0] & 0x000000FF;
		else
			output = (bytes[0] << 24) & 0xFF000000 |
					 (bytes[1] << 16) & 0x00FF0000 |
					 (bytes[2] << 8) & 0x0000FF00 |
					 (bytes[3]) & 0x000000FF;
		return output;
	}
	
	public static final String bytesToHexString(byte[] buf, String language) {
		StringBuffer strbuf = new StringBuffer(buf.length);
		for (int i = 0; i < buf.length; i++) {
			// Masking with 0xff keeps negative bytes in 0–255; a single digit such as "a" for 0x0A
			// is padded to "0A".
			String stmp = Integer.toHexString(buf[i] & 0xff);
			if (stmp.length() < 2) {
				strbuf.append(0);
			}
			strbuf.append(stmp.toUpperCase(new Locale(language)));
		}
		return strbuf.toString();
	}
	
	/**
	 * Decodes pairs of hex digits in either case, e.g. "1aF0" gives {0x1A,0xF0}; an odd trailing
	 * character is ignored because count rounds down.
	 */
	public static byte[] hexStringToByte(String src){
		int count = src.length() / 2;
		byte[] bytes = new byte[count];
		char[] cs = src.toCharArray();

		for(int i = 0; i < count; i++)
			bytes[i] = (byte) ((toByte(cs[2 * i]) << 4) | toByte(cs[2 * i + 1]));
		
		return bytes;
	}
	
	/**
	 * Big-endian four-byte encoding, e.g. 258 gives {0x00,0x00,0x01,0x02}.
	 */
	public static byte[] intToByte(int i) {

		byte[] targets = new byte[4];
		targets[3] = (byte) (i & 0xFF);
		targets[2] = (byte) (i >> 8 & 0xFF);
		targets[1] = (byte) (i >> 16 & 0xFF);
		targets[0] = (byte) (i >> 24 & 0xFF);
		
		return targets;
	}
	
	/**
	 * Keeps only the low 16 bits, big-endian, so 0x12345 gives {0x23,0x45}.
	 */
	public static byte[] intToByteShort(int i) {
		byte[] targets = new byte[2];
		targets[1] = (byte) (i & 0xFF);
		targets[0] = (byte) (i >> 8 & 0xFF);
		
		return targets;
	}
	
	
	public static byte[] readInputStream(InputStream inStream) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[BUFFER_SIZE];
		int len = 0;
		// Stops once read returns zero or -1; only the first len bytes of each chunk are copied.
		while ((len = inStream.read(buffer, 0, BUFFER_SIZE)) > 0) {
			bos.write(buffer, 0, len);
			buffer = new byte[BUFFER_SIZE];
		}
		byte[] data = bos.toByteArray();
		bos.close();
		return data;
	}
	
	public static String stripNonValidXMLChars(String xml) {  
			if (xml == null || (xml != null && "".equals(xml)))
				return xml;
			// Removes control characters but keeps tab, line feed and carriage return; null and
			// empty strings come back unchanged.
			String regEx = "[\\x00-\\x08\\x0b-\\x0c\\x0e-\\x1f]";
			return xml.replaceAll(regEx, "");
			
	}
	
	/**
	 * Returns the digit's value 0–15, trying the uppercase table before the lowercase one.
	 */
	private static byte toByte(char c){
		byte b = (byte) "0123456789ABCDEF".indexOf(c);
		
		if(b == -1)
			b = (byte) "0123456789abcdef".indexOf(c);
		
		return b;
	}
	
}
