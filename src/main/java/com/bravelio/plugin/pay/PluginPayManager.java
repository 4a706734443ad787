/*
 * Shares one manager instance that is rebound to the latest caller. pay records the terminal's
 * address in a static field and in the terminal service's config, then hands the activity, name,
 * request and callback to PaymentLauncher.
 */
package com.bravelio.plugin.pay;

import com.bravelio.plugin.model.PayRequest;
import com.bravelio.plugin.pos.PaymentLauncher;
import com.elravo.king.framework.app.BaseActivity;
import com.pax.comm.manager.proto.ConfigManager;

/**
 * POS机支付入口：记住当前设备（蓝牙地址），交给 PaymentLauncher 发起交易
 */
public class PluginPayManager {
	private static PluginPayManager instance;
	private static String deviceId;

	private BaseActivity activity;
	private String userId;

	private PluginPayManager() {
	}

	/**
	 * The instance is created once, but every call overwrites activity and userId, so pay uses
	 * whichever activity asked most recently.
	 */
	public static synchronized PluginPayManager getInstance(BaseActivity activity, String userId) {
		if (instance == null) {
			instance = new PluginPayManager();
		}
		instance.activity = activity;
		instance.userId = userId;
		return instance;
	}

	/**
	 * 当前设备号（蓝牙地址），未支付过时为 null
	 */
	public static String getDeviceId() {
		return deviceId;
	}

	/**
	 * 界面回到前台时调用。交易由终端推进，这里没有要恢复的状态
	 */
	public static void resume() {
	}

	/**
	 * 用蓝牙名为 deviceName、地址为 deviceNo 的终端支付
	 */
	public void pay(String deviceName, String deviceNo, PayRequest request, PayCallback callback) {
		// The static copy stays readable through getDeviceId without an instance; the config copy
		// is written before the launcher is started.
		deviceId = deviceNo;
		ConfigManager.getInstance(activity).bluetoothAddress = deviceNo;
		PaymentLauncher.startPayment(activity, deviceName, request, callback);
	}
}
