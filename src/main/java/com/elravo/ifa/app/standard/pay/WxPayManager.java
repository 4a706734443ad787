/*
 * Starts WeChat Pay for an insurance invoice in two steps: requestPay asks the server for signed
 * pay parameters, and the parsed model is handed through a Handler to startPay, which fills a
 * PayReq and sends it with the shared IWXAPI. A single lazily built instance holds that API, the
 * model and a weak reference to the activity used for toasts. The static payState gates payment:
 * startPay proceeds only at 2000 and sets 3000 before sending.
 */
package com.elravo.ifa.app.standard.pay;

import android.os.Handler;
import android.os.Message;

import com.elravo.ifa.app.standard.model.WXPayModel;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.network.ResponseCallback;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.ToastUtils;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WxPayManager {
	/**
	 * Becomes 2000 once initApi ends, even if creating the API threw, and returns to 1 when a
	 * payment request is sent.
	 */
	public static int ready=1;
	public static int payState=2000;// 2000: idle, 3000: payment request sent
	private WXPayModel payModel;
	private IWXAPI api;
	private static WxPayManager instance;
	private WeakReference<BaseActivity> activityRef = new WeakReference<BaseActivity>(null);

	/**
	 * Only the first call builds the instance and resets payState; later calls return it as is, so
	 * the API stays tied to the first activity's application context.
	 */
	public static WxPayManager getInstance(BaseActivity activity) {
		if(instance==null) {
			instance=new WxPayManager(activity);
			payState=2000;
		}
		return instance;
	}
	private WxPayManager(BaseActivity activity) {
		initApi(activity);
	}
	private void initApi(BaseActivity activity) {
		this.activityRef=new WeakReference<BaseActivity>(activity);
		try {
			api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), "WX_APP_ID_PLACEHOLDER", false);
			api.registerApp("WX_APP_ID_PLACEHOLDER");
		} catch (Exception e) {
			LogUtil.logError("Marlo--", e.toString());
		}
		ready=2000;
	}
	/**
	 * The support check runs first and may post a toast even for a null model; payState moves to
	 * 3000 before sendReq, so a second call during the same payment stops at the guard.
	 */
	public synchronized void startPay(WXPayModel model) {
		boolean weChatSupport=checkWeChatSupport();
		if(weChatSupport==false || payState!=2000 || model==null) return;
		payState=3000;
		ready=1;
		PayReq req = new PayReq();
		req.appId = model.getAppid();
		req.partnerId = model.getPartnerid();
		req.prepayId = model.getPrepayid();
		req.nonceStr = model.getNoncestr();
		req.timeStamp = model.getTimestamp();
		req.packageValue = model.getPackageValue();
		req.sign = model.getSign();
		req.extData = "app data";
		api.sendReq(req);
	}
	private final int msgPay=1001;
	private final int msgError=1002;
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that created
	 * the manager; msgPay replays startPay with the model parsed in requestPay, and msgError shows
	 * msg.obj only while the activity is still alive.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case msgPay:
					if(payModel!=null) {
						startPay(payModel);
					} else {
						BaseActivity current = activityRef.get();
						if (current != null) ToastUtils.showToastText(current, "服务器数据错误");
					}
					break;
				case msgError:
					String error = (String) msg.obj;
					BaseActivity current = activityRef.get();
					if (current != null) ToastUtils.showToastText(current, error);
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Requests the WeChat payment parameters for an insurance order and starts the payment.
	 * @param activity
	 * @param invoiceId invoice id
	 */
	public void requestPay(BaseActivity activity,String invoiceId) {
		this.activityRef=new WeakReference<BaseActivity>(activity);
		HashMap<String, String> mapStr = new HashMap<String, String>(3);
		mapStr.put("invoiceId", invoiceId);
		mapStr.put("invoiceType", "9");
		mapStr.put("browseType", "android");
		String StringREQ = JsonRpc.buildRequest("1", "order.pay_insurance", mapStr);
		ResponseCallback callback = new ResponseCallback() {
			@Override
			public void onSuccess(Map<?, ?> result) {
				try {
					// A missing key or malformed JSON throws here and ends in the catch, so the
					// user sees the network error text.
					String payObject=new JSONObject(result.get("result").toString()).getString("weixin");
					// JsonUtils 按同名字段赋值，接不到 package 键；Gson 按 @SerializedName 读
					payModel = new Gson().fromJson(payObject, WXPayModel.class);
					if (payModel != null) {
						// Posted rather than called directly, so startPay runs on the handler's
						// thread instead of the callback's.
						Message msg = handler.obtainMessage(msgPay);
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					Message msg = handler.obtainMessage(msgError);
					msg.obj="网络连接错误";
					handler.sendMessage(msg);
				}
			}

			@Override
			public boolean onFailure(Map<?, ?> error) {
				return true;
			}
		};
		activity.runInBackground(activity.createRequestWithFlags(StringREQ, true, true, callback));
	}
	/**
	 * Returns false when WeChat is missing or its API level is below PAY_SUPPORTED_SDK_INT; the
	 * error text reaches the user later through the handler, not before this returns.
	 */
	public boolean checkWeChatSupport() {
		boolean weChatSupport=true;
		if (!api.isWXAppInstalled()) {
			weChatSupport=false;
			Message msg = handler.obtainMessage(msgError);
			msg.obj="您尚未安装微信客户端，无法支付哦！";
			handler.sendMessage(msg);
		} else if(api.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT){
			weChatSupport=false;
			Message msg = handler.obtainMessage(msgError);
			msg.obj="您的微信客户端版本较低,无法支付哦！";
			handler.sendMessage(msg);
		}
		return weChatSupport;
	}

}
