/*
 * Converts between ASCII hex digits and packed nibbles, reads BCD bytes as decimal numbers and
 * plain bytes as big-endian integers, and encodes integers by packing their hex text. The
 * LEFTADJUST/RIGHTADJUST flag decides where an odd digit count gets its padding nibble. For a
 * round trip, BcdToAscii needs the same flag and length that AsciiToBcd used.
 */
package com.pax.mpos.process.posp.util;

public class ConverTool {	
	
	/**
	 * Flag values for left_or_right; any value other than RIGHTADJUST behaves like left
	 * adjustment.
	 */
	public static int LEFTADJUST = 0;
	public static int RIGHTADJUST = 1;
	/**
	 * Packs two hex digits per byte. Right-adjusted, "123" gives {0x01,0x23} because j=1 leaves a
	 * zero high nibble first; left-adjusted it gives {0x12,0x30}.
	 */
	public static byte[] AsciiToBcd(byte[] asc_buf , int asc_len, int left_or_right) {
		byte[] bcd_buf = new byte[(asc_len + 1) / 2];
		int j = 0;
		byte tmp = 0;
		
		if ((asc_len % 2 == 1) && (left_or_right == RIGHTADJUST)) {
			tmp = (byte) 0x00;
			j = 1;
		}

		for (int k = 0; k < asc_len; k++) {
			if ((asc_buf[k ] >= 0x30)
					&& (asc_buf[k ] <= 0x39))
				tmp = (byte) (asc_buf[k ] - 0x30);
			if ((asc_buf[k ] >= 0x61)
					&& (asc_buf[k ] <= 0x66))
				tmp = (byte) (asc_buf[k ] - 0x61 + 10);
			if ((asc_buf[k ] >= 0x41)
					&& (asc_buf[k ] <= 0x46))
				tmp = (byte) (asc_buf[k ] - 0x41 + 10);
			// Each digit is ORed into the low nibble; when (k+j) is even the byte is shifted left
			// so that the next digit fills the low nibble.
			bcd_buf[(k + j) / 2] = (byte) (bcd_buf[(k + j) / 2] | tmp);
			if (((k + j) % 2) == 0)
				bcd_buf[(k + j) / 2] = (byte) (bcd_buf[(k + j) / 2] << 4);
		}
		return bcd_buf;
	}

	/**
	 * Unpacks asc_len nibbles into uppercase hex characters; with RIGHTADJUST and an odd asc_len,
	 * j=1 skips the leading pad nibble.
	 */
	public static byte[] BcdToAscii(byte[] bcd_buf, int asc_len,
			int left_or_right) {
		byte[] asc_buf = new byte[asc_len];
		int k = 0;
		int j = 0;
			if ((asc_len % 2 == 1) && (left_or_right == RIGHTADJUST))
				j = 1;

			for (k = 0; k < asc_len; k++) {
				byte tmp;
				if (((k + j) % 2) == 0)
					tmp = (byte) (bcd_buf[(k + j) / 2] >> 4);
				else
					tmp = bcd_buf[(k + j) / 2];
				tmp = (byte) (tmp & 0x0F);
				// Values 0–9 become '0'–'9', and adding 0x37 maps 10–15 to 'A'–'F'.
				if ((tmp >= (byte) 0x00) && (tmp <= (byte) 0x09))
					tmp += (byte) 0x30;
				else
					tmp += (byte) 0x37;
				asc_buf[k] = tmp;
			}
		
		return asc_buf;
	}
	
	/**
	 * Reads one byte as two decimal digits, e.g. 0x45 gives 45.
	 */
	public static int BcdToInt(byte i1) {	
		int i2 = i1;
		return (((i2 >> 4) & 0x000F) * 10) + (i2 & 0x000F);
	}

	public static int BcdToInt(byte[] bcd_buf) {
		int ret = 0;
		for(int i = 0; i < bcd_buf.length; i=i+1){			
			// Each byte adds two decimal digits, so {0x12,0x34} gives 1234.
			ret = ret*100 + BcdToInt(bcd_buf[i]);
		}
		return ret;
	}
	
	public static int BcdToInt(byte[] bcd_buf, int buf_len) {
		int ret = 0;
		for(int i = 0; i < buf_len; i++){			
			ret = ret*100 + BcdToInt(bcd_buf[i]);
		}
		return ret;
	}
	
	public static long BcdToLong(byte[] bcd_buf) {
		long ret = 0L;
		for(int i = 0; i < bcd_buf.length; i++){			
			ret = ret*100 + BcdToInt(bcd_buf[i]);
		}
		return ret;
	}
	
	public static long BcdToLong(byte[] bcd_buf, int buf_len) {
		long ret = 0L;
		for(int i = 0; i < buf_len; i=i+1){			
			ret = ret*100L + BcdToInt(bcd_buf[i]);
		}
		return ret;
	}
	
	public static int ByteToInt(byte[] src, int srcLen){	
		int ret = 0;
		for(int i = 0; i < srcLen; i=i+1){
			// Big-endian accumulation; with more than four bytes, the earlier ones are shifted out
			// of the int.
			ret = (ret << 8) + (src[i] & 0xFF);
		}
		return ret;
	}
	
	public static int ByteToInt(byte[] src){
		int ret = 0;
		for(int i = 0; i < src.length; i++){
			ret = (ret << 8) + (src[i] & 0xFF);
		}
		return ret;
	}
	
	public static long ByteToLong(byte[] src){
		long ret = 0L;
		for(int i = 0; i < src.length; i=i+1){
			ret = (ret << 8) + (src[i] & 0xFF);
		}
		return ret;
	}
	
	public static long ByteToLong(byte[] src, int srcLen){
		long ret = 0L;
		for(int i = 0; i < srcLen; i=i+1){
			ret = (ret << 8) + (src[i] & 0xFF);
		}
		return ret;
	}
	
	public static void ClearBuffer(byte[] buf){
		for(int i = 0; i < buf.length; i=i+1)
			buf[i] = (byte) 0x00;
	}
	
	/**
	 * Packs the hex text of val right-adjusted, so 123215 ("1e14f") gives {0x01,0xE1,0x4F}, and
	 * ByteToInt turns that back into 123215.
	 */
	public static byte[] IntToByte(int val){
		byte[] tmp = Integer.toHexString(val).getBytes();
		return ConverTool.AsciiToBcd(tmp, tmp.length, ConverTool.RIGHTADJUST);
	}
	
	public static byte[] LongToByte(long val){		
		byte[] tmp = Long.toHexString(val).getBytes();
		return ConverTool.AsciiToBcd(tmp, tmp.length, ConverTool.RIGHTADJUST);
	}
	/**
	 * Prints 123215, its hex 1E14F, the round trip 123215, and then 481 from reading only the
	 * first two bytes {0x01,0xE1}.
	 */
	public static void main(String[] args){
		System.out.println(Integer.valueOf(123215).toString());
		System.out.println(Integer.toHexString(123215).toUpperCase());
		System.out.println(ConverTool.ByteToInt(ConverTool.IntToByte(123215)));
		System.out.println(ConverTool.ByteToInt(ConverTool.IntToByte(123215), 2));
	}

}
