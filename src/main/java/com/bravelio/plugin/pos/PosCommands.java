/*
 * Builds one function request per step of a transaction and dispatches it to the terminal service.
 * fn packs a function name and key/value arguments into an MPosJson. send wraps that JSON in an
 * MPosMessage and passes it to the MPosService obtained for the given activity and handler. Each
 * public method sends event 6, except showWaiting, which answers a refresh callback with event 4.
 */
package com.bravelio.plugin.pos;

import android.app.Activity;

import com.pax.comm.manager.proto.ConfigManager;
import com.pax.mpos.data.MPosJson;
import com.pax.mpos.service.MPosHandler;
import com.pax.mpos.service.MPosMessage;
import com.pax.mpos.service.MPosService;

import org.json.JSONObject;

/**
 * 发往终端服务的命令。每个方法发出交易流程的下一步（FN），结果以消息 7/8 回到 handler：
 * connect → readTerminalInfo，queryDevice → checkDeviceStaus，checkDeviceStatus → transactionStart，
 * transactionStart → readCard，readCardInsert → emvProcess，readCardSwipe → inputPIN，
 * inputPin → onlineProcess，completeTransaction → transactionEnd。
 */
public class PosCommands {
	/** 交易请求（消息 6） */
	private static final int EVENT_FUNCTION = 6;
	/** 回复界面刷新回调（消息 4） */
	private static final int EVENT_APPCALLBACK_RESULT = 4;

	/**
	 * Returns the result of depatchEvent; every public method here discards it.
	 */
	private static boolean send(Activity activity, MPosHandler handler, int event, MPosJson json) {
		return MPosService.getInstance(activity, handler).depatchEvent(event, new MPosMessage(json.getJson()));
	}

	/**
	 * keyValues alternates name and value, and a null value is sent as "". The i + 1 bound drops a
	 * trailing name that has no value. For example, ("a", "b", "c") adds a = b: at i = 2 the test
	 * is 3 < 3, so "c" is skipped.
	 */
	private static MPosJson fn(String name, String... keyValues) {
		MPosJson json = new MPosJson(name);
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			json.addArgToArgs(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
		}
		return json;
	}

	/**
	 * 连接蓝牙地址为 mac 的终端并读取终端信息
	 */
	public static void connect(Activity activity, MPosHandler handler, String deviceName, String mac) {
		// deviceName is not used; only the address is written to the shared config before
		// readTerminalInfo is sent.
		ConfigManager.getInstance(activity).bluetoothAddress = mac;
		send(activity, handler, EVENT_FUNCTION, fn("readTerminalInfo"));
	}

	/**
	 * 回复终端的等待提示（refreshWebUi 回调）
	 */
	public static void showWaiting(Activity activity, boolean shown, MPosHandler handler) {
		// shown chooses status word 0x9000, otherwise 0x6F02; the reply goes out as event 4, not
		// 6.
		MPosJson json = new MPosJson("refreshWebUi", (short) (shown ? 0x9000 : 0x6F02), null);
		send(activity, handler, EVENT_APPCALLBACK_RESULT, json);
	}

	/**
	 * Despite the names, this method sends the status check, while checkDeviceStatus below sends
	 * transactionStart.
	 */
	public static void queryDevice(Activity activity, MPosHandler handler) {
		send(activity, handler, EVENT_FUNCTION, fn("checkDeviceStaus"));
	}

	public static void checkDeviceStatus(Activity activity, String productCode, String merchantCode,
										 String description, String orderNo, String remark, String deviceId,
										 String appTxSer, String combination, String calculateTransCode,
										 MPosHandler handler) {
		// Parameter names differ from the keys: description goes to transName, productCode to
		// transType, merchantCode to exTransType, orderNo to posSer, remark to field and deviceId
		// to sn. amount and checkCode are always sent empty.
		send(activity, handler, EVENT_FUNCTION, fn("transactionStart",
				"transName", description, "transType", productCode, "exTransType", merchantCode,
				"amount", "", "checkCode", "", "posSer", orderNo, "field", remark, "sn", deviceId, "appTxSer", appTxSer,
				"combinationTrans", combination, "isCalculateTransCode", calculateTransCode));
	}

	public static void transactionStart(Activity activity, String inputMode, String isShowTips, String isInCard,
										String wkDerive, String fallback, String howTimes, MPosHandler handler) {
		// inputMode is sent under the key inputType; the other keys match their parameter names.
		send(activity, handler, EVENT_FUNCTION, fn("readCard",
				"inputType", inputMode, "isShowTips", isShowTips, "isInCard", isInCard,
				"wkDerive", wkDerive, "fallback", fallback, "howTimes", howTimes));
	}

	public static void readCardInsert(Activity activity, String amount, MPosHandler handler) {
		// The amount travels as privateField, the same key inputPin uses.
		send(activity, handler, EVENT_FUNCTION, fn("emvProcess", "privateField", amount));
	}

	public static void readCardSwipe(Activity activity, String isShowTips, MPosHandler handler) {
		// isShowTips is sent under the key inputMode.
		send(activity, handler, EVENT_FUNCTION, fn("inputPIN", "inputMode", isShowTips));
	}

	public static void inputPin(Activity activity, String amount, MPosHandler handler) {
		send(activity, handler, EVENT_FUNCTION, fn("onlineProcess", "privateField", amount));
	}

	public static void completeTransaction(Activity activity, MPosHandler handler) {
		send(activity, handler, EVENT_FUNCTION, fn("transactionEnd"));
	}

	public static void activateDevice(Activity activity, MPosHandler handler) {
		send(activity, handler, EVENT_FUNCTION, fn("deviceActive"));
	}

	public static void updateApp(Activity activity, MPosHandler handler) {
		send(activity, handler, EVENT_FUNCTION, fn("appUpdate"));
	}
}
