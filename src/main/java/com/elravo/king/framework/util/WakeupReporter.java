/*
 * Sends an app-open event to PiwikTracking, labelled wakeup or sleep, with the current time as a
 * Unix timestamp string; any failure is printed and dropped.
 */
package com.elravo.king.framework.util;

import com.elravo.ifa.app.standard.piwik.PiwikTracking;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WakeupReporter {
	public static void reportWakeState(boolean isWakeup){
		// 获取当前时间，精确到秒
		try{
			// Formatting to whole seconds drops the milliseconds before CommonUtil.toUnixTime
			// converts the text.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date curDate =  new Date(System.currentTimeMillis());
			String datetime = simpleDateFormat.format(curDate);
			long timeUnix = CommonUtil.toUnixTime(datetime,"yyyy-MM-dd HH:mm:ss");

			if(isWakeup){
				PiwikTracking.trackAppOpen("wakeup",timeUnix+"");
			}else {
				PiwikTracking.trackAppOpen("sleep",timeUnix+"");
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
