/*
 * Formats an amount with grouping commas and exactly two decimals, rounding half up. For example,
 * 1234.5 gives "1,234.50" and 0.125 gives "0.13".
 */
package com.elravo.king.framework.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 金额格式化：千分位，两位小数，如 1,234.50
 */
public class MoneyUtils {

    public static String format(double amount) {
        DecimalFormat df = new DecimalFormat("#,##0.00");
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(amount);
    }
}
