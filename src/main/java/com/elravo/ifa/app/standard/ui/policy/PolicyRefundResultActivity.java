/*
 * Shows the acceptance screen after a refund or withdrawal. Flag "1" switches the titles and texts
 * to withdrawal wording; a missing or other flag keeps refund titles and the layout's texts, which
 * is what PolicyRefundActivity gets since it passes no flag. Back is blocked, so the confirm
 * button, which opens the trade detail for the same transactionId, is the way out.
 */
package com.elravo.ifa.app.standard.ui.policy;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.invest.TradeDetailActivity;
import com.elravo.king.framework.app.BaseHeadActivity;

/**
 * 
 * 保单赎回结果页
 */
public class PolicyRefundResultActivity extends BaseHeadActivity  implements OnClickListener{
	private TextView  hintView,contentView;
	private String transactionId;
	
	private String flag = "";
	
	/**
	 * 查看详情
	 */
	private void openTradeDetail(){
		Intent intent = new Intent(PolicyRefundResultActivity.this,TradeDetailActivity.class);
		intent.putExtra("transactionId", transactionId);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so the screen cannot be left that way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_revoke_confirm:
			openTradeDetail();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getIntent() != null && getIntent().getExtras() != null){
			flag = getIntent().getExtras().getString("flag");
		}
		// flag can be null when the extras or key are absent; "1".equals handles that.
		if ("1".equals(flag)) {
			setTitleText("提款受理");
			setPageName("提款受理");
		} else {
			setTitleText("退保受理");
			setPageName("退保受理");
		}
		
		transactionId = getIntent().getStringExtra("transactionId");
		
		hintView = (TextView) findViewById(R.id.txt_hint);
		contentView = (TextView) findViewById(R.id.txt_content);	
		
		if ("1".equals(flag)) {
			if (hintView != null) {
				hintView.setText("您可以在交易明细中查看您的提款进度");
			}
			
			if (contentView != null) {
				contentView.setText("您的提款申请已受理");
			}
		}
		
		// Hiding the header back button goes with the blocked back key.
		backButton.setVisibility(View.GONE);
	}

}
