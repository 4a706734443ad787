/*
 * Static helpers for building and reading binary messages: hex text to and from bytes, big-endian
 * packing of 16- and 32-bit integers, left padding, cent-to-yuan amount text and debug logging of
 * byte arrays. None of them keeps state.
 */
package com.pax.mpos.util;

import android.util.Log;

/**
 * 字节与 BCD / 十六进制字符串、整数之间的转换。多字节整数为大端序（高位在前）。
 */
public class Utils {
	private static final String TAG = "MPosUtils";
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * 字节转十六进制字符串：{0x90, 0x00} -> "9000"；null 返回 ""
	 */
	public static String bcd2Str(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		return byte2HexStrUnFormatted(bytes, 0, bytes.length);
	}

	/**
	 * bytes[offset, offset+len) 转十六进制字符串，不加分隔符
	 */
	public static String byte2HexStrUnFormatted(byte[] bytes, int offset, int len) {
		if (bytes == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(len * 2);
		// The loop stops at the array end even when offset + len lies past it; offset and len must
		// not be negative.
		for (int i = offset; i < offset + len && i < bytes.length; i++) {
			// Masking after the shift removes sign extension. Byte 0x90 is -112, the shift gives
			// -7, and & 0x0F turns it into 9, so the pair prints "90".
			sb.append(HEX[(bytes[i] >> 4) & 0x0F]).append(HEX[bytes[i] & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * 十六进制（BCD）字符串转字节："9000" -> {0x90, 0x00}；奇数长度左补 0
	 */
	public static byte[] str2Bcd(String str) {
		if (str == null) {
			return new byte[0];
		}
		if (str.length() % 2 != 0) {
			str = "0" + str;
		}
		byte[] out = new byte[str.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(str.charAt(2 * i), 16);
			int lo = Character.digit(str.charAt(2 * i + 1), 16);
			// A character that is not a hex digit gives -1 from Character.digit and is taken as 0,
			// e.g. "1G" becomes {0x10}. Odd-length "123" is first padded to "0123", giving {0x01,
			// 0x23}.
			out[i] = (byte) (((hi < 0 ? 0 : hi) << 4) | (lo < 0 ? 0 : lo));
		}
		return out;
	}

	public static void short2ByteArray(short value, byte[] dest, int offset) {
		// dest needs two bytes from offset, high byte first, so 0x9000 writes {0x90, 0x00}.
		dest[offset] = (byte) (value >> 8);
		dest[offset + 1] = (byte) value;
	}

	public static short shortFromByteArray(byte[] src, int offset) {
		// & 0xFF keeps each byte unsigned before combining; {0x90, 0x00} gives (short) 0x9000,
		// which reads as -28672.
		return (short) (((src[offset] & 0xFF) << 8) | (src[offset + 1] & 0xFF));
	}

	public static void int2ByteArray(int value, byte[] dest, int offset) {
		dest[offset] = (byte) (value >> 24);
		dest[offset + 1] = (byte) (value >> 16);
		dest[offset + 2] = (byte) (value >> 8);
		dest[offset + 3] = (byte) value;
	}

	/**
	 * Reads four bytes, high byte first, as the inverse of int2ByteArray.
	 */
	public static int intFromByteArray(byte[] src, int offset) {
		return ((src[offset] & 0xFF) << 24) | ((src[offset + 1] & 0xFF) << 16)
				| ((src[offset + 2] & 0xFF) << 8) | (src[offset + 3] & 0xFF);
	}

	/**
	 * 左补 pad 到 length 位；已够长的原样返回。paddingLeft('0', 6, "12") -> "000012"
	 */
	public static String paddingLeft(char pad, long length, String str) {
		if (str == null) {
			str = "";
		}
		StringBuilder sb = new StringBuilder();
		// Strings already at or beyond length are returned whole, never cut.
		for (long i = str.length(); i < length; i++) {
			sb.append(pad);
		}
		return sb.append(str).toString();
	}

	/**
	 * 以分为单位的数字串转元："000000001234" -> "12.34"
	 */
	public static String str2amt(String str) {
		if (str == null || str.length() == 0) {
			return "0.00";
		}
		long fen;
		try {
			fen = Long.parseLong(str.trim());
		} catch (NumberFormatException e) {
			return str;
		}
		// Division gives the yuan and the remainder gives the cents: 1234 gives 12 and 34, printed
		// "12.34". Text that is not a number is returned unchanged.
		return String.format("%d.%02d", fen / 100, Math.abs(fen % 100));
	}

	public static void printHexString(String hint, byte[] bytes) {
		Log.d(TAG, hint + ": " + bcd2Str(bytes));
	}
}
