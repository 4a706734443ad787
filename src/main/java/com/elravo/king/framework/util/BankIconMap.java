/*
 * Maps bank code strings to drawable resource IDs for bank icons; the table is filled once by the
 * static initializer, and getBankIconRes falls back to the "1000" icon when a code has no entry.
 */
package com.elravo.king.framework.util;

import com.elravo.ifa.app.standard.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Bank icon mapping by code.
 */
public class BankIconMap {

    /**
     * Public and mutable, so entries added elsewhere at runtime are also used by getBankIconRes.
     */
    public static Map<String, Integer> bankIconMap = new HashMap<String, Integer>();

    public static int getBankIconRes(String bankCode) {
        if (bankIconMap.get(bankCode) != null) {
            return bankIconMap.get(bankCode);
        } else {
            // Unknown or null codes get the "1000" icon, for example "2000" yields bank_1000; if
            // that entry were removed, unboxing the null here would throw.
            return bankIconMap.get("1000");
        }
    }

    static {
        // Map bankCode to icon resource ID
        bankIconMap.put("1000", R.drawable.bank_1000);
        bankIconMap.put("1001", R.drawable.bank_1001);
        bankIconMap.put("1002", R.drawable.bank_1002);
        bankIconMap.put("1003", R.drawable.bank_1003);
        bankIconMap.put("1004", R.drawable.bank_1004);
        bankIconMap.put("1005", R.drawable.bank_1005);
        bankIconMap.put("1006", R.drawable.bank_1006);
        bankIconMap.put("1007", R.drawable.bank_1007);
        bankIconMap.put("1008", R.drawable.bank_1008);
        bankIconMap.put("1009", R.drawable.bank_1009);
        bankIconMap.put("1010", R.drawable.bank_1010);
        bankIconMap.put("1011", R.drawable.bank_1011);
        bankIconMap.put("1012", R.drawable.bank_1012);
        bankIconMap.put("1013", R.drawable.bank_1013);
        bankIconMap.put("1014", R.drawable.bank_1014);
        bankIconMap.put("1015", R.drawable.bank_1015);
        bankIconMap.put("1016", R.drawable.bank_1016);
        bankIconMap.put("1017", R.drawable.bank_1017);
    }
}
