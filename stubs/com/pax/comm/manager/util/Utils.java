// Stand-in for the PAX comm-manager device SDK (com.pax.comm.manager.util.Utils), which is not
// served on Maven Central. Byte / hex-string helpers used by Proto; shorts are big-endian.
package com.pax.comm.manager.util;

public class Utils {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** {0x90, 0x00} -> "9000" */
    public static String bcd2Str(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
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
            out[i] = (byte) (((hi < 0 ? 0 : hi) << 4) | (lo < 0 ? 0 : lo));
        }
        return out;
    }

    public static short shortFromByteArray(byte[] src, int offset) {
        return (short) (((src[offset] & 0xFF) << 8) | (src[offset + 1] & 0xFF));
    }
}
