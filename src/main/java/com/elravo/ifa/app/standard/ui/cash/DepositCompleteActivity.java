/*
 * Shows the page confirming that a transfer-in or transfer-out was submitted. onCreate reads the
 * transaction id, a JSON list of trade states, a yuan amount and isDeposit (default false, giving
 * the transfer-out title) from the intent before initViews runs. initViews fills the amount and
 * title, builds the state timeline through showStateList and starts the drop-in animation. Next
 * opens TradeDetailActivity for the same transaction and closes this page, and the Back key-up is
 * consumed.
 */
package com.elravo.ifa.app.standard.ui.cash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.TradeStateModel;
import com.elravo.ifa.app.standard.ui.invest.TradeDetailActivity;
import com.elravo.king.framework.adapter.SimpleListAdapter;
import com.elravo.king.framework.adapter.ViewHolder;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 现金宝转入/转出申请完成页面
 */
public class DepositCompleteActivity extends BaseHeadActivity implements View.OnClickListener{
	
	private LinearLayout content;
	
	private Button nextButton;
	private ListView stateList;
	private TextView amountView, titleView2;
	private SimpleListAdapter<TradeStateModel> stateAdapter;
	private List<TradeStateModel> stateItems = new ArrayList<TradeStateModel>();
	/**
	 * CashOutActivity sends transactionJson as the trade detail's status list and amountText
	 * already formatted in yuan.
	 */
	private String transactionId, transactionJson, amountText;
	private boolean isDeposit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		transactionId = getIntent().getStringExtra("transactionId");
		transactionJson = getIntent().getStringExtra("transactionJson");
		amountText = getIntent().getStringExtra("amountyan");
		isDeposit = getIntent().getBooleanExtra("isDeposit", false);
		initViews();
	}
	
	private void initViews(){
		content = (LinearLayout)findViewById(R.id.content);
		nextButton = (Button)findViewById(R.id.btn_next);
		nextButton.setOnClickListener(this);
		amountView = (TextView)findViewById(R.id.txt_amount);
		amountView.setText(amountText + "元");
		titleView2 = (TextView)findViewById(R.id.title_name);
		if(isDeposit)
			titleView2.setText("转入申请已提交");
		else
			titleView2.setText("转出申请已提交");
		// Hidden first; playEnterAnimation then sets it to INVISIBLE, so it takes its layout space
		// but stays unseen until the delayed animation shows it.
		content.setVisibility(View.GONE);
		showStateList();
		playEnterAnimation();
	}	
	
	private void playEnterAnimation(){
		
		content.setVisibility(View.INVISIBLE);
		Handler handler=new Handler();
		Runnable r=new Runnable() {
			
			@Override
			public void run() {
				// The content starts 100dp above its place (a negative dip value converted to
				// pixels) and bounces down to 0 over 1200 ms, beginning 300 ms after setup.
				int h = CommonUtil.dip2px(DepositCompleteActivity.this, -100);
				TranslateAnimation animation = new TranslateAnimation(
						Animation.ABSOLUTE, 0f,
						Animation.ABSOLUTE, 0f,
						Animation.ABSOLUTE, h,
						Animation.ABSOLUTE, 0f); 
	            animation.setInterpolator(new BounceInterpolator());   
	            animation.setDuration(1200);
	            content.setVisibility(View.VISIBLE);
	            content.clearAnimation();
	            content.startAnimation(animation); 
			}
		};
		
		handler.postDelayed(r, 300);
	}
	
	/**
	 * 显示交易状态列表
	 */
	private void showStateList() {
		// With no state JSON, no adapter is set and the list shows nothing.
		if (!TextUtils.isEmpty(transactionJson)) {
			stateItems =JsonUtils.fromJsonList(transactionJson, TradeStateModel.class);
			stateList = (ListView) findViewById(R.id.trade_state);
			stateAdapter = new SimpleListAdapter<TradeStateModel>(this,
					R.layout.deposit_complete_state, stateItems) {
				@Override
				protected void convert(ViewHolder holder, TradeStateModel model) {
					holder.setText2(R.id.name, model.name);
					holder.setText2(R.id.label, model.label);
					// The icon and both connector colours are looked up by name as
					// trade_icon_<icon> and trade_color_<icon>.
					holder.setImageDrawable2(R.id.icon, getResources().getDrawable(ResourceUtils.getDrawableId(DepositCompleteActivity.this, "trade_icon_" + model.icon)));
					int color = getResources().getColor(ResourceUtils.getColorId(DepositCompleteActivity.this,"trade_color_" +model.icon));
					holder.setBackgroundColor2(R.id.view_up, color);
					holder.setBackgroundColor2(R.id.view_down, color);
					// 首项隐藏上方连接线，末项隐藏下方连接线
					if (holder.getPosition() == 0) {
						holder.findView(R.id.view_up).setVisibility(View.INVISIBLE);
					} else {
						holder.findView(R.id.view_up).setVisibility(View.VISIBLE);
					}
					// A single item is both first and last, so both of its connector lines are
					// hidden.
					if (holder.getPosition() == getCount() - 1) {
						holder.findView(R.id.view_down).setVisibility(View.INVISIBLE);
					} else {
						holder.findView(R.id.view_down).setVisibility(View.VISIBLE);
					}
				}
			};
			stateList.setAdapter(stateAdapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_next:
			goToTradeDetail();
			break;
		default:
			break;
		}
	}
	
	private void goToTradeDetail(){
		Intent intent = new Intent(this, TradeDetailActivity.class);
		// Passes from_page 1 and the same transactionId, and finish removes this page after the
		// detail page starts.
		intent.putExtra("from_page", 1);
		intent.putExtra("transactionId", transactionId);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

}
