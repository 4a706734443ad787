/*
 * Shows the payment-complete screen for a policy order from intent extras and decides whether the
 * next button opens the trade detail screen directly or first sends an order.visit_policy request
 * with the order id. readIntentExtras runs at the start of initLayout because every visibility and
 * text rule reads the fields it fills. A successful request sends message 101 to the screen.
 * handleOtherMessage shows a one-time confirmation dialog that leads on to the trade details. The
 * checkbox row toggles agreed and enables or disables the next button, and the agreement link
 * opens the intro page only while the notice section is visible.
 */
package com.elravo.ifa.app.standard.ui.policy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;
import com.elravo.ifa.app.standard.ui.invest.TradeDetailActivity;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.widget.CommonAlertDialog;

import java.util.HashMap;
import java.util.Map;

public class PolicyPayResultActivity extends BaseHeadActivity {
	/**是否勾选同意协议*/
	private Boolean agreed = true;
	private String orderId ="";
	private String policyName ="";
	private String policyId ="";
	private String insuranceIntroUrl = "";
	private String needVisitInsurance = "";
	private TextView successHintText,policyNameText,agreementText,amountText,policyIdText;
	private LinearLayout needKnowLayout,checkboxLayout;
	private Button nextButton;
	private ImageView protocolImage;
	private String amount = "";//金额
	private String isFirstInvest = "";
	private String transactionId = "";
	private String productCode = "";//产品代码
	private String payedTips = "";
	private String secondaryCategory = "";
	private String contnoTips = "";
	private CommonAlertDialog confirmedDialog;
	private void readIntentExtras() {
		if(getIntent()!=null){
			Bundle bundle = getIntent().getExtras();
			if(bundle!=null){
				
				// Only policyId and needVisitInsurance get defaults. The other getString calls set
				// their field to null when the extra is missing, replacing the empty-string
				// initial value.
				policyId = bundle.getString("policyId", "");
				amount = bundle.getString("amount");
				isFirstInvest = bundle.getString("isFirstInvest");
				orderId = bundle.getString("orderId");
				policyName = bundle.getString("policyName");
				transactionId = bundle.getString("transactionId");
				productCode = bundle.getString("productCode");
				insuranceIntroUrl = bundle.getString("insurance_intro_url");
				payedTips = bundle.getString("payedTips");
				secondaryCategory = bundle.getString("secondaryCategory");
				contnoTips = bundle.getString("contnoTips");
				// The default "0" is treated like any value other than "1", so it hides the notice
				// section for category "2".
				needVisitInsurance = bundle.getString("needVisitInsurance", "0");
			}

		}
		
	}
	
	private void openTradeDetail() {
		Intent intent = new Intent(PolicyPayResultActivity.this,TradeDetailActivity.class);
		intent.putExtra("transactionId", transactionId);
		startActivity(intent);
		// Finishing here means going back from the trade details does not return to this result
		// screen.
		finish();
	}

