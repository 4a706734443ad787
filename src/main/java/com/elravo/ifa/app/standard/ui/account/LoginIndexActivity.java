/*
 * Phone-and-password login screen: initViews wires the fields, text watchers and click handlers,
 * and login() validates the input and runs a LoginRequestTask carrying a user.unified_login
 * JSON-RPC request. The task reports back through handler messages. Message 1001 stores the
 * session id and moves on to gesture setup or MainActivity, while 1002 and 1003 reveal the
 * image-code row and fetch a fresh captcha. Captcha downloads are guarded by isLoadingCaptcha,
 * which is set before each download starts and cleared in the download success and failure
 * callbacks. loginAccount is written by login() and read by the task on success.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.elravo.ifa.app.standard.AppConfig2;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.elravo.ifa.app.standard.ui.gesture.GestureEditActivity;
import com.elravo.ifa.app.standard.ui.gesture.GestureLockManager;
import com.elravo.king.activity.AppManager;
import com.elravo.king.framework.config.AppConfig;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.FileUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.RequestSigner;
import com.elravo.king.framework.util.ScreenUtils;
import com.elravo.king.framework.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class LoginIndexActivity extends com.elravo.king.framework.app.BaseActivity{

	private TextInputLayout phoneLayout,passwordLayout,codeLayout;
	private EditText phoneEdit, passwordEdit, codeEdit;
	private ImageView deletePasswordButton, deleteNumberButton, captchaImage, visibleButton,deleteCodeButton,logoImage;
	private boolean passwordVisible = false;
	private ScrollView scrollView;
	private RelativeLayout loginButton, codeContainer;
	/**
	 * Account from the most recent login() call, with spaces removed; LoginRequestTask copies it
	 * into UserSession.account when the login succeeds.
	 */
	String loginAccount = "";
	private View bottomLine;
	/**
	 * True while a captcha download is in flight; loadCaptcha ignores new requests until
	 * onDownloadSuccess or onDownloadFailed resets it.
	 */
	private boolean isLoadingCaptcha = false;
	
	private void initViews() {
		phoneLayout = (TextInputLayout) findViewById(R.id.login_phone_number);
		passwordLayout = (TextInputLayout) findViewById(R.id.login_password);
		codeLayout = (TextInputLayout) findViewById(R.id.login_identifying_code);

		phoneEdit = (EditText) findViewById(R.id.edit_phone);
		passwordEdit = (EditText) findViewById(R.id.edit_password);
		codeEdit = (EditText) findViewById(R.id.login_code);

		phoneEdit.setOnTouchListener(touchListener);
		passwordEdit.setOnTouchListener(touchListener);
		codeEdit.setOnTouchListener(touchListener);

		//设置登录页logo的高度比例
		double logoProportion = 3.128;
		int screenWidth = ScreenUtils.getScreenWidth(this);
		// Keeps the logo at screen width divided by 3.128; for example, a 1080-pixel-wide screen
		// gives 1080/3.128 ≈ 345.3, which the cast truncates to 345 pixels.
		int logoHeight = (int) (screenWidth/logoProportion);
		logoImage =(ImageView)findViewById(R.id.login_logo);
		ViewGroup.LayoutParams layout=logoImage.getLayoutParams();
		layout.height=logoHeight;//这里是logo的高度
		logoImage.setLayoutParams(layout);
		logoImage.setBackgroundResource(R.drawable.login_page);
		
		loginButton = (RelativeLayout) findViewById(R.id.login_button);
		
		visibleButton = (ImageView) findViewById(R.id.visible_button);
		captchaImage = (ImageView) findViewById(R.id.identifying_code_image);
		deleteCodeButton = (ImageView) findViewById(R.id.delete_code_button);
		deletePasswordButton = (ImageView) findViewById(R.id.delete_password_button);
		deleteNumberButton = (ImageView) findViewById(R.id.delete_number_button);
		
		bottomLine = findViewById(R.id.bottom_line);
		codeContainer = (RelativeLayout) findViewById(R.id.login_code_relation);
		scrollView = (ScrollView) findViewById(R.id.my_login_scrollview);
		
		bindClickListener(R.id.goto_register);
		bindClickListener(R.id.institution_login);
		bindClickListener(R.id.login_forget_password);
		bindClickListener(R.id.login_button);
		bindClickListener(R.id.delete_code_button);
		bindClickListener(R.id.identifying_code_image);
		bindClickListener(R.id.delete_number_button);
		bindClickListener(R.id.delete_password_button);
		bindClickListener(R.id.visible_button);
		// Starts disabled; the text watchers enable it only after both phone and password hold
		// text.
		loginButton.setEnabled(false);
		addTextWatchers();
	}
	
	/**
	 * Each watcher shows or hides its own field's clear button depending on whether the field is
	 * empty. The phone and password watchers also keep loginButton in step: they enable it when
	 * their own field has text and the other field is non-blank after trimming, and disable it as
	 * soon as their own field becomes empty. The code field only affects its clear button, because
	 * the image code is checked in login().
	 */
	private void addTextWatchers() {
		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() == 0) {
					loginButton.setEnabled(false);
					deleteNumberButton.setVisibility(View.INVISIBLE);
				} else {

					deleteNumberButton.setVisibility(View.VISIBLE);
					if (!"".equals(passwordEdit.getEditableText().toString().trim())) {
						loginButton.setEnabled(true);
					}
				}
			}
		});
		passwordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() == 0) {
					loginButton.setEnabled(false);
					deletePasswordButton.setVisibility(View.INVISIBLE);
				} else {
					deletePasswordButton.setVisibility(View.VISIBLE);
					if (!"".equals(phoneEdit.getEditableText().toString().trim())) {
						loginButton.setEnabled(true);
					}
				}
			}
		});
		codeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() == 0) {
					deleteCodeButton.setVisibility(View.INVISIBLE);
				} else {
					deleteCodeButton.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * Shared by all three fields. On each touch it first hides every clear button, then shows only
	 * the touched field's button if that field has text. Returning false lets the EditText still
	 * handle the touch normally, for focus and cursor placement.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(android.view.View view, MotionEvent event) {
			deleteNumberButton.setVisibility(View.INVISIBLE);
			deletePasswordButton.setVisibility(View.INVISIBLE);
			deleteCodeButton.setVisibility(View.INVISIBLE);
			switch (view.getId()) {
			case R.id.edit_phone:
				
				if (!TextUtils.isEmpty(phoneEdit.getText().toString())) {
					deleteNumberButton.setVisibility(View.VISIBLE);
				} else {
					deleteNumberButton.setVisibility(View.INVISIBLE);
				}
				break;
			case R.id.edit_password:
				
				if (!TextUtils.isEmpty(passwordEdit.getText().toString())) {
					deletePasswordButton.setVisibility(View.VISIBLE);
				} else {
					deletePasswordButton.setVisibility(View.INVISIBLE);
				}
				break;
			case R.id.login_code:
				
				if (!TextUtils.isEmpty(codeEdit.getText().toString())) {
					deleteCodeButton.setVisibility(View.VISIBLE);
				} else {
					deleteCodeButton.setVisibility(View.INVISIBLE);
				}
				break;
			}
			return false;
		}
	};
	

	 /**
	  * Downloads a new captcha image into a file under the download folder. The URL carries the t,
	  * sign and sid values that RequestSigner produces for an empty payload, plus a fixed 100x34
	  * size. The flag is set before runInBackground, so repeated taps or repeated 1002 messages do
	  * not start parallel downloads.
	  */
	 private void loadCaptcha()
	    {
	        if(!isLoadingCaptcha)
	        {
	            File file = FileUtil.getFile(this, "download", FileUtil.getFileName("ifa"));
	             HashMap<String,String> params =
	                    RequestSigner.buildSignedParams("");

	            String url = AppConfig2.captchaUrl + "kgw_t=" + params.get("t") + "&kgw_sign=" + params.get("sign") + "&kgw_sid=" + params.get("sid") + "&w=100&h=34";
	           
	            isLoadingCaptcha = true;
	            runInBackground(new FileDownloadTask(file, url, false, true));
	        }
	    }
	

    @Override
    protected void handleOtherMessage(Message message)
    {
        switch(message.what)
        {
        case 1001:
        	//登陆成功
            if(!TextUtils.isEmpty(UserSession.sessionId))
                AppPrefs.setSd(getApplicationContext(), UserSession.sessionId);
            // Gesture setup is opened only when gesture locking is enabled, a login phone is
            // stored and AppPrefs.hasGpForPhone reports false; otherwise MainActivity opens with
            // loginWayFlag set to normallogin.
            if(AppConfig.gestureLockEnabled && AppPrefs.hasLoginPhone(getApplicationContext()) && !AppPrefs.hasGpForPhone(getApplicationContext()))
            {
                startActivity(new Intent(this, GestureEditActivity.class));
                GestureLockManager.unlock();
            }
            else
            {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("loginWayFlag", "normallogin");
                startActivity(intent);
            }
            // Runs after the next screen has already been started, so the new activity is launched
            // before AppManager closes its activities.
            AppManager.getInstance().finishAll();
            break;

        // Reached from LoginRequestTask after a result other than "1", or after error codes 11105,
        // 16001 and 16002. The first time, the image-code row and its bottom line are revealed and
        // the scroll view moves down 150 pixels. Once the row is visible, later failures only
        // fetch a fresh captcha, so each retry shows a new image.
        case 1003:
        case 1002:
            if(codeContainer.getVisibility() != View.VISIBLE)
            {
                loadCaptcha();
                scrollView.smoothScrollTo(0, 150);
                codeContainer.setVisibility(View.VISIBLE);
                bottomLine.setVisibility(View.VISIBLE);
                return;
            } else
            {
                loadCaptcha();
                return;
            }
        case 1004:
        	//忘记密码
        	startActivity(new Intent(this, ForgetLoginPasswordAActivity.class));
        	break;	
        }
    }
    
    /**
     * Decodes the downloaded file into a bitmap for the captcha view, then clears isLoadingCaptcha
     * so the next refresh can start.
     */
    @Override
    protected void onDownloadSuccess(File file){
    	 captchaImage.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
         isLoadingCaptcha = false;
    }
    
    @Override
    protected void onDownloadFailed(File file){
    	// A failed download only clears the flag; the previous image stays in place, and tapping
    	// it runs loadCaptcha again.
    	isLoadingCaptcha = false;
    }

	@Override
	public void onViewClicked(int viewId) {
		
		switch (viewId) {
		case R.id.visible_button:
			visiblePasswordButtonOnclick();
			return;
		case R.id.delete_code_button:
			codeEdit.setText("");
			return;
		case R.id.delete_number_button:
			phoneEdit.setText("");
			// Clearing either credential also disables login immediately, matching what the text
			// watchers do for an empty field.
			loginButton.setEnabled(false);
			return;
		case R.id.delete_password_button:
			passwordEdit.setText("");
			loginButton.setEnabled(false);
			return;
		case R.id.identifying_code_image:
			refreshCaptcha();
			return;
		case R.id.goto_register:
			//PiwikTracking
			PiwikTracking.trackEvent("login","loginsign");
			
			startActivity(new Intent(this,RegistOpenAccountActivity.class));	
			return;
			
		case R.id.login_forget_password:
			PiwikTracking.trackEvent("login","loginforget");
			
			startActivity(new Intent(this,ForgetLoginPasswordAActivity.class));
			return;
		case R.id.institution_login:
			PiwikTracking.trackEvent("login", "logincomlog");
			startActivity(new Intent(this, OrganizationLoginActivity.class));
			return;
		case R.id.login_button:
			//PiwikTracking
			Map<String, String> MatomoCustomVariables = new HashMap<String,String>();
			// The raw phone text, before trimming and space removal, is sent as a custom tracking
			// variable before login() runs.
			MatomoCustomVariables.put("phone", phoneEdit.getText().toString());
			PiwikTracking.trackPurchase("login", "loginlog", null, null, null, null,MatomoCustomVariables);
			login();
			return;
		}
	}
	
	/**
	 * Reads the fields and validates them in order: account, then password, then the image code
	 * only if its row is visible. It shows a toast for the first missing value; when all checks
	 * pass it sends the unified login request in the background.
	 */
	public void login() {
		String phoneNumber = phoneEdit.getEditableText().toString().trim();
		if (phoneNumber != null) {
			// Inner spaces are removed as well as the outer ones, so "12 34 56" becomes "123456".
			phoneNumber = phoneNumber.replaceAll(" ", "");
		}
		loginAccount = phoneNumber;
		
		String password = passwordEdit.getEditableText().toString().trim();
		String imgCode = codeEdit.getEditableText().toString().trim();

		if (StringUtils.isEmpty(phoneNumber)) {
			//请输入账号
			showShortToast("请输入登录账号");

		} else if (StringUtils.isEmpty(password)) {
			//请输入密码
			showShortToast("请输入密码");

		} else if (codeContainer.getVisibility() ==
				View.VISIBLE && StringUtils.isEmpty(imgCode)) {

			//请输入验证码
			showShortToast("请输入验证码");

		} else {
			
			HashMap<String, String> fields = new HashMap<String, String>(4);
			// accountType "1" is sent for this phone login; imgCode is added only while the code
			// row is visible, matching the validation above.
			fields.put("accountType", "1");
			fields.put("account", phoneNumber);
			fields.put("password", password);
			if (codeContainer.getVisibility() ==
					View.VISIBLE) {
				fields.put("imgCode", imgCode);
			}
			
			
			String jsonrpc = JsonRpc.buildRequest("1", "user.unified_login", fields);
			runInBackground(new LoginRequestTask(this,jsonrpc));
		}
	}

	public void refreshCaptcha() {
		loadCaptcha();
	}

	/**
	 * ACTION_DIAL opens the dialer with the number filled in, and the user still has to place the
	 * call. ContactServiceClickListener calls this from the dialog shown for error code 11632.
	 */
	public void callHotline(){
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
				+ "400-000-0000"));
		startActivity(intent);
	}
	/**
	 * Opened from the dialog button that LoginRequestTask shows for error code 11633.
	 */
	public void openForgetPassword(){
		startActivity(new Intent(this,
				ForgetLoginPasswordAActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName("登录");
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Flips passwordVisible and switches between plain and masked text, with a matching icon. The
	 * cursor is moved to the end after each switch so typing continues after the last character.
	 */
	public void visiblePasswordButtonOnclick() {
		passwordVisible = !passwordVisible;
		if (passwordVisible) {
			visibleButton.setImageResource(R.drawable.account_show_pwd_icon);
			passwordEdit.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
			passwordEdit.setSelection(passwordEdit.length());
		} else {
			visibleButton.setImageResource(R.drawable.account_hidden_pwd_icon);
			passwordEdit.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			passwordEdit.setSelection(passwordEdit.length());
		}
	}
}
