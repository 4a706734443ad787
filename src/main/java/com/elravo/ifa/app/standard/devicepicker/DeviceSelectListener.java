package com.elravo.ifa.app.standard.devicepicker;

import com.elravo.ifa.app.standard.model.DeviceInfo;

/**
 * 设备选择监听
 * 
 */
public interface DeviceSelectListener {
	/**
	 * 用户选择后，做的动作
	 * @param deviceInfo
	 */
	void onDeviceSelected(DeviceInfo deviceInfo);
}
