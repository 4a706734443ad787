/*
 * Collects the bank card used for automatic policy renewal. onCreate reads the
 * SecurityPolicyModel, productId and healthNotice from the intent, builds the views, then
 * loadBankList fetches the selectable banks and any stored card. A complete result posts 1999,
 * which fills the form, and failures post 2002, which shows errorMessage as a toast when it is
 * set. The card field and the bank picker update bankAccount, bankName and bankId, and
 * updateSubmitState enables submit only when both a card number and a bank name are present.
 * Submit or cancel copies these values into a fresh model from the intent, then either opens
 * HealthNotificationActivity or places the order through SecurityPolicyOrder.
 */
package com.elravo.ifa.app.standard.ui.policy.securitypolicy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.ARBankModel;
import com.elravo.ifa.app.standard.model.BankModel;
import com.elravo.ifa.app.standard.model.ProvinceModel;
import com.elravo.ifa.app.standard.model.SecurityPolicyModel;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.ui.account.CardNumberWatcher;
import com.elravo.ifa.app.standard.ui.wheelview.BankPickerPopup;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AutomaticRenewActivity extends BaseHeadActivity {

	/**
	 * Built from the response's "items"; it stays null until a successful load, and the picker and
	 * the 1999 handler both read it.
	 */
	ArrayList<BankModel> bankList;
	private TextView customerNameView;
	private RelativeLayout bankLayout;
	private SecurityPolicyModel securityModel;
	private Button submitButton;
	private EditText cardNoInput;
	private EditText bankNameInput;
	private ImageView clearButton;
	private BankPickerPopup bankPicker;
	private LinearLayout contentLayout;
	private TextView tipInfoView;
	private TextView cancelButton;
	private String productId;
	/**
	 * The fields from here to bankId start with the bank_list response and are then overwritten by
	 * user input; submit copies bankName, bankAccount and bankId into the model.
	 */
	String tips;
	String bankName;
	String userName;
	String bankAccount;
	String bankId;
	/**
	 * Left null on a request failure, so 2002 then shows no toast.
	 */
	String errorMessage;
	/**
	 * Position in bankList that the picker opens at; the 1999 handler sets it from the stored bank
	 * name, and each selection updates it.
	 */
	private int selectedBankIndex = 0;
	/**
	 * "1" routes submit to the health notice page instead of placing the order.
	 */
	private String healthNotice;

	View.OnClickListener bankClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AutomaticRenewActivity.this.showBankPicker();
			InputMethodManager imm = (InputMethodManager) AutomaticRenewActivity.this
					.getSystemService("input_method");
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	};
	View.OnClickListener submitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AutomaticRenewActivity.this.cardNoInput.clearFocus();
			Bundle extras = AutomaticRenewActivity.this.getIntent().getExtras();
			// The model is re-read from the intent on each click, not taken from the onCreate
			// copy, and then receives the current bank fields.
			AutomaticRenewActivity.this.securityModel = ((SecurityPolicyModel) extras
					.getSerializable("securityModel"));
			AutomaticRenewActivity.this.securityModel.bankName = AutomaticRenewActivity.this.bankName;
			AutomaticRenewActivity.this.securityModel.bankNum = AutomaticRenewActivity.this.bankAccount;
			AutomaticRenewActivity.this.securityModel.bankId = AutomaticRenewActivity.this.bankId;
			// Cancel and submit share this listener; the view id only chooses the tracking event,
			// and the flow after it is the same.
			if (v.getId() == R.id.cancel)
				PiwikTracking.trackPurchase("insurpay", "noagain", null, "",
						AutomaticRenewActivity.this.securityModel.productId, null, null);
			else {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("bank", AutomaticRenewActivity.this.securityModel.bankId);
				PiwikTracking.trackPurchase("insurpay", "surebankcard", null, "",
						AutomaticRenewActivity.this.securityModel.productId, null, map);
			}
			if ("1".equals(AutomaticRenewActivity.this.healthNotice)) {
				Intent intent = AutomaticRenewActivity.this.getIntent();
				// The updated model is put back into the original intent, which is then
				// retargeted, so the health page receives all original extras plus the new bank
				// fields.
				extras.putSerializable("securityModel", AutomaticRenewActivity.this.securityModel);
				intent.putExtras(extras);
				intent.setClass(AutomaticRenewActivity.this, HealthNotificationActivity.class);
				AutomaticRenewActivity.this.startActivity(intent);
			} else {
				AutomaticRenewActivity.this.placeOrder();
			}
		}
	};

	private void loadBankList() {
		if (TextUtils.isEmpty(productId)) {
			LogUtil.debug("Alex--", "productId == null");
		} else {
			HashMap<String, String> map = new HashMap<String, String>(1);
			map.put("productId", productId);
			String request = JsonRpc.buildRequest("1", "order.bank_list", map);
			runInBackground(new MapRequestTask(request, true) {
				@Override
				protected void onFailure(Map<?, ?> map) {
					AutomaticRenewActivity.this.errorMessage = null;
					AutomaticRenewActivity.this.sendEmptyMessage(2002);
					super.onFailure(map);
				}

				@Override
				protected void onSuccess(Map<?, ?> map) {
					try {
						// A missing "result" throws here and lands in the catch, which reports
						// 2002.
						String result = map.get("result").toString();
						if (result != null) {
							JSONObject json = new JSONObject(result);
							// getString throws when a key is absent, so any missing field fails
							// the whole load.
							AutomaticRenewActivity.this.userName = json.getString("userName");
							AutomaticRenewActivity.this.bankAccount = json.getString("bankAccount");
							AutomaticRenewActivity.this.bankName = json.getString("bankName");
							AutomaticRenewActivity.this.bankId = json.getString("bankId");
							AutomaticRenewActivity.this.tips = json.getString("tips");
							List<ARBankModel> listBank = JsonUtils.fromJsonList(json.getString("items"),
									ARBankModel.class);
							bankList = new ArrayList<BankModel>();
							if (listBank != null && listBank.size() > 0) {
								for (ARBankModel bank : listBank) {
									BankModel bankModel = new BankModel();
									bankModel.setBankId(bank.getCode());
									bankModel.setBankName(bank.getName());
									bankList.add(bankModel);
								}
							}
							// The form is shown only when at least one bank exists and userName is
							// non-empty.
							if (bankList.size() > 0 && !TextUtils.isEmpty(AutomaticRenewActivity.this.userName))
								AutomaticRenewActivity.this.sendEmptyMessage(1999);
							else {
								AutomaticRenewActivity.this.errorMessage = "数据请求失败";
								AutomaticRenewActivity.this.sendEmptyMessage(2002);
							}
						} else {
							AutomaticRenewActivity.this.errorMessage = "数据请求失败";
							AutomaticRenewActivity.this.sendEmptyMessage(2002);
						}
					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.logInfo("Alex--", e.toString());
						AutomaticRenewActivity.this.errorMessage = "数据请求失败";
						AutomaticRenewActivity.this.sendEmptyMessage(2002);
					}
					return;
				}
			});
		}
	}

	private void initViews() {
		contentLayout = (LinearLayout) AutomaticRenewActivity.this.findViewById(R.id.content_ll);
		tipInfoView = (TextView) AutomaticRenewActivity.this.findViewById(R.id.tip_info);
		customerNameView = (TextView) AutomaticRenewActivity.this.findViewById(R.id.customer_name);
		bankLayout = (RelativeLayout) AutomaticRenewActivity.this.findViewById(R.id.bank_layout);
		bankLayout.setOnClickListener(bankClickListener);
		bankNameInput = (EditText) AutomaticRenewActivity.this.findViewById(R.id.bank_name);
		bankNameInput.setOnClickListener(bankClickListener);
		cardNoInput = (EditText) AutomaticRenewActivity.this.findViewById(R.id.card_no);
		cardNoInput.clearFocus();
		clearButton = (ImageView) AutomaticRenewActivity.this.findViewById(R.id.img_clear);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AutomaticRenewActivity.this.cardNoInput.setText("");
				AutomaticRenewActivity.this.bankAccount = "";
				AutomaticRenewActivity.this.updateSubmitState();
			}
		});
		cardNoInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (AutomaticRenewActivity.this.cardNoInput.getText().toString().trim().length() > 0)
						AutomaticRenewActivity.this.clearButton.setVisibility(View.VISIBLE);
				} else
					AutomaticRenewActivity.this.clearButton.setVisibility(View.GONE);
			}
		});
		cardNoInput.addTextChangedListener(new CardNumberWatcher(cardNoInput) {
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				// Text is kept only when it has non-space characters; updateSubmitState then
				// recomputes bankAccount without spaces, e.g. "1234 5678" becomes "12345678".
				if (s.toString().trim().replaceAll(" ", "").length() >= 1)
					AutomaticRenewActivity.this.bankAccount = s.toString();
				if (s.length() > 0)
					AutomaticRenewActivity.this.clearButton.setVisibility(View.VISIBLE);
				else
					AutomaticRenewActivity.this.clearButton.setVisibility(View.GONE);
				AutomaticRenewActivity.this.updateSubmitState();
			}
		});
		submitButton = ((Button) AutomaticRenewActivity.this.findViewById(R.id.btn));
		submitButton.setOnClickListener(submitClickListener);
		cancelButton = (TextView) AutomaticRenewActivity.this.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(submitClickListener);
		String renewInsurance = AutomaticRenewActivity.this.getIntent().getStringExtra("isRenewInsurance");
		// "2" hides the cancel option; any other value, including none, shows it.
		cancelButton.setVisibility("2".equals(renewInsurance) ? View.GONE : View.VISIBLE);
		bankPicker = new BankPickerPopup(this);
	}

	private void placeOrder() {
		new SecurityPolicyOrder(this, this.uiHandler).placeOrder(this.securityModel);
	}

	private void showBankPicker() {
		this.bankPicker.setBankList(this.bankList, true);
		this.bankPicker.setTitle("");
		this.bankPicker.setSelectedIndex(this.selectedBankIndex);
		this.bankPicker.setOnBankSelectedListener(new BankPickerPopup.OnBankSelectedListener() {
			@Override
			public void onBankSelected(BankModel bank, ProvinceModel province) {
				// indexOf returns -1 when the bank is not found in the list.
				AutomaticRenewActivity.this.selectedBankIndex = AutomaticRenewActivity.this.bankList.indexOf(bank);
				AutomaticRenewActivity.this.bankName = bank.getBankName();
				AutomaticRenewActivity.this.bankId = bank.getBankId();
				AutomaticRenewActivity.this.bankNameInput.setText(AutomaticRenewActivity.this.bankName);
				AutomaticRenewActivity.this.updateSubmitState();
			}
		});
		this.bankPicker.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	private void updateSubmitState() {
		// Spaces are stripped, so the account sent with the order holds only the entered
		// characters.
		this.bankAccount = this.cardNoInput.getText().toString().replaceAll(" ", "");
		// Submit is enabled only when the card number and the bank name are both non-empty.
		if ((TextUtils.isEmpty(this.bankAccount))
				|| ((bankAccount.length() >= 1) && (TextUtils.isEmpty(this.bankName)))) {
			this.submitButton.setEnabled(false);
		} else {
			this.submitButton.setEnabled(true);
		}
	}

	@Override
	protected void handleOtherMessage(Message msg) {
		switch (msg.what) {
		default:
			break;
		case 1999:
			// "$$" in the server text becomes a line break, e.g. "a$$b" shows on two lines.
			if ((!TextUtils.isEmpty(tips)) && (this.tips.contains("$$")))
				this.tips = this.tips.replace("$$", "\n");
			if (TextUtils.isEmpty(tips))
				this.tips = "续保保费将从借记卡账号中扣除";
			this.tipInfoView.setText(this.tips);
			this.customerNameView.setText(this.userName);
			// A stored card is prefilled with focus cleared, so the clear button stays hidden
			// until the user edits.
			if (!TextUtils.isEmpty(this.bankAccount)) {
				this.cardNoInput.setText(this.bankAccount);
				this.cardNoInput.clearFocus();
				this.clearButton.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(this.bankName)) {
				this.bankNameInput.setText(this.bankName);
				// The last bank whose name matches wins; with no match, selectedBankIndex keeps
				// its earlier value, 0 at first.
				for (int i = 0;; i++) {
					if (i >= bankList.size())
						break;
					if (this.bankName.equals(bankList.get(i).getBankName()))
						this.selectedBankIndex = i;
				}
			}
			this.contentLayout.setVisibility(View.VISIBLE);
			break;
		case 2002:
		// 3001 shares the toast path and shows whatever errorMessage was last set.
		case 3001:
			if (!StringUtils.isEmpty(errorMessage))
				showShortToast(errorMessage);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("银行卡信息");
		setPageName("自动续保");
		Bundle extras = getIntent().getExtras();
		securityModel = ((SecurityPolicyModel) extras.getSerializable("securityModel"));
		productId = this.securityModel.productId;
		healthNotice = getIntent().getStringExtra("healthNotice");
		// Views must exist before loadBankList, because its 1999 and 2002 handlers use them.
		initViews();
		loadBankList();
	}

	@Override
	protected boolean hasLocalData() {
		// The progress dialog is hidden before the base class's answer is returned unchanged.
		hideProgressDialog();
		return super.hasLocalData();
	}
}
