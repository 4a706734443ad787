/*
 * Shows that a refund was accepted for the transaction id passed in by the refund form. The back
 * button is hidden and the back key is consumed, so this page offers no way back. Its confirm
 * button opens TradeDetailActivity with the same id and finishes this page.
 */
package com.elravo.ifa.app.standard.ui.invest;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.elravo.ifa.app.standard.R;
import com.elravo.king.framework.app.BaseHeadActivity;

public class PolicyRefundResultActivity extends BaseHeadActivity implements View.OnClickListener{
	private String transactionId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("退保受理");
		setPageName("退保受理");
		
		// Passed on unchanged to the trade detail page.
		transactionId=getIntent().getStringExtra("transactionId");
		backButton.setVisibility(View.GONE);
		
	}
	
	private void openTradeDetail(){
		Intent intent=new Intent(PolicyRefundResultActivity.this,TradeDetailActivity.class);
		intent.putExtra("transactionId", transactionId);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_revoke_confirm:
			openTradeDetail();
			
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key so that it does nothing here; all other keys keep
		// their default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
