/*
 * Lets the user set a gesture password by drawing it twice, then opens MainActivity. The
 * GestureView callback built in initViews checks each drawing, keeps the first valid one in
 * firstPattern and shows it on the LockIndicator. A matching second drawing records the current
 * time, stores the pattern passed twice through Md5Util.md5, and starts MainActivity with the
 * pageFlag, transactionId and productid extras read in onCreate. A mismatch vibrates and stays on
 * the second step. The reset button stays hidden until a first pattern exists and returns to the
 * first step through onClick.
 */
package com.elravo.ifa.app.standard.ui.gesture;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.Md5Util;
import com.elravo.king.framework.util.StatusBarUtil;
import com.elravo.king.framework.widget.gesture.GestureView;
import com.elravo.king.framework.widget.gesture.LockIndicator;

import java.util.Date;

public class GestureEditActivity extends BaseActivity implements View.OnClickListener {

	private TextView tipText;

	/**
	 * True until the first valid drawing is accepted; only the reset branch of onClick sets it
	 * back to true.
	 */
	private boolean firstStep = true;

	/**
	 * Holds the first valid drawing for comparison; a mismatch leaves it unchanged, so only the
	 * second drawing is retried.
	 */
	private String firstPattern = null;
	private LockIndicator lockIndicator;
	private GestureView gestureView;
	// 重置按钮
	private TextView resetText;
	private FrameLayout gestureContainer;
	private RelativeLayout gestureContainerLayout;
	private void setPattern(String pat) {
		lockIndicator.setPath(pat);
	}

	/**
	 * Accepts a pattern only when it is non-null, non-empty and at least four characters long; a
	 * three-character pattern is rejected.
	 */
	private boolean isValidPattern(String pattern) {
		if (TextUtils.isEmpty(pattern) || pattern.length() < 4) {
			return false;
		}
		return true;
	}
	
	private int state = 0;
	/**
	 * These three are replaced in onCreate by the launch intent's extras, which become null when
	 * the extra is absent.
	 */
	private String pageFlag = "";
	private String transactionId = "";
	private String productId = "";
	private RelativeLayout resetButton;

	// 待用于控制手机震动
	private Vibrator vibrator = null;

