/*
 * Takes a code or phone number that identifies an advisor, looks the advisor up on the server and
 * opens RegistOpenAccountActivity with the result. If the user says they have no advisor, it opens
 * the same screen without one. initViews wires the back, clear, next and no-advisor controls to
 * onClick, and a text watcher shows the clear icon only while the field has text. The lookup runs
 * through runInBackground, and the next screen starts only from its success callback.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.AccountantModel;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class RegistUserActivity extends BaseActivity implements View.OnClickListener {

	Context context = RegistUserActivity.this;
	ImageView backButton;
	TextView titleView;
	EditText phoneEdit;
	ImageView clearPhoneButton;
	TextView nextButton;
	TextView noTeacherButton;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName("专属理财师服务");
		initViews();
	}

	/**
	 * Sends user.get_fa_info_by_code with the code as its only parameter. On success, the toString
	 * text of the "result" entry is parsed by Gson into an AccountantModel and passed on as the
	 * "AccountantModel" extra. There is no onFailure override, so failures are left to
	 * MapRequestTask's own handling.
	 */
	private void requestFaInfoByCode(final String code) {

		Map<String, String> params = new HashMap<String, String>(3);
		params.put("code", code);

		String request = JsonRpc.buildRequest("1",
				"user.get_fa_info_by_code", params);

		runInBackground(new MapRequestTask(request, true, false) {

			@Override
			protected void onSuccess(Map<?, ?> mapResponse) {
				Gson gSon = new Gson();
				AccountantModel model = gSon.fromJson(mapResponse.get("result")
						.toString(), AccountantModel.class);
				Intent intent = new Intent(RegistUserActivity.this,
						RegistOpenAccountActivity.class);
				intent.putExtra("AccountantModel", model);
				startActivity(intent);

			}

		});
	}

	private void initViews() {

		backButton = (ImageView) findViewById(R.id.account_goback_btn);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.account_tittle);
		titleView.setText("专属理财师服务");
		phoneEdit = (EditText) findViewById(R.id.phonenum_edit);
		clearPhoneButton = (ImageView) findViewById(R.id.account_del_phonenumer);
		clearPhoneButton.setOnClickListener(this);
		nextButton = (TextView) findViewById(R.id.account_next_btn);
		nextButton.setOnClickListener(this);
		noTeacherButton = (TextView) findViewById(R.id.noteacher_btn);
		// setFlags replaces every existing paint flag with the underline flag, which is why
		// anti-aliasing has to be switched back on in the next line.
		noTeacherButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		noTeacherButton.getPaint().setAntiAlias(true);//抗锯齿  
		noTeacherButton.setOnClickListener(this);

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
				// The clear icon is hidden with INVISIBLE, not GONE, so it keeps its space in the
				// layout.
				if (s.toString().length() == 0) {
					clearPhoneButton.setVisibility(View.INVISIBLE);
				} else {
					clearPhoneButton.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	/**
	 * 点击事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_del_phonenumer:// 清除编辑框
			phoneEdit.setText("");
			break;
		case R.id.account_next_btn:// 提交
			// trim removes outer whitespace and replaceAll removes inner spaces, so " 12 34 " is
			// sent as "1234". Input made only of spaces becomes "" and shows the empty-input toast
			// instead of sending a request.
			String inviteCode = phoneEdit.getText().toString().trim();
			if(inviteCode != null)  inviteCode=inviteCode.replaceAll(" ", "");
			if (inviteCode == null || "".equals(inviteCode)) {
				ToastUtils.showAccountToast(RegistUserActivity.this, "理财师编号或手机号不能为空", Toast.LENGTH_SHORT);
			} else {
				requestFaInfoByCode(inviteCode);
			}
			break;
		case R.id.account_goback_btn:// 退出
			finish();
			break;
		case R.id.noteacher_btn:// 没有理财老师 进入下一步
			// Opens the same next screen as a successful lookup, but without the AccountantModel
			// extra.
			Intent intent = new Intent(this, RegistOpenAccountActivity.class);
			startActivity(intent);
			break;
		}

	}

}
