/*
 * Turns a pipe-separated string into HTML font markup. Segments containing '$' are coloured
 * orange, with every '$' removed, and the other segments are grey.
 */
package com.elravo.ifa.app.standard.ui.cash;

import android.text.TextUtils;

public class CashTextFormatter {
    private static String formattedText;

    /**
     * Null or empty input returns an empty string, and input without '|' comes back unchanged, '$'
     * included. Example: "T+1|$15:00" gives a grey "T+1" followed by an orange "15:00".
     */
    public static String formatSegments(String originalText) {
        formattedText = "";
        if (!TextUtils.isEmpty(originalText)) {
            if (originalText.indexOf("|") != -1) {
                String[] fundTypeArray = originalText.split("\\|");
                String[] fundTypeArrayFormat = new String[fundTypeArray.length];
                for (int i = 0; i < fundTypeArray.length; i++) {
                    if (fundTypeArray[i].indexOf('$') != -1) {
                        fundTypeArrayFormat[i] = fundTypeArray[i].replace("$", "");
                        formattedText += "<font color='#ff8d3f'>" + fundTypeArrayFormat[i] + "</font>";
                    } else {
                        formattedText += "<font color='#999999'>" + fundTypeArray[i] + "</font>";
                    }
                }
            } else {
                formattedText = originalText;
            }
        }
        return formattedText;
    }
}