	/**
	 * Finds the views and builds the GestureView; onCreate calls bindResetButton after this so
	 * resetButton is already assigned.
	 */
	private void initViews() {
		//重置按钮
		resetText = (TextView) findViewById(R.id.text_reset);
		resetButton = (RelativeLayout) findViewById(R.id.reset_btn);
		// The reset button starts hidden and unclickable; the first valid drawing turns both on.
		resetButton.setClickable(false);
		resetButton.setVisibility(View.INVISIBLE);
		lockIndicator = (LockIndicator)findViewById(R.id.lock_indicator);
		tipText = (TextView) findViewById(R.id.text_tip);
		gestureContainerLayout = (RelativeLayout) this.findViewById(R.id.rl_gesture_container);
		gestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
		
		gestureView = new GestureView(getApplicationContext(), false, "",
                new GestureView.Callback() {
                    @Override
                    public void onPatternDrawn(String pwd) {
                        // A short pattern is cleared at once and firstStep is left unchanged, so
                        // the current step repeats.
                        if (!isValidPattern(pwd)) {
                            tipText.setText(Html.fromHtml("<font color='#ffffff'>最少链接4个点, 请重新输入</font>"));
                            gestureView.clearPattern(0L);
                        } else {
                            if (firstStep) {
                                firstPattern = pwd;
                                
                                // 设置密码成功后的效果
                                setPattern(pwd);
                                gestureView.clearPattern(0L);
                                resetButton.setClickable(true);
                                resetButton.setVisibility(View.VISIBLE);
                                tipText.setText("再次绘制手势密码");
                                
                            } else {
                                if (pwd.equals(firstPattern)) {
                                	// GestureLockManager.isTimedOut measures from this timestamp
                                	// and reports true once 600000 ms, that is ten minutes, have
                                	// passed.
                                	UserSession.gestureSetTime = new Date().getTime();
                    				// Stores firstPattern after two passes through Md5Util.md5,
                    				// the same form the change screen writes.
                    				AppPrefs.setGpForPhone(GestureEditActivity.this, Md5Util.md5(Md5Util.md5(firstPattern))); 
                    				Toast.makeText(GestureEditActivity.this, "设置成功", Toast.LENGTH_SHORT).show();

                    				gestureView.clearPattern(0L);
                    				// Marks the launch for MainActivity through loginWayFlag
                    				// "normallogin" and fromgestureeditactivity; pageFlag is
                    				// always put, even when null.
                    				Intent intent = new Intent(GestureEditActivity.this, MainActivity.class);
                    				intent.putExtra("loginWayFlag", "normallogin");
                    				intent.putExtra("fromgestureeditactivity", true);
                    				intent.putExtra("pageFlag", pageFlag);
                    				// TextUtils.isEmpty also covers null, so an absent
                    				// transactionId or productId adds no extra.
                    				if(!TextUtils.isEmpty(transactionId))
                    					intent.putExtra("transactionId", transactionId);
                    				if(!TextUtils.isEmpty(productId))
                    					intent.putExtra("productid", productId);
                    				startActivity(intent);
                    				// Finishing after startActivity closes this setup page once
                    				// the new screen is launched.
                    				finish();
                    				
                                } else {
                                    tipText.setText(Html.fromHtml("<font color='#ffffff'>与上一次绘制不一致，请重新绘制</font>"));
                					vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
                					// Wait 50 ms, vibrate 200 ms, pause 50 ms, vibrate 200 ms; -1
                					// plays the timings once.
                					long[] pattern = new long[] { 50, 200, 50, 200 };
                					vibrator.vibrate(pattern, -1);
                                	
                                    gestureView.clearPattern(500L);
                                }
                            }

                            // Runs after every valid drawing, so after the first one the page
                            // stays on the confirmation step until reset.
                            firstStep = false;
                        }
                    }

                    @Override
                    public void onVerifyFailure() {
                    }

                    @Override
                    public void onPatternCleared() {
                    }

                    @Override
                    public void onVerifySuccess() {
                    }
                });
        gestureView.setParentView(gestureContainer);
        setPattern("");
	}
	
	private void releaseGesture() {
        if (gestureView != null) {
            gestureView.release();
        }
    }
	
	/**
	 * Needs resetButton assigned by initViews; the clicks land in onClick.
	 */
	private void bindResetButton() {
		// 手势密码下方的重置密码按钮
		resetButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_cancel:    //取消
			finish();
			break;
		case R.id.reset_btn:    //重置密码
			// Returns to the first step with the initial prompt and hides the reset button again
			// until a new first pattern is drawn.
			firstStep = true;
			setPattern("");
			tipText.setText(getString(R.string.set_gesture_pattern));
			resetButton.setVisibility(View.INVISIBLE);
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		StatusBarUtil.initStatusBar(this);
		StatusBarUtil.setStatusBarStyle(this);
		super.onCreate(savedInstanceState);
		setPageName("绘制手势密码");

		initViews();
		// Must follow initViews, which assigns resetButton.
		bindResetButton();
		
		
		// Extras are read only after initViews, so the values are in place before any drawing can
		// finish.
		if(getIntent() != null){
			// 接收跳转时传入的状态
			state = getIntent().getIntExtra("STATE",1);
			pageFlag = getIntent().getStringExtra("pageFlag");
			transactionId = getIntent().getStringExtra("transactionId");
			productId = getIntent().getStringExtra("productid");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseGesture();
	}
	
	 /**
     * 点击手机返回键，不作任何处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so it does nothing on this page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	
	@Override
	protected void onStop() {
		// The vibrator is set only after a mismatch and may be null; cancelling here stops any
		// vibration when the page is hidden.
		super.onStop();
		
		// 停止震动
		if (vibrator != null) {
			vibrator.cancel();
		}
	}
}
