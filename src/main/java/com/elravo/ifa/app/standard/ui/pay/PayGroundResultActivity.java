/*
 * Shows the result of an offline transfer order: amount, expected arrival time, two sets of bank
 * transfer details and a payment countdown, all read from the launching Intent's extras. The
 * countdown is a loop: countdownRunnable sends message 0 to handler, and handleMessage rebuilds
 * the text from remainingSeconds, decrements it and reposts the runnable one second later until
 * the value reaches 0. onDestroy removes the pending runnable and message so the loop ends with
 * the activity. The back key and the page button both leave for MainActivity with the invest page
 * flag.
 */
package com.elravo.ifa.app.standard.ui.pay;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.MoneyUtils;
import com.elravo.king.framework.util.ResourceUtils;

/**
 * @Description: 线下支付结果页
 */
public class PayGroundResultActivity extends BaseHeadActivity {

	private TextView toAccountTimeView;
	private TextView countdownView;
	private int highlightColor = Color.rgb(236, 44, 44);
	
	/**
	 * Rebuilt by updateCountdown on every tick; the view is then handed the new builder.
	 */
	private SpannableStringBuilder countdownText;
	
	/** 剩余时间 */
	int remainingSeconds = 0;
	
	Runnable countdownRunnable = new CountdownTask(this) ;
	Handler handler = new CountdownHandler(this);
	
	/** 更新倒计时文字 */
	private void replaceText(int start, int end, String replacement) {
		if (countdownText != null) {
			countdownText.replace(start, end, replacement);
			countdownView.setText(countdownText);
		}
	}
	
	/** 初始化 */
	private void initData() {
		// down_time is the number of seconds left; negative values are clamped so the countdown
		// starts at zero instead of formatting negative fields.
		remainingSeconds = getIntent().getIntExtra("down_time", 0);
		if (remainingSeconds < 0) remainingSeconds = 0;
		String toAccountTime = getIntent().getStringExtra("toAccountTime");
		String isSupper = getIntent().getStringExtra("isSupper");
		
		String payAmount = getIntent().getStringExtra("amount");
		if (payAmount != null) {
			// amount must be an integer string, since Long.parseLong throws on anything else; it
			// is divided by 100 before formatting, e.g. "123456" is passed to MoneyUtils as
			// 1234.56.
			Long amount = Long.valueOf(Long.parseLong(payAmount)) ;
			TextView amountTV = (TextView)findViewById(R.id.amount);
			double amountDouble = amount.longValue() * 1.0 / 100 ;
			amountTV.setText(MoneyUtils.format(amountDouble));
		}
		//支付
		toAccountTimeView = (TextView)findViewById(R.id.toAccountTime);
		String toAccountText = String.format(getString(R.string.str_ground_account_time), toAccountTime);
		toAccountTimeView.setText(toAccountText);
		//倒计时
		countdownView = (TextView)findViewById(R.id.countdown_text);
		// Called before the branch so countdownText is built; when isSupper is "1" a fixed message
		// replaces it and the handler is never posted, so no countdown runs.
		updateCountdown();
		if("1".equals(isSupper)){//2小时收款
			countdownView.setText("请预留2个小时的银行转账时间");
		}else{
			countdownView.setText(countdownText);
			handler.post(countdownRunnable);
		}
		
		//转账信息（真实数据）
		String realName = getIntent().getStringExtra("realName");
		String bankId = getIntent().getStringExtra("bankId");
		String bankName = getIntent().getStringExtra("bankName");
		String bankCardNo = getIntent().getStringExtra("bankCardNo");
		//转账信息（理财号数据）
		String ifaRealName = getIntent().getStringExtra("ifaRealName");
		String ifaBankId = getIntent().getStringExtra("ifaBankId");
		String ifaBankName = getIntent().getStringExtra("ifaBankName");
		String ifaBankCardNo = getIntent().getStringExtra("ifaBankCardNo");
		//真实数据转账信息
		ImageView payLogoBt = (ImageView)findViewById(R.id.pay_logo);
		// Integer.parseInt throws if bankId is absent or not numeric, so the Intent must carry it.
		// Only ids 1001 to 1017 get a looked-up bank_<id> drawable; other ids keep the layout's
		// image.
		int bId = Integer.parseInt(bankId) ;
		String logoId = "bank_" + bankId ;
		if (bId >= 1001 && bId <= 1017) {
			payLogoBt.setImageDrawable(getResources().getDrawable(ResourceUtils.getDrawableId(this, logoId))) ;
		}
		TextView bankNameTV1 = (TextView) findViewById(R.id.txt_bankname_true);
		bankNameTV1.setText(bankName);
		TextView realNameTV1 = (TextView) findViewById(R.id.txt_name_true);
		realNameTV1.setText(realName);
		TextView bankCardNoTV1 = (TextView) findViewById(R.id.txt_bankcardno_true);
		bankCardNoTV1.setText(bankCardNo);
		//理财号转账信息
		ImageView payLogoBt0 = (ImageView)findViewById(R.id.pay_logo0);
		// Same logo rule for the second account, keyed by ifaBankId.
		int bId0 = Integer.parseInt(ifaBankId) ;
		String logoId0 = "bank_" + ifaBankId ;
		if (bId0 >= 1001 && bId0 <= 1017) {
			payLogoBt0.setImageDrawable(getResources().getDrawable(ResourceUtils.getDrawableId(this, logoId0))) ;
		}
		TextView bankNameTV = (TextView) findViewById(R.id.txt_bankname);
		bankNameTV.setText(ifaBankName);
		TextView realNameTV = (TextView) findViewById(R.id.txt_name);
		realNameTV.setText(ifaRealName);
		TextView bankCardNoTV = (TextView) findViewById(R.id.txt_bankcardno);
		bankCardNoTV.setText(ifaBankCardNo);
	}
	
