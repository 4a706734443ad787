/*
 * Starts the activity of class cls with an explicit intent that carries no extras or flags.
 */
package com.elravo.king.framework.util;

import android.content.Context;
import android.content.Intent;

public class IntentUtil {
	public static <T> void startActivity(Context context, Class<T> cls){
		Intent intent = new Intent();
		intent.setClass(context, cls);
		context.startActivity(intent);
	}
}
