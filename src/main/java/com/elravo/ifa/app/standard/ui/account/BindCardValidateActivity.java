/*
 * Verifies a bank card by the amount of a test transfer. The entered amount is converted to
 * hundredths and sent as user.bind_bank_card_verify_money. Results come back as handler messages
 * that handleOtherMessage turns into navigation or dialogs: 10023 opens the success screen, 10024
 * shows a limit dialog, and 10020 returns to NewRegisterActivity after the cancel request
 * succeeds. onCreate must set bindStatus and bankCardNo from the session and intent before calling
 * initViews, which reads both. The hardware back key is swallowed, so leaving goes through the
 * dialogs or buttons.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.stats.AnalyticsFacade;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.widget.CommonAlertDialog;
import com.elravo.king.framework.widget.CommonConfirmDialog;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindCardValidateActivity extends BaseHeadActivity {
	private EditText moneyInput;	//验证金额

	private Button nextButton;
	  //下一步(完成)按钮
	private TextView changeButton;
	//「更改」「换卡」 按钮
	private String bindStatus; //0 初次验证 1 更改
	private String bindType;		//1 填写了银行卡 ， 0 没有填写银行卡
	/**
	 * Taken from the "bank_num" extra, or from the session when that is empty. Only its last four
	 * characters are displayed.
	 */
	private String bankCardNo;
	private TextView verifyMoneyTip;
	private CommonAlertDialog tipDialog;
	/**
	 * Read from the "new_regisier_agoactivity" extra. It picks the "entrance" value passed to
	 * RegistOpenAccountSuccessActivity.
	 */
	private boolean fromNewRegister = false;
	/**
	 * Read from the "canShowSkip" extra and passed on unchanged to NewRegisterActivity.
	 */
	private boolean canSkip=true;

	private CommonConfirmDialog confirmDialog;

	/**
	 * The cancel button only dismisses. The confirm button asks the server to cancel the transfer
	 * verification with empty params, and on success message 10020 returns to NewRegisterActivity.
	 * A failure falls back to the default MapRequestTask handling.
	 */
	private void showConfirmDialog(String content, String l) {
		confirmDialog = new CommonConfirmDialog(BindCardValidateActivity.this, "提示",
				content, "取消", l, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
						Map parans = new HashMap(0);
						final String json = JsonRpc.buildRequest("1",
								"user.bind_bank_card_cancel_pay_money", parans);
						runInBackground(new BaseActivity.MapRequestTask(json) {
							@Override
							protected void onSuccess(Map<?, ?> map) {
								sendEmptyMessage(10020);
							}
						});
					}
				});
		confirmDialog.show();
	}


	/**
	 * Depends on bindStatus and bankCardNo, which onCreate assigns before calling this method.
	 */
	private void initViews() {

		changeButton = (TextView) findViewById(R.id.register_change);
		if("1".equals(bindStatus)){
			changeButton.setText("更改");
		}else{
			changeButton.setText("换卡");
		}
		nextButton = (Button) findViewById(R.id.account_next);
		moneyInput = (EditText) findViewById(R.id.account_name);
		// Prefilled with "0." and the cursor at index 2, so the user types only the fractional
		// digits.
		moneyInput.setText("0.");
		moneyInput.setSelection(2);
		nextButton = (Button) findViewById(R.id.account_next);
		verifyMoneyTip=(TextView) findViewById(R.id.verifyMoneyTip);
		// The card number must be longer than four characters. For example, "6222001234" shows
		// "1234". Otherwise a fixed literal fills the format placeholder.
		if(!TextUtils.isEmpty(bankCardNo) && bankCardNo.length()>4){
			verifyMoneyTip.setText(String.format(getString(R.string.account_verify_money),bankCardNo.substring(bankCardNo.length()-4, bankCardNo.length())));
		}else{
			verifyMoneyTip.setText(String.format(getString(R.string.account_verify_money),"2963"));
		}
	}

	@Override
	protected void handleOtherMessage(Message message) {
		if (message.what == 10023) {
			hideLoading();
			// On success the session card number is updated before RegistOpenAccountSuccessActivity opens.
			// categoryTag 1 marks the verified result, while "later" sends 0.
			UserSession.userInfo.setBankCardNo(bankCardNo);
			LogUtil.debug("356655555","1111111111111111111111111111111111111111111111111111111111");
			AppPrefs.setNeedUserInfoAndStatus(this, true);
			Intent intent = new Intent(BindCardValidateActivity.this,
					RegistOpenAccountSuccessActivity.class);
			intent.putExtra("categoryTag", 1);
			if(fromNewRegister){
				intent.putExtra("entrance", 1);
			}else{
				intent.putExtra("entrance", 0);
			}
			startActivity(intent);
			finish();
		} else if(10024==message.what){
			// obj carries the message text sent with 10024. The field is cleared on dismiss, so
			// each message builds a fresh dialog.
			tipDialog = new CommonAlertDialog(this, "提示", message.obj.toString(),
					"我知道了", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							tipDialog.dismiss();
							tipDialog=null;
						}
					});
			tipDialog.show();
		}else if (message.what == 10020) {
			// Reached after the cancel request succeeds. canSkip is forwarded as "canShowSkip".
			Intent intent = new Intent(this, NewRegisterActivity.class);
			intent.putExtra("newRegisterFLag",
					7178);
			intent.putExtra("canShowSkip",canSkip);
			startActivity(intent);
			finish();
		}
	}

	public void buttonOnclick() {
		// The amount is trimmed, and blank input is rejected with a toast before any request is
		// made.
		String money = moneyInput.getEditableText().toString().trim();
		if (StringUtils.isEmpty(money)) {
			showShortToast("请输入金额");
			return;
		} else {
			try {
				// Converts the amount to hundredths through BigDecimal and then double. For
				// example, "0.12" becomes "12.0", which is the string sent. Text that is not a
				// number throws and shows a toast.
				money = String.valueOf(new BigDecimal(money).multiply(
						new BigDecimal("100.0")).doubleValue());
			} catch (Exception e) {
				e.printStackTrace();
				showShortToast("输入金额不正确");
				return;
			}
			HashMap<String, String> params = new HashMap<>(2);
			params.put("money", money);
			// This analytics event is recorded for every submission, before the server answers.
			AnalyticsFacade.onEvent(this, "RegTransferVerificationConfirm");
			String s = JsonRpc.buildRequest("1",
					"user.bind_bank_card_verify_money", params);
			runInBackground(new BaseActivity.MapRequestTask(s) {
				@Override
				protected void onSuccess(Map<?, ?> map) {
					hideLoading();
					AnalyticsFacade.onEvent(BindCardValidateActivity.this, "RegTransferVerificationConfirm_suc");
					// handleOtherMessage handles 10023 by updating the session card number and
					// opening the success screen.
					sendEmptyMessage(10023);

				}

				@Override
				protected void onFailure(Map<?, ?> map) {
					String errorCode = JsonRpc.getErrorCode(map);
					// Only 11157 is handled here. Its server message, or the fallback text, is
					// sent with 10024 after message 2.
					if ("11157".equalsIgnoreCase(errorCode)) {
						String error = (String) map.get("error");
						String message = null;
						try {
							message = new JSONObject(error)
									.getString("message");
						} catch (JSONException e) {
							e.printStackTrace();
							message = "对不起，您尝试验证的次数已经超过规定，该账户将暂停绑卡验证24小时，请您稍后再试。";
						}
						sendEmptyMessage(2);
						sendMessageWithObject(
								10024,
								message);
					} else {
						super.onFailure(map);
					}
				}
			});
		}
	}

	/**
	 * Dispatches by the id of the clicked view. Ids that are not listed are ignored.
	 */
	public void nextButtonOnclick(View v) {
		switch (v.getId()) {
			case R.id.account_next:
				buttonOnclick();
				break;
			case R.id.register_change:
				// The dialog text and button label depend on whether this is a first verification
				// ("0") or a change ("1").
				if("1".equals(bindStatus)){
					showConfirmDialog("返回选择其他验证方式？","更改");
				}else{
					showConfirmDialog("返回重新选择绑卡银行？","换卡");
				}
				break;
			case R.id.register_later:
				Intent intent = new Intent(this, RegistOpenAccountSuccessActivity.class);
				intent.putExtra("categoryTag", 0);
				if(fromNewRegister){
					intent.putExtra("entrance", 1);
				}else{
					intent.putExtra("entrance", 0);
				}
				startActivity(intent);
				finish();
				break;
			default:
				break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("转账验证银行卡");
		setPageName("转账验证银行卡");
		fromNewRegister=getIntent().getBooleanExtra("new_regisier_agoactivity", false);
		canSkip=getIntent().getBooleanExtra("canShowSkip", true);
		// isBindBankCard "6" or "7" marks a change (bindStatus "1"). "7" also hides the change
		// button. Any other value gives "0", and bindType stays null.
		if ("6".equals(UserSession.userInfo.isBindBankCard) || "7".equals(UserSession.userInfo.isBindBankCard)) {
			bindStatus = "1";
			if ("6".equals(UserSession.userInfo.isBindBankCard)) {		//填写了银行卡
				bindType = "1";
			} else {		//没有填写银行卡
				findViewById(R.id.register_change).setVisibility(View.INVISIBLE);
				bindType = "0";
			}
		} else {
			bindStatus = "0";
		}
		bankCardNo=getIntent().getStringExtra("bank_num");
		if(TextUtils.isEmpty(bankCardNo)){
			bankCardNo=UserSession.userInfo.bankCardNo;
		}
		// The title back button opens the confirm dialog, and "later" is shown, only when not
		// coming from the new-register flow and canSkip is true. Every other case hides "later".
		if(!fromNewRegister && canSkip){
			setBackListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if("1".equals(bindStatus)){
						showConfirmDialog("返回选择其他验证方式？","更改");
					}else{
						showConfirmDialog("返回重新选择绑卡银行？","换卡");
					}

				}
			});
			if(canSkip){
				findViewById(R.id.register_later).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.register_later).setVisibility(View.INVISIBLE);
			}
		}else{
			findViewById(R.id.register_later).setVisibility(View.INVISIBLE);
		}
		// Called last because it reads bindStatus and bankCardNo, which are set above.
		initViews();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the back key, so the activity does not close on it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
