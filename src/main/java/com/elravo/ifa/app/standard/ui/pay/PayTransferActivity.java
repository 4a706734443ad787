/*
 * Shows bank-transfer payment instructions: amount, deadline, optional comment, the customer's
 * paying bank and the receiving account. initLayout reads all of these as string extras from the
 * intent and fills the views. It also stores the transaction id in a field. Both the next button
 * and the back key call openTradeDetail, which opens the trade detail screen for that id and
 * finishes this activity.
 */
package com.elravo.ifa.app.standard.ui.pay;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.invest.TradeDetailActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.image.ImageUtils;
import com.elravo.king.framework.util.MoneyUtils;
import com.elravo.king.framework.util.ResourceUtils;
import com.elravo.king.framework.util.StringUtils;

/**
 * 汇款支付
 * 
 */
public class PayTransferActivity extends  BaseHeadActivity implements View.OnClickListener{

	/**
	 * Set in initLayout and read by openTradeDetail. It is null if the intent has no
	 * "transactionId" extra.
	 */
	private String transactionId;
	private TextView amountView;
	private TextView deadlineView;
	private TextView transferCommentView;
	private TextView bankInView;
	private TextView bankOutView;
	private TextView accountView;
	private TextView accountNameView;
	private ImageView bankInIcon;
	private ImageView bankOutIcon;
	private Button nextButton;
	
	/**
	 * Shared by the button click and the back key. CLEAR_TOP reuses a trade detail instance
	 * already in the task and removes the activities above it.
	 */
	private void openTradeDetail(){
		Intent intent = new Intent(this,
				TradeDetailActivity.class);
		intent.putExtra("from_page", 1);
		intent.putExtra("transactionId", transactionId);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void initLayout() {
		super.initLayout();
		
		String paydeadline = getIntent().getStringExtra("toAccountTime");
		String payamount = getIntent().getStringExtra("amount");
		String transferComment = getIntent().getStringExtra("transferComment");
		transactionId = getIntent().getStringExtra("transactionId");
		
		String customerBankId = getIntent().getStringExtra("bankId");
		String customerBankName = getIntent().getStringExtra("bankName");
		String customerBankCardNo = getIntent().getStringExtra("bankCardNo");
		String customerBankICON = getIntent().getStringExtra("bankICON");
		
		String ifaName = getIntent().getStringExtra("ifaRealName");
		String ifaBankId = getIntent().getStringExtra("ifaBankId");
		String ifaBankName = getIntent().getStringExtra("ifaBankName");
		String ifaBankCardNo = getIntent().getStringExtra("ifaBankCardNo");
		String ifaBankICON = getIntent().getStringExtra("ifaBankICON");
		
		bankInView = (TextView) findViewById(R.id.txt_bankIn);
		bankOutView = (TextView) findViewById(R.id.txt_bankOut);
		accountNameView = (TextView) findViewById(R.id.txt_accountName);
		accountView = (TextView) findViewById(R.id.txt_account);
		
		bankInIcon = (ImageView)findViewById(R.id.img_bankIn);
		bankOutIcon = (ImageView)findViewById(R.id.img_bankOut);
		nextButton = (Button)findViewById(R.id.btn_next);
		nextButton.setOnClickListener(this);
		
		amountView = (TextView)findViewById(R.id.txt_amount);
		deadlineView = (TextView)findViewById(R.id.txt_deadline);
		transferCommentView = (TextView)findViewById(R.id.txt_transferComment);
		
		
		// An empty or missing comment makes the view INVISIBLE, which keeps its layout space
		// rather than collapsing it.
		if(!TextUtils.isEmpty(transferComment)){
			transferCommentView.setText(transferComment);
		}else{
			transferCommentView.setVisibility(View.INVISIBLE);
		}
		
		if(!TextUtils.isEmpty(payamount)){
			// The amount extra is an integer count of hundredths, for example "123456" becomes
			// 1234.56 before formatting and the "元" suffix. A non-integer string makes parseLong
			// throw NumberFormatException.
			double result = Long.valueOf(Long.parseLong(payamount))/100.0;
			amountView.setText(MoneyUtils.format(result)+"元");
		}
		if(!TextUtils.isEmpty(paydeadline)){
			deadlineView.setText(paydeadline);
		}
			
		// A numeric bank id from 1001 to 1017 inclusive uses a packaged drawable named "bank_"
		// plus the id, for example bank_1005. Any other id, or a non-numeric one, loads the icon
		// from the customerBankICON extra.
		if(StringUtils.isNumeric(customerBankId)){
			int bankid = Integer.parseInt(customerBankId);
			
			if(1001<=bankid&&bankid<=1017){
				Drawable drawable = getResources().getDrawable(ResourceUtils.getDrawableId(this, "bank_"+customerBankId));
				bankOutIcon.setImageDrawable(drawable);
			}else{
				ImageUtils.loadImage(bankOutIcon, customerBankICON);
			}
		}else{
			ImageUtils.loadImage(bankOutIcon, customerBankICON);
		}
		
		bankOutView.setText(customerBankName);
		
		// Spaces are stripped before taking the last four characters, for example "6222 0000 1234"
		// shows " 尾号1234". Length greater than 3 guarantees that the four-character substring
		// exists. Shorter numbers leave txt_limitAmount unchanged.
		String cardNo = customerBankCardNo.replaceAll(" ", "");
		if(cardNo.length()>3){
			String string = " 尾号"+cardNo.substring(cardNo.length()-4);
			TextView textView = (TextView) findViewById(R.id.txt_limitAmount);
			textView.setText(string);
		}
		
		// The receiving bank icon follows the same id-range rule, using ifaBankId and ifaBankICON.
		if(StringUtils.isNumeric(ifaBankId)){
	    	int bankid = Integer.parseInt(ifaBankId);
	    	
	    	if(1001<=bankid&&bankid<=1017){
	    		Drawable drawable = getResources().getDrawable(ResourceUtils.getDrawableId(this, "bank_"+ifaBankId));
	        	bankInIcon.setImageDrawable(drawable);
	    	}else{
	    		ImageUtils.loadImage(bankInIcon, ifaBankICON);
	    	}
    	}else{
    		ImageUtils.loadImage(bankInIcon, ifaBankICON);
    	}
    	bankInView.setText(ifaBankName);
    	accountNameView.setText(ifaName);
		// The receiving card number is shown in full, unlike the customer's card, which shows only
		// its last four digits.
		accountView.setText(ifaBankCardNo);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

//	返回键跳转到交易详情
		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// The back key release opens trade detail and finishes this activity. The event is
				// then still passed to super.
				openTradeDetail();
				break;

			default:
				break;
			}
			return super.onKeyUp(keyCode, event);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Only btn_next is registered with this listener, so every other id falls through to
			// default.
			case R.id.btn_next:
				openTradeDetail();
				break;

			default:
				break;
			}
			
		}
}
