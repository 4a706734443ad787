/*
 * Asks the user to draw the stored gesture before continuing, and logs the user out when the
 * attempts run out or they choose another way in. initViews reads the stored value from
 * AppPrefs.getGpForPhone and passes it, with the true flag, to a GestureView whose callbacks drive
 * the screen. onVerifyFailure counts down the attempts kept through AppPrefs getGvet and setGvet.
 * onVerifySuccess resets the attempts to 5, clears GestureLockManager's locked flag, optionally
 * jumps to the tab named by the tabId extra, and closes. The forget and other-account links each
 * ask for confirmation, then clear the session and stored gesture and open LoginIndexActivity.
 */
package com.elravo.ifa.app.standard.ui.gesture;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.ui.account.LoginIndexActivity;
import com.elravo.king.activity.AppManager;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.DialogUtils;
import com.elravo.king.framework.util.StartTimeRecorder;
import com.elravo.king.framework.util.StatusBarUtil;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.widget.gesture.GestureView;

/**
 * 手势验证密码界面
 */

public class GestureVerifyActivity extends Activity implements
		View.OnClickListener {
	private TextView tipText;

	private GestureView gestureView;

	private TextView phoneText;

	private TextView forgetText; // 忘记手势

	private TextView otherAccountText; // 其他账户

	private long lastTime = 0;

	private String phoneNumber;

	private int intentCode;

	private FrameLayout gestureContainer;

	private RelativeLayout gestureContainerLayout;

	private RelativeLayout topLayout;

	private TextView titleText;

	private TextView cancelText;

	private Vibrator vibrator = null;
	/**
	 * The tab to open after success; it is set in onCreate, replaced in onNewIntent and emptied
	 * after use, so a later success does not jump again.
	 */
	private String tabId = "";

	private void releaseGesture() {
		if (gestureView != null) {
			gestureView.release();
		}
	}
	
	/**
	 * intentCode defaults to 0 and phoneNumber to null when the extras are absent.
	 */
	private void readIntentParams() {
		Intent intent = getIntent();
		phoneNumber = intent.getStringExtra("PARAM_PHONE_NUMBER");
		intentCode = intent.getIntExtra("PARAM_INTENT_CODE", 0);
	}
	private void initViews() {
		topLayout = (RelativeLayout) this.findViewById(R.id.top_layout);
		titleText = (TextView) this.findViewById(R.id.text_title);
		cancelText = (TextView) this.findViewById(R.id.text_cancel);
		phoneText = (TextView) findViewById(R.id.text_phone_number);
		tipText = (TextView) findViewById(R.id.text_tip);
		gestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
		forgetText = (TextView) findViewById(R.id.text_forget_gesture);
		otherAccountText = (TextView) findViewById(R.id.text_other_account);

		// The stored value is the double-MD5 string written by the edit and change screens, or
		// empty after any logout path here.
		String pattern = AppPrefs.getGpForPhone(this);

		gestureContainerLayout = (RelativeLayout) this.findViewById(R.id.rl_gesture_container);
		gestureView = new GestureView(getApplicationContext(), true, pattern, new GestureView.Callback() {
			@Override
			public void onPatternDrawn(String pwd) {
			}

			@Override
			public void onVerifyFailure() {
				gestureView.clearPattern(500L);
				// Pre-decrementing gives the attempts left after this failure; starting from 5,
				// failures leave 4, 3, 2 and 1, and the fifth failure reaches 0 and takes the
				// logout branch.
				int errorTime = AppPrefs.getGvet(GestureVerifyActivity.this);
				if (--errorTime > 0) {
                    tipText.setVisibility(View.VISIBLE);
                    tipText.setText("密码错误，还可以再输入"+ errorTime + "次");
                    tipText.setTextColor(Color.parseColor("#ffffff"));
                    AppPrefs.setGvet(GestureVerifyActivity.this, errorTime);
					// 密码错误,手机震动
					vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
					// Longer pulses than the setup screens: wait 100 ms, vibrate 400 ms, pause 100
					// ms, vibrate 400 ms, played once.
					long[] pattern = new long[]{100, 400,100,400};
					vibrator.vibrate(pattern, -1);
				} else {
          Toast.makeText(GestureVerifyActivity.this, "密码错误，请重新登录", 1000).show();
          // 错误次数用尽，清除登录信息并转登录页
          AppPrefs.setGvet(GestureVerifyActivity.this, 5);
          AppPrefs.setGpForPhone(GestureVerifyActivity.this, "");
          UserSession.isLoggedIn = false;
          AppPrefs.setLoginPhone(GestureVerifyActivity.this, "");
          UserSession.sessionId = "";
          UserSession.phoneNumber = "";
          AppPrefs.setSd(GestureVerifyActivity.this, "");
          Intent intent = new Intent(GestureVerifyActivity.this, LoginIndexActivity.class);
          AppManager.getInstance().finishAll();
          startActivity(intent);
        }
			}
			@Override
			public void onPatternCleared() {

			}

			@Override
			public void onVerifySuccess() {
				gestureView.clearPattern(0L);
				// Clears the locked flag that GestureLockManager.release sets once its reference
				// count reaches zero.
				GestureLockManager.unlock();
                StartTimeRecorder.recordStartTime();
				// A success restores the full five attempts for the next verification.
				AppPrefs.setGvet(GestureVerifyActivity.this, 5);
        // 进入指定tab
        if (!TextUtils.isEmpty(tabId)) {
          CommonUtil.jumpToTab(GestureVerifyActivity.this, tabId);
          // Emptied so that a second success with no new intent does not jump again.
          tabId = "";
        }
				finish();
				// Pairs with the addActivity call in onCreate.
				AppManager.getInstance().removeActivity(GestureVerifyActivity.this);
			}
		});
		gestureView.setParentView(gestureContainer);
		// Greets the user by realName only when user info and a non-empty name exist; otherwise
		// the line is blanked.
		if(UserSession.userInfo!=null && !StringUtils.isEmpty(UserSession.userInfo.realName)){
			phoneText.setText(UserSession.userInfo.realName+"，欢迎回来");
		}else{
			phoneText.setText("");
		}
	}

	private void bindListeners() {
		cancelText.setOnClickListener(this);
		forgetText.setOnClickListener(this);
		otherAccountText.setOnClickListener(this);
	}

	/**
	 * Shared logout used by the other-account dialog; it clears the attempts, gesture, login
	 * phone, setSd value and session fields, then opens LoginIndexActivity after
	 * AppManager.finishAll.
	 */
	public void logoutToLogin() {
		AppPrefs.setGvet(GestureVerifyActivity.this, 5);
		AppPrefs.setGpForPhone(GestureVerifyActivity.this, "");
		UserSession.isLoggedIn = false;
		AppPrefs.setLoginPhone(GestureVerifyActivity.this, "");
		UserSession.sessionId = "";
		UserSession.phoneNumber = "";
    AppPrefs.setSd(GestureVerifyActivity.this, "");
		Intent intent = new Intent(GestureVerifyActivity.this, LoginIndexActivity.class);
		AppManager.getInstance().finishAll();
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_forget_gesture:
			DialogUtils.showConfirm(this,
					"提示",
					"忘记手势密码，是否使用登录密码重新登录？",
					"", "",
					new View.OnClickListener(){
						@Override
						public void onClick(View arg0) {
							// Unlike logoutToLogin, this path keeps UserSession.phoneNumber and
							// passes it to the login page as phone_num.
							AppPrefs.setGvet(GestureVerifyActivity.this, 5);
							AppPrefs.setGpForPhone(
									GestureVerifyActivity.this, "");
							UserSession.isLoggedIn = false;
							AppPrefs.setLoginPhone(
									GestureVerifyActivity.this,
									"");
							UserSession.sessionId = "";
							AppPrefs.setSd(GestureVerifyActivity.this, "");
							
							Intent intent = new Intent(
									GestureVerifyActivity.this,
									LoginIndexActivity.class);
							intent.putExtra("phone_num",
									UserSession.phoneNumber);
							AppManager.getInstance().finishAll();
							startActivity(intent);
						}
					});
			break;
		case R.id.text_other_account:
			DialogUtils.showConfirm(this,
					"提示",
					"确定切换其他账户登录？",
					"", "",
					new View.OnClickListener(){
						@Override
						public void onClick(View arg0) {
							logoutToLogin();
						}
					});
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		StatusBarUtil.initStatusBar(this);
		StatusBarUtil.setStatusBarStyle(this);
		super.onCreate(savedInstanceState);
		// The layout is set before readIntentParams and initViews, which look up views from it.
		setContentView(R.layout.gestureverifyactivity);
    // Registers this page with AppManager; success removes it, and the logout paths call
    // finishAll.
    AppManager.getInstance().addActivity(this);
		readIntentParams();
		initViews();
		bindListeners();
		// Uses the same getStringExtra lookup as onNewIntent; a missing extra gives null, which
		// TextUtils.isEmpty treats as no tab.
		tabId = getIntent().getStringExtra("tabId");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseGesture();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 点击手机返回键，不作任何处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the page is left only through verification or
		// one of the logout paths.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {

		super.onStop();
		// The vibrator exists only after a failed attempt; cancelling it here stops any vibration
		// once the page is hidden.
		if (vibrator != null) {
			vibrator.cancel();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the new intent, so tabId reflects the
		// latest launch.
		setIntent(intent);
		tabId = getIntent().getStringExtra("tabId");
	}

	@Override
	protected void onStart() {
		super.onStart();
		
	}

}
