/*
 * Returns the device's ANDROID_ID from secure settings and caches the first successful read in a
 * static field, so later calls skip the lookup.
 */
package com.elravo.king.framework.util;

import android.content.Context;

public class DeviceIdUtil {

	
    private static String cachedValue = null;

    
	private static String androidId = null;
    
    public static String getAndroidId(Context context){
		if (androidId != null){
			return androidId;
		}else{
			try {
				// Concatenating with "" turns a null setting into the text "null", which is then
				// cached like any other value.
				androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);

				return androidId;
			}catch (Exception e){
				e.printStackTrace();
				return "";
			}
		}
	}
}
