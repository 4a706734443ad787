/*
 * Makes the user re-enter their login password before they may change the gesture password. The
 * next-step button is enabled only while the input is non-empty, and clicking it sends a
 * user.check_password JSON-RPC request in the background. An "ok" or "1" result opens the
 * gesture-change screen and closes this one, and any other result shows an error toast. Two
 * specific failure codes log the user out instead: the failure callback posts message 1000, and
 * handleOtherMessage then clears session state and stored preferences and returns to the login
 * screen.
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

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.UserInfoModel;
import com.elravo.ifa.app.standard.ui.account.LoginIndexActivity;
import com.elravo.ifa.app.standard.ui.gesture.GestureChangActivity;
import com.elravo.king.activity.AppManager;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.JsonRpc;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyGesturePasswordActivity extends BaseHeadActivity implements OnClickListener{
	
	private Button nextButton;
	private EditText passwordEdit;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("修改手势密码");
        setPageName("修改手势密码");
        
        nextButton = (Button)findViewById(R.id.nextstep_btn);
        nextButton.setOnClickListener(this);
        
        passwordEdit = (EditText)findViewById(R.id.pwd_edt);
        // Enables the button while the field holds at least one character and disables it when the
        // field is cleared.
        passwordEdit.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable editable) {
				if (editable.length() == 0){
					nextButton.setEnabled(false);
				}else{
					nextButton.setEnabled(true);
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

	private void verifyLoginPassword() {
		Map<String, String> params = new HashMap<String, String>(1);
		// The password is trimmed before sending, so an entry of only spaces enables the button
		// but sends an empty string.
		params.put("password", passwordEdit.getEditableText().toString().trim());
		String request = JsonRpc.buildRequest("1", "user.check_password", params);
		runInBackground(new MapRequestTask(request){

			@Override
			protected void onSuccess(Map<?, ?> responseObj) {
				hideLoading();
				String result = JsonRpc.getResultField(responseObj, "result");
				// Only the strings "ok" or "1" count as a match; any other value, including a
				// missing field, falls to the error toast.
				if("ok".equals(result)||"1".equals(result))
				{
					//密码匹配正确跳转到修改手势界面
					Intent intent = new Intent(ModifyGesturePasswordActivity.this, GestureChangActivity.class);
			    	startActivity(intent);
			    	// Finishing here keeps this screen out of the back stack once the password is
			    	// verified.
			    	finish();
				}
				else
				{
					showShortToast("登录密码错误");
				}
			}
			
			@Override
			protected void onFailure(Map<?,?> responseObj) {
				String strErrorCode = JsonRpc.getErrorCode(responseObj);
				// Only these two error codes are handled here; every other failure goes to the
				// base handling in super.onFailure.
				if("11614".equalsIgnoreCase(strErrorCode) || "11144".equalsIgnoreCase(strErrorCode))
				{
					String strError = (String) responseObj.get("error");
					try 
					{
						// The error field is parsed as a JSON object string and its message is
						// used; if parsing fails, a fixed message asking the user to retry after
						// 24 hours is shown instead.
						strError = new JSONObject(strError).getString("message");
		            } catch (JSONException e) {
		                e.printStackTrace();
		                strError = "您登录密码验证的次数超过规定次数，请24小时后再试";
		            }
					
					sendEmptyMessage(2);
					// The error text travels as the object of message 1000, which
					// handleOtherMessage shows before it logs the user out.
					sendMessageWithObject(1000, strError);
					return;
				}
				
				super.onFailure(responseObj);
			}
		});  
	}
	
    @Override
    protected void handleOtherMessage(Message msg) {
        // Logging out clears the in-memory session fields and the stored login phone, the value
        // set by setSd and the user info, then finishes all activities and opens the login screen.
        if(msg.what == 1000) {
            showShortToast(msg.obj.toString());
            UserSession.isLoggedIn = false;
            AppPrefs.setLoginPhone(this, "");
            UserSession.loginPassword = "";
            AppPrefs.setSd(this,"");
            UserSession.userInfo = new UserInfoModel();
            AppPrefs.setUserInfo(this, "");
            Intent intent = new Intent(this, LoginIndexActivity.class);
            AppManager.getInstance().finishAll();
            startActivity(intent);
        }
    }
	
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextstep_btn:
            	verifyLoginPassword();
                break;
        }
    }
}
