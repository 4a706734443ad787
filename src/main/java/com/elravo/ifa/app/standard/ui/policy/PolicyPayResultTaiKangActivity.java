/*
 * Shows a simpler payment-complete screen built from intent extras: coloured tip text, policy
 * name, contract tips and amount. Its next button always opens the trade details for transactionId
 * and finishes this screen. readIntentExtras runs first in initLayout because the views are filled
 * from the fields it sets. handleOtherMessage hides loading and shows a reusable confirmation
 * dialog that also leads to the trade details.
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
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.invest.TradeDetailActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.widget.CommonAlertDialog;

/**
 *	投保成功界面
 */
public class PolicyPayResultTaiKangActivity extends BaseHeadActivity {

	private String orderId ="";
	private String policyName ="";
	private String policyId ="";
	private String insuranceIntroUrl = "";
	private String needVisitInsurance = "";
	private String amount = "";//金额
	private String isFirstInvest = "";
	private String transactionId = "";
	private String productCode = "";//产品代码
	private String payedTips = "";
	private String secondaryCategory = "";
	private String contnoTips = "";

	private TextView successHintText;
	private TextView nameText;
	private TextView codeText;
	private TextView amountText;
	
	private Button nextButton;
	private CommonAlertDialog confirmedDialog;
	
	private void readIntentExtras() {
		if(getIntent()!=null){
			Bundle bundle = getIntent().getExtras();
			if(bundle!=null){
				
				// Only policyId and needVisitInsurance get defaults. A missing extra sets any
				// other field to null, which the empty checks below treat like an empty string.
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
				needVisitInsurance = bundle.getString("needVisitInsurance", "0");
			}

		}
		
	}
	
	private void openTradeDetail() {
		Intent intent = new Intent(PolicyPayResultTaiKangActivity.this,TradeDetailActivity.class);
		intent.putExtra("transactionId", transactionId);
		startActivity(intent);
		// Finishing here means going back from the trade details skips this result screen.
		finish();
	}

	@Override
	protected void handleOtherMessage(Message msg) {
		super.handleOtherMessage(msg);
		hideLoading();
		// The dialog is created once and reused, and the isShowing check stops repeated messages
		// from showing it twice.
		if(confirmedDialog==null){
			confirmedDialog = new CommonAlertDialog(PolicyPayResultTaiKangActivity.this,"提示","您的保单已确认成功","我知道了", new OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmedDialog.dismiss();
					Intent intent = new Intent(PolicyPayResultTaiKangActivity.this,TradeDetailActivity.class);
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
		nameText = (TextView) findViewById(R.id.tv_name);
		codeText = (TextView) findViewById(R.id.tv_code);
		amountText = (TextView) findViewById(R.id.tv_amount);
		nextButton = (Button) findViewById(R.id.btn_next);
		
		if(!TextUtils.isEmpty(payedTips)){
			// The highlight ff7f25 and grey 947e7d are passed as hex strings without a leading #.
			String tipsHtml = CommonUtil.toColoredHtml(payedTips, "ff7f25", "947e7d");
			successHintText.setText(Html.fromHtml(tipsHtml));
		}

		// An empty or null name or contract tip leaves the layout's default text in place instead
		// of clearing it.
		if(StringUtils.isNotEmpty(policyName)){
			nameText.setText(policyName);
		}
		
		if(StringUtils.isNotEmpty(contnoTips)){
			codeText.setText(contnoTips);
		}
		
		// Example: amount "100" displays as "100元". An empty amount leaves the view unchanged.
		if(!TextUtils.isEmpty(amount)){
			amountText.setText(amount+"元");
		}
		
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// No visit request is sent here, whatever policyId, category or flags the intent
				// carried.
				openTradeDetail();
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("支付完成");
	}
}
