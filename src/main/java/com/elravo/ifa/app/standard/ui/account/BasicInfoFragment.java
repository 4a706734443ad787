/*
 * Runs the first step of account registration: it collects the real name, ID card number, ID
 * validity date, phone number, SMS code and password, checks them as the user types, and posts
 * them as a user.one_step_check JSON-RPC request. Every text watcher and focus listener ends in
 * updateNextButton. That method reads all fields into the package-visible strings and enables the
 * next button only when they pass its checks and the idCardValid, passwordValid and
 * protocolAccepted flags are all set. The network callbacks do not touch the form's views; they
 * post message codes that onMessage turns into toasts, dialogs, countdowns or messages to the
 * handler set through setParentHandler. bindViews hands the parent handler to the date picker only
 * once, so setParentHandler has to be called before the first onCreateView for the picker to get
 * it.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.AppConfig2;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.stats.AnalyticsFacade;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;
import com.elravo.ifa.app.standard.ui.wheelview.DatePickerPopup;
import com.elravo.ifa.app.standard.ui.wheelviewtwo.TimePickerPopup;
import com.elravo.king.framework.app.BaseFragment;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.FileUtil;
import com.elravo.king.framework.util.IdCardUtils;
import com.elravo.king.framework.util.RequestSigner;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.PhoneNumberValidator;
import com.elravo.king.framework.widget.CommonAlertDialog;
import com.elravo.king.framework.widget.CommonConfirmDialog;
import com.elravo.king.framework.widget.CountDownHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicInfoFragment extends BaseFragment implements OnClickListener, ValidateCodeDialog.ValidateCodeListener, CountDownHelper.OnCountDownListener {

	/**
	 * Date chosen in the picker. It is null before any choice and also after the picker reports
	 * long-term validity, and onClick passes it back when the picker is reopened.
	 */
	private Date validityDate;
	private DatePickerPopup datePicker;
	private Button nextButton;
	private boolean verified = false;
	/**
	 * Counts taps on the code button. From the second tap on, the voice-code row is shown; the
	 * counter is never reset.
	 */
	private int obtainCodeClicks = 0;
	private TextView obtainCodeButton;
	/**
	 * Drives the resend countdown on obtainCodeButton and calls back onCountDownFinish. The phone
	 * watcher checks isCounting, so typing cannot re-enable the button while a count runs.
	 */
	private CountDownHelper countdownHelper = new CountDownHelper(this);
	private String phoneCode;
	private TextView userNameText;
	private TextView passwordTipText;
	private TextView idCardTipText;
	private ImageView nameClearButton;
	private ImageView idCardClearButton;
	private ImageView phoneClearButton;
	private ImageView codeClearButton;
	private ImageView passwordClearButton;
	private ImageView protocolCheckImage;
	private ValidateCodeDialog loadingDialog;
	private TextView voiceCodeText;
	private TextView agreementText;
	private LinearLayout codeTipLayout;
	private LinearLayout protocolLayout;
	private View rootView;
	private CommonConfirmDialog alertDialog;
	private CommonAlertDialog tipDialog = null;
	private EditText nameEdit;
	private EditText idCardEdit;
	private TextView validityText;
	private EditText phoneEdit;
	private EditText codeEdit;
	private LinearLayout validityLayout;
	private EditText passwordEdit;
	private InputMethodManager inputMethodManager;
	/**
	 * Set when the picker opens and cleared 500 ms after a date is chosen, so a tap that lands
	 * while the popup is closing does not reopen it at once.
	 */
	private boolean datePickerBusy = false;
	/**
	 * The yyyy-MM-dd form of the last picked date. formatValidity writes it as a side effect, and
	 * submitFirstStep sends it instead of the displayed text.
	 */
	private String validityIso = "";
	private Handler parentHandler;
	/**
	 * Snapshot of the form, filled by updateNextButton and read by submitFirstStep and its success
	 * callback. sendPhoneCode also overwrites phoneNo.
	 */
	String realName;
	String idCardNo;
	String phoneNo;
	String password;
	String idCardValidity;
	String foreverValid;
	private boolean protocolAccepted = true;// 是否已选择协议
	private boolean idCardValid = false;// 身份证是否有效
	private boolean passwordValid = false;// 密码是否有效
	private String defaultErrorCode = "16006";
	/**
	 * Cleared by both download callbacks. While it is set, loadCaptchaImage returns at once, so
	 * several 16001 or 16002 errors in a row start only one download.
	 */
	private boolean captchaLoading = false; // 图片验证码是否正在加载

	/** 提交合格投资者级别 */
	public Handler investorLevelHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 101) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("level", (String) msg.obj);
				String jsonData = JsonRpc.buildRequest("1", "user.accredited_investor", params);
				AnalyticsFacade.onEvent(getActivity(), "RegQualifiedIdentify");
				execute(new MapRequestTask(jsonData) {
					@Override
					protected void onResult(Map<?, ?> result) {
						hideProgressDialog();
						AnalyticsFacade.onEvent(getActivity(), "RegQualifiedIdentify_suc");
						if (parentHandler != null) {
							parentHandler.sendEmptyMessage(2789);
						}
					}

					@Override
					protected void onError(Map<?, ?> result) {
						super.onError(result);
					}
				});
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		setCanCheckWealth(false);
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.basicinfofragment, container, false);
			bindViews();
		}
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// 从父视图中移除
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * Reads every field again on each call, so the snapshot strings are current when
	 * submitFirstStep runs. Spaces are stripped from the phone, so a formatted "131 2345 6789"
	 * becomes 11 digits and passes the length check. The validity text turns a yyyy年MM月dd日 display
	 * into yyyy-MM-dd only to test it for emptiness; the long-term text stays non-empty.
	 */
	private void updateNextButton() {
		realName = nameEdit.getText().toString();
		idCardNo = idCardEdit.getText().toString();
		phoneNo = phoneEdit.getText().toString().trim()
				.replaceAll(" ", "");
		phoneCode = codeEdit.getText().toString();
		password = passwordEdit.getText().toString();
		idCardValidity = validityText.getText().toString()
				.replaceAll("年", "-").replaceAll("月", "-")
				.replaceAll("日", "");

		if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(idCardNo)
				|| TextUtils.isEmpty(phoneNo) || TextUtils.isEmpty(phoneCode)
				|| TextUtils.isEmpty(password) || TextUtils.isEmpty(idCardValidity)) {
			nextButton.setEnabled(false);
		} else if (phoneCode.length() == 0) {
			nextButton.setEnabled(false);
		} else if (password.length() < 6) {
			nextButton.setEnabled(false);
		}  else if (phoneNo.length() < 11) {
			nextButton.setEnabled(false);
		} else {
			 // Only the ID and password listeners and the protocol toggle change these flags, so
			 // text that merely looks valid does not enable the button.
			 if (idCardValid && passwordValid && protocolAccepted) {
				 nextButton.setEnabled(true);
			 } else {
				 nextButton.setEnabled(false);
			 }		
		}
	}

	/**
	 * Shows the clear icon only while the name field has focus and holds text; losing focus always
	 * hides it.
	 */
	private EditText.OnFocusChangeListener nameFocusListener = new EditText.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			if (hasFocus) {
				if (!TextUtils.isEmpty(nameEdit.getText().toString())) {
					nameClearButton.setVisibility(View.VISIBLE);
				} else {
					nameClearButton.setVisibility(View.GONE);
				}
			} else {
				nameClearButton.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Keeps the name clear icon in step with the text and checks the next button again after every
	 * edit.
	 */
	private TextWatcher nameTextWatcher = new TextWatcher() {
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
			if (!TextUtils.isEmpty(nameEdit.getText().toString())) {
				nameClearButton.setVisibility(View.VISIBLE);
			} else {
				nameClearButton.setVisibility(View.GONE);
			}
			updateNextButton();
		}
	};
	/**
	 * Set in bindViews. The override calls super.afterTextChanged first, so its checks see the
	 * text as the base watcher leaves it.
	 */
	private PhoneNumberWatcher phoneNumberWatcher;

	/**
	 * Looks up every view and attaches all listeners; it runs once per rootView. Focus is moved to
	 * the user-name label when the form starts.
	 */
	private void bindViews() {
		nextButton = (Button) rootView.findViewById(R.id.btn_next);
		nameEdit = (EditText) rootView.findViewById(R.id.account_name);
		idCardEdit = (EditText) rootView.findViewById(R.id.account_idCard);
		validityText = (TextView) rootView.findViewById(R.id.edit_validity);
		userNameText = (TextView) rootView.findViewById(R.id.txt_userName);
		userNameText.requestFocus();
		phoneEdit = (EditText) rootView.findViewById(R.id.account_phone_number);
		codeEdit = (EditText) rootView.findViewById(R.id.account_verification_code);
		passwordEdit = (EditText) rootView.findViewById(R.id.account_password);
		protocolCheckImage = (ImageView)rootView.findViewById(R.id.ifa_protocol_img);
		agreementText = (TextView) rootView.findViewById(R.id.txt_agreement);
		datePicker = new DatePickerPopup(getActivity(),
				TimePickerPopup.TimeType.YEAR_MONTH_DAY);
		nameClearButton = (ImageView) rootView.findViewById(R.id.img_name_clear);
		idCardClearButton = (ImageView) rootView.findViewById(R.id.img_idCard_clear);
		phoneClearButton = (ImageView) rootView.findViewById(R.id.img_phone_clear);
		codeClearButton = (ImageView) rootView.findViewById(R.id.img_code_clear);
		passwordTipText = (TextView) rootView.findViewById(R.id.txt_pwdTip);
		voiceCodeText = (TextView) rootView.findViewById(R.id.txt_voice);
		idCardTipText = (TextView) rootView.findViewById(R.id.txt_idTip);
		codeTipLayout = (LinearLayout) rootView.findViewById(R.id.ll_codeTip);
		obtainCodeButton = (TextView) rootView.findViewById(R.id.account_obtain_code);
		passwordClearButton = (ImageView) rootView.findViewById(R.id.img_password_clear);		
		protocolLayout = (LinearLayout) rootView.findViewById(R.id.ifa_protocol_ll);
		validityLayout = (LinearLayout) rootView.findViewById(R.id.ll_validity);
		
		// Stays disabled until the phone watcher sees a 13-character entry.
		obtainCodeButton.setEnabled(false);
		nameEdit.setOnFocusChangeListener(nameFocusListener);
		nameEdit.addTextChangedListener(nameTextWatcher);


		phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					if (!TextUtils.isEmpty(phoneEdit.getText().toString())) {
						phoneClearButton.setVisibility(View.VISIBLE);
					} else {
						phoneClearButton.setVisibility(View.GONE);
					}
				} else {
					phoneClearButton.setVisibility(View.GONE);
				}
			}
		});

		phoneNumberWatcher = new PhoneNumberWatcher(phoneEdit) {
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				if (!TextUtils.isEmpty(phoneEdit.getText().toString())) {
					phoneClearButton.setVisibility(View.VISIBLE);
				} else {
					phoneClearButton.setVisibility(View.GONE);
				}
				// 13 characters match 11 digits plus two spaces, which updateNextButton and
				// sendPhoneCode strip before use.
				if (!TextUtils.isEmpty(phoneEdit.getText().toString())
						&& phoneEdit.getText().toString()
								.length() == 13) {
					// While a countdown runs, the button stays disabled; onCountDownFinish enables
					// it again.
					if (!countdownHelper.isCounting()) {// 没有倒计时在运行
						obtainCodeButton.setEnabled(true);
					}
				} else {
					obtainCodeButton.setEnabled(false);
				}
				updateNextButton();
			}
		};
		phoneEdit.addTextChangedListener(phoneNumberWatcher);

		codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					if (!TextUtils.isEmpty(codeEdit.getText().toString())) {
						codeClearButton.setVisibility(View.VISIBLE);
					} else {
						codeClearButton.setVisibility(View.GONE);
					}
				} else {
					codeClearButton.setVisibility(View.GONE);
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
				if (!TextUtils.isEmpty(codeEdit.getText().toString())) {
					codeClearButton.setVisibility(View.VISIBLE);
				} else {
					codeClearButton.setVisibility(View.GONE);
				}
				updateNextButton();
			}
		});
					
		passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// Leaving the password field runs the full check and sets passwordValid. An empty
				// field hides the tip and resets the flag.
				if (!hasFocus) {
					passwordClearButton.setVisibility(View.GONE);
					if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
						passwordTipText.setVisibility(View.GONE);
						passwordValid = false;
					} else if (!CommonUtil.isValidPassword(passwordEdit
							.getText().toString())) {
						passwordTipText.setVisibility(View.VISIBLE);
						passwordValid = false;
					} else {
						passwordTipText.setVisibility(View.GONE);
						passwordValid = true;
					}
					updateNextButton();
				} else {
					if (TextUtils.isEmpty(passwordEdit.getText()
							.toString())) {
						passwordClearButton
								.setVisibility(View.GONE);
					} else {
						passwordClearButton
								.setVisibility(View.VISIBLE);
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
				if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
					passwordClearButton.setVisibility(View.GONE);
				} else {
					passwordClearButton.setVisibility(View.VISIBLE);
				}
				// Below 6 characters only the tip is hidden and passwordValid keeps its old value;
				// updateNextButton's own length test keeps the button off in that case.
				if (s != null && s.toString().length() >= 6) {
					if (CommonUtil.isValidPassword(passwordEdit
							.getText().toString())) {
						passwordTipText.setVisibility(View.GONE);
						passwordValid = true;
					} else {
						passwordTipText.setVisibility(View.VISIBLE);
						passwordValid = false;
					}
				} else {
					passwordTipText.setVisibility(View.GONE);
				}
				updateNextButton();
			}
		});

		idCardEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// Leaving the ID field checks the whole number. For an 18-character entry that
				// contains an x, the 18th character is replaced by an uppercase X, so 17 digits
				// followed by x are checked with X. An empty field leaves idCardValid as it was.
				if (!hasFocus) {
					idCardClearButton.setVisibility(View.GONE);
					if (!TextUtils.isEmpty(idCardEdit.getText()
							.toString())) {
						String idCard = idCardEdit.getText()
								.toString();
						if (idCard.length() == 18) {
							if (idCard.lastIndexOf("x") != -1) {
								String s = idCard.substring(0, 17);
								idCard = s + "X";
							}
						}
						if (!IdCardUtils.isValid(idCard)) {
							idCardTipText.setVisibility(View.VISIBLE);
							idCardValid = false;
						} else {
							idCardTipText.setVisibility(View.GONE);
							idCardValid = true;
						}
					}
					updateNextButton();
				} else {
					if (!TextUtils.isEmpty(idCardEdit.getText()
							.toString())) {
						idCardClearButton
								.setVisibility(View.VISIBLE);
					} else {
						idCardClearButton.setVisibility(View.GONE);
					}
				}
 			}
		});

		idCardEdit.addTextChangedListener(new TextWatcher() {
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
				if (!TextUtils.isEmpty(idCardEdit.getText().toString())) {
					idCardClearButton.setVisibility(View.VISIBLE);
				} else {
					idCardClearButton.setVisibility(View.GONE);
				}
				// While typing, only an 18-character entry is checked, with the same x-to-X change
				// as on focus loss. Shorter text hides the tip but leaves idCardValid unchanged.
				if (!TextUtils.isEmpty(idCardEdit.getText().toString())
						&& idCardEdit.getText().toString().length() == 18) {
					String	idCard = idCardEdit.getText().toString();
					if (idCard.lastIndexOf("x") != -1) {
						String sd = idCard.substring(0, 17);
						idCard = sd + "X";
					}
					if (!IdCardUtils.isValid(idCard)) {   
						idCardValid = false;
						idCardTipText.setVisibility(View.VISIBLE);
					} else {
						idCardTipText.setVisibility(View.GONE);
						idCardValid = true;
					}
				} else {
					idCardTipText.setVisibility(View.GONE);
				}
				updateNextButton();
			}
		});

		// Underlines the voice-code link and smooths its text.
		voiceCodeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		voiceCodeText.getPaint().setAntiAlias(true);

		nextButton.setOnClickListener(this);
		protocolLayout.setOnClickListener(this);
		agreementText.setOnClickListener(this);
		idCardClearButton.setOnClickListener(this);
		nameClearButton.setOnClickListener(this);
		phoneClearButton.setOnClickListener(this);
		codeClearButton.setOnClickListener(this);	
		passwordClearButton.setOnClickListener(this);
		validityLayout.setOnClickListener(this);
		obtainCodeButton.setOnClickListener(this);
		voiceCodeText.setOnClickListener(this);
		// Passes parentHandler as it stands right now; a later call to setParentHandler does not
		// reach the picker.
		datePicker.setHandler(parentHandler);
		datePicker.setOnDateSelectedListener(new DatePickerPopup.OnDateSelectedListener() {
			@Override
			public void onDateSelected(Date date, String dateStr) {
				// A null date stands for long-term validity and is shown as text instead of a
				// formatted date.
				validityDate = date;
				if(null != date){
					validityText.setText(formatValidity(date));
				}else{
					validityText.setText("长期有效");
				}		
				updateNextButton();
				// Clears datePickerBusy half a second later, which lets the validity row open the
				// picker again.
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run(){
						datePickerBusy = false;
					}
				},500);
			}
		});
	}

	/** 提交第一步注册信息 */

	private void submitFirstStep() {
		AnalyticsFacade.onEvent(getActivity(), "RegFirstStep");
		HashMap<String, String> params = new HashMap<String, String>();
		idCardValidity = validityText.getText().toString();
		foreverValid = "";
		if(idCardValidity.equals(getString(R.string.newRegister_foreverVaild))){
			foreverValid = "1";
			idCardValidity = "";
		}else{
			idCardValidity = validityIso;
		}		
		params.put("cardName", realName);
		params.put("cardNo", idCardNo);
		params.put("phoneNo", phoneNo);
		params.put("idCardValidity", idCardValidity);
		params.put("password", password);
		params.put("phoneCode", phoneCode);
		params.put("foreverValid", foreverValid);
		
		String jsonData = JsonRpc.buildRequest("1", "user.one_step_check", params);
		execute(new MapRequestTask(jsonData) {
			@Override
			protected void onResult(Map<?, ?> result) {
				super.onResult(result);
				UserSession.userInfo.realName=realName;
				UserSession.userInfo.mobilePhone=phoneNo;
				UserSession.userInfo.password=password;
				UserSession.userInfo.idCardValidity=idCardValidity;
				UserSession.userInfo.foreverValid=foreverValid;
				UserSession.userInfo.idCard = idCardNo;
				AnalyticsFacade.onEvent(getActivity(), "RegFirstStep_suc");
				sendEmptyMessage(1006);
			}
			
			@Override
			protected void onError(Map<?, ?> result) {
				// The error entry is itself JSON text that holds a code field; a JSONException
				// sends it to the default handling.
				String error = (String) result.get("error");
				try {
					JSONObject errorObject = new JSONObject(error);
					String code = errorObject.getString("code");
					if(code.equals("11117")){   //获取手机验证码次数超限
						sendEmptyMessage(1003);	
						hideProgressDialog();
					}else if (code.equals("11107")) { // 验证码错误
						sendEmptyMessage(1007);
						hideProgressDialog();						
					}else if (code.equals("11110")) { // 身份证重复
						sendEmptyMessage(1009);
						hideProgressDialog();
					}else if (code.equals("11101")) { //手机号已开户
						sendEmptyMessage(1008);
						hideProgressDialog();
					}else if (code.equals("11109")) { // 身份证有误
						sendEmptyMessage(1010);
						hideProgressDialog();
					}else if (code.equals("11161")) { // 身份验证次数超限
						sendEmptyMessage(1011);
						hideProgressDialog();
					}else{
						super.onError(result);
					}
				} catch (JSONException e) {
						super.onError(result);
				}
			}
		});
	}

	/**
	 * Downloads a 100x34 captcha image into a file under the download folder, whose name comes
	 * from FileUtil.getFileName. The URL is signed with the t, sign and sid values from
	 * RequestSigner.buildSignedParams. The flag is set before execute and reset in
	 * onDownloadFailed or onDownloadError.
	 */
	private void loadCaptchaImage() {
		if (captchaLoading) {
			return;
		}

		String tmpFile = FileUtil.getFileName("ifa");
		File captchaImage = FileUtil.getFile(getActivity(), "download", tmpFile);
		HashMap<String, String> params = RequestSigner.buildSignedParams("");
		String link = AppConfig2.captchaUrl
				+ "kgw_t="
				+ params.get("t")
				+ "&kgw_sign="
				+ params.get("sign")
				+ "&kgw_sid="
				+ params.get("sid")
				+ "&w=100&h=34";
		captchaLoading = true;
		execute(new FileDownloadTask(captchaImage, link, false, true));
	}

	/**
	 * Asks for an SMS code (method 1, type 100) for the space-stripped phone and adds imgCode only
	 * when it is non-empty; onClick always passes null. Success posts 1001, which starts the
	 * countdown.
	 */
	private void sendPhoneCode(String imgCode) {
		phoneNo = phoneEdit.getEditableText().toString()
				.trim().replaceAll(" ", "");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", phoneNo);
		params.put("method", "1");
		params.put("type", "100");
		if (!TextUtils.isEmpty(imgCode)){
			params.put("imgCode", imgCode);
		}
		
		String jsonData = JsonRpc.buildRequest("1", "common.send_phone_code", params);
		execute(new MapRequestTask(jsonData) {
			@Override
			protected void onResult(Map<?, ?> result) {
				hideProgressDialog();
				sendEmptyMessage(1001);	
			}	

			@Override
			protected void onError(Map<?, ?> result) {
				String error = (String) result.get("error");
				try {
					JSONObject errorObject = new JSONObject(error);
					String code = errorObject.getString("code");
					if(code.equals("16006")){
						sendEmptyMessage(1012);	
						hideProgressDialog();
						super.onError(result);
					}else if (code.equals("11116")) { //验证短信获取频率
						String data = errorObject.getString("data");
						JSONObject dataJson = new JSONObject(data);
						String detail = dataJson.getString("detail");
						JSONObject detailJson = new JSONObject(detail);
						String ttl = detailJson.getString("ttl");
						postMessage(1002, ttl);
						hideProgressDialog();
					} else if (code.equals("11117")) { //验证短信获取次数超限
						sendEmptyMessage(1003);  
						hideProgressDialog();
					}else if (code.equalsIgnoreCase("16001") || code.equalsIgnoreCase("16002")) { // 加载图片验证码
						sendEmptyMessage(1015);
						super.onError(result);
					}else{
						super.onError(result);
					}
				} catch (JSONException e) {
					super.onError(result);
				}
			}
		});
	}

	/**
	 * Sends the same request as sendPhoneCode but with method 2, for a voice call. Success posts
	 * 1014, which only dismisses loadingDialog, and 11152 maps to 1005. The confirm dialog is
	 * dismissed right after the request is queued, not when it finishes.
	 */
	private void sendVoiceCode(String imgCode) {
		String phone = phoneEdit.getEditableText().toString().trim().replaceAll(" ", "");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("method", "2");
		params.put("type", "100");
		if (!TextUtils.isEmpty(imgCode)){
			params.put("imgCode", imgCode);
		}

		String jsonData = JsonRpc.buildRequest("1", "common.send_phone_code", params);		
		execute(new MapRequestTask(jsonData,false) {
			@Override
			protected void onResult(Map<?, ?> result) {
				sendEmptyMessage(1014);	
				hideProgressDialog();
			}

			@Override
			protected void onError(Map<?, ?> result) {
				String error = (String) result.get("error");
				try {
					JSONObject errorObject = new JSONObject(error);
					String code = errorObject.getString("code");
					  if (code.equals("16006")) {
						sendEmptyMessage(1013);	
						hideProgressDialog();
						super.onError(result);
					} else if (code.equals("11152")) { //获取验证语音次数超限
						sendEmptyMessage(1005);	
						hideProgressDialog();
					} else if (code.equalsIgnoreCase("16001") || code.equalsIgnoreCase("16002")) { // 加载图片验证码
						sendEmptyMessage(1015);
						super.onError(result);
					} else {
						super.onError(result);
					}
				} catch (JSONException e) {					
						super.onError(result);					
				}
			}
		});

		if (alertDialog != null) {
			alertDialog.dismiss();
		}
	}

	/**
	 * Enables the code button again only if PhoneNumberValidator accepts the current
	 * space-stripped text.
	 */
	@Override
	public void onCountDownFinish() {
		String phoneNo = phoneEdit.getEditableText().toString().trim().replaceAll(" ", "");
		if (PhoneNumberValidator.isPhoneNumber(phoneNo)) {
			obtainCodeButton.setEnabled(true);
		}
	}

	/**
	 * Returns the yyyy年MM月dd日 display form and, as a side effect, stores the yyyy-MM-dd form in
	 * validityIso. Both formats use the default locale and time zone.
	 */
	public String formatValidity(Date date) {
		SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy年MM月dd日");
		SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd");
		validityIso = isoFormat.format(date);
		return displayFormat.format(date);
	}

	/**
	 * Stores the handler that receives step results: 1789 after step one, 2789 after the investor
	 * level, and 135791 when the date picker opens.
	 */
	public void setParentHandler(Handler handler) {
		this.parentHandler = handler;
	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		switch (msg.what) {
		case 1001:
			showToast("验证码已发送到您手机");
			if(loadingDialog != null){
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			countdownHelper.start(obtainCodeButton);
			break;
		case 1002:
			if(loadingDialog != null){
				loadingDialog.dismiss();
			}
			// obj is the ttl string from sendPhoneCode and must be an integer for parseInt.
			countdownHelper.start(obtainCodeButton,Integer.parseInt((String) msg.obj));		
			tipDialog = new CommonAlertDialog(getActivity(), "提示",
					"验证码已发送，请稍后重新获取", "我知道了");
			tipDialog.show();
			break;
		case 1003:
			tipDialog = new CommonAlertDialog(getActivity(), "提示",
					"获取验证码次数超限，服务暂停24小时", "我知道了");
			tipDialog.show();
			break;
		case 1004:
			tipDialog = new CommonAlertDialog(getActivity(), "提示",
					"语音验证码已发送，请注意接听", "我知道了");
			tipDialog.show();
			break;
		case 1005:
			tipDialog = new CommonAlertDialog(getActivity(), "提示",
					"获取验证次数超限，服务暂停24小时", "我知道了");
			tipDialog.show();
		case 1015:
			loadCaptchaImage();
			break;
		case 1006:
			// Hands control to the parent for the next step; without a parent handler the success
			// passes silently.
			if(parentHandler != null){
				parentHandler.sendEmptyMessage(1789);			
			}			
			break;
		case 1007:		
			tipDialog = new CommonAlertDialog(getActivity(), "提示", "手机验证码不正确，请重新输入",
					"我知道了");			
			codeEdit.setText("");
			tipDialog.show();
			break;
		// The phone is already registered. The code is cleared, and the confirm button opens
		// LoginIndexActivity with the stripped number, clears the activities above it and finishes
		// this one.
		case 1008:
			codeEdit.setText("");
			alertDialog = new CommonConfirmDialog(
					getActivity(),
					"提示",
					"该手机号已开户，是否直接登录",
					"取消",
					"立即登录",
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
							alertDialog = null;
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
							alertDialog = null;
							Intent i = new Intent(getActivity(),LoginIndexActivity.class);
							i.putExtra("phone_num",phoneEdit.getText().toString().trim().replaceAll(" ", ""));
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);
							getActivity().finish();
						}
					});
			alertDialog.show();
			break;
		// The ID is already bound. The call button dials the number in newRegister_dialNumber
		// through ACTION_DIAL, which opens the dialer without placing the call.
		case 1009:
			codeEdit.setText("");		
			alertDialog = new CommonConfirmDialog(getActivity(), "提示",
						"该身份证已绑定\n请联系客服400-000-0000",
						"我知道了", "立即呼叫", new OnClickListener() {
							@Override
							public void onClick(View v) {
								alertDialog.dismiss();
								alertDialog = null;
							}
						}, new OnClickListener() {
							@Override
							public void onClick(View v) {
								alertDialog.dismiss();
								alertDialog = null;
								// 拨号
								Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+ getString(R.string.newRegister_dialNumber))
								);
								startActivity(intent);
							}
						});
			alertDialog.show();
			break;
		// When the tip is dismissed, the ID field gets focus and is emptied so the user enters it
		// again.
		case 1010:
			codeEdit.setText("");
			tipDialog = new CommonAlertDialog(getActivity(), "提示", "身份信息不正确，请重新输入",
					"我知道了", new OnClickListener() {
						@Override
						public void onClick(View v) {
							tipDialog.dismiss();
							idCardEdit.requestFocus();
							idCardEdit.setText("");
						}
					});
			tipDialog.show();
			break;
		case 1011:
			codeEdit.setText("");
			tipDialog = new CommonAlertDialog(getActivity(), "提示", "身份验证次数超限，暂停开户24小时", "我知道了");
			tipDialog.show();
			break;
		case 1014:
			if(loadingDialog != null){
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			break;	
		}

	}

	@Override
	public void onCodeSent() {
	}

	@Override
	public void onCodeError(String message, String code, boolean needCaptcha) {
	}

	@Override
	protected void onDownloadFailed(File file) {
		if (loadingDialog != null) {
			Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
			loadingDialog.showCaptcha(bm);
		}
		captchaLoading = false;
	}

	@Override
	protected void onDownloadError(String link) {
		captchaLoading = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next: {
		   submitFirstStep();
			break;
		}
		case R.id.img_name_clear:
			nameEdit.setText("");
			break;
		case R.id.img_idCard_clear:
			idCardEdit.setText("");
			break;
		case R.id.ll_validity:
			// Opens the picker only when it is closed and the 500 ms guard has ended. The keyboard
			// is hidden first, and any exception from that is ignored. The last picker argument is
			// true only when no date has been chosen yet.
			if (!datePicker.isShowing() && !datePickerBusy) {
				// 收起软键盘
				if (validityLayout != null && validityLayout.getWindowToken() != null) {
					try {
						inputMethodManager.hideSoftInputFromWindow(validityLayout.getWindowToken(), 0);
					} catch (Exception e) {

					}
				}
				if(parentHandler != null){
					parentHandler.sendEmptyMessage(135791);	
				}
				if(validityDate == null){
					datePicker.showAtLocation(validityLayout, Gravity.BOTTOM, 0, 0, validityDate,true);	
				}else{
					datePicker.showAtLocation(validityLayout, Gravity.BOTTOM, 0, 0, validityDate,false);
				}
				datePickerBusy = true;
			}
			break;
		case R.id.img_phone_clear:
			phoneEdit.setText("");
			break;
		case R.id.img_code_clear:
			codeEdit.setText("");
			break;
		case R.id.account_obtain_code: {
			// The first tap only sends an SMS code; from the second tap on, the voice-code option
			// also appears.
			obtainCodeClicks++;
			if (obtainCodeClicks >= 2) {
				codeTipLayout.setVisibility(View.VISIBLE);// 显示语音验证
			}
			sendPhoneCode(null);
			break;
		}
		case R.id.txt_voice: { // 获取语音验证码				
			// The confirm dialog is built once and reused. Its confirm button sends a voice code,
			// and sendVoiceCode then dismisses the dialog.
			if (alertDialog == null) {
				alertDialog = new CommonConfirmDialog(
						getActivity(), "提示",
						"请留意接听语音验证码", "取消", "好的",
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								alertDialog.dismiss();
							}
						}, new OnClickListener() {
							@Override
							public void onClick(View v) {							
								sendVoiceCode(null);
							}
						});
		}
			alertDialog.show();
			break;
	   }		
		case R.id.img_password_clear:
			passwordEdit.setText("");
			break;
		case R.id.ifa_protocol_ll: // 服务协议
			// Toggles acceptance, which starts out accepted, and swaps the checkbox image;
			// updateNextButton then reflects the change.
			protocolAccepted=!protocolAccepted;
			if(protocolAccepted){
				protocolCheckImage.setImageResource(R.drawable.account_checkbox_selected);
			}else{
				protocolCheckImage.setImageResource(R.drawable.account_checkbox_normal);
			}
			updateNextButton();
			break;
		case R.id.txt_agreement:
			// Opens the service agreement in CommonWebActivity with a new-task flag.
			Intent intent = new Intent(getActivity(),CommonWebActivity.class);
			intent.putExtra("url",
					AppConfig2.SERVICE_AGREEMENT_URL);
			intent.putExtra("title","示例平台用户服务协议");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onResume() {
		// Sets the analytics channel label for this step of the flow.
		super.onResume();
		AnalyticsFacade.setChannel("开户3-1");
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsFacade.setUserId("开户3-1");
	}
	
	
	@Override
	public void onDestroy() {
		// Stops the countdown before the fragment is torn down.
		countdownHelper.cancel();
		super.onDestroy();
	}
}
