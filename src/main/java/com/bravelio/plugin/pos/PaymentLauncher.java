/*
 * Starts a card payment on a paired POS device. It loads the flow's prompt config and the host
 * app's sound IDs, pads the order number into a 12-character request number, and hands the request
 * to a PosEventHandler on the main looper.
 */
package com.bravelio.plugin.pos;

import android.app.Activity;
import android.os.Looper;

import com.bravelio.plugin.common.ConfigLoader;
import com.bravelio.plugin.model.PayRequest;
import com.bravelio.plugin.pay.PayCallback;
import com.pax.comm.manager.proto.ConfigManager;

import java.lang.reflect.Field;

/**
 * POS机支付调用主程序
 *
 */
public class PaymentLauncher {

	/**
	 * These are raw resource IDs for prompt sounds; 0 means unresolved, and playSound then plays
	 * nothing.
	 */
	public static int confirmInfoRes = 0,
			  enterIdRes = 0,
			  enterPinRes = 0,
			  selectAppRes = 0,
			  swipeCardRes = 0,
			  transFailRes = 0,
			  transSuccRes = 0,
			  transCnclRes = 0,
			  payWaitingRes = 0;
	
	/**
	 * Reads a public static int field by name and returns 0 if the field is missing or unreadable.
	 */
	private static int readResId(Class<?> cls,String name){
		int result = 0;
		try{
			Field field = cls.getField(name);
			if(field!=null){
				result = Integer.parseInt( field.get(cls).toString() );
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 加载流程配置和语音资源ID
	 * @param context
	 */
	public static void loadResIds(Activity context){
		ConfigLoader.loadProcessConfig(context);
		
		// The lookup runs once, but if "swipecard" resolves to 0 it repeats on every call.
		if(PaymentLauncher.swipeCardRes==0){
			try{
				String pn = context.getPackageName();
				// This is the host app's generated raw-resource class, found by package name at
				// run time.
				Class<?> cls = Class.forName(pn+".R$raw");
				PaymentLauncher.swipeCardRes = readResId(cls,"swipecard");
				PaymentLauncher.enterPinRes = readResId(cls,"enterpin");
				PaymentLauncher.payWaitingRes = readResId(cls,"paywating");
				PaymentLauncher.transCnclRes = readResId(cls,"transcncl");
				PaymentLauncher.transFailRes = readResId(cls,"transfail");
				PaymentLauncher.transSuccRes = readResId(cls,"transsucc");
				PaymentLauncher.confirmInfoRes = readResId(cls,"confirminfo");
				PaymentLauncher.enterIdRes = readResId(cls,"enterid");
				PaymentLauncher.selectAppRes = readResId(cls,"selectapp");
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}

	public static void startPayment(Activity activity,String deviceName,PayRequest pr,PayCallback handler){
		// A null request returns without calling the callback.
		if(pr==null) return;
		loadResIds(activity);

		String orderNo = pr.getOrderNo();
		ConfigManager cfgManager = ConfigManager.getInstance(activity);
		// 订单号左补零，取后12位
		String requestNo = "000000000000"+orderNo;
		// Keeps the last 12 characters, so "12345" becomes "000000012345" and a longer number
		// keeps only its last 12.
		requestNo = requestNo.substring(requestNo.length()-12);
		PosRequest request = new PosRequest("81102101","12200013","订单支付",requestNo,"");
		new PosEventHandler(Looper.getMainLooper(),request,handler).start(activity,deviceName,cfgManager.bluetoothAddress,pr);
	}
}
