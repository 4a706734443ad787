/*
 * Builds values for POS requests: a time-based id and the device id from PluginPayManager.
 */
package com.bravelio.plugin.pos;

import android.annotation.SuppressLint;
import android.content.Context;

import com.bravelio.plugin.pay.PluginPayManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * POS机工具
 *
 */
public class PosUtils {

    @SuppressLint("SimpleDateFormat")
    public static String generateId(){
        // Returns 16 characters: the 15-digit yyMMddHHmmssSSS timestamp followed by one random
        // digit from 0 to 9.
        return new SimpleDateFormat("yyMMddHHmmssSSS").format(new Date())+(int)(Math.random()*10);
    }

    private static List<String> pendingIds = new ArrayList<String>();

    public static String getDeviceId(Context context){
        return PluginPayManager.getDeviceId();
    }

}
