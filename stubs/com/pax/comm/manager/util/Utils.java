// Stand-in for the PAX comm-manager device SDK (com.pax.comm.manager.util.Utils), which is not
// served on Maven Central. Byte / hex-string helpers used by Proto; shorts are big-endian.
// The conversions are the app's own com.pax.mpos.util.Utils; only the spaced hex dump is its own.
package com.pax.comm.manager.util;

public class Utils {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** {0x90, 0x00} -> "9000" */
    public static String bcd2Str(byte[] bytes) {
        return com.pax.mpos.util.Utils.bcd2Str(bytes);
    }

    /** bytes[offset, offset+len) as "90 00 ..." */
    public static String byte2HexStr(byte[] bytes, int offset, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; bytes != null && i < offset + len && i < bytes.length; i++) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(HEX[(bytes[i] >> 4) & 0x0F]).append(HEX[bytes[i] & 0x0F]);
        }
        return sb.toString();
    }

    /** "9000" -> {0x90, 0x00}; an odd length is left-padded with 0 */
    public static byte[] str2Bcd(String str) {
        return com.pax.mpos.util.Utils.str2Bcd(str);
    }

    public static short shortFromByteArray(byte[] src, int offset) {
        return com.pax.mpos.util.Utils.shortFromByteArray(src, offset);
    }
}
