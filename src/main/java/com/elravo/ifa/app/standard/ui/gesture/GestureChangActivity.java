/*
 * Lets the user replace the gesture password by drawing a new pattern twice. A GestureView built
 * in initViews reports each finished drawing to its callback. The callback rejects patterns
 * shorter than four characters, keeps the first valid one in firstPattern and shows it on the
 * LockIndicator. On the second valid drawing it either saves the pattern through
 * AppPrefs.setGpForPhone and closes, or vibrates and asks again. The firstStep flag, shared by the
 * callback and onViewClicked, decides which drawing is being handled; the reset button sets it
 * back to true.
 */
package com.elravo.ifa.app.standard.ui.gesture;

import android.app.Service;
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
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.Md5Util;
import com.elravo.king.framework.util.StatusBarUtil;
import com.elravo.king.framework.widget.gesture.GestureView;
import com.elravo.king.framework.widget.gesture.LockIndicator;

/**
 * 手势修改activity　
 */

public class GestureChangActivity extends BaseActivity{
	
	private TextView tipText;

	/**
	 * True while waiting for the first drawing; it becomes false after any valid drawing and
	 * returns to true only through the reset button.
	 */
	private boolean firstStep = true;

	/**
	 * Compared with each second drawing; it is kept after a mismatch, so the user retries only the
	 * second step.
	 */
	private String firstPattern = null;
	private LockIndicator lockIndicator;
	private GestureView gestureView;
	
	private FrameLayout gestureContainer;

	/**
	 * Called with an empty string at setup and on reset, and with the first valid pattern once it
	 * is accepted.
	 */
	private void setPattern(String pat) {
		lockIndicator.setPath(pat);
	}

	/**
	 * Null, empty or any pattern under four characters is rejected; for example, a three-character
	 * pattern fails and a four-character one passes.
	 */
	private boolean isValidPattern(String pattern) {
		if (TextUtils.isEmpty(pattern) || pattern.length() < 4) {
			return false;
		}
		return true;
	}
	
	/**
	 * Read from the STATE extra in onCreate, defaulting to 1.
	 */
	private int state = 0;
	private RelativeLayout cancelLayout;
	private RelativeLayout cancelTwoLayout;
	private RelativeLayout resetLayout;
	// 待用于控制手机震动
	private Vibrator vibrator = null;

	/**
	 * Looks up the views and registers the three button ids through bindClickListener, so their
	 * clicks arrive in onViewClicked.
	 */
	private void initViews() {
		
		// 取消和重置按钮
		cancelLayout = (RelativeLayout) findViewById(R.id.gesture_cancell);
		cancelTwoLayout = (RelativeLayout) findViewById(R.id.gesture_cancelltwo);
		resetLayout = (RelativeLayout) findViewById(R.id.gesture_reset);
		
		bindClickListener(R.id.gesture_cancell);
		bindClickListener(R.id.gesture_cancelltwo);
		bindClickListener(R.id.gesture_reset);
		
		lockIndicator = (LockIndicator)findViewById(R.id.lock_indicator);
		tipText = (TextView) findViewById(R.id.text_tip);
		gestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
		
		// Built with the false flag and an empty string; only onPatternDrawn does any work, and
		// the verify and clear callbacks stay empty.
		gestureView = new GestureView(getApplicationContext(), false, "",
                new GestureView.Callback() {
                    @Override
                    public void onPatternDrawn(String pwd) {
                        if (!isValidPattern(pwd)) {
                            tipText.setText(Html.fromHtml("<font color='#ffffff'>最少链接4个点, 请重新输入</font>"));
                            // Clears at once so the user can redraw; firstStep is untouched, so
                            // the same step repeats.
                            gestureView.clearPattern(0L);
                        } else {
                            if (firstStep) {
                                firstPattern = pwd;
                                
                                // 设置密码成功后的效果
                                setPattern(pwd);
                                gestureView.clearPattern(0L);
                                tipText.setText("再次绘制手势密码");
                                
                            } else {
								// 修改按钮状态
								cancelLayout.setVisibility(View.VISIBLE);
								cancelTwoLayout.setVisibility(View.GONE);
								resetLayout.setVisibility(View.VISIBLE);
								
                                // On a match, the value saved is firstPattern passed through
                                // Md5Util.md5 twice; the verify screen later reads this value back
                                // through AppPrefs.getGpForPhone.
                                if (pwd.equals(firstPattern)) {
                                	// 保存新修改的密码
                    				AppPrefs.setGpForPhone(GestureChangActivity.this, Md5Util.md5(Md5Util.md5(firstPattern)));   
                    				Toast.makeText(GestureChangActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                    				
                    				gestureView.clearPattern(0L);
                    				finish();
                                } else {
                                    tipText.setText(Html.fromHtml("<font color='#ffffff'>与上一次绘制不一致，请重新绘制</font>"));
                					vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
                					// Android reads the array as off/on timings: wait 50 ms,
                					// vibrate 200 ms, pause 50 ms, vibrate 200 ms; -1 plays it
                					// once without repeating.
                					long[] pattern = new long[] { 50, 200, 50, 200 };
                					vibrator.vibrate(pattern, -1);
                                	
                                    gestureView.clearPattern(500L);
                                }
                            }

                            // Runs after every valid drawing, so the first valid drawing moves the
                            // page to the second step and later drawings stay there.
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
	
	@Override
	public void onViewClicked(int viewId) {
		super.onViewClicked(viewId);
		switch (viewId) {
		// 取消按钮
		case R.id.gesture_cancell:
			finish();
			break;
		// 重置按钮
		case R.id.gesture_reset:
			// Returns to the first step and restores the initial prompt; firstPattern is
			// overwritten by the next valid drawing.
			firstStep = true;
			setPattern("");
			tipText.setText(getString(R.string.set_gesture_pattern));
			
			// Restores the button layout of the first step, where only the second cancel button
			// shows.
			cancelLayout.setVisibility(View.GONE);
			resetLayout.setVisibility(View.GONE);
			cancelTwoLayout.setVisibility(View.VISIBLE);
			break;
		// 第二个取消按钮
		case R.id.gesture_cancelltwo:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		StatusBarUtil.initStatusBar(this);
		StatusBarUtil.setStatusBarStyle(this);
		
		super.onCreate(savedInstanceState);
		
		setPageName("修改手势密码");

		// Runs after super.onCreate, so the view lookups happen once the base activity has been
		// created.
		initViews();
		
		// 接收跳转时传入的状态
		state = getIntent().getIntExtra("STATE", 1);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the gesture view built in initViews; releaseGesture does nothing if it was
		// never created.
		releaseGesture();
	}
	
	// 点击手机返回键，不作任何处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so it has no effect on this page.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// 停止震动
		if (vibrator != null) {
			// The vibrator is obtained only after a mismatch, so it may still be null here;
			// cancelling it stops any vibration once the page is hidden.
			vibrator.cancel();
		}
	}
}
