/*
 * Collects an image captcha and uses it to ask the server to send a phone verification code.
 * onCreate downloads a signed captcha image through loadCaptcha and enables OK once text is typed;
 * OK calls sendCode, or sendBindCode in bind mode, and both submit a common.send_phone_code
 * request with the phone, the code type and the typed captcha. The server's error code decides
 * whether a fresh captcha is loaded and the dialog stays open, whether
 * ValidateCodeListener.onCodeError is told, or whether the dialog just closes. Results reach the
 * dialog through handler, so dismissal and listener calls run on the thread that created it.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.elravo.ifa.app.standard.AppConfig2;
import com.elravo.ifa.app.standard.R;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.network.FileDownloadCallback;
import com.elravo.king.framework.network.FileDownloadRequest;
import com.elravo.king.framework.network.ResponseCallback;
import com.elravo.king.framework.util.FileUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.RequestSigner;
import com.elravo.king.framework.util.ToastUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateCodeDialog extends Dialog{

	protected Button backButton;

	private ImageView clearButton;
	private Button okButton;
	private EditText codeInput;
	private ImageView captchaView;

	/**
	 * Set while a captcha download is in flight so repeated taps do not start overlapping
	 * downloads; cleared once the downloaded image is shown.
	 */
	private boolean loadingCaptcha = false;
    private BaseActivity activity;
	private String phone;
    private String codeType;
	private boolean bindMode = false;

	/**
	 * Created during construction, so it posts to the looper of the constructing thread; the
	 * network callbacks use it to dismiss the dialog and notify the listener there.
	 */
	private Handler handler = new Handler() {};

	private ValidateCodeListener callback;
    
    /**
     * The context must be a BaseActivity, since it is cast to one and used to run requests and
     * hide loading.
     */
    public ValidateCodeDialog(Context context, int theme,
                              ValidateCodeListener callback, boolean bindMode, String phone, String codeType ) {
        super(context, theme);
        this.activity = (BaseActivity)context;
		this.phone    = phone;
		this.callback = callback;
		this.bindMode = bindMode;
        this.codeType = codeType;
    }
    
    private void loadCaptcha() {
		if (loadingCaptcha) return;
		String fileName = FileUtil.getFileName("ifa");
		File imgFile    = FileUtil.getFile(activity, "download", fileName);
		// The signing map supplies the t, sign and sid values appended as query parameters, so
		// AppConfig2.captchaUrl must already end where a parameter can follow.
		Map<String, String> map = RequestSigner.buildSignedParams("");

		String pictureUrl = AppConfig2.captchaUrl;
		pictureUrl += "kgw_t=" + map.get("t") + "&kgw_sign=";
		pictureUrl += map.get("sign") + "&kgw_sid=" + map.get("sid");
		pictureUrl += "&w=100&h=34";

		loadingCaptcha = true;
		FileDownloadCallback callback = new FileDownloadCallback() {
			@Override
			public void onFileDownloaded(File file) {
				Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				showCaptcha(bitmap);
				loadingCaptcha = false;
			}
		};
		FileDownloadRequest request = new FileDownloadRequest(
				activity, activity.getUiHandler(), imgFile, pictureUrl, false, true, callback);
		activity.runInBackground(request);
	}

	private void sendCode(String code) {
        Map<String,String> paramsMap = new HashMap<String, String>();
        paramsMap.put("phone", phone);
        // This path sends method 1 where sendBindCode sends 2, and the captcha is added only when
        // it is non-empty.
        paramsMap.put("method", "1");
        paramsMap.put("type", codeType);
        if (!TextUtils.isEmpty(code))
			paramsMap.put("imgCode", code);
        String params = JsonRpc.buildRequest("1", "common.send_phone_code", paramsMap);
        activity.runInBackground(this.activity.createRequestWithFlags( params, true, true, new ResponseCallback() {
            @Override
            public void onSuccess(Map<?, ?> responseInfo) {
				// On success message 9 goes to the activity and the dialog closes on the handler's
				// thread; the OK button calls this method only when bindMode is false, so in that
				// flow the toast and onCodeSent always run.
				activity.sendEmptyMessage(9);
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							dismiss();
                            if(!bindMode) {
                                ToastUtils.showToastText(activity, "\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001\u5230\u60a8\u624b\u673a");
                                callback.onCodeSent();
                            }
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
            }
            @Override
			public boolean onFailure(Map<?, ?> responseInfo) {
				// The error entry is itself JSON whose code field selects the branch: codes 16006,
				// 16001 and 16002 reload the captcha and keep the dialog open, while any other
				// code, or an error that cannot be parsed, closes it.
				String error = (String) responseInfo.get("error");
				LogUtil.logInfo("\u53d1\u9001\u9a8c\u8bc1\u7801:", error);
				try {
					JSONObject jsonObject = new JSONObject(error);
					String errorCode = jsonObject.getString("code");
					if (errorCode.equals("16006")) { //弹出图片验证码
						loadCaptcha();
						activity.hideLoading();
						return true;
					}
					if(errorCode.equals("11116")){
						// Here data and its detail are JSON strings nested inside the error, and
						// the ttl read from them goes to onCodeError with the captcha flag set.
						String data=jsonObject.getString("data");
						JSONObject jsonState=new JSONObject(data);
						String ttl=jsonState.getString("detail");
						JSONObject jsonTime=new JSONObject(ttl);
						final String ttlTime=jsonTime.getString("ttl");
						activity.hideLoading();
						handler.post(new Runnable() {
							@Override
							public void run() {
								callback.onCodeError(ttlTime, "\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001\uff0c\u8bf7\u7a0d\u540e\u91cd\u65b0\u83b7\u53d6", true);
							}
						});
						dismissLater();
						// This branch and the 11117 branch return false after reporting through
						// onCodeError; every other path returns true.
						return false;
					}
					if (errorCode.equals("11117")){
						handler.post(new Runnable() {
							@Override
							public void run() {
								callback.onCodeError(null, "\u83b7\u53d6\u9a8c\u8bc1\u7801\u6b21\u6570\u8d85\u9650\uff0c\u670d\u52a1\u6682\u505c24\u5c0f\u65f6", false);
							}
						});
						activity.hideLoading();
						dismissLater();
						return false;
					}
					if (errorCode.equalsIgnoreCase("16001") || errorCode.equalsIgnoreCase("16002")) {
						loadCaptcha();
						return true;
					} 
					dismissLater();
				} catch(JSONException e) {
					dismissLater();
				}
				return true;	
            }            
        }));
	}

	/**
	 * Posting defers dismiss to the handler's thread, so it runs after the response callback has
	 * returned.
	 */
	private void dismissLater() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		});
	}
	
	/**
	 * Sends the same request as sendCode with method 2 and a different first request flag; on
	 * success onCodeSent runs before dismissal and no toast is shown, and code 11116 has no branch
	 * here, so it closes the dialog like any unknown code.
	 */
	private void sendBindCode(String code) {
        Map<String,String> paramsMap = new HashMap<String, String>();
        paramsMap.put("phone", phone);
        paramsMap.put("method", "2");
        paramsMap.put("type", codeType);
        if (!TextUtils.isEmpty(code))
			paramsMap.put("imgCode", code);
        String params = JsonRpc.buildRequest("1", "common.send_phone_code", paramsMap);
        activity.runInBackground(this.activity.createRequestWithFlags(params, false, true, new ResponseCallback() {
            @Override
            public void onSuccess(Map<?, ?> responseInfo) {
				activity.sendEmptyMessage(9);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onCodeSent();
						dismiss();
					}
				});
            }
			@Override
			public boolean onFailure(Map<?, ?> responseInfo) {
				String error = (String) responseInfo.get("error");
				LogUtil.logInfo("\u53d1\u9001\u9a8c\u8bc1\u7801:", error);
				try {
					JSONObject jsonObject = new JSONObject(error);
					String errorCode = jsonObject.getString("code");
					if (errorCode.equals("16006")) { //弹出图片验证码
						loadCaptcha();
						return true;
					}
					if (errorCode.equals("11117")){
						handler.post(new Runnable() {
							@Override
							public void run() {
								callback.onCodeError(null, "\u83b7\u53d6\u9a8c\u8bc1\u7801\u6b21\u6570\u8d85\u9650\uff0c\u670d\u52a1\u6682\u505c24\u5c0f\u65f6", false);
							}
						});
						dismissLater();
						return false;
					}
					if (errorCode.equalsIgnoreCase("16001") || errorCode.equalsIgnoreCase("16002")) {
						loadCaptcha();
						return true;
					}
					dismissLater();
				} catch (JSONException e) {
					dismissLater();
				}
				return true;
			}
		}));
    }

	 public void showCaptcha(Bitmap bitmap) {
		 captchaView = (ImageView) findViewById(R.id.validateCodeButton);
		 codeInput   = (EditText)findViewById(R.id.validate_code_number);
		 captchaView.setImageBitmap(bitmap);
		 // Clearing the input together with swapping the image keeps an answer typed for the old
		 // captcha from being submitted against the new one.
		 codeInput.setText("");
     }
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {    	
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.validate_code_account_dialog);
    	// Neither back nor outside touches close the dialog; only the header back button, a
    	// success or some failure branches do.
    	this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
		backButton    = (Button)findViewById(R.id.common_head_back);
		okButton      = (Button)findViewById(R.id.btn_ok);
		clearButton   = (ImageView)findViewById(R.id.deletePhonenumberButton);
        clearButton.setVisibility(View.INVISIBLE);
		captchaView   = (ImageView) findViewById(R.id.validateCodeButton);
		codeInput = (EditText)findViewById(R.id.validate_code_number);
		
        codeInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// The OK and clear controls follow whether anything is typed, so OK is enabled
				// only while there is text.
				if (s.toString().length() == 0) {
					clearButton.setVisibility(View.INVISIBLE);
					okButton.setEnabled(false);
				} else {
					clearButton.setVisibility(View.VISIBLE);
					okButton.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
		});

        // The first captcha is requested as soon as the dialog is created.
        loadCaptcha();

        backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ValidateCodeDialog.this.dismiss();
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				codeInput.setText("");
			}
		});

		captchaView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadCaptcha();
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = codeInput.getEditableText().toString().trim();
				// Surrounding whitespace is dropped, and an all-blank entry sends nothing.
				if (TextUtils.isEmpty(code)) return;
				if (bindMode) {
					sendBindCode(code);
				} else {
					sendCode(code);
				}

			}
		});
	}
    
    /**
     * onCodeError receives the server ttl or null, a message to show, and a flag that is true only
     * in the ttl branch of sendCode.
     */
    public interface ValidateCodeListener {
    	public void onCodeSent();
		public void onCodeError(String ttl, String error, boolean showImgCode);
    }
}