	/** 停止倒计时 */
	final void stopCountdown() {
		handler.removeCallbacks(countdownRunnable);
	}
	
	/** 刷新显示 */
	public void updateCountdown() {
		//计算剩余时间对应的 天/小时/分钟/秒
		int remainingSec = remainingSeconds;
		// Splits the seconds into days, hours, minutes and seconds: e.g. 90061 gives 1 s, 1 min, 1
		// h and 1 day. Days are taken mod 100 so they fit two digits.
		int secs = remainingSec % 60;
		remainingSec = remainingSec / 60;
		int minutes = remainingSec % 60;
		remainingSec = remainingSec / 60;
		int hours = remainingSec % 24;
		remainingSec = remainingSec / 24;
		int days = remainingSec % 100;
		String countdownDesc = String.format(getString(R.string.str_pay_ground_countdown),
				String.format("%02d", days), String.format("%02d", hours),
				String.format("%02d", minutes),String.format("%02d", secs));
		
		countdownText = new SpannableStringBuilder(countdownDesc);
		
		// Fixed character offsets color four two-character ranges; if the template text changes
		// length before or between the fields, the red spans fall on other characters.
		countdownText.setSpan(new ForegroundColorSpan(highlightColor), 4, 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		countdownText.setSpan(new ForegroundColorSpan(highlightColor), 7, 9, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		countdownText.setSpan(new ForegroundColorSpan(highlightColor), 10, 12, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		countdownText.setSpan(new ForegroundColorSpan(highlightColor), 13, 15, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
	}
	
	/** 点击事件 */
	public void buttonOnclick(View v) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("pageFlag", "invest");
		// CLEAR_TOP brings an existing MainActivity to the front and closes the activities above
		// it; finish also removes this one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("请转账");
		this.setTitleText("请转账");
		// backButton and rightView come from the base class; both are hidden, so the page is left
		// through the page button or the back key.
		backButton.setVisibility(View.GONE);
		rightView.setVisibility(View.GONE);
		
		initData();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back goes through the same exit as the button; v is null here, and buttonOnclick
			// never reads it.
			buttonOnclick(null);
			break;

		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		stopCountdown();
		// Message 0 is what CountdownTask sends; removing it drops a tick that is queued but not
		// yet handled.
		handler.removeMessages(0);
		super.onDestroy();
	}

	/** 倒计时：交给 handler 刷新 */
	static class CountdownTask implements Runnable {
		private final PayGroundResultActivity activity;

		CountdownTask(PayGroundResultActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Does not touch the view itself; it hands the tick to handler so every update runs
			// through handleMessage.
			activity.handler.sendEmptyMessage(0);
		}
	}

	/** 每秒刷新一次剩余时间，到 0 停止 */
	static class CountdownHandler extends Handler {
		private final PayGroundResultActivity activity;

		CountdownHandler(PayGroundResultActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			activity.updateCountdown();
			activity.countdownView.setText(activity.countdownText);
			// The decrement happens after display, so the last value shown is 00 seconds; at 0
			// nothing is reposted and the loop ends.
			if (activity.remainingSeconds > 0) {
				activity.remainingSeconds--;
				postDelayed(activity.countdownRunnable, 1000);
			}
		}
	}
}
