/*
 * Confirms an offline transfer order and places it through JSON-RPC calls run in the background,
 * turning server results into handler messages. PlaceOrderCallback maps success to 1002, error
 * code 11002 (an existing unpaid order) to 1003 and 11005 (over the allowed amount) to 1005;
 * handleOtherMessage then opens PayGroundResultActivity or a CommonConfirmDialog. The dialog
 * buttons retry with the suggested amount, open the unpaid order, or cancel it through
 * cancelInvoice, whose success sends 1004. Callbacks, dialogs and messages share state through the
 * activity's fields, so each callback sets those fields before it sends its message.
 */
package com.elravo.ifa.app.standard.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.PayPlaceOrderModel;
import com.elravo.ifa.app.standard.ui.invest.TradeDetailActivity;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.MoneyUtils;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.ToastUtils;
import com.elravo.king.framework.widget.CommonConfirmDialog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description: 线下支付风险超额 及 重复订单判断
 */
public class PayGroundValidateActivity extends BaseHeadActivity {
	
	/**
	 * Divisor for amounts shown in messages; integer division drops the remainder, e.g. 2,500,000
	 * shows as 2.
	 */
	private final int wanUnit = 1000 * 1000 ;
	private RateModel rateModel = null;
	// 获取下单所需信息
	String invoiceId = "";
	String productName = "";
	/**
	 * Set from an 11005 error detail: its amount becomes maxInvestable and its min becomes step.
	 */
	Long maxInvestable = 0l;
	Long step = 0l;
	private String productId="";
	private Long investAmount=0l;
	
	/**
	 * Filled by PlaceOrderCallback before message 1002 is sent; handleOtherMessage reads it.
	 */
	PayPlaceOrderModel placeOrderModel;
	
	/** 下单 */
	private void placeOrder(Long investAmount) {
		HashMap<String, Object> params = new HashMap<String, Object>(4);
		params.put( "productId", productId);
		// null means use the investAmount read from the Intent; the confirm dialog passes
		// maxInvestable instead, without changing the field.
		if (investAmount == null) {	
			params.put("amount", String.valueOf(this.investAmount));
		} else {
			params.put("amount", String.valueOf(investAmount));
		}
		params.put("compaign", "temp123");
		params.put("invoiceType", "2");
		
		String sendMessage = JsonRpc.buildRequestWithSession("1", "order.place_order", params);
		// The task is an inner class of BaseActivity, so it needs this activity as its enclosing
		// instance as well as the typed reference.
		runInBackground(new PlaceOrderCallback(this, this, sendMessage));
	}
	
	private void initData() {
			String name = "";
			Double amountPrice = 0.00;
			// Any failure while reading extras is only printed; name stays empty and amountPrice
			// stays 0, so the views below are still set.
			try {
				this.productId = getIntent().getStringExtra("product_id");
				
				Serializable serializableExtra = getIntent().getSerializableExtra("model_rate");
				if (serializableExtra != null) {
					rateModel = (RateModel) serializableExtra;
					
					TextView profitRateTV = (TextView)findViewById(R.id.txt_profitRate) ;
					profitRateTV.setText(rateModel.profitRate);
					TextView termTV = (TextView)findViewById(R.id.txt_term) ;
					termTV.setText(rateModel.term);
				}
				investAmount = getIntent().getLongExtra("investAmount", 0l);

				Long amount = Long.valueOf(getIntent().getLongExtra("amount", 0l));
				// The shown amount is the amount extra divided by 100, e.g. 150000 becomes 1500.0
				// for MoneyUtils; investAmount is a separate extra used when ordering.
				amountPrice = Double.valueOf(amount.longValue()*1.0/100);
				name = getIntent().getStringExtra("product_name");
			} catch (Exception e) {
				e.printStackTrace();
			}

			((TextView) findViewById(R.id.txt_product_name)).setText(name); // 产品名称
			TextView txt_invest_amount =(TextView) findViewById(R.id.txt_invest_amount) ;
			txt_invest_amount.setText(MoneyUtils.format(amountPrice)); // 投资金额
	}
	
	/** 取消锁单 */
	final void cancelInvoice(){
		HashMap<String, Object> param = new HashMap<String, Object>(1);
		param.put("invoiceId", invoiceId);

		String sendMessage = JsonRpc.buildRequestWithSession("1",
				"order.cancel_invoice", param);

		runInBackground(new CancelInvoiceCallback(this, this,
				sendMessage));
	}
	
