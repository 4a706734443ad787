/*
 * Runs the risk-test step of registration. The user either starts a web-based test or skips it,
 * which sets the lowest level. A returned level switches the screen from the start panel to the
 * result panel. Confirming sends a one-step registration request in the background. Its outcome
 * comes back as message codes to handleOtherMessage, which either returns a result to the caller
 * and finishes, or shows a dialog for an already-bound ID card or an already-registered phone
 * number. The back key is blocked.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.AppConfig;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.stats.AnalyticsFacade;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.widget.CommonConfirmDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewRegisterRiskTestActivity extends BaseHeadActivity implements
		OnClickListener{
	
	private TextView skipText;
	private TextView reTestText;
	private TextView testResultText;
	private Button startTestButton;
	private Button confirmTestButton;
	private ScrollView startTestScroll;
	private ScrollView testResultScroll;
	private ImageView testResultImage;
	/**
	 * Shared by both error dialogs. Their button listeners read this field, so it must be assigned
	 * before show() and hold the dialog currently on screen.
	 */
	private CommonConfirmDialog dialog;
	
	/**
	 * Valid range is 1 to 5, matching the cases in showRiskResult. It starts at 1 and is reset to
	 * 1 by skipping.
	 */
	private int riskLevel = 1; //风险类型级别，默认为安全型
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.newRegister_riskTestTitle));
		// With the back panel hidden and onKeyDown swallowing back, the screen can only be left
		// through registration or the dialogs.
		backPanel.setVisibility(View.GONE);
	}
	
	/** 
	 * 根据风险等级显示评测结果
	 * */
	private void showRiskResult() {
		// Out-of-range values such as 0 or 6 change no view, so the start panel stays visible.
		if(riskLevel>=1 && riskLevel<=5) {
			reTestText.setVisibility(View.VISIBLE);
			startTestScroll.setVisibility(View.GONE);
			testResultScroll.setVisibility(View.VISIBLE);

			switch(riskLevel) {
			case 1:
				testResultText.setText("安全型");
				testResultImage.setImageResource(R.drawable.icon_type_safe);
				break;
			case 2:
				testResultText.setText("保守型");
				testResultImage.setImageResource(R.drawable.icon_type_conservatism);
				break;
			case 3:
				testResultText.setText("稳健型");
				testResultImage.setImageResource(R.drawable.icon_type_steady);
				break;
			case 4:
				testResultText.setText("积极型");
				testResultImage.setImageResource(R.drawable.icon_type_positive);
				break;
			case 5:
				testResultText.setText("激进型");
				testResultImage.setImageResource(R.drawable.icon_type_radical);
				break;
			}
		}
	}
	
	/**
	 * 注册二合一接口
	 */
	private void registerOneStep() {
		// Every field comes from UserSession.userInfo, which BasicInfoFragment fills once the first
		// step is accepted.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cardName", UserSession.userInfo.realName);
		params.put("cardNo", UserSession.userInfo.idCard);
		params.put("phoneNo", UserSession.userInfo.mobilePhone);
		params.put("idCardValidity", UserSession.userInfo.idCardValidity);
		params.put("password", UserSession.userInfo.password);
		params.put("foreverValid", UserSession.userInfo.foreverValid);

		// Sends the request with id "1". Both callbacks only post message codes or hide loading,
		// so UI changes happen in handleOtherMessage.
		String request = JsonRpc.buildRequest("1", "user.one_step_register", params);
		runInBackground(new MapRequestTask(request) {

			@Override
			protected void onSuccess(Map<?, ?> result) {
				super.onSuccess(result);
				hideLoading();
				sendEmptyMessage(3564);
			}

			/**
			 * 失败处理
			 */
			@Override
			protected void onFailure(Map<?, ?> result) {
				// The error is parsed as JSON with a "code" key. If parsing fails or "code" is
				// absent, getString throws JSONException and the default failure handling runs.
				String message = (String) result.get("error");
				try {
					JSONObject obj = new JSONObject(message);
					
					String code = obj.getString("code");
					//该身份证已绑定
					if(code.equals("11110")){
						// Returning here skips super.onFailure, so the default failure handling
						// does not also run for the two known codes. Any other code reaches the
						// super call at the end.
						sendEmptyMessage(3565);
						hideLoading();
						return;
					}
					//该手机号已开户
					if(code.equals("11101")){
						sendEmptyMessage(3566);
						hideLoading();
						return;
					}	
					
				} catch (JSONException e) {
					super.onFailure(result);
					return;
				}
				super.onFailure(result);
			}

		});

	}
	
	@Override
	protected void handleOtherMessage(Message msg) {
		super.handleOtherMessage(msg);
		// 3564 means success, 3565 means ID card already bound, and 3566 means phone already
		// registered, as posted by registerOneStep.
		switch (msg.what) {
		case 3564:
			// The intent is never started. It only carries riskTestType=1 back to the caller under
			// result code 12344321.
			Intent intent = new Intent(getApplicationContext(), NewRegisterActivity.class);
			intent.putExtra("riskTestType", 1);
			setResult(12344321, intent);
			finish();
			// Called right after finish() so that the exit uses the bottom slide animation.
			overridePendingTransition(R.anim.timepicker_anim_enter_bottom, R.anim.timepicker_anim_exit_bottom);
			break;
		case 3565:
			dialog = new CommonConfirmDialog(this, "提示","该身份证已绑定\n请联系客服400-555-0100",
					"我知道了", "立即呼叫", new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
						}
					}, new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
							// ACTION_DIAL only opens the dialer with the number filled in from
							// resources. It places no call.
							dialog = null;
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.newRegister_dialNumber)));
							startActivity(intent);
						}
					});
			
			dialog.show();
			break;
		case 3566:
			dialog = new CommonConfirmDialog(this, "提示","该手机号已开户，是否直接登录",
					"取消", "立即登录", new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
						}
					}, new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
							dialog = null;
							Intent intent = new Intent(NewRegisterRiskTestActivity.this,LoginIndexActivity.class);
							// Prefills login with UserSession.phoneNumber. FLAG_ACTIVITY_CLEAR_TOP
							// removes activities above an existing login screen in the task.
							intent.putExtra("phone_num", UserSession.phoneNumber);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}
					});
			
			dialog.show();
			break;
		}
	}
	
	
	
	
	@Override
	protected void initLayout() {
		super.initLayout();
		skipText = (TextView) findViewById(R.id.txt_skip);
		reTestText = (TextView) findViewById(R.id.txt_reTest);
		testResultText = (TextView) findViewById(R.id.txt_testResult);
		startTestButton = (Button) findViewById(R.id.btn_startTest);
		confirmTestButton = (Button) findViewById(R.id.btn_confirmTest);
		startTestScroll = (ScrollView) findViewById(R.id.sv_startTest);
		testResultScroll =(ScrollView) findViewById(R.id.sv_testResult);
		testResultImage = (ImageView) findViewById(R.id.img_testResult);
		
		skipText.setOnClickListener(this);
		reTestText.setOnClickListener(this);
		startTestButton.setOnClickListener(this);
		confirmTestButton.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, not requestCode 100. Any RESULT_OK carrying a "riskLevel"
		// string extra updates the level.
		switch(resultCode) {
		case RESULT_OK:
			if(data!=null && data.getExtras()!=null) {
				// The level is read as a String. An extra of another type yields null and is
				// ignored by the isEmpty check.
				String riskLevelStr = data.getExtras().getString("riskLevel");
				if(!TextUtils.isEmpty(riskLevelStr)) {
					try {
						// A number outside 1–5 is still stored here even though showRiskResult then
						// shows nothing. A non-numeric value keeps the previous level.
						riskLevel = Integer.parseInt(riskLevelStr);
						showRiskResult();
					} catch (NumberFormatException e) {
						//riskLevel 不合法
					}
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.txt_reTest:
			Intent reTestIntent = new Intent(this, CommonWebActivity.class);
			// An empty configured address falls back to the built-in page. Both test buttons open
			// the same page with request code 100.
			if("".equals(AppConfig.riskEvaluationUrl)) {
				reTestIntent.putExtra("url", "https://static.wealthapp.example/appview/riskevaluation/index.html");
			} else {
				reTestIntent.putExtra("url", AppConfig.riskEvaluationUrl);
			}
			reTestIntent.putExtra("title", "风险评测");
			startActivityForResult(reTestIntent, 100);
			break;
		case R.id.btn_startTest:
			AnalyticsFacade.onEvent(v.getContext(), "RegStartRiskEvaluation");
			Intent startTestIntent = new Intent(this, CommonWebActivity.class);
			if("".equals(AppConfig.riskEvaluationUrl)) {
				startTestIntent.putExtra("url", "https://static.wealthapp.example/appview/riskevaluation/index.html");
			} else {
				startTestIntent.putExtra("url", AppConfig.riskEvaluationUrl);
			}
			startTestIntent.putExtra("title", "风险评测");
			// The "_suc" event is logged before the activity starts, whatever the later outcome
			// is.
			AnalyticsFacade.onEvent(v.getContext(), "RegStartRiskEvaluation_suc");
			startActivityForResult(startTestIntent, 100);
			break;
		case R.id.txt_skip:
			// Overwrites any earlier test result and shows the level-1 result panel directly.
			riskLevel = 1; //默认为安全型
			AnalyticsFacade.onEvent(v.getContext(), "RegRiskEvaluationSafe");
			AnalyticsFacade.onEvent(v.getContext(), "RegRiskEvaluationSafe_suc");
			showRiskResult();
			break;
		case R.id.btn_confirmTest:
			//实行开户逻辑
			registerOneStep();
			break;
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
		// 屏蔽返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes back presses. All other keys fall through to default
			// handling.
			return true;    
		}
		return super.onKeyDown(keyCode, event);


	}

}
