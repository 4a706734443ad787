/*
 * Computes MD5 digests of a string or byte array and renders them as lowercase hex, two characters
 * per byte, giving 32 characters for the 16-byte digest.
 */
package com.elravo.king.framework.util;

import java.security.MessageDigest;

public final class Md5Util {
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5',
        '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String md5(String s) {
        // result starts as the input, so if MD5 were unavailable the string overload would return
        // its input unhashed, while the byte overload returns null.
        String result = s;

        try {
            //创建一个提供信息摘要算法的对象，初始化为md5算法对象
            MessageDigest md = MessageDigest.getInstance("MD5");

            //计算后获得字节数组
            md.update(s.getBytes());
            byte[] bytes = md.digest();
            result = toHex(bytes);
        } catch (java.security.NoSuchAlgorithmException e) {
        }

        return result;
    }

    public static String md5(byte[] source) {
        String result = null;
        try {
            //创建一个提供信息摘要算法的对象，初始化为md5算法对象
            MessageDigest md = MessageDigest.getInstance("MD5");

            //计算后获得字节数组
            md.update(source);
            byte[] bytes = md.digest();
            result = toHex(bytes);
        } catch (java.security.NoSuchAlgorithmException e) {
        }

        return result;
    }

    public static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            // The high nibble is masked and shifted first, so byte 0x3c gives '3' then 'c';
            // masking keeps negative bytes inside the 0–15 table range.
            sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4])
                .append(HEX_DIGITS[b[i] & 0x0f]);
        }

        return sb.toString();
    }
}
