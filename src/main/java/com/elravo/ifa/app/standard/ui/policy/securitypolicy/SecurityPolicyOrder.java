/*
 * Places an insurance policy order and then sends the user to the payment screen. placeOrder posts
 * the form as an "order.place_order" JSON-RPC request. Either a success or a failure with code
 * "11051" stores orderId and invoiceId. loadValidPayments then asks "order.get_valid_payment" for
 * the user's bank card and the usable payment methods. navigateToPay hands these and orderId to
 * PayValidateActivity and finishes the host activity; the network callbacks only write shared
 * fields, and every toast, dialog and navigation is posted through the supplied handler.
 */
package com.elravo.ifa.app.standard.ui.policy.securitypolicy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.elravo.ifa.app.standard.model.PayValidPaymentModel;
import com.elravo.ifa.app.standard.model.SecurityPolicyModel;
import com.elravo.ifa.app.standard.model.UserBankCardModel;
import com.elravo.ifa.app.standard.ui.pay.PayValidateActivity;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.network.ResponseCallback;
import com.elravo.king.framework.util.ActionCallback;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.util.ToastUtils;
import com.elravo.king.framework.widget.CommonAlertDialog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保单下单并跳转支付
 *
 */
public class SecurityPolicyOrder {
	private BaseActivity activity;
	private Handler handler;
	
	/**
	 * orderId and invoiceId are written by placeOrder's callbacks before loadValidPayments runs,
	 * so placeOrder must finish first.
	 */
	private String orderId;
	private String invoiceId;
	/**
	 * Filled by loadValidPayments; navigateToPay treats null as no payment method.
	 */
	private List<PayValidPaymentModel> validPayments;
	private UserBankCardModel userBankCard;
	
	public SecurityPolicyOrder(BaseActivity activity,
			Handler handler) {
		super();
		this.activity = activity;
		this.handler = handler;
	}

	/**
	 * 加载可用的支付方式
	 */
	private void loadValidPayments() {
		// Relies on invoiceId from an earlier order response; capacity 1 matches the single
		// parameter.
		HashMap<String, String> params = new HashMap<String, String>(1);
		params.put("invoiceId", invoiceId);
		
		String request = JsonRpc.buildRequest("1", "order.get_valid_payment", params);
		
		activity.runInBackground(activity.createRequestWithFlags(request, true, true, new ResponseCallback() {
			@Override
			public void onSuccess(Map<?, ?> info) {
				String result = (String)info.get("result");
				// Any parse failure, such as a missing "userBankCard" or "validPayment" key, lands
				// in the catch and shows the failure toast instead of navigating.
				try {
					JSONObject response = new JSONObject(result);
					String userBankCardStr = response.getString("userBankCard");
					userBankCard = JsonUtils.fromJson(
							userBankCardStr, UserBankCardModel.class);
					String validPaymentStr = response.getString("validPayment");
					validPayments = JsonUtils.fromJsonList(
							validPaymentStr, PayValidPaymentModel.class);
					
					navigateToPay();
				} catch (Exception e) {
					e.printStackTrace();
					showMessage("数据请求失败");
				}
			}

			@Override
			public boolean onFailure(Map<?, ?> info) {
				showMessage("数据请求失败");
				return true;
			}
		}));
	}
	
	/**
	 * 显示提示信息
	 * @param msg
	 */
	private void showMessage(final String msg) {
		// Posted so the toast runs on the handler's thread; a null or empty msg posts a runnable
		// that shows nothing, which is how placeOrder's failure paths stay silent.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!StringUtils.isEmpty(msg)) {
					activity.showShortToast(msg);
				}
			}
		});
	}
	
	/**
	 * 跳转到支付页
	 */
	private void navigateToPay() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				// Null means loadValidPayments never parsed a list; an empty list still opens the
				// payment page.
				if (validPayments != null) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("orderId", orderId);
					bundle.putString("fromPageFlag", "HealthNotificationActivity");
					// The cast requires the list object to be Serializable.
					bundle.putSerializable("pose_validModels", (Serializable) validPayments);
					bundle.putSerializable("user_bankcard", userBankCard);
					bundle.putBoolean("isPolicy", true);//从保单页过去
					intent.putExtras(bundle);
					intent.setClass(activity, PayValidateActivity.class);
					activity.startActivity(intent);
					// Finishing the host activity after starting payment takes it off the back
					// stack.
					activity.finish();
				} else {
					ToastUtils.showToastText(activity, "无可用支付方式");
				}
				
			}
			
		});
	}
	/**
	 * 保单下单
	 * @param model
	 */
	public void placeOrder(SecurityPolicyModel model) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("notice", model.notice);
		params.put("email", model.email);
		params.put("productId", model.productId);
		params.put("compaign", model.compaign);
		params.put("provinceCode", model.provinceCode);
		params.put("cityCode", model.cityCode);
		params.put("address", model.address);
		params.put("amount", model.amount);
		params.put("relation", model.relationCode);
		params.put("relationName", model.relationName);
		params.put("relationID", model.relationID);
		params.put("bankName", model.bankName);
		params.put("bankNum", model.bankNum);
		params.put("bankId", model.bankId);
		
		params.put("idcardType", model.idcardType);
		params.put("birthday", model.birthday);
		params.put("gender", model.sex);
		// TextUtils.isEmpty is true for null as well as "", so a missing height, weight or income
		// is sent as "" rather than null; the other fields are put as they are.
		params.put("height", TextUtils.isEmpty(model.tall) ? "" : model.tall);
		params.put("weight", TextUtils.isEmpty(model.weight) ? "" : model.weight);
		params.put("income", TextUtils.isEmpty(model.salary) ? "" : model.salary);
		
		String request = JsonRpc.buildRequest("1", "order.place_order", params);
		
		activity.runInBackground(activity.createRequestWithFlags(request, true, true, new ResponseCallback() {

			@Override
			public void onSuccess(Map<?, ?> info) {
				try {
					// orderId and invoiceId must both be present; otherwise the catch shows the
					// failure toast and payment methods are never queried.
					JSONObject response = new JSONObject(info.get("result").toString());
					orderId = response.getString("orderId");
					invoiceId = response.getString("invoiceId");
					//下单成功后查询可用的支付方式
					loadValidPayments();
				} catch (Exception e) {
					e.printStackTrace();
					showMessage("数据请求失败");
				}
				
			}

			@Override
			public boolean onFailure(Map<?, ?> info) {
				String error = (String) info.get("error");
				boolean alert = true;
				try {
					JSONObject errorObj = new JSONObject(error);
					// Code "11051" is the one failure that still goes on to payment: the order's
					// ids are parsed out of data and then detail, a dialog shows the server
					// message, and its button loads payment methods for that order.
					if ("11051".equals(errorObj.getString("code"))) {
						// data 与 detail 都是嵌套的 JSON 字符串
						String data = errorObj.getString("data");
						String detail = new JSONObject(data).getString("detail");
						JSONObject orderObj = new JSONObject(detail);
						orderId = orderObj.getString("orderId");
						invoiceId = orderObj.getString("invoiceId");
						
						final String message = errorObj.getString("message");
						
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								new CommonAlertDialog(activity, "提示", message, "我知道了", new ActionCallback() {
									
									@Override
									public void onAction() {
										loadValidPayments();
									}
									
								}).show();
							}
						});
						
						// alert is returned to the framework; it is false only on this path and
						// true for other codes or unparsable error JSON.
						alert = false;
					} else {
						showMessage(null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showMessage(null);
				}
				return alert;
			}
			
		}));
	}
}