	@Override
	protected void handleOtherMessage(Message msg) {
		if(msg.what == 1002){//下单成功
			Intent intent = new Intent();
			intent.setClass(this, PayGroundResultActivity.class);
			intent.putExtra("amount", placeOrderModel.getAmount());
			//倒计时时间
			int remainingSeconds = (int) (Long.parseLong(placeOrderModel.payEndTime) -
									Long.parseLong(placeOrderModel.currentTime));
			intent.putExtra("down_time", remainingSeconds);
			//到帐信息
			intent.putExtra("toAccountTime", placeOrderModel.toAccountTime);
			//转账信息（真实数据）
			intent.putExtra("realName", placeOrderModel.realName);
			intent.putExtra("bankId", placeOrderModel.bankId);
			intent.putExtra("bankName", placeOrderModel.bankName);
			intent.putExtra("bankCardNo", placeOrderModel.bankCardNo);
			//转账信息（理财号数据）
			intent.putExtra("ifaRealName", placeOrderModel.ifaRealName);
			intent.putExtra("ifaBankId", placeOrderModel.ifaBankId);
			intent.putExtra("ifaBankName", placeOrderModel.ifaBankName);
			intent.putExtra("ifaBankCardNo", placeOrderModel.ifaBankCardNo);
			
			startActivity(intent);
			
		}else if(msg.what == 1005){
			// 超额拦截引导
			String msgStr = "建议购买金额为" + maxInvestable / wanUnit;
			// Example with step 1,000,000: asking 5,000,000 with maxInvestable 3,000,000 takes the
			// first case; asking 2,500,000 leaves a gap of 500,000, smaller than step, and since
			// 3,000,000 - 2,000,000 ≥ 0 the message also suggests smaller amounts.
			if ((investAmount - maxInvestable) > 0) {
				msgStr = "剩余可投金额不足，当前最多可投" + maxInvestable / wanUnit + "万元";
			} else if (maxInvestable - investAmount > 0
					&& maxInvestable - investAmount < step) {
				if ((maxInvestable - step * 2) >= 0) {
					msgStr = "为保证募集完成，你可以购买" + maxInvestable / wanUnit
							+ "万元或者尝试其他更小的金额";
				} else {
					msgStr = "为保证募集完成，你可以购买" + maxInvestable / wanUnit
							+ "万元";
				}
			}

			// The confirm label always offers maxInvestable, whichever message was chosen.
			dialog = new CommonConfirmDialog(this, "提示", msgStr, "取消",
					"购买" + maxInvestable / wanUnit + "万", new CancelPayListener(this), new ConfirmPayListener(this));
			dialog.show();
		}else if(msg.what == 1003){
			/**
			 * 存在未锁单去支付的订单
			 */
			dialog = new CommonConfirmDialog(this, "提示", "您有一笔未支付订单,请先处理这个订单", "查看订单", "直接取消",new ViewOrderListener(
					this),  new DirectCancelListener(this));
			dialog.show() ;
			
		}else if (1004 == msg.what) {
			// 订单已取消
			if (dialog != null) {
				dialog.dismiss();
				ToastUtils.showToastTextWithDuration(this, "您的订单已取消", 2 * 1000);
			}
		}
	}

	CommonConfirmDialog dialog;

	public void buttonOnclick(View v) {
		// Only the pay-now button places an order, using the Intent's investAmount.
		if (R.id.bt_pay_now == v.getId()) { // 立即支付
			placeOrder(null);
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("线下转账订单");
		this.setTitleText("线下转账订单");

		initData();

	}


	/** 下单回调：成功 1002；未支付订单 1003；超额 1005 */
	static class PlaceOrderCallback extends BaseActivity.MapRequestTask {
		private final PayGroundValidateActivity activity;

		PlaceOrderCallback(BaseActivity outer, PayGroundValidateActivity activity, String url) {
			outer.super(url);
			this.activity = activity;
		}

		@Override
		protected void onSuccess(Map<?, ?> response) {
			// Only a non-null parsed result sends 1002; otherwise nothing happens on screen.
			activity.placeOrderModel = JsonUtils.fromJson(response.get("result"), PayPlaceOrderModel.class);
			if (activity.placeOrderModel != null) {
				activity.sendEmptyMessage(1002);
			}
		}

		@Override
		protected void onFailure(Map<?, ?> response) {
			String code = "";
			try {
				// The error entry is read as a JSON string holding code and data.detail. If
				// parsing fails after code is read, code still picks the message below and the
				// fields keep their earlier values.
				JSONObject error = new JSONObject((String) response.get("error"));
				code = error.getString("code");
				JSONObject detail = error.getJSONObject("data").getJSONObject("detail");
				if ("11002".equals(code)) {
					activity.invoiceId = detail.get("invoiceId").toString();
				} else if ("11005".equals(code)) {
					activity.maxInvestable = Long.parseLong(detail.get("amount").toString());
					activity.step = Long.parseLong(detail.get("min").toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if ("11002".equals(code)) {
				activity.sendEmptyMessage(1003);
			} else if ("11005".equals(code)) {
				activity.sendEmptyMessage(1005);
			} else {
				// Other codes fall back to the base task's failure handling.
				super.onFailure(response);
			}
		}
	}

	/** 取消锁单回调：成功 1004 */
	static class CancelInvoiceCallback extends BaseActivity.MapRequestTask {
		private final PayGroundValidateActivity activity;

		CancelInvoiceCallback(BaseActivity outer, PayGroundValidateActivity activity, String url) {
			outer.super(url);
			this.activity = activity;
		}

		@Override
		protected void onSuccess(Map<?, ?> response) {
			// Only success sends 1004, which dismisses the dialog and shows the toast.
			activity.sendEmptyMessage(1004);
		}
	}

	/** 按建议金额购买 */
	static class ConfirmPayListener implements View.OnClickListener {
		private final PayGroundValidateActivity activity;

		ConfirmPayListener(PayGroundValidateActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.dialog.dismiss();
			// Retries with maxInvestable as the amount.
			activity.placeOrder(activity.maxInvestable);
		}
	}

	static class CancelPayListener implements View.OnClickListener {
		private final PayGroundValidateActivity activity;

		CancelPayListener(PayGroundValidateActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.dialog.dismiss();
		}
	}

	/** 查看未支付订单 */
	static class ViewOrderListener implements View.OnClickListener {
		private final PayGroundValidateActivity activity;

		ViewOrderListener(PayGroundValidateActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.dialog.dismiss();
			Intent intent = new Intent(activity, TradeDetailActivity.class);
			// The invoiceId taken from the 11002 error detail is passed as the transaction id.
			intent.putExtra("transactionId", activity.invoiceId);
			activity.startActivity(intent);
		}
	}

	/** 直接取消未支付订单 */
	static class DirectCancelListener implements View.OnClickListener {
		private final PayGroundValidateActivity activity;

		DirectCancelListener(PayGroundValidateActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The dialog is not dismissed here; that happens on message 1004 once the server
			// confirms the cancel.
			activity.cancelInvoice();
		}
	}
}