	@Override
	protected void handleOtherMessage(Message msg) {
		// Hides the loading indicator, then shows the confirmation dialog. The dialog is built on
		// first use and reused, and the isShowing check keeps a repeated message from showing it
		// twice.
		super.handleOtherMessage(msg);
		hideLoading();
		if(confirmedDialog==null){
			confirmedDialog = new CommonAlertDialog(PolicyPayResultActivity.this,"提示","您的保单已确认成功","我知道了", new OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmedDialog.dismiss();
					Intent intent = new Intent(PolicyPayResultActivity.this,TradeDetailActivity.class);
					intent.putExtra("transactionId", transactionId);
					startActivity(intent);
					finish();
				}
			});
		}
		if(!confirmedDialog.isShowing()){
			confirmedDialog.show();
		}
	}
	
	@Override
	protected void initLayout() {
		super.initLayout();
		readIntentExtras();
		
		successHintText = (TextView) findViewById(R.id.txt_successHint1);
		protocolImage = (ImageView) findViewById(R.id.ifa_protocol_img);
		agreementText = (TextView) findViewById(R.id.txt_agreement);
		needKnowLayout = (LinearLayout) findViewById(R.id.ll_needKnowInfo);//用户需知
		checkboxLayout = (LinearLayout) findViewById(R.id.ll_click);//选择框
		amountText = (TextView) findViewById(R.id.txt_amount);
		policyNameText = (TextView) findViewById(R.id.txt_policyName);
		policyIdText = (TextView) findViewById(R.id.txt_policyId);
		nextButton = (Button) findViewById(R.id.btn_next);
		
		policyNameText.setText(policyName);

		if(!TextUtils.isEmpty(payedTips)){
			// The tips text is converted to coloured HTML with highlight ff7f25 and grey 999999,
			// given as hex strings without a leading #.
			String tipsHtml = CommonUtil.toColoredHtml(payedTips, "ff7f25", "999999");
			successHintText.setText(Html.fromHtml(tipsHtml));
		}

		policyIdText.setText(contnoTips);
		
		// The notice section shows only when a policy id exists and a category-specific flag is
		// "1": needVisitInsurance for category "2", isFirstInvest for all others. Example:
		// category "1", policyId "P1", isFirstInvest "0" hides it and relabels the button.
		if("2".equals(secondaryCategory)){
			if(TextUtils.isEmpty(policyId) || !"1".equals(needVisitInsurance)){
				// INVISIBLE keeps the section's space in the layout, unlike GONE.
				needKnowLayout.setVisibility(View.INVISIBLE);
				nextButton.setText("查看交易明细");
			}else{
				needKnowLayout.setVisibility(View.VISIBLE);
			}
		}else{
			if(TextUtils.isEmpty(policyId) || !"1".equals(isFirstInvest)){
				needKnowLayout.setVisibility(View.INVISIBLE);
				nextButton.setText("查看交易明细");
			}else{
				needKnowLayout.setVisibility(View.VISIBLE);
			}
		}
		
		// A null or empty amount leaves the text view with its layout text instead of showing "元"
		// alone.
		if(!TextUtils.isEmpty(amount)){
			amountText.setText(amount+"元");
		}
		
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Category "2" goes straight to trade details when the notice section is hidden.
				if("2".equals(secondaryCategory) && (TextUtils.isEmpty(policyId) || !"1".equals(needVisitInsurance))){
					openTradeDetail();
				}else{
					// This matches the visibility rules above, so the request is sent only while
					// the notice section is shown.
					if(!TextUtils.isEmpty(policyId) && ("2".equals(secondaryCategory) || "1".equals(isFirstInvest))){
						
						Map<String, Object> params = new HashMap<String, Object>();
				        params.put("orderId", orderId);
				        // Builds a JSON-RPC request with id "1" for method order.visit_policy,
				        // carrying only orderId.
				        final String jsonRpcString = JsonRpc.buildRequest("1", "order.visit_policy", params);
				        runInBackground(new BaseActivity.MapRequestTask(jsonRpcString,true){
							@Override
							protected void onSuccess(Map<?, ?> result) {
								// Hands the result to the message handler instead of showing the
								// dialog from this callback.
								PolicyPayResultActivity.this.sendEmptyMessage(101);
							}

							@Override
							protected void onFailure(Map<?, ?> result) {
								// No navigation happens on failure, so the user stays on this
								// screen and can press the button again.
								super.onFailure(result);
							}			        	
			            });
					}else{
						openTradeDetail();
					}
				}
			}
		});
		
		agreementText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps on the agreement text are ignored while the notice section is hidden.
				if(needKnowLayout.getVisibility() == View.VISIBLE){
					//查看用户协议
					if(!TextUtils.isEmpty(insuranceIntroUrl)){//链接为空时不打开
						Intent intent = new Intent(getApplicationContext(),CommonWebActivity.class);
						intent.putExtra("data", insuranceIntroUrl);
						intent.putExtra("title", "用户须知");
						startActivity(intent);
					}
				}
			}
		});
		
		checkboxLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// agreed is a boxed Boolean but never null here, since it starts true and is only
				// ever set to true or false.
				if(agreed){
					agreed = false;
					nextButton.setEnabled(false);
					protocolImage.setImageResource(R.drawable.account_checkbox_normal);
				}else{
					agreed = true;
					nextButton.setEnabled(true);
					protocolImage.setImageResource(R.drawable.account_checkbox_selected);
				}
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("支付完成");
	}
}
