/*
 * Binds the user to a financial advisor by code, and also offers a link to an online application.
 * The user types a code, which enables the OK button, and then confirms it in a dialog that posts
 * message 1001. The handler sends user.bind_fa and, on success, stores the status and posts 1002,
 * which reloads the user info with user.get_user_info. When that info parses, the screen caches it
 * in the session and preferences, opens the business-card screen with the advisor's name, company
 * and phone, and finishes. The fromRegister flag read in onCreate is passed on to both next
 * screens and decides whether the investor-self flag is set.
 */
package com.elravo.ifa.app.standard.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.UserInfoModel;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.ui.account.BusinessCardActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.DialogUtils;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

public class SettingFinancialActivity extends BaseHeadActivity implements OnClickListener {

	private Button okButton;
	private EditText codeEdit;
	private LinearLayout applyOnlineLayout;
	/**
	 * Set from the "new_regisier_agoactivity" extra before initViews runs, and false when the
	 * extra is absent.
	 */
	boolean fromRegister = false;
	
	/**
	 * Binds the views and the code watcher. It must run before any click,
	 * since confirmFaCode and handleOtherMessage read codeEdit.
	 */
	private void initViews() {
		okButton = (Button) findViewById(R.id.financial_ok_btn);
		codeEdit = (EditText) findViewById(R.id.setting_ifa_code_edt);
		applyOnlineLayout = (LinearLayout) findViewById(R.id.apply_online);
		
		// The online-apply block is made visible only when getApplyFa returns exactly "0";
		// otherwise the layout's own visibility is kept.
		if("0".equals(UserSession.userInfo.getApplyFa()))
		{
			applyOnlineLayout.setVisibility(View.VISIBLE);
		}
		
		codeEdit.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable editable) {
				if (editable.length() == 0){
					okButton.setEnabled(false);
				}else{
					// Any non-empty text enables OK, so a code made only of spaces can still be
					// confirmed.
					okButton.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
	}
	
	private void openOnlineApply() {
		PiwikTracking.trackEvent("pcenter", "onlineapply");
		Intent intent = new Intent(this, SettingFinancialApplyActivity.class);
		// Passes the register-flow flag on under the same extra key so the apply screen can behave
		// the same way.
		intent.putExtra("new_regisier_agoactivity", fromRegister);
		startActivity(intent);
	}

	// 确认输入的理财师编码后绑定
	private void confirmFaCode() {
		
		// The code is shown exactly as typed, without trimming, and the same untrimmed text is
		// sent when message 1001 is handled.
		showDialogWithButtons("提示", "您输入的编码为" + codeEdit.getEditableText().toString() + "，是否确认？", "取消","确定", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PiwikTracking.trackPurchase("pcenter", "facode", null, null, codeEdit.getEditableText().toString(), null, null);
				DialogUtils.dismissDialog();
				// Binding is not done in the dialog listener; it is posted as message 1001 so that
				// handleOtherMessage sends the request.
				sendEmptyMessage(1001);
			}
		});
	}
	
	@Override
	protected void handleOtherMessage(Message msg) {
		if(msg.what == 1001)
		{
			HashMap<String, String> requestParams = new HashMap<String, String>(1);
			requestParams.put("code", codeEdit.getEditableText().toString());
			String request = JsonRpc.buildRequest("1", "user.bind_fa", requestParams);
			runInBackground(new MapRequestTask(request) {
				
				@Override
				protected void onSuccess(Map<?, ?> responseObj) {
					// A successful bind stores status "1"; the investor-self flag is set only in
					// the register flow.
					AppPrefs.setStatusForPhone(SettingFinancialActivity.this, "1");
					if(fromRegister)
					{
						AppPrefs.setInvestorSelfForPhone(SettingFinancialActivity.this, "1");
					}
					sendEmptyMessage(1002);
				}
			});
		}
		else if(msg.what == 1002)
		{
			// Marks that user info and status must be refreshed, then fetches the user info at
			// once.
			AppPrefs.setNeedUserInfoAndStatus(this, true);
			AppPrefs.setStatusForPhone(SettingFinancialActivity.this, "1");
			HashMap<String,String> requestParams = new HashMap<String, String>(1);
			String request = JsonRpc.buildRequest("1", "user.get_user_info", 
			        requestParams);
			runInBackground(new MapRequestTask(request) {

			    @Override
			    protected void onSuccess(Map<?,?> responseObj) {
			        hideLoading();
			        // If the result field does not parse into a UserInfoModel, message 5 is posted
			        // instead and the screen stays open.
			        UserInfoModel user = JsonUtils.fromJson(responseObj.get("result"), UserInfoModel.class);    
			        if(user != null) {
			            UserSession.userInfo = user;
			            // Stores the raw result JSON so the saved user info matches the session
			            // object just set.
			            AppPrefs.setUserInfo(SettingFinancialActivity.this, responseObj.get("result").toString());
						Intent intent = new Intent(SettingFinancialActivity.this, BusinessCardActivity.class);
						intent.putExtra("new_regisier_agoactivity", fromRegister);
						intent.putExtra("fa_name", user.faName);
						intent.putExtra("fa_company", user.faCompany);
						intent.putExtra("fa_phone", user.faPhone);
						startActivity(intent);
						SettingFinancialActivity.this.finish();
			        }
			        else
			        {
			            sendEmptyMessage(5);
			        }
			    }
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("申请理财师服务");
		setPageName("申请理财师服务");
		
		fromRegister = getIntent().getBooleanExtra("new_regisier_agoactivity", false);
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.financial_ok_btn:
			confirmFaCode();
			break;
		// With no break this case runs on into default, which does nothing.
		case R.id.financial_apply_btn:
			openOnlineApply();
		default:
			break;
		}
	}
	
}
