/*
 * Reads the system's cached last location into a LocationData without blocking, and never returns
 * null; only latitude and longitude are filled.
 */
package com.pax.mpos.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.pax.mpos.data.LocationData;

/**
 * 定位：取系统最近一次的网络或 GPS 位置
 */
public class LBSUtils {
	private Context context;

	public LBSUtils(Context context) {
		this.context = context;
	}

	/**
	 * 取位置；没有已知位置时经纬度为空。timeout 为最长等待毫秒数（这里只读最近位置，不等待）
	 */
	public LocationData getLocation(long timeout) {
		LocationData data = new LocationData();
		// A missing location service (lm null) and a SecurityException both end with the same
		// empty LocationData.
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location location = null;
			if (lm != null) {
				// The network fix is tried first and GPS only when it is null; neither call asks
				// for a new fix.
				location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (location == null) {
					location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				}
			}
			if (location != null) {
				data.setLat(String.valueOf(location.getLatitude()));
				data.setLon(String.valueOf(location.getLongitude()));
			}
		} catch (SecurityException e) {
			// 没有定位权限时返回空位置
		}
		return data;
	}
}
