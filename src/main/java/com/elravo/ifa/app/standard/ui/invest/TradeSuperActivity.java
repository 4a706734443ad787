/*
 * Order confirmation screen that shows the "info" extra rendered as HTML. On confirm, it opens the
 * trade detail screen for the "transactionId" extra and closes itself. On creation, it also
 * finishes any detail screen still held in TradeDetailActivity.instance.
 */
package com.elravo.ifa.app.standard.ui.invest;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.king.framework.app.BaseHeadActivity;

public class TradeSuperActivity extends BaseHeadActivity {
	/**额外信息*/
    private String extraInfo;
    private String transactionId;
    
    private TextView infoView;
    private Button confirmButton;
    
    private void initViews(){
    	confirmButton = (Button) findViewById(R.id.btn_confirm);
    	infoView = (TextView) findViewById(R.id.txt_info);
    	infoView.setText(Html.fromHtml(extraInfo));
    	confirmButton.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
				openTradeDetail();
			}
    	});
    }

    /**
     * Finishing right after starting the detail screen means pressing back from detail does not
     * return to this confirmation.
     */
    private void openTradeDetail(){
		Intent intent = new Intent(this,TradeDetailActivity.class);
		intent.putExtra("transactionId", transactionId);
		startActivity(intent);
		finish();
    }
    
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("订单确认");
		setPageName("订单确认");		
		// Both extras are read before initViews, which renders extraInfo as HTML.
		extraInfo = getIntent().getStringExtra("info");
		transactionId = getIntent().getStringExtra("transactionId");
		initViews();
		// Closes a detail screen left open from earlier, so confirming leaves only the newly
		// opened one on the stack.
		if (TradeDetailActivity.instance != null) {
			TradeDetailActivity.instance.finish();
		}
	}
    
}
