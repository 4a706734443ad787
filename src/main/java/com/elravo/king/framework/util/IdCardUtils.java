/*
 * Validates a resident ID number in the 15-digit or 18-digit form after trimming and upper-casing
 * it. Both forms must carry a real birth date. Only the 18-digit form has its check character
 * verified, using the two tables below.
 */
package com.elravo.king.framework.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 身份证号校验（15位或18位，18位校验末位校验码）
 */
public class IdCardUtils {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static boolean isValid(String idCard) {
        if (idCard == null) {
            return false;
        }
        String id = idCard.trim().toUpperCase();
        // The 15-digit form stores only a two-digit year, so "19" is prepended. For example,
        // digits "850230" become "19850230", which fails as 30 February. No check character is
        // tested in this form.
        if (id.matches("\\d{15}")) {
            return isDate("19" + id.substring(6, 12));
        }
        // Java's \d matches only ASCII 0-9, so the charAt(i) - '0' below always yields 0 to 9.
        if (!id.matches("\\d{17}[0-9X]")) {
            return false;
        }
        if (!isDate(id.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // The weighted sum picks the expected last character by its remainder mod 11. For example,
        // a sum of 200 gives 200 % 11 = 2, so the ID must end in 'X'.
        return CHECK_CODES[sum % 11] == id.charAt(17);
    }

    private static boolean isDate(String yyyyMMdd) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // Strict parsing rejects impossible dates such as 20230230 instead of rolling them into
        // March.
        sdf.setLenient(false);
        try {
            sdf.parse(yyyyMMdd);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
