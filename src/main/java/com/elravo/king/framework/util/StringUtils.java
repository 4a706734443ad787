/*
 * Provides null-tolerant string checks and a lenient int conversion; none of them throws on null.
 */
package com.elravo.king.framework.util;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * null 或 "" 为空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * null 或只含空白为空
     */
    public static boolean isBlank(String str) {
        // trim removes only characters up to U+0020, so an ideographic space U+3000 counts as not
        // blank.
        return str == null || str.trim().length() == 0;
    }

    /**
     * 全部为数字
     */
    public static boolean isNumeric(String str) {
        if (isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            // Character.isDigit also accepts non-ASCII digits such as full-width ones.
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 转成整数，不能转时为 0
     */
    public static int getInt(Object obj) {
        if (obj == null) {
            return 0;
        }
        if (obj instanceof Number) {
            // intValue truncates, so 3.9 gives 3, and a long outside the int range wraps.
            return ((Number) obj).intValue();
        }
        try {
            // A decimal string such as "12.5", or an out-of-range number, throws and yields 0.
            return Integer.parseInt(obj.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
