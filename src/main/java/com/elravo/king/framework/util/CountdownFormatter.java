/*
 * Renders a countdown as an HTML snippet in which each of day, hour, minute and second is wrapped
 * in a font tag of the given colour and followed by its Chinese unit character.
 */
package com.elravo.king.framework.util;

public class CountdownFormatter {

    /**
     * 倒计时格式化
     */
    public static String formatCountdown(long day, long hour, long minute, long second, String colour){

        StringBuffer diffTime = new StringBuffer();

        // For day 1 and colour red, the first part reads <font color='red'>1</font>天; numbers are
        // appended as given, with no zero padding.
        diffTime.append("<font color='" + colour + "'>")
                .append(day)
                .append("</font>天")
                .append("<font color='" + colour + "'>")
                .append(hour)
                .append("</font>时")
                .append("<font color='" + colour + "'>")
                .append(minute)
                .append("</font>分")
                .append("<font color='" + colour + "'>")
                .append(second)
                .append("</font>秒");

        return diffTime.toString();

    }

}
