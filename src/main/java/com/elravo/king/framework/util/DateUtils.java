/*
 * Formats and parses dates, building a new SimpleDateFormat on every call.
 */
package com.elravo.king.framework.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date formatting utility.
 */
public class DateUtils {

    public static String formatTimestamp(long unixTimestamp, String pattern) {
        // Input is in seconds; for example 2 becomes 2000 ms.
        Date date = new Date(unixTimestamp * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    public static String formatDate(Date date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    public static Date parseDate(String dateString) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // This overload returns null instead of throwing when the text doesn't match yyyyMMdd.
        return sdf.parse(dateString, new ParsePosition(0));
    }
}
