package com.elravo.ifa.app.standard.ui.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elravo.ifa.app.standard.AppConfig2;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.king.framework.image.ImageUtils;
import com.elravo.ifa.app.standard.model.AreaInfoModel;
import com.elravo.ifa.app.standard.model.AreaListModel;
import com.elravo.ifa.app.standard.model.BankBinModel;
import com.elravo.ifa.app.standard.model.BankModel;
import com.elravo.ifa.app.standard.model.OldUserBankInfoModel;
import com.elravo.ifa.app.standard.model.PositionListModel;
import com.elravo.ifa.app.standard.model.ProvinceModel;
import com.elravo.ifa.app.standard.model.SingleStringWheelModel;
import com.elravo.ifa.app.standard.model.UserInfoModel;
import com.elravo.ifa.app.standard.photo.image.PhotoSelectionState;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.stats.AnalyticsFacade;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;
import com.elravo.ifa.app.standard.ui.common.activity.AreaSelectorNewActivity;
import com.elravo.ifa.app.standard.ui.wheelview.BankPickerPopup;
import com.elravo.ifa.app.standard.ui.wheelview.SingleStringPickerPopup;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.ActionCallback;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.DialogUtils;
import com.elravo.king.framework.util.FileUtil;
import com.elravo.king.framework.util.GsonUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.PhoneNumberValidator;
import com.elravo.king.framework.util.RequestSigner;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.util.ToastUtils;
import com.elravo.king.framework.widget.LoadingDialog;
import com.elravo.king.framework.widget.CommonAlertDialog;
import com.elravo.king.framework.widget.CountDownHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * ValidateCodeDialog reports back through onCodeError and onCodeSent, and CountDownHelper calls
 * onCountDownFinish when the get-code button's countdown ends.
 */
