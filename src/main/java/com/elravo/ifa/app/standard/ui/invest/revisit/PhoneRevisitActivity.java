/*
 * Collects a phone number and a preferred call-back time slot and submits them as a phone revisit
 * request over JSON-RPC. initViews prefills the number from UserSession and wires the listeners,
 * and the submit button's enabled state tracks whether the phone field has text. The four date
 * views map by index onto timeOptions, and selectedIndex is shared by selectDate, which highlights
 * the choice, and submitRevisit, which sends it. After a successful submit it closes
 * RevisitTypeActivity through its static finishActivity and then finishes itself.
 */
package com.elravo.ifa.app.standard.ui.invest.revisit;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.R;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import com.elravo.king.framework.util.PhoneNumberValidator;

public class PhoneRevisitActivity extends BaseHeadActivity implements View.OnClickListener{
	
	private EditText phoneEdit;
	private ImageView deleteButton;
	private TextView chooseTimeView;
	private Button submitButton;
	private TextView focusView;
	/**
	 * Indexes line up with dateViews, so selectedIndex picks both the highlighted view and the
	 * label sent as "time".
	 */
	private String[] timeOptions = {"全天(09:00-20:00)","上午(09:00-12:00)","下午(13:00-18:00)","晚上(18:00-20:00)"};
	private TextView[] dateViews = new TextView[4];
	/**
	 * Starts at 0, so the first selectDate call resets dateViews[0] before highlighting; it must
	 * stay within 0..3.
	 */
	private int selectedIndex = 0;
	
	private void initViews(){
		setTitleText("电话回访");
		setPageName("电话回访");
		
		this.phoneEdit = (EditText)findViewById(R.id.edit_phonenum);
		// Uses the session mobile phone when it is non-empty, otherwise an empty string.
		String phone = (!TextUtils.isEmpty(UserSession.userInfo.getMobilePhone())) ? UserSession.userInfo.getMobilePhone(): "";
		this.phoneEdit.setText(phone);
		// focusView takes focus so the phone field does not start focused.
		focusView = (TextView) this.findViewById(R.id.fouce_edit);
		focusView.requestFocus();
		
		this.deleteButton = (ImageView) findViewById(R.id.deletePhonenumberButton);
		deleteButton.setOnClickListener(this);
		this.chooseTimeView = (TextView) findViewById(R.id.choose_time);
		this.dateViews[0] = (TextView) findViewById(R.id.date1);
		this.dateViews[1] = (TextView) findViewById(R.id.date2);
		this.dateViews[2] = (TextView) findViewById(R.id.date3);
		this.dateViews[3] = (TextView) findViewById(R.id.date4);
		// Must run after all four dateViews and focusView are assigned, because selectDate
		// dereferences both.
		this.selectDate(R.id.date1);
		//日期监听
		for (TextView dateView : this.dateViews) {
			dateView.setOnClickListener(this);
		}
		this.submitButton = (Button) findViewById(R.id.submit_btn);
		submitButton.setOnClickListener(this);
		
		// The initial enabled state mirrors the prefilled text.
		if (this.phoneEdit.getEditableText().length() > 0) {
			submitButton.setEnabled(true);
		} else {
			submitButton.setEnabled(false);
		}
		this.phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					phoneEdit.setSelection(phoneEdit.getText().toString().length());
					// The delete icon shows only while the field is focused and non-empty.
					deleteButton.setVisibility(phoneEdit.getText().toString().length() > 0?View.VISIBLE:View.GONE);
				} else {
					deleteButton.setVisibility(View.GONE);
				}
				
				if (phoneEdit.getEditableText().length() > 0) {
					submitButton.setEnabled(true);
				} else {
					submitButton.setEnabled(false);
				}
			}
		});
		this.phoneEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit, including the setText("") done by the delete button, keeping
				// the icon and submit button in step with the text.
				if (s.toString().length() == 0) {
					deleteButton.setVisibility(View.GONE);
					submitButton.setEnabled(false);
				} else {
					deleteButton.setVisibility(View.VISIBLE);
					submitButton.setEnabled(true);
				}
				
			}
		});
		
		
	}
	
	private void submitRevisit(final String phone){
		Map<String, Object> map = new HashMap<String, Object>(4);
		// Read from the launching intent; RevisitTypeActivity forwards its own intent, so its
		// extras arrive here.
		String orderId = getIntent().getStringExtra("orderId");  //订单ID
		map.put("orderId", orderId);
		map.put("mobilePhone", phone);
		// Sends the label text for the chosen slot, not its index.
		map.put("time", timeOptions[selectedIndex]);
		map.put("visitType", "1");
		String request = JsonRpc.buildRequest("1", "order.revisit_type_add",map );
		this.runInBackground(new BaseActivity.MapRequestTask(request, false) {
			protected void onSuccess(Map<?, ?> rpcResult) {
				// The toast and the two finish calls are posted to uiHandler; the type chooser is
				// closed before this screen.
				uiHandler.post(new Runnable() {
					
					@Override
					public void run() {
						ToastUtils.showToastText(PhoneRevisitActivity.this, "操作成功");
						RevisitTypeActivity.finishActivity();
						PhoneRevisitActivity.this.finish();
					}
				});
			}
			protected void onFailure(Map<?, ?> rpcResult) {
				super.onFailure(rpcResult);
			};
		});
	}
	
	/**
	 * Clears the old highlight first, then maps the id to an index; an unmatched id leaves
	 * selectedIndex unchanged, so the same view is re-highlighted. Example: tapping date3 while
	 * date1 is selected resets date1, sets selectedIndex to 2, and chooseTimeView shows
	 * timeOptions[2].
	 */
	private void selectDate(int id){
		//还原默认
		this.dateViews[selectedIndex].setBackgroundResource(R.drawable.shape_circle_dddddd);
		this.dateViews[selectedIndex].setTextColor(getResources().getColor(R.color.color_5d6077));
		focusView.requestFocus();
		
		switch (id) {
		case R.id.date1:
			selectedIndex = 0;
			break;
		case R.id.date2:
			selectedIndex = 1;
			break;
		case R.id.date3:
			selectedIndex = 2;
			break;
		case R.id.date4:
			selectedIndex = 3;
			break;
		}
		this.dateViews[selectedIndex].setBackgroundResource(R.drawable.shape_circle_3573ec);
		this.dateViews[selectedIndex].setTextColor(getResources().getColor(R.color.color_3573ec));
		this.chooseTimeView.setText(timeOptions[selectedIndex]);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			// Trims and removes inner spaces, so "123 4567 8901" becomes "12345678901", which
			// passes the length and leading-1 checks.
			String phone = this.phoneEdit.getText().toString().trim().replaceAll(" ", "");
			// Short-circuits, so PhoneNumberValidator only sees 11-character strings starting with
			// "1".
			if (TextUtils.isEmpty(phone) || phone.length() != 11 || !phone.startsWith("1") || !PhoneNumberValidator.isPhoneNumber(phone )){
				ToastUtils.showToastText(this, "请输入正确的手机号码");
				this.phoneEdit.requestFocus();
				break;
			}
			// Moving focus off the field hides the delete icon through the focus listener.
			focusView.requestFocus();
			submitRevisit(phone);
			break;
		case R.id.deletePhonenumberButton:
			this.phoneEdit.setText("");
			deleteButton.setVisibility(View.GONE);
			submitButton.setEnabled(false);
			break;
		default:
			// Only the date views, the submit button and the delete icon register this listener,
			// so the default branch handles the four date views.
			selectDate(v.getId());
			break;
		}

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

}