public class BindCardActivity extends BaseHeadActivity
		implements ValidateCodeDialog.ValidateCodeListener, CountDownHelper.OnCountDownListener {
	/**
	 * The message codes below are sent to uiHandler and routed by handleOtherMessage, which picks
	 * a branch by value alone, so every code must stay distinct from the others.
	 */
	private static final int MSG_DOWNLOAD_CAPTHA = 1015;

	private final static int MSG_COUNT_DOWN_INIT = 1002;
	private final static int MSG_REAL_NAME_ERROR = 1007;
	public final static int MSG_VERIGICATION_SUC = 1001;
	public final static int MSG_IMAGE_CODE_ERROR = 1012;
	public final static int MSG_NEED_INPUT_IMAGE_CODE = 1013;
	public final static int MSG_INPUT_IMAGE_CODE_SUC = 1014;
	public final static int MSG_SHOW_SOLUTION_URL = 1017;
	public final static int MSG_SUCC_LOAD_BANK_LIST = 1003;
	public final static int MSG_FAIL_LOAD_BANK_LIST = 1006;
	public final static int MSG_FAIL_LOAD_CARD_INFO = 1004;
	public final static int MSG_SUCC_LOAD_CARD_INFO = 1005;
	public final static int MSG_REFRESH_USER_CARD_INFO = 1016;
	public final static int MSG_SUCC_GET_USER_INFO= 1018;
	public final static int MSG_SUCC_GET_AREA_AND_POSITION_INFO= 1019;
	public final static int MSG_SUBMIT_VERIFICATION= 1020;
	

	private EditText cardNoEdit;
	private TextView realNameText;
	private TextView quotaText;

	/**
	 * Set to this in onCreate before initViews runs, because the view setup and many callbacks use
	 * it for resources, toasts and intents.
	 */
	Activity activity;
	/**
	 * Same object as uiHandler, assigned in initViews; the matchBank worker thread posts its view
	 * changes through it because views may only be touched on the main thread.
	 */
	Handler handler;

	private LinearLayout contentLayout;
	private LinearLayout networkErrorLayout;
	private TextView refreshText;
	private Button nextButton;
	private ImageView cardClearIcon;
	private ProtocolDialog agreementDialog;
	private LinearLayout agreementLayout;

	/**
	 * Shown by loadUserCardInfo and dismissed only by showContent, showNetworkError,
	 * abandonBankLoading and the failure messages, since initViews makes it non-cancelable.
	 */
	LoadingDialog loadingDialog2;
	/**
	 * Keeps loadCaptcha to one download at a time; onDownloadSuccess and onDownloadFailed clear it
	 * again.
	 */
	private boolean captchaLoading = false;

	private LinearLayout bankLayout;
	private LinearLayout bankSelectLayout;
	private BankPickerPopup bankWheel;
	private ImageView bankIcon;
	private TextView bankNameText;
	private TextView provinceText;
	/**
	 * Parsed from the province asset in loadProvinceList and handed to the bank picker as its
	 * second column.
	 */
	private ArrayList<ProvinceModel> provinces;
	/**
	 * Written either by the matchBank worker, from the card prefix, or by the bank picker; the
	 * new-user submit requests read its id and supportPart.
	 */
	private BankModel selectedBank;
	/**
	 * Only the bank picker sets it, and setBankLayoutVisible(false) clears it, so a new user must
	 * pick a province again whenever the bank panel hides.
	 */
	private ProvinceModel selectedProvince;
	private ImageView gotoIcon;
	ArrayList<BankBinModel> bankBins;
	ArrayList<BankModel> banks;
	/**
	 * Bank id to bank, filled by loadBankTable; matchBank skips any bin whose bank id has no entry
	 * here.
	 */
	Map<String, BankModel> bankMap = new HashMap<String, BankModel>();
	/**
	 * Bins grouped by the first character of their code, so a card starting with 6 only has to be
	 * compared with bins whose code also starts with 6.
	 */
	Map<String, ArrayList<BankBinModel>> bankBinMap = new HashMap<String, ArrayList<BankBinModel>>();
	/**
	 * True while the user has a stored card, which locks the card field and replaces bank and
	 * province choice with the stored card's data.
	 */
	boolean isOldUser = false;
	OldUserBankInfoModel oldUserBankInfo;

	/**
	 * Load states: 0 not started, 1 in flight, 2 loaded, -1 abandoned by abandonBankLoading().
	 */
	int bankBinLoadState = 0;
	/**
	 * Uses the same state values as bankBinLoadState.
	 */
	int bankTableLoadState = 0;
	/**
	 * Set inside the synchronized matchBank and cleared on its worker thread; volatile so the
	 * worker's clear is seen by later calls, and while it is true new calls return without
	 * matching.
	 */
	private volatile boolean matchingBank = false;
	/**
	 * Keeps initInputs, which runs again on every card-info reload, from stacking a second card
	 * watcher on the field.
	 */
	private boolean cardWatcherAdded = false;
	/**
	 * Bank id to bundled drawable; updateBankInfo falls back to the bank's remote icon when an id
	 * is missing here.
	 */
	private Map<String, Integer> bankIconResMap = new HashMap<String, Integer>();
	/**
	 * Mirrors whether bankLayout is shown, so the matchBank result only calls
	 * setBankLayoutVisible(true) when the panel is hidden.
	 */
	private boolean bankLayoutVisible = false;
	private int selectedBankIndex = 0;
	private int provinceIndex = 0;
	/**
	 * Placeholder shown until a province is picked; resetBankSelection restores it.
	 */
	private String provinceName = "选择开户省市";

	private BigBankCardView bigTipView;
	private PopupWindow bigTipPopup;

	/**
	 * Becomes true once the user deletes digits while the no-bank tip is showing, so a later
	 * failed match does not show the tip again until a digit is added.
	 */
	private boolean areaTipDismissed = false;
	private LinearLayout bankTipLayout;

	/**
	 * Read from the "pageStyleTag" extra, 2 when absent; 1 hides the agreement row and skips the
	 * protocol check, and onBindSuccess acts differently for 1, 3 and the rest.
	 */
	private int pageStyle = 1;
	/**
	 * When true, leaving by back button or header back sets the preference that asks for user info
	 * and status to be fetched again.
	 */
	private boolean refreshUserInfoOnExit = false;
	/**
	 * Filled with solutionTitle by FutureTask.onFailure on error 11619 and opened by the
	 * MSG_SHOW_SOLUTION_URL dialog.
	 */
	String solutionUrl = "";
	String solutionTitle = "";
	
	private String fromPage;

	private LinearLayout phoneLayout;
	private EditText phoneNoEdit;
	private LinearLayout codeTipLayout;
	private TextView voiceCodeText;
	TextView getCodeButton;
	private ImageView phoneClearIcon;
	private ImageView verifyClearIcon;
	private PhoneInstructionDialog phoneInfoDialog;
	private ImageView phoneInfoIcon;

	/**
	 * Runs the countdown on getCodeButton after a code is sent; onDestroy cancels it.
	 */
	CountDownHelper countdownHelper = new CountDownHelper(this);
	CommonAlertDialog messageDialog;
	ValidateCodeDialog verifyDialog;

	/**
	 * Counts get-code taps; from the second tap on the voice-code tip is shown.
	 */
	private int getCodeCount = 0;

	EditText verifyCodeEdit;
	private String realName;
	private String phone;
	/**
	 * Starts true, so the protocol box begins checked and only stops the next button after the
	 * user unticks it.
	 */
	private boolean protocolChecked = true;

	private ScrollView scrollView;

	/**
	 * Holds the card number with spaces removed; updateNextButtonState overwrites it from the
	 * field, and the bind requests send this value.
	 */
	String cardNo;

	private LinearLayout otherInfoLayout;
	private TextView areaText;
	private EditText addressEdit;
	private TextView jobText;
	/**
	 * Position list for the account type, from the cached preference or from requestPositionList;
	 * positionItems is built from it for the picker.
	 */
	List<PositionListModel.PositionModel> positions;
	AreaListModel areaList;
	private static final int MSG_UPDATE = 1010;
	private SingleStringPickerPopup positionPopup;
	private ArrayList<SingleStringWheelModel> positionItems = new ArrayList<SingleStringWheelModel>();

	/**
	 * Extra profile data sent by modifyUserInfo; areaCode is always the most specific non-empty
	 * level of province, city and county.
	 */
	private String areaCode,areaName,address,positionName,positionCode;
	
	/**
	 * Request code for the area selector; onActivityResult accepts any request code that returns
	 * RESULT_OK.
	 */
	private static final int MODIFY_REQUEST_CODE = 1000;
	
	/**
	 * Codes of each area level, from the session's stored area info or the area selector result.
	 */
	protected String provinceCode ="";
	protected String cityCode ="";
	protected String countyCode ="";


	/**
	 * 读取省份列表文件
	 */
	private String readProvinceFile() {
		// Returns an empty string when the asset cannot be read. Lines are joined without
		// separators, which is harmless for JSON.
		String ret = "";
		BufferedReader reader = null;
		try {
			InputStream inputStream = getAssets().open("province.txt");
			InputStreamReader inputStreamReader = new InputStreamReader(
					inputStream);
			reader = new BufferedReader(inputStreamReader);
			StringBuffer sb = new StringBuffer("");
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			ret = sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing the outer reader also closes the wrapped stream, on success and on failure.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	/**
	 * Fetches the user's stored card and decides between the old-user and new-user forms; both
	 * layouts stay hidden behind the loading dialog until a result or an error arrives.
	 */
	private void loadUserCardInfo() {
		contentLayout.setVisibility(View.GONE);
		networkErrorLayout.setVisibility(View.GONE);
		loadingDialog2.show();
		LogUtil.debug("bindCardActivity",
				"Ifa.userInfo.getRealName()=" + UserSession.userInfo.getRealName());
		LogUtil.debug("bindCardActivity", "Ifa.userInfo.getMobilePhone()="
				+ UserSession.userInfo.getMobilePhone());
		// Name and phone are taken from the session before the request, so the get-code and
		// phone-verify requests use the session's phone unless the user types a new one.
		realName = UserSession.userInfo.getRealName();
		phone = UserSession.userInfo.getMobilePhone();
		HashMap<String, String> params = new HashMap<String, String>(0);
		String content = JsonRpc.buildRequest("1",
				"user.get_user_bank_card_info", params);
		runInBackground(new FutureTask<OldUserBankInfoModel>(content, false,
				true) {
			@Override
			public void onSuccessOnUiThread2(boolean successCode, String message) {
				if (successCode) {
					try {

						oldUserBankInfo = GsonUtil.fromJson2(data,
								OldUserBankInfoModel.class);
						if (oldUserBankInfo != null) {
							cardNo = oldUserBankInfo.getCardString();
						}
						// fillOldUserInfo sets isOldUser to true first and returns false when no
						// card string came back, so the flag is turned back here before initInputs
						// decides whether to attach the card watcher.
						if (!fillOldUserInfo()) {
							isOldUser = false;
						}
						// Starts the bank bin and bank table requests; their success messages, not
						// this one alone, let the content appear.
						initInputs();

						// Only runs checkBothLoaded, which still waits for both bank loads to
						// reach state 2.
						uiHandler.sendEmptyMessage(MSG_SUCC_LOAD_CARD_INFO);

					} catch (Exception e) {
						e.printStackTrace();
						uiHandler.sendEmptyMessage(MSG_FAIL_LOAD_CARD_INFO);
					}

				} else {
					uiHandler.sendEmptyMessage(MSG_FAIL_LOAD_CARD_INFO);
				}

			}

			@Override
			public void onErrorOnUiThread(int errorCode, String message) {
				// 11115：尚未绑卡，按新用户继续（输入框为空）；其他错误显示网络错误页
				if (errorCode == 11115) {
					// No card-info success message is sent on this path; the content appears when
					// both bank loads report MSG_SUCC_LOAD_BANK_LIST.
					isOldUser = false;
					initInputs();
				} else {
					super.onErrorOnUiThread(errorCode, message);
					showNetworkError();
				}
			}

			@Override
			public void onOtherError() {
				super.onOtherError();
				uiHandler.sendEmptyMessage(MSG_FAIL_LOAD_CARD_INFO);
			}
		});
	}

	/**
	 * Requests the bank bin table and rebuilds bankBinMap from it; any failure shows the network
	 * error page.
	 */
	private void loadBankBinList() {
		bankBinLoadState = 1;
		HashMap<String, String> params = new HashMap<String, String>(1);
		params.put("supportBind", "1");
		String content = JsonRpc.buildRequest("1", "user.bank_card_bin", params);
		runInBackground(new FutureTask<ArrayList<BankBinModel>>(content,
				false, true) {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccessOnUiThread2(boolean successCode, String message) {
				if (successCode) {
					try {
						bankBins = new ArrayList<BankBinModel>(JsonUtils
								.fromJsonList(data, BankBinModel.class));
						bankBinMap.clear();
						for (BankBinModel binModel : bankBins) {
							// Groups by the first character of the bin code, for example a code
							// 622588 goes under key 6, matching how matchBank picks its list from
							// the typed card's first digit.
							String key = binModel.getCode().substring(0, 1);
							ArrayList<BankBinModel> binList = bankBinMap
									.get(key);
							if (binList == null) {
								binList = new ArrayList<BankBinModel>();
								bankBinMap.put(key, binList);
							}
							binList.add(binModel);
						}
						// The state is set before the message is sent so that checkBothLoaded sees
						// this load as finished.
						bankBinLoadState = 2;
						uiHandler.sendEmptyMessage(MSG_SUCC_LOAD_BANK_LIST);
					} catch (Exception e) {
						e.printStackTrace();
						uiHandler.sendEmptyMessage(MSG_FAIL_LOAD_BANK_LIST);
					}
				} else {
					uiHandler.sendEmptyMessage(MSG_FAIL_LOAD_BANK_LIST);
				}
			}

			@Override
			public void onOtherError() {
				super.onOtherError();
				uiHandler.sendEmptyMessage(MSG_FAIL_LOAD_BANK_LIST);
			}
		});
	}

	/**
	 * Requests the bank table and fills bankMap; both this and the bin load end in checkBothLoaded
	 * or the network error page.
	 */
	private void loadBankTable() {
		bankTableLoadState = 1;
		HashMap<String, String> params = new HashMap<String, String>(1);
		params.put("supportBind", "1");
		String content = JsonRpc.buildRequest("1", "user.bank_table", params);
		runInBackground(new FutureTask<ArrayList<BankModel>>(content, false,
				true) {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccessOnUiThread2(boolean successCode, String message) {
				if (successCode) {
					try {
						banks = new ArrayList<BankModel>(JsonUtils.fromJsonList(
								data, BankModel.class));
						// bankMap is not cleared on reload, so entries from a newer table replace
						// older ones with the same id and others stay.
						for (BankModel bankModel : banks) {
							bankMap.put(bankModel.getBankId(), bankModel);
						}
						bankTableLoadState = 2;
						uiHandler.sendEmptyMessage(MSG_SUCC_LOAD_BANK_LIST);
					} catch (Exception e) {
						e.printStackTrace();
						uiHandler.sendEmptyMessage(MSG_FAIL_LOAD_BANK_LIST);
					}
				} else {
					uiHandler.sendEmptyMessage(MSG_FAIL_LOAD_BANK_LIST);
				}
			}

			@Override
			public void onOtherError() {
				super.onOtherError();
				uiHandler.sendEmptyMessage(MSG_FAIL_LOAD_BANK_LIST);
			}
		});
	}

	/**
	 * Called only from checkBothLoaded, once both bank tables have loaded.
	 */
	private void showContent() {
		networkErrorLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
		realNameText.setText(realName);
		loadingDialog2.dismiss();
	}

	/**
	 * The error layout's refresh text calls loadUserCardInfo again.
	 */
	final void showNetworkError() {
		networkErrorLayout.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.GONE);
		loadingDialog2.dismiss();
	}

	/**
	 * Shows the selected bank's icon, name and quota tip, plus the province once one with a name
	 * has been picked.
	 */
	private void updateBankInfo() {
		if (selectedBank != null) {
			int id = 0;
			try {
				// For an id that is not in bankIconResMap, get returns null and unboxing it
				// throws; the catch leaves id at 0 so the remote icon is loaded instead.
				id = bankIconResMap.get(selectedBank.getBankId());
			} catch (Exception e) {
			}
			if (id != 0) {
				bankIcon.setImageResource(id);
			} else {
				ImageUtils.loadImage(bankIcon, selectedBank.getIcon());
			}
			bankNameText.setText(selectedBank.getBankName());
			if (selectedProvince != null
					&& !TextUtils.isEmpty(selectedProvince.getPname())) {
				provinceName = selectedProvince.getPname();
				provinceText.setText(provinceName);
				provinceText.setTextColor(activity.getResources().getColor(
						R.color.common_black));
			}
			quotaText.setText(selectedBank.getBankQuotaTip());

		}
	}

	/**
	 * The popup is created on the first showBigTip; before that there is nothing to dismiss.
	 */
	private void dismissBankPopup() {
		if (bigTipView != null) {
			bigTipView.setText("");
			bigTipPopup.dismiss();
		}
	}

	/**
	 * Picks one of four requests. An old user whose preferred method is 1 verifies by phone code,
	 * any other old user gets a transfer to the stored card, a new user whose bank's supportPart
	 * is 4 verifies the bind by phone code, and any other new user gets a transfer to the typed
	 * card.
	 */
	private void submitVerification() {

		if (isOldUser
				&& oldUserBankInfo.getPreferredVerificationMethod()
						.equals("1")) {
			verifyMePhone();
		} else if (isOldUser
				&& !oldUserBankInfo.getPreferredVerificationMethod()
						.equals("1")) {
			requestTransferPayMe();
		} else if (!isOldUser
				&& selectedBank.getSupportPart().equals("4")) {
			verifyPhoneForBind();
		} else if (!isOldUser
				&& !selectedBank.getSupportPart().equals("4")) {
			requestTransferPay();
		} 
	}

	/**
	 * Enables or disables the next button and returns the same state; every true return has just
	 * enabled it and every false return has just disabled it.
	 */
	final boolean updateNextButtonState() {
		// Style 1 hides the agreement row, so the protocol box is not checked for it.
		if (1 == pageStyle) {

		} else {
			if (!protocolChecked) {
				nextButton.setEnabled(false);
				return false;
			}
		}

		if (!isOldUser) {
			if (selectedProvince == null) {
				nextButton.setEnabled(false);
				return false;
			}
		}
		// Area, address and position are required only while the user's info flag is not "1", the
		// same case in which initViews shows the extra-info layout.
		if (!UserSession.userStatus.getIsSetUserInfo()
				.equals("1")) {
			if (StringUtils.isEmpty(areaCode)) {
				nextButton.setEnabled(false);
				return false;
			} else if (StringUtils.isEmpty(address)) {
				nextButton.setEnabled(false);
				return false;
			} else if (StringUtils.isEmpty(positionName)) {
				nextButton.setEnabled(false);
				return false;
			}
		}

		// cardNo is refreshed here with spaces removed, for example "6225 8812 3456 7890" becomes
		// 16 digits and passes the 15-digit minimum; old users skip the length check because their
		// field holds the stored card string.
		cardNo = cardNoEdit.getText().toString().replaceAll(" ", "");
		if (TextUtils.isEmpty(cardNo)) {
			nextButton.setEnabled(false);
			return false;
		} else if (!isOldUser && cardNo.length() < 15) {
			nextButton.setEnabled(false);
			return false;
		}

		// With oldUserBankInfo null an old user falls through to the new-user rules below.
		if (isOldUser && oldUserBankInfo != null) {

			if (!oldUserBankInfo.getPreferredVerificationMethod().equals(
					"1")) {

				nextButton.setEnabled(true);
			} else {

				if (!TextUtils.isEmpty(phone)
						&& !TextUtils.isEmpty(verifyCodeEdit.getText()
								.toString().trim())) {
					nextButton.setEnabled(true);
				} else {
					nextButton.setEnabled(false);
					return false;
				}
			}
		} else {
			// A new user needs a matched or picked bank; banks with supportPart 4 also need an
			// 11-digit phone and a typed code.
			if (selectedBank != null
					&& !selectedBank.getSupportPart().equals("4")) {
				nextButton.setEnabled(true);
			} else {
				if (selectedBank != null
						&& selectedBank.getSupportPart().equals("4")) {
					if (!TextUtils.isEmpty(phone)
							&& !TextUtils.isEmpty(verifyCodeEdit.getText()
									.toString().trim())) {
						nextButton.setEnabled(true);
					} else {
						nextButton.setEnabled(false);
						return false;
					}
				} else {
					nextButton.setEnabled(false);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Both success messages call this, and only the load finishing last passes: if the table
	 * reaches 2 while the bin load is still 1, nothing happens until the bin load also reports
	 * success.
	 */
	private void checkBothLoaded() {
		if (bankTableLoadState == 2 && bankBinLoadState == 2) {
			loadingDialog2.dismiss();
			showContent();
		}
	}

	/**
	 * Locks the form to the stored card and returns true, or returns false when there is no card
	 * string or no info; isOldUser is left true either way, so the caller must reset it on false.
	 */
	final boolean fillOldUserInfo() {
		isOldUser = true;
		setBankLayoutVisible(false);
		// cardNo was set from getCardString just before this call.
		if (!TextUtils.isEmpty(cardNo) && oldUserBankInfo != null) {
			if (oldUserBankInfo.getPreferredVerificationMethod()
					.equals("1")) {
				setPhoneLayoutVisible(true);
			} else {
				setPhoneLayoutVisible(false);
			}
			contentLayout.setVisibility(View.VISIBLE);
			cardClearIcon.setVisibility(View.GONE);
			bankSelectLayout.setVisibility(View.VISIBLE);
			// The field is disabled, which is why the card watcher is attached only for new users.
			cardNoEdit.setText(oldUserBankInfo.getCardString());
			cardNoEdit.setEnabled(false);
			cardNoEdit.setTextColor(activity.getResources().getColor(
					R.color.common_gray_999));
			gotoIcon.setVisibility(View.GONE);
			quotaText.setText(oldUserBankInfo.getQuotaString());
			realNameText.setText(oldUserBankInfo.getRealName());
			updateNextButtonState();

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Called from the phone help dialog, which always takes the transfer path and skips phone-code
	 * verification.
	 */
	private void requestTransferVerification() {
		if (isOldUser) {
			requestTransferPayMe();
		} else {
			requestTransferPay();
		}
	}

	/**
	 * Binds a new user's typed card by a transfer; needs selectedBank and selectedProvince set,
	 * which updateNextButtonState makes sure of for new users.
	 */
	private void requestTransferPay() {
		AnalyticsFacade.onEvent(this, "RegTransferVerification");
		// 绑卡
		HashMap<String, String> params = new HashMap<String, String>(3);
		params.put("cardNo", cardNo);
		params.put("bankId", selectedBank.getBankId());
		params.put("bankDeposit", selectedProvince.getPid());
		String content = JsonRpc.buildRequest("1",
				"user.bind_bank_card_pay_money", params);
		runInBackground(new FutureTask<Void>(content, true, true) {
			public void onSuccessOnUiThread2(boolean successCode, String message) {
				DialogUtils.dismissDialog();
				if (successCode) {
					// For a supportPart 4 bank the page stays open; onCountDownFinish re-enables
					// the get-code button when the phone is valid.
					if (selectedBank.getSupportPart().equals("4")) {
						ToastUtils.showToastText(activity, "打款成功，请查看银行卡流水");
						onCountDownFinish();
					} else {
						onBindSuccess();
					}
				} else {
					// A false result comes only from the 11619 path of FutureTask, which has
					// already stored solutionUrl and solutionTitle for the dialog this message
					// opens.
					uiHandler.sendMessage(Message
							.obtain(uiHandler, MSG_SHOW_SOLUTION_URL, message));
				}
			}

			@Override
			public void onErrorOnUiThread(int errorCode, String message) {
				DialogUtils.dismissDialog();
				// Error 500 opens the captcha dialog and downloads a new image, as the
				// code-sending requests do.
				if (errorCode == 500) {
					uiHandler.sendEmptyMessage(MSG_IMAGE_CODE_ERROR);
					loadCaptcha();
				}
				showShortToast(message);
			}
		});
	}

	/**
	 * Sends no card or bank data; the request relies on the card already stored for the user.
	 */
	private void requestTransferPayMe() {
		AnalyticsFacade.onEvent(this, "RegTransferVerification");
		// 绑卡
		HashMap<String, String> params = new HashMap<String, String>(0);
		String content = JsonRpc.buildRequest("1",
				"user.bind_bank_card_pay_me_money", params);
		runInBackground(new FutureTask<Void>(content, true, true) {
			public void onSuccessOnUiThread2(boolean successCode, String message) {
				DialogUtils.dismissDialog();
				if (successCode) {
					if (oldUserBankInfo.getPreferredVerificationMethod()
							.equals("1")) {
						ToastUtils.showToastText(activity, "打款成功，请查看银行卡流水");
						onCountDownFinish();
					} else {
						onBindSuccess();
					}
				} else {
					uiHandler.sendMessage(Message
							.obtain(uiHandler, MSG_SHOW_SOLUTION_URL, message));
				}

			}

			@Override
			public void onErrorOnUiThread(int errorCode, String message) {
				DialogUtils.dismissDialog();
				if (errorCode == 500) {
					uiHandler.sendEmptyMessage(MSG_IMAGE_CODE_ERROR);
					loadCaptcha();
				}

				showShortToast(message);
			}
		});
	}

	/**
	 * Binds a new user's card by checking the typed SMS code together with the card, bank and
	 * province.
	 */
	private void verifyPhoneForBind() {
		AnalyticsFacade.onEvent(this, "RegThirdStep");
		// 验证绑卡手机
		HashMap<String, String> params = new HashMap<String, String>(5);
		params.put("cardNo", cardNo);
		params.put("bankId", selectedBank.getBankId());
		params.put("bankDeposit", selectedProvince.getPid());
		params.put("mobilePhone", phone);
		LogUtil.debug("devuser--", "phone:" + phone);
		params.put("phoneCode", verifyCodeEdit.getText().toString().trim());
		String content = JsonRpc.buildRequest("1",
				"user.bind_bank_card_verify_phone", params);

		
		// piwik tracking
		Map<String, String> bankMap = new HashMap<String, String>();
		// Only the last four digits go to tracking, for example 6225881234567890 becomes ****7890
		// and a number of four digits or fewer becomes ****.
		bankMap.put("bankCardNo", cardNo.length() > 4 ? "****" + cardNo.substring(cardNo.length() - 4) : "****");
		bankMap.put("bankId", selectedBank.getBankId());
		bankMap.put("bankBranch", provinceName);
		PiwikTracking.trackPurchase("pcenter", "bankcard",
				null, null, null, null, bankMap);
		
		runInBackground(new FutureTask<Void>(content, true, true) {
			public void onSuccessOnUiThread2(boolean successCode, String message) {
				DialogUtils.dismissDialog();
				if (successCode) {
					onBindSuccess();

				} else {
					if ("4020".equals(data)) {
						showShortToast("卡状态");
					} else {
						showShortToast(message);
					}
				}
			}

			@Override
			public void onErrorOnUiThread(int errorCode, String message) {
				DialogUtils.dismissDialog();
				showShortToast(message);
			}
		});
	}

	/**
	 * Verifies the phone code for an old user's stored card, so only phone, code and bind type are
	 * sent.
	 */
	private void verifyMePhone() {
		AnalyticsFacade.onEvent(this, "RegThirdStep");
		// 验证绑卡手机
		HashMap<String, String> params = new HashMap<String, String>(3);
		params.put("mobilePhone", phone);
		params.put("phoneCode", verifyCodeEdit.getText().toString().trim());
		params.put("bindType", "1");
		String content = JsonRpc.buildRequest("1",
				"user.bind_bank_card_verify_me_phone", params);
		runInBackground(new FutureTask<Void>(content, true, true) {
			public void onSuccessOnUiThread2(boolean successCode, String message) {
				DialogUtils.dismissDialog();
				if (successCode) {
					onBindSuccess();

				} else {
					if ("4020".equals(data)) {
						showShortToast("卡状态");
					} else {
						showShortToast(message);
					}
				}
			}

			@Override
			public void onErrorOnUiThread(int errorCode, String message) {
				DialogUtils.dismissDialog();
				showShortToast(message);
			}
		});
	}

	/**
	 * Downloads a fresh captcha image into a file; onDownloadSuccess shows it in verifyDialog when
	 * one is open.
	 */
	private void loadCaptcha() {
		if (!captchaLoading) {
			File file = FileUtil.getFile(this,
					"download",
					FileUtil.getFileName("ifa"));

			HashMap<String, String> params = RequestSigner
					.buildSignedParams("");


			// The signed t, sign and sid values and a 100 by 34 size are appended straight onto
			// captchaUrl, so that URL must already end where a query parameter can begin.
			String url = AppConfig2.captchaUrl + "kgw_t="
					+ params.get("t") + "&kgw_sign="
					+ params.get("sign") + "&kgw_sid="
					+ params.get("sid") + "&w=100&h=34";

			// The flag is set before the download starts, so repeated 500 or 501 errors while it
			// runs do not start a second one.
			captchaLoading = true;
			runInBackground(new BaseActivity.FileDownloadTask(file, url, false, true));
		}
	}

	// 请求成功
	final void onBindSuccess() {
		if (pageStyle == 1) {// 验证银行卡：提示成功后返回
			ToastUtils.showToastText(this, "验证成功");
			setResult(Activity.RESULT_OK, getIntent());
			activity.finish();
		} else if (pageStyle == 3) {
			PhotoSelectionState.selectedIndex=1001;
			DialogUtils.showMessageWithTitleCallback(this, "提示", "银行卡绑定成功", "立即去支付",new ActionCallback(){
				@Override
				public void onAction() {
					finish();
				}
			});
		} else {
			setResult(Activity.RESULT_OK, getIntent());
			activity.finish();
		}
	}

	// 在卡号输入框上方显示放大的卡号
	@SuppressLint("NewApi")
	private void showBigTip(View anchor, String name) {
		android.view.Display d = activity.getWindowManager()
				.getDefaultDisplay();
		int width = d.getWidth();
		Bitmap bg1 = CommonUtil.getScaledBitmap(activity, R.drawable.bind_card_bigtext_bg,
				width);
		// The popup and its view are built once, on the first call, from the bitmap scaled to the
		// screen width; later calls only show it and change its text.
		if (bigTipPopup == null) {
			int height = bg1.getHeight();
			bigTipView = new BigBankCardView(activity, width, height, bg1);
			bigTipView.setText(name);
			bigTipPopup = new PopupWindow(bigTipView, width, height);
		}
		if (!bigTipPopup.isShowing()) {
			int[] location = new int[2];
			cardNoEdit.getLocationOnScreen(location);
			int y = location[1];
			// The popup's top is the field's screen y minus the background height minus dip2px of
			// -13; if that conversion returns -26, a field at 600 px with a 150 px background
			// gives 600 - 150 + 26 = 476.
			bigTipPopup.showAtLocation(cardNoEdit, Gravity.NO_GRAVITY, 0, y
					- bg1.getHeight()
					- CommonUtil.dip2px(activity, -13));
		}
		bigTipView.setText(name);
	}

	// 缩小字号直到文字能在控件内放下
	private void fitTextSize(TextView textView, int containerWidth,
			String value) {
		int width = containerWidth - textView.getPaddingLeft()
				- textView.getPaddingRight() - 10;
		if (width > 0) {
			TextPaint newTextPaint = new TextPaint(textView.getPaint());
			float size = newTextPaint.getTextSize();
			while (newTextPaint.measureText(value) > width) {
				size = size - 1;
				newTextPaint.setTextSize(size);
			}
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			textView.setText(value);
		}
	}

	/**
	 * Keeps both name and code of the picked position, though modifyUserInfo sends only the name.
	 */
	private void onPositionPicked(SingleStringWheelModel item, int position,
			final View anchor) {
		TextView textView = ((TextView) anchor);
		textView.setText(item.getName());
		positionName = item.getName();
		positionCode = item.getCode();
		updateNextButtonState();
	}

	/**
	 * Any picker already open is dismissed and replaced, and the soft keyboard is hidden so it
	 * does not cover the wheel.
	 */
	private void showPositionWheel(
			final ArrayList<SingleStringWheelModel> labels, final View anchor,
			final int index) {
		if (positionPopup != null && positionPopup.isShowing()) {
			positionPopup.dismiss();
		}
		positionPopup = new SingleStringPickerPopup(this);
		View decorView = this.getWindow().peekDecorView();
		if (decorView != null) {
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
		}

		positionPopup
				.setOnItemSelectedListener(new SingleStringPickerPopup.OnSingleStringSelectedListener() {
					@Override
					public void onItemSelected(SingleStringWheelModel item,
							int position) {
						onPositionPicked(item, position, anchor);

					}
				});
		positionPopup.setData(labels);
		positionPopup.setLabel("");
		positionPopup.setSelection(index);
		positionPopup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 设置银行面板显示或隐藏
	 * 
	 * @param b 是否显示
	 */
	private void setBankLayoutVisible(boolean b) {
		bankLayoutVisible = b;
		if (b) {
			bankLayout.setVisibility(View.VISIBLE);
			// The no-bank tip is hidden only when there is no stored card and fewer than 15 digits
			// have been typed, since failed matches show it from 15 digits on.
			if(oldUserBankInfo==null&&cardNoEdit.getText().toString().trim().replaceAll(" ", "").length()<15){
				bankTipLayout.setVisibility(View.GONE);
			}
		} else {
			bankLayout.setVisibility(View.GONE);
			resetBankSelection();
			provinceText.setText(provinceName);
			provinceText.setTextColor(activity.getResources().getColor(
					R.color.common_gray_999));
			verifyCodeEdit.setText("");
			selectedProvince =null;
			setPhoneLayoutVisible(false);
		}
	}

	/**
	 * The phone clear icon starts hidden; the phone watcher and focus listener show it once there
	 * is text.
	 */
	private void setPhoneLayoutVisible(boolean b) {
		if (b) {
			phoneClearIcon.setVisibility(View.GONE);
			phoneLayout.setVisibility(View.VISIBLE);
		} else {
			phoneLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 发送语音验证码
	 */
	private void sendVoiceCode(String imageCode) {
		final String mobile = this.phone;
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", mobile);
		params.put("method", "2");
		params.put("type", "104");
		// The captcha answer is sent only when one was given.
		if (!TextUtils.isEmpty(imageCode)) {
			params.put("imgCode", imageCode);
		}
		String content = JsonRpc
				.buildRequest("1", "common.send_phone_code", params);
		runInBackground(new FutureTask<Void>(content, false) {
			public void onSuccessOnUiThread2(boolean successCode, String message) {
				ToastUtils.showToastText(activity, "验证码将电话告知，请注意接听");
			}

			@Override
			public void onErrorOnUiThread(int errorCode, String message) {
				if (errorCode == 500) {// 需要图片验证码
					uiHandler.sendEmptyMessage(MSG_NEED_INPUT_IMAGE_CODE);
					loadCaptcha();
				} else if (errorCode == 501) {// 图片验证码错误
					uiHandler.sendEmptyMessage(MSG_IMAGE_CODE_ERROR);
					loadCaptcha();
				} else {
					showShortToast(message);
				}
			}
		});
		// The dialog is dismissed right after the request is queued, not when the reply arrives.
		DialogUtils.dismissDialog();
	}

	/**
	 * 发送短信验证码
	 */
	private void sendSmsCode(String imageCode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("method", "1");
		params.put("type", "104");
		if (!TextUtils.isEmpty(imageCode)) {
			params.put("imgCode", imageCode);
		}
		String content = JsonRpc
				.buildRequest("1", "common.send_phone_code", params);
		runInBackground(new FutureTask<Void>(content, false) {
			public void onSuccessOnUiThread2(boolean successCode, String message) {
				uiHandler.sendEmptyMessage(MSG_VERIGICATION_SUC);
			}

			@Override
			public void onErrorOnUiThread(int errorCode, String message) {
				if (errorCode == 500) {// 需要图片验证码
					uiHandler.sendEmptyMessage(MSG_NEED_INPUT_IMAGE_CODE);
					loadCaptcha();
				} else if (errorCode == 501) {// 图片验证码错误
					uiHandler.sendEmptyMessage(MSG_IMAGE_CODE_ERROR);
					loadCaptcha();
				} else if (errorCode == 3107||errorCode==300) {
					Message sendMsg = new Message();
					sendMsg.what = MSG_REAL_NAME_ERROR;
					sendMsg.obj = message;
					uiHandler.sendMessage(sendMsg);
				} else {
					showShortToast(message);
					// For any other error the button is enabled again, unless a countdown is
					// running.
					uiHandler.sendEmptyMessage(MSG_COUNT_DOWN_INIT);
				}
			}
		});
	}
	
	@Override
	public void onCountDownFinish() {
		if(PhoneNumberValidator.isPhoneNumber(phone)){
			getCodeButton.setEnabled(true);
			getCodeButton.setTextColor(getResources().getColor(R.color.com_main_A));
		}
	}

	/**
	 * Binds every view and listener, then starts the user or card-info load; loadAreaAndPosition,
	 * run by onCreate right after this, can start that load again.
	 */
	private void initViews() {
		handler = uiHandler;
		loadingDialog2 = DialogUtils.createBaseProgressDialog(activity);
		// The loading dialog cannot be cancelled by the user. Only the load results and abandonBankLoading()
		// dismiss it.
		loadingDialog2.setCancelable(false);
		loadingDialog2.setCanceledOnTouchOutside(false);
		loadingDialog2.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		contentLayout = (LinearLayout) findViewById(R.id.content);
		networkErrorLayout = (LinearLayout) findViewById(R.id.network_error);

		nextButton = (Button) findViewById(R.id.btn_next);
		// The next button never submits directly: modifyUserInfo runs first and only its success
		// leads to submitVerification.
		nextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				modifyUserInfo();
			}
		});
		// When opened from "FirstFragment", the header has no back button and gets a skip action
		// that just finishes.
		if(fromPage!=null&&fromPage.equals("FirstFragment")){
			backPanel.setVisibility(View.GONE);
			setTitleText(getString(R.string.account_bind_card));
			showRightText(getString(R.string.account_skip));
			nextButton.setText(getString(R.string.account_complete));
			rightView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PiwikTracking.trackEvent("home", "bankcardskip");
					BindCardActivity.this.finish();
				}
			});
		}

		cardNoEdit = (EditText) findViewById(R.id.edit_cardNo);
		cardNoEdit.clearFocus();
		realNameText = (TextView) findViewById(R.id.name);
		cardClearIcon = (ImageView) findViewById(R.id.img_cardNo_clear);
		cardClearIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cardNoEdit.setText("");
			}
		});
		// On focus with text, the big card tip reappears and the button is re-checked from 15
		// characters on; losing focus hides the tip and the clear icon.
		cardNoEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (cardNoEdit.getText().toString().trim().length() > 0) {
						showBigTip(cardNoEdit, cardNoEdit.getText().toString());
						// This length counts the text as shown, spaces included, after trimming
						// only the ends.
						if (cardNoEdit.getText().toString().trim().length() >= 15) {
							updateNextButtonState();
						} else {
							nextButton.setEnabled(false);
						}
						cardClearIcon.setVisibility(View.VISIBLE);
					}

				} else {

					dismissBankPopup();
					cardClearIcon.setVisibility(View.GONE);

				}

			}
		});

		final ImageView protocolImage = (ImageView) findViewById(R.id.ifa_protocol_img);
		protocolImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is flipped before updateNextButtonState so the button follows the new
				// state.
				protocolChecked = !protocolChecked;
				updateNextButtonState();
				if (protocolChecked) {
					protocolImage
							.setImageResource(R.drawable.account_checkbox_selected);
				} else {
					protocolImage
							.setImageResource(R.drawable.account_checkbox_normal);
				}
			}
		});
		
		((TextView) findViewById(R.id.txt_agreement)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog passes the clicked view back; p1 opens the service agreement and any
				// other item opens the withholding authorization page.
				agreementDialog = new ProtocolDialog(
						activity,R.style.SuperDialog,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(activity,
										CommonWebActivity.class);
								if (v.getId() == R.id.p1) {
									intent.putExtra("url", AppConfig2.SERVICE_AGREEMENT_URL);
									intent.putExtra("title", "示例平台服务协议");
								} else {
									intent.putExtra("url", AppConfig2.withholdingAgreementUrl);
									intent.putExtra("title", "委托代扣授权书");
								}
								startActivity(intent);
								agreementDialog.dismiss();
							}
						});
				agreementDialog.show();
			}
		});

		agreementLayout = (LinearLayout) findViewById(R.id.ll_agreement);
		// Matches updateNextButtonState, which skips the protocol check for style 1.
		agreementLayout.setVisibility(pageStyle == 1 ? View.GONE : View.VISIBLE);
		quotaText = (TextView) findViewById(R.id.limit);

		bankLayout = (LinearLayout) findViewById(R.id.bank_layout);
		bankSelectLayout = (LinearLayout) findViewById(R.id.bank);
		bankSelectLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showBankPicker();
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(
				      INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
		bankIcon = (ImageView) findViewById(R.id.bank_icon);
		bankNameText = (TextView) findViewById(R.id.bank_name);
		provinceText = (TextView) findViewById(R.id.province);
		provinceText.setText(provinceName);
		provinceText.setTextColor(activity.getResources().getColor(
				R.color.common_gray_999));

		phoneLayout = (LinearLayout) findViewById(R.id.phone_layout);
		phoneNoEdit = (EditText) findViewById(R.id.phone_no);
		phoneClearIcon = (ImageView) findViewById(R.id.img_phoneNo_clear);
		phoneClearIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				phoneNoEdit.setText("");
				phone = "";
			}

		});

		// Only an 11-digit number, with spaces removed, becomes phone; anything else empties phone
		// and disables get-code.
		phoneNoEdit.addTextChangedListener(new PhoneNumberWatcher(phoneNoEdit,
				new InputListener() {
					@Override
					public void onInputChanged(String s) {
						s = s.replaceAll(" ", "");
						if (s.length() == 11) {
							// While a countdown runs the button stays disabled even though its
							// color turns active.
							if(!countdownHelper.isCounting()){
								getCodeButton.setEnabled(true);
							}
							getCodeButton.setTextColor(getResources().getColor(R.color.com_main_A));
							phone = s;
						} else {
							getCodeButton.setEnabled(false);
							getCodeButton.setTextColor(getResources().getColor(R.color.com_font_C));
							phone = "";
						}
						updateNextButtonState();

						if (s.length() > 0) {
							if (phoneClearIcon.getVisibility() != View.VISIBLE) {
								phoneClearIcon.setVisibility(View.VISIBLE);
							}
						} else {
							if (phoneClearIcon.getVisibility() != View.GONE) {
								phoneClearIcon.setVisibility(View.GONE);
							}
						}
					}

					@Override
					public void onInputAdded(String s) {
					}

					@Override
					public void onInputRemoved(String s) {
					}
				}));
		phoneNoEdit
				.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							if (phoneNoEdit.getText().toString().trim()
									.length() > 0) {
								phoneClearIcon.setVisibility(View.VISIBLE);
							}
						} else {
							phoneClearIcon.setVisibility(View.GONE);
							String text = phoneNoEdit.getText().toString()
									.trim().replaceAll(" ", "");
							// On focus loss a complete 11-digit entry is stored again as phone.
							if (text.length() == 11) {
									phone = text;
							}
						}
					}
				});

		phoneInfoIcon = (ImageView) findViewById(R.id.phone_info_icon);
		phoneInfoIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				phoneInfoDialog = new PhoneInstructionDialog(activity,
						R.style.SuperDialog,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								phoneInfoDialog.dismiss();
								// The help dialog's confirm action runs the transfer request for
								// the user's type.
								requestTransferVerification();
							}
						});
				phoneInfoDialog.setTitle("");
				WindowManager.LayoutParams wl = phoneInfoDialog.getWindow()
						.getAttributes();
				wl.gravity = Gravity.CENTER;
				phoneInfoDialog.show();
			}
		});

		verifyCodeEdit = (EditText) findViewById(R.id.verification_code);
		verifyClearIcon = (ImageView) findViewById(R.id.img_verification_clear);
		verifyClearIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				verifyCodeEdit.setText("");
			}
		});
		// Re-checks only when a character was added and at least 4 are present; for example
		// deleting from "12345" to "1234" keeps the button as it was, while going below 4 always
		// disables it.
		verifyCodeEdit.addTextChangedListener(new TextWatcher() {

			int beforeLen = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				beforeLen = s.length();
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > beforeLen) {
					if (s.length() >= 4) {
						updateNextButtonState();
					}
				}
				if (s.length() < 4) {
					nextButton.setEnabled(false);
				}

				if (s.length() > 0) {
					verifyClearIcon.setVisibility(View.VISIBLE);
				} else {
					verifyClearIcon.setVisibility(View.GONE);
				}

			}

		});
		verifyCodeEdit
				.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							if (verifyCodeEdit.getText().toString().trim()
									.length() > 0) {
								verifyClearIcon.setVisibility(View.VISIBLE);
							} else {
								verifyClearIcon.setVisibility(View.GONE);
							}
						} else {
							verifyClearIcon.setVisibility(View.GONE);
						}
					}
				});
		// Each tap is tracked with the phone text before requestSmsCode runs.
		getCodeButton = (TextView) findViewById(R.id.get_verification_code);
		getCodeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, String> bankMap = new HashMap<String, String>();
				bankMap.put("phone", phoneNoEdit.getText().toString());
				PiwikTracking.trackPurchase("home", "getcode",
						null, null, null, null, bankMap);
				requestSmsCode();
			}
		});

		refreshText = (TextView) findViewById(R.id.refresh);
		refreshText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadUserCardInfo();
			}
		});

		codeTipLayout = (LinearLayout) findViewById(R.id.ll_codeTip);
		voiceCodeText = (TextView) findViewById(R.id.txt_voice);
		voiceCodeText.getPaint()
			.setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		voiceCodeText.getPaint().setAntiAlias(true);// 抗锯齿
		voiceCodeText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// phone is empty unless the field holds exactly 11 digits, so this also catches a
				// blank field.
				if (phone.length() != 11) {
					ToastUtils.showToastText(activity, "请输入正确的电话号码");
				} else {
					showConfirmDialog("提示", "请接听 4000-000-000 的语音验证码", "好的",
							"取消", new OnClickListener() {

								@Override
								public void onClick(View v) {
									sendVoiceCode(null);
								}
							});
				}
			}
		});
		gotoIcon = (ImageView) findViewById(R.id.goto_icon);
		bankWheel = new BankPickerPopup(activity);

		// Runs before bankTipLayout is assigned; this is possible because the hide branch of
		// setBankLayoutVisible does not touch the tip.
		setBankLayoutVisible(false);
		setPhoneLayoutVisible(false);
		bankTipLayout = (LinearLayout) findViewById(R.id.ll_bankTip);
		bankTipLayout.setVisibility(View.GONE);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		// A vertical drag of more than 20 px clears the card field's focus, whose listener then
		// hides the big card tip.
		scrollView.setOnTouchListener(new OnTouchListener() {
			int downY = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					//获取到距离顶端的距离
					downY = (int) event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

					int yMove = (int) event.getY();
					int differ = Math.abs(yMove - downY);
					if (differ > 20) {
						if (cardNoEdit.hasFocus()) {
							cardNoEdit.clearFocus();
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {

				}
				// Returning false lets the ScrollView scroll as usual.
				return false;
			}
		});

		if(fromPage!=null&&fromPage.equals("FirstFragment")){
			loadUserInfo();
		}else{
			loadUserCardInfo();
		}
		
		otherInfoLayout = (LinearLayout) findViewById(R.id.ll_other_info);
		
		// The extra-info layout is shown only while the user info flag is not "1".
		if (UserSession.userStatus.getIsSetUserInfo()
				.equals("1")) {

        } else {
        	otherInfoLayout.setVisibility(View.VISIBLE);
        }
		
		areaText = (TextView) findViewById(R.id.txt_area);	
		addressEdit = (EditText) findViewById(R.id.txt_address);
		jobText = (TextView) findViewById(R.id.txt_job);

		areaText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The area selector needs the area tree that loadAreaAndPosition or
				// requestAreaTree supplies.
				if(areaList != null){
	    			Intent intent = new Intent(BindCardActivity.this,AreaSelectorNewActivity.class);
	    			intent.putExtra("areas", areaList);
	    			startActivityForResult(intent, MODIFY_REQUEST_CODE);
				}else{
					ToastUtils.showToastText(BindCardActivity.this, "无地区列表");
				}
			}
		});
		// An empty address clears address and disables the button; any text stores it and
		// re-checks.
		addressEdit.addTextChangedListener(new TextWatcher() {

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
				String text = s.toString();
				if (StringUtils.isNotEmpty(text)) {
					address = text;
					updateNextButtonState();
				} else {
					address = "";
					nextButton.setEnabled(false);
				}
			}

		});
		addressEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (addressEdit.getText().toString().trim()
							.length() > 0) {
					}
				}
			}
		});

		jobText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (positionItems != null && positionItems.size() > 0) {
					showPositionWheel(positionItems, jobText, 0);
				} else {
					ToastUtils.showToastText(BindCardActivity.this, "无职业列表");
				}
			}
		});
		
		// Restores the stored area and keeps the deepest level that has a name as areaCode, for
		// example a province and city with an empty county name give the city code.
		if(StringUtils.isNotEmpty(UserSession.userInfo.getAreaInfo())){
			try {
				//json转换
				AreaInfoModel areaInfo = GsonUtil.fromJson2(UserSession.userInfo.getAreaInfo(), AreaInfoModel.class);
				 provinceCode = areaInfo.getProvince().getCode();
				 cityCode = areaInfo.getCity().getCode();
				 countyCode = areaInfo.getCounty().getCode();
					areaName = areaInfo.getProvince().getName();
					areaCode = provinceCode;

					if(StringUtils.isNotEmpty(areaInfo.getCity().getName())){
						areaName += areaInfo.getCity().getName();
						areaCode = cityCode;
					}
					if(StringUtils.isNotEmpty(areaInfo.getCounty().getName())){
						areaName += areaInfo.getCounty().getName();
						areaCode = countyCode;
					}
					// Posted so that the width is read after layout; before layout getWidth
					// returns 0 and fitTextSize would do nothing.
					areaText.post(new Runnable() {
						@Override
						public void run() {
							fitTextSize(areaText, areaText.getWidth(),
									areaName);
						}
					});
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		if(StringUtils.isNotEmpty(UserSession.userInfo.getAccountAddress())){
			addressEdit.setText(UserSession.userInfo.getAccountAddress());
			address = UserSession.userInfo.getAccountAddress();
		}
		// The stored position is shown only when a position list has already loaded.
		if(StringUtils.isNotEmpty(UserSession.userInfo.getPosition())&&positions!=null&&positions.size()>0){
			positionName = UserSession.userInfo.getPosition();
			jobText.setText(positionName);
		}
	}
	
	/**
	 * Saves address, area code and position name; only success continues to submitVerification,
	 * and errors only show the default toast.
	 */
	private void modifyUserInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("address", address);
		params.put("area", areaCode);
		params.put("position", positionName);
		String content = JsonRpc.buildRequest("1", "user.modify_user_info", params);
		runInBackground(new FutureTask<Void>(content) {
			@Override
			public void onSuccessOnUiThread2(boolean successCode, String message) {
				if (successCode) {
					uiHandler.sendEmptyMessage(MSG_SUBMIT_VERIFICATION);
				}
			}
		});
	}

	/**
	 * Bank ids with a bundled icon; any other id falls back to the icon URL in updateBankInfo.
	 */
	private void initBankIconMap() {
		bankIconResMap.put("1001", R.drawable.bank_1001);
		bankIconResMap.put("1002", R.drawable.bank_1002);
		bankIconResMap.put("1003", R.drawable.bank_1003);
		bankIconResMap.put("1004", R.drawable.bank_1004);
		bankIconResMap.put("1005", R.drawable.bank_1005);
		bankIconResMap.put("1006", R.drawable.bank_1006);
		bankIconResMap.put("1007", R.drawable.bank_1007);
		bankIconResMap.put("1008", R.drawable.bank_1008);
		bankIconResMap.put("1009", R.drawable.bank_1009);
		bankIconResMap.put("1010", R.drawable.bank_1010);
		bankIconResMap.put("1011", R.drawable.bank_1011);
		bankIconResMap.put("1012", R.drawable.bank_1012);
		bankIconResMap.put("1013", R.drawable.bank_1013);
		bankIconResMap.put("1014", R.drawable.bank_1014);
		bankIconResMap.put("1015", R.drawable.bank_1015);
		bankIconResMap.put("1016", R.drawable.bank_1016);
		bankIconResMap.put("1017", R.drawable.bank_1017);
	}

	/**
	 * Clears only the bank display and province text; selectedBank itself is left as it was.
	 */
	private void resetBankSelection() {
		provinceName = "选择开户省市";
		bankIcon.setImageBitmap(null);
		bankNameText.setText("");
		provinceText.setText(provinceName);
		provinceText.setTextColor(activity.getResources()
				.getColor(R.color.common_gray_999));
	}

	/**
	 * 初始化输入控件
	 */
	final void initInputs() {
		// The card watcher is attached once, and only for new users, because an old user's card
		// field is disabled.
		if (!isOldUser && !cardWatcherAdded) {
			cardWatcherAdded = true;
			cardNoEdit
					.addTextChangedListener(new CardNumberWatcher(cardNoEdit,
							new InputListener() {
								@Override
								public void onInputAdded(String s) {
									// Typing a digit makes the no-bank tip eligible to show again.
									areaTipDismissed = false;
								}

								@Override
								public void onInputChanged(String s) {
									if (isOldUser) {
										cardClearIcon
												.setVisibility(View.GONE);
									} else {
										if (s.length() == 0) {

											dismissBankPopup();

											cardClearIcon
													.setVisibility(View.GONE);
										} else {
											showBigTip(cardNoEdit, s);
											cardClearIcon
													.setVisibility(View.VISIBLE);

										}

										// With fewer than 3 characters the bank panel hides, the
										// same limit matchBank uses before it looks anything up.
										if (s.length() < 3){
											setBankLayoutVisible(false);
										}


									}
									updateNextButtonState();
									// 尝试获取银行卡号信息
									s = s.replaceAll(" ", "");
									// The pattern also matches the empty string, so clearing the
									// field reaches matchBank's reset branch.
									if (isNumeric(s)) {
										matchBank(s);
									}
								}

								@Override
								public void onInputRemoved(String s) {
									// Posted through handler, this marks the tip dismissed so a
									// later failed match does not show it again until a digit is
									// added.
									if (bankTipLayout.getVisibility() == View.VISIBLE) {
										handler.post(new Runnable() {
											@Override
											public void run() {
												bankTipLayout
														.setVisibility(View.GONE);
												areaTipDismissed = true;
											}
										});
									}
								}
							}));
		}
		// 初始化银行与银行图标的关联
		initBankIconMap();
		// 加载省份列表
		loadProvinceList();
		// 加载银行与银行卡bin的列表
		loadBankBinList();
		// 加载银行列表
		loadBankTable();
	}

	/**
	 * 加载省份列表
	 */
	private void loadProvinceList() {
		String content = readProvinceFile();
		List<ProvinceModel> list = JsonUtils.fromJsonList(content,
				ProvinceModel.class);
		provinces = new ArrayList<ProvinceModel>();
		provinces.addAll(list);
	}

	@Override
	protected void handleOtherMessage(Message msg) {
		if (msg.what == MSG_VERIGICATION_SUC) {
			showShortToast("验证码已发送到您手机");
			if (verifyDialog != null) {
				verifyDialog.dismiss();
				verifyDialog = null;
			}
			// A sent code closes any open captcha dialog and starts the button countdown.
			countdownHelper.start(getCodeButton);

		} else if (MSG_INPUT_IMAGE_CODE_SUC == msg.what) {
			if (verifyDialog != null) {
				verifyDialog.dismiss();
				verifyDialog = null;
			}

		} else if (msg.what == MSG_IMAGE_CODE_ERROR) {
			if (verifyDialog != null) {
				verifyDialog.dismiss();
				verifyDialog = null;
			}
			// Both captcha cases replace any open dialog with a new one; they differ only in the
			// boolean passed to it.
			verifyDialog = new ValidateCodeDialog(this,
					R.style.SuperDialog, this, false, phone, "104");
			verifyDialog.show();
		} else if (MSG_NEED_INPUT_IMAGE_CODE == msg.what) {
			if (verifyDialog != null) {
				verifyDialog.dismiss();
				verifyDialog = null;
			}
			verifyDialog = new ValidateCodeDialog(this,
					R.style.SuperDialog, this, true, phone, "104");
			verifyDialog.show();
		} else if (msg.what ==MSG_DOWNLOAD_CAPTHA) {
			loadCaptcha();
		} else if (msg.what ==MSG_COUNT_DOWN_INIT) {
			if (!countdownHelper.isCounting()) {
				getCodeButton.setEnabled(true);
				getCodeButton.setTextColor(getResources().getColor(R.color.com_main_A));
			}
		} else if (msg.what == MSG_REAL_NAME_ERROR) {
			verifyCodeEdit.setText("");
			messageDialog = new CommonAlertDialog(activity, "提示",
					msg.obj.toString(), "我知道了");
			messageDialog.show();
			getCodeButton.setEnabled(true);
			getCodeButton.setTextColor(getResources().getColor(R.color.com_main_A));
		}
		else if (msg.what == MSG_SUCC_LOAD_BANK_LIST) {// 加载银行列表成功

			// Each of the two bank tables sends this on success; checkBothLoaded shows the form
			// after the second one.
			checkBothLoaded();

		} else if (msg.what == MSG_FAIL_LOAD_BANK_LIST) {// 网络错误

			loadingDialog2.dismiss();
			showNetworkError();

		} else if (msg.what == MSG_SUCC_LOAD_CARD_INFO) {// 加载银行卡信息成功

			checkBothLoaded();

		} else if (msg.what == MSG_FAIL_LOAD_CARD_INFO) {// 网络错误

			loadingDialog2.dismiss();
			showNetworkError();

		} else if (msg.what == MSG_UPDATE) {
			updateNextButtonState();
		}else if (msg.what == MSG_SHOW_SOLUTION_URL) {
			//拿出带进去的字符串
			showDialogWithButtons("温馨提示", msg.obj.toString(), "取消", "查看解决方案", new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,
							CommonWebActivity.class);
					intent.putExtra("url", solutionUrl);
					intent.putExtra("title", solutionTitle);
					startActivity(intent);
					DialogUtils.dismissDialog();
				}});
		}
		else if (msg.what == MSG_REFRESH_USER_CARD_INFO) {
			loadUserCardInfo();

		} 
		else if (msg.what == MSG_SUCC_GET_USER_INFO) {
			// Sent by requestAreaTree after it caches the tree; reloads user or card info in the
			// same way as start-up.
			if (fromPage != null && fromPage.equals("FirstFragment")) {
				loadUserInfo();
			} else {
				loadUserCardInfo();
			}

		} 
		else if (msg.what == MSG_SUCC_GET_AREA_AND_POSITION_INFO) {

			// Sent by requestPositionList; rebuilds the picker items, then fetches the area tree
			// if it is still missing or else loads user or card info.
			if(positions != null){
				this.positionItems.clear();
				for (int i = 0; i < positions.size(); i++) {
					SingleStringWheelModel model = new SingleStringWheelModel();
					model.setCode(positions.get(i).getCode());
					model.setName(positions.get(i).getTitle());
					positionItems.add(model);
				}
			}
			if(areaList ==null){
				requestAreaTree();
			}else{
				if (fromPage != null && fromPage.equals("FirstFragment")) {
					loadUserInfo();
				} else {
					loadUserCardInfo();
				}
			}
		} 
		else if (msg.what == MSG_SUBMIT_VERIFICATION) {
			submitVerification();

		} 
	}

	@Override
	protected void onDownloadSuccess(File targetFile) {
		if (verifyDialog != null) {
			verifyDialog.showCaptcha(BitmapFactory
					.decodeFile(targetFile.getAbsolutePath()));
		}
		captchaLoading = false;
	}

	// 按卡号前缀匹配开户银行
	protected synchronized void matchBank(final String cardNumber) {
		if (!matchingBank) {

			final String cardNo = cardNumber.replaceAll(" ", "");
			final int len = cardNo.length();
			if (len > 2) {
				matchingBank = true;
				new Thread(new Runnable() {
					@Override
					public void run() {

						// Bins are compared with a number of the same length for equality and with
						// a longer number by prefix; 6225881 matches bin 622588, while 622 matches
						// nothing because it is shorter.
						String key = cardNo.substring(0, 1);
						ArrayList<BankBinModel> binList = bankBinMap.get(key);
						if (binList == null) {
							binList = new ArrayList<BankBinModel>();
						}
						selectedBank = null;
						for (BankBinModel model : binList) {
							selectedBank = null;
							if (len == model.getCode().length()) {
								boolean match = model.getCode().equals(cardNo);
								if (match) {

									String bankId = model.getBankId();
									// A bin whose bank id is absent from bankMap is skipped and
									// the search goes on.
									if (bankMap.get(bankId) == null) {
										continue;
									}
									selectedBank = bankMap.get(bankId);
									break;
								}
							} else {
								if (cardNo.startsWith(model.getCode())) {

									String bankId = model.getBankId();

									if (bankMap.get(bankId) == null) {
										continue;
									}
									selectedBank = bankMap.get(bankId);
									break;
								}
							}
						}
						if (selectedBank != null) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									updateBankInfo();
									if (!bankLayoutVisible) {
										setBankLayoutVisible(true);
									}
								}
							});
						} else {
							// With 15 or more digits and no match, the bank panel hides and the
							// no-bank tip shows unless it was dismissed; shorter numbers only hide
							// the panel.
							if (cardNo.length() >= 15) {
//								敲到15位之前的话应该隐藏看不到，敲到15 位及以上切匹配不到就显示因为没有找到相应的开户银行
								handler.post(new Runnable() {
									@Override
									public void run() {
										setBankLayoutVisible(false);
										if (!areaTipDismissed) {
											bankTipLayout.setVisibility(View.VISIBLE);
										} 
									}
								});
							}else{
								handler.post(new Runnable() {
									@Override
									public void run() {
										setBankLayoutVisible(false);
										
									}
								});
							}
						}
						// Cleared after the UI update is posted, so a new match can start even
						// before that update has run.
						matchingBank = false;
					}
				}).start();

			} else {
				// Two digits or fewer reset the bank selection and hide the tip at once, on the
				// calling thread.
				setBankLayoutVisible(false);
				resetBankSelection();
				bankTipLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onCodeError(String countDownTime, String message,
			boolean isCapatch) {
		if (isCapatch) {
			if (!TextUtils.isEmpty(countDownTime)) {
				int totalTime = Integer.parseInt(countDownTime);
				countdownHelper.start(getCodeButton, totalTime);
			} else {
				countdownHelper.start(getCodeButton);
			}
		}
		if (!TextUtils.isEmpty(message)) {
			messageDialog = new CommonAlertDialog(this, "提示", message, "我知道了");
			messageDialog.show();
		}
	}

	@Override
	public void onCodeSent() {
		countdownHelper.start(getCodeButton);
	}

	@Override
	protected void onDownloadFailed(File targetFile) {
		captchaLoading = false;
		super.onDownloadFailed(targetFile);
	}

	/**
	 * 判断是否为数字
	 */
	public boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

	/**
	 * Only while the user info flag is not "1": reads the cached area tree and position list and
	 * then fetches what is missing, positions first when both are missing, since their reply goes
	 * on to fetch the area tree.
	 */
	public void loadAreaAndPosition() {

		if (!UserSession.userStatus.getIsSetUserInfo()
				.equals("1")) {
			// 加载地址列表
	    	String json = FileUtil.readFile(BindCardActivity.this,"arealist.txt");
	    	String position = AppPrefs.getString2(BindCardActivity.this, "positionlist", "");
	    	try {
	         	areaList =GsonUtil.fromJson2(json, AreaListModel.class);
	         	
	         	
	         	PositionListModel model =GsonUtil.fromJson2(position, PositionListModel.class);
	         	// Account type "1" uses the person position list, and any other value uses the
	         	// company list.
	         	if(UserSession.userInfo.noahAccountType.equals("1")){
	         		positions = model.getPersonPosition();
	         	}else{
	         		positions = model.getCompanyPosition();
	         	}
				
			} catch (Exception e1) {
				e1.printStackTrace();
			}
	    	
	    	
	    	
			if(areaList ==null &&
					(positions == null ||positions.size()==0)) {
				// 加载职业列表
				requestPositionList();
			}else if(areaList ==null){
				if(positions != null){
					this.positionItems.clear();
					for (int i = 0; i < positions.size(); i++) {
						SingleStringWheelModel model = new SingleStringWheelModel();
						model.setCode(positions.get(i).getCode());
						model.setName(positions.get(i).getTitle());
						positionItems.add(model);
					}
				}
				requestAreaTree();
			}else if(positions == null ||positions.size()==0){
				requestPositionList();
			}
			else{
				// With both lists present, the picker items are built and the user or card-info
				// load starts at once.
				if(positions != null){
					this.positionItems.clear();
					for (int i = 0; i < positions.size(); i++) {
						SingleStringWheelModel model = new SingleStringWheelModel();
						model.setCode(positions.get(i).getCode());
						model.setName(positions.get(i).getTitle());
						positionItems.add(model);
					}
				}
				if (fromPage != null && fromPage.equals("FirstFragment")) {
					loadUserInfo();
				} else {
					loadUserCardInfo();
				}
			}
        }else{
			if (fromPage != null && fromPage.equals("FirstFragment")) {
				loadUserInfo();
			} else {
				loadUserCardInfo();
			}
		}
	}
	/**
	 * 获取地址三级联动
	 */
	public void requestAreaTree(){
		HashMap<String, String> params = new HashMap<String, String>();
		String content = JsonRpc.buildRequest("1", "common.area_tree", params);
		runInBackground(new FutureTask<Void>(content) {
			@Override
			public void onSuccessOnUiThread2(boolean successCode, String message) {
				if (successCode) {
					FileUtil.writeFile(BindCardActivity.this, "arealist.txt",
							data);
					uiHandler.sendEmptyMessage(MSG_SUCC_GET_USER_INFO);
					try {
						areaList = GsonUtil.fromJson2(data, AreaListModel.class);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * 获取职位列表
	 */
	public void requestPositionList(){
		HashMap<String, String> params = new HashMap<String, String>();
		String content = JsonRpc.buildRequest("1", "common.position_list",
				params);
		runInBackground(new FutureTask<Void>(content) {
			@Override
			public void onSuccessOnUiThread2(boolean successCode, String message) {
				if (successCode) {
					
                	// The result is the position lists themselves, as SettingAccountActivity and the
                	// "positionlist" pref read them. It is saved to prefs as JSON so the next
                	// loadAreaAndPosition can skip the request.
                	PositionListModel model = new Gson().fromJson(data, PositionListModel.class);
                	AppPrefs.setString(BindCardActivity.this, "positionlist", new Gson().toJson(model));
                	if(UserSession.userInfo.noahAccountType.equals("1")){
                		positions = model.getPersonPosition();
                	}else{
                		positions = model.getCompanyPosition();
                	}
					uiHandler.sendEmptyMessage(MSG_SUCC_GET_AREA_AND_POSITION_INFO);
				} 
			}
		});
	}
	/**
	 * The tap is counted even for a bad number; the first tap gives 1 and no tip, the second gives
	 * 2 and shows the voice-code tip.
	 */
	protected void requestSmsCode() {
		getCodeCount++;
		if (getCodeCount >= 2) {
			codeTipLayout.setVisibility(View.VISIBLE);
		}
		if (phone.length() != 11) {
			ToastUtils.showToastText(activity, "请输入正确的电话号码");
		} else {
			sendSmsCode(null);
		}
	}

	/**
	 * Needs banks loaded, which holds once the form is shown; the wheel opens on the current bank
	 * if it is in the list, else on the first.
	 */
	protected void showBankPicker() {
    	dismissBankPopup();
		if(selectedBank !=null){
			for (int i = 0; i < banks.size(); i++) {
				if (banks.get(i).getBankId().equals(selectedBank.getBankId())) {
					selectedBankIndex = i;
					break;
				}
			}
		}else{
			selectedBankIndex = 0;
		}
		bankWheel.setData(banks, provinces, true);
		bankWheel.setLabels("", "");
		bankWheel.setSelection(selectedBankIndex, provinceIndex);
		bankWheel
				.setOnBankSelectedListener(new BankPickerPopup.OnBankSelectedListener() {
					@Override
					public void onBankSelected(BankModel bank,
							ProvinceModel province) {
						selectedBank = bank;
						selectedProvince = province;
						updateBankInfo();
						Map<String, String> bankMap = new HashMap<String, String>();
						String cardText = cardNoEdit.getText().toString();
						// Tracking gets only the last four characters of the card field as shown.
						bankMap.put("bankCardNo", cardText.length() > 4 ? "****" + cardText.substring(cardText.length() - 4) : "****");
						bankMap.put("bankId", selectedBank.getBankId());
						bankMap.put("bankBranch", selectedProvince.getPname());
						PiwikTracking.trackPurchase("home", "city",
								null, null, null, null, bankMap);
						// Picking a supportPart 4 bank shows the phone row, since those banks bind
						// by phone code.
						if (selectedBank.getSupportPart().equals("4")){
							setPhoneLayoutVisible(true);
						}else{
							setPhoneLayoutVisible(false);
						}
						if(bankTipLayout.getVisibility() == View.VISIBLE){
							bankTipLayout.setVisibility(View.GONE);
						}
						updateNextButtonState();
					}
				});
		bankWheel.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			boolean completeAddress =StringUtils.isNotEmpty(data.getStringExtra("completeAreaName")) ;
			if(completeAddress){
				
			
				 provinceCode = data.getStringExtra("proviceZipCode");
				 cityCode = data.getStringExtra("cityZipCode");
				 countyCode = data.getStringExtra("districtZipCode");
				areaName = data.getStringExtra("completeAreaName");
				if(StringUtils.isNotEmpty(countyCode)){
					areaCode = countyCode;
				}else if(StringUtils.isNotEmpty(cityCode)){
					areaCode = cityCode;
				}else if(StringUtils.isNotEmpty(provinceCode)){
					areaCode = provinceCode;
				}
				fitTextSize(areaText, areaText.getWidth(),
						areaName);
			}
			updateNextButtonState();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The keyboard mode is set before super.onCreate, so the keyboard stays hidden when the
		// window first appears.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);

		if (getIntent() != null) {
			refreshUserInfoOnExit = getIntent().getBooleanExtra("need_refresh", false);
			pageStyle = getIntent().getIntExtra("pageStyleTag",2);
			fromPage = getIntent().getStringExtra("fromPage");
		}
		activity = this;
		
		if(pageStyle==1){
			setTitleText("验证银行卡");
			setPageName("验证银行卡");
		}else{
			setTitleText("绑定银行卡");
			setPageName("绑定银行卡");
		}
		
		backListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (refreshUserInfoOnExit) {
					AppPrefs.setNeedUserInfoAndStatus(BindCardActivity.this, true);
					finish();
				} else {
					finish();
				}
			}
		};

		initViews();
		loadAreaAndPosition();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (refreshUserInfoOnExit) {
				AppPrefs.setNeedUserInfoAndStatus(BindCardActivity.this, true);
				finish();
			} else {
				finish();
			}
		} else {
			result =  super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * While either bank list is still loading (state 1), both states are set to -1 so
	 * checkBothLoaded cannot pass, and the network error screen is shown.
	 */
	protected void abandonBankLoading() {
		if (bankTableLoadState == 1||bankBinLoadState == 1) {
			bankTableLoadState = -1;
			bankBinLoadState = -1;
			loadingDialog2.dismiss();
			showNetworkError();
		}
	}
	
	@Override
	protected boolean hasLocalData() {
		if(!countdownHelper.isCounting()){
			if(PhoneNumberValidator.isPhoneNumber(phone)){
				getCodeButton.setEnabled(true);
				getCodeButton.setTextColor(getResources().getColor(R.color.com_main_A));
			}
		}
		verifyCodeEdit.setText("");
		abandonBankLoading();
		return false;
	}
	/**
	 * Replaces the session's user info on success and then reloads the card info through
	 * MSG_REFRESH_USER_CARD_INFO.
	 */
	public void loadUserInfo() {
		HashMap<String, String> params = new HashMap<String, String>(1);
		String content = JsonRpc.buildRequest("1", "user.get_user_info", params);
		runInBackground(new FutureTask<UserInfoModel>(content) {
			@Override
			public void onSuccessOnUiThread2(boolean successCode, String message) {
				if (successCode) {
					try {
						final UserInfoModel userModel = GsonUtil.fromJson2(data, UserInfoModel.class);
						if (userModel != null) {
							UserSession.userInfo = userModel;
						}
						uiHandler.sendEmptyMessage(MSG_REFRESH_USER_CARD_INFO);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});

	}

	/**
	 * 绑卡页的请求任务：结果的 result 以字符串放在 data 里，回调都在主线程执行。
	 * 11619（校验失败，带解决方案链接）走 onSuccessOnUiThread2(false, message)，
	 * 其他错误码走 onErrorOnUiThread，网络异常或数据异常走 onOtherError。
	 */
	public class FutureTask<T> extends MapRequestTask {

		/**
		 * Holds the response's result as a string; a missing result becomes the string "null",
		 * following String.valueOf.
		 */
		protected String data;
		/**
		 * Marks that onSuccess or onFailure ran for the current run.
		 */
		private boolean answered = false;

		public FutureTask(String url) {
			super(url);
		}

		public FutureTask(String url, boolean showLoading) {
			super(url, showLoading);
		}

		public FutureTask(String url, boolean showLoading, boolean showError) {
			super(url, showLoading, showError);
		}

		public void onSuccessOnUiThread2(boolean successCode, String message) {
		}

		public void onErrorOnUiThread(int errorCode, String message) {
			showShortToast(message);
		}

		public void onOtherError() {
		}

		@Override
		public void run() {
			answered = false;
			super.run();
			if (!answered) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onOtherError();
					}
				});
			}
		}

		@Override
		protected void onSuccess(Map<?, ?> response) {
			answered = true;
			data = String.valueOf(response.get("result"));
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onSuccessOnUiThread2(true, "");
				}
			});
		}

		@Override
		protected void onFailure(Map<?, ?> response) {
			answered = true;
			hideProgressDialog();
			String code = "";
			String message = "服务器数据异常";
			String detail = "";
			try {
				JSONObject json = new JSONObject(String.valueOf(response.get("error")));
				message = json.optString("message", message);
				code = json.optString("code");
				// A missing or non-JSON error.data leaves detail empty, but message and code keep
				// the values already read.
				detail = new JSONObject(json.optString("data")).optString("detail");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// When the inherited handleErrorCode takes the code, no callback runs; answered is
			// already true, so run() skips onOtherError as well.
			if (handleErrorCode(code)) {
				return;
			}
			final String errorMessage = message;
			// Error 11619 stores the solution link and title and reports failure through
			// onSuccessOnUiThread2(false, message) instead of onErrorOnUiThread.
			if ("11619".equals(code)) {
				try {
					JSONObject solution = new JSONObject(detail);
					solutionUrl = solution.getString("url");
					solutionTitle = solution.getString("title");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onSuccessOnUiThread2(false, errorMessage);
					}
				});
				return;
			}
			int errorCode;
			try {
				// A code that is empty or not a number reaches onErrorOnUiThread as -1.
				errorCode = Integer.parseInt(code);
			} catch (NumberFormatException e) {
				errorCode = -1;
			}
			final int finalCode = errorCode;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onErrorOnUiThread(finalCode, errorMessage);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// The countdown is cancelled first so that no tick reaches this activity's views after it
		// is destroyed.
		countdownHelper.cancel();
		super.onDestroy();
	}
}
