/*
 * Sends a contract to an email address. onCreate reads the assetId extra and sets the title.
 * initLayout binds the views, attaches a validator and asks the server for the previously used
 * address. Server callbacks do not touch views directly; they post message codes that
 * handleOtherMessage acts on. Code 3333 fills the field from the shared email field, 3334 shows a
 * confirmation, and 3335 closes the screen. A tap on the next button validates the address and
 * assetId before sending the contract.email_send request.
 */
package com.elravo.ifa.app.standard.ui.invest;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.JsonRpc;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 合同发送至邮箱
 */
public class SendAgreementActivity extends BaseHeadActivity implements View.OnClickListener{

	// 邮箱地址
	String email;
	// 资产Id
	private String assetId;
	// EditView
	private EditText emailEditText;
	// 下一步按钮
	private Button nextButton;
	// 邮箱格式错误提示
	private TextView emailTipView;

	/**
	 * Sends a session-bound contract.email_history request with no parameters.
	 */
	private void loadEmailHistory() {
		String message = JsonRpc.buildRequestWithSession(
				"1", "contract.email_history", new HashMap<String, Object>());
		runInBackground(new MapRequestTask(message) {

			@Override
			protected void onSuccess(Map<?, ?> result) {
				super.onSuccess(result);

				hideLoading();
				// The "result" entry is turned into a string and reparsed as JSON. If it lacks an
				// "email" key, getString throws; the exception is swallowed, so email keeps its
				// previous value and the field stays blank.
				String str = result.get("result").toString();
				//显示当前邮箱地址 注意为空
				try {
					JSONObject jsonObject = new JSONObject(str);
					email = jsonObject.getString("email");
					if(!TextUtils.isEmpty(email)){
						// Defers filling the field to handleOtherMessage through code 3333, and
						// only does so when a non-empty address came back.
						sendEmptyMessage(3333);
					}
				} catch (JSONException e) {
					// 没有历史邮箱时不做处理
				}
			}
			
			@Override
			protected void onFailure(Map<?, ?> result) {
				super.onFailure(result);
			}
		});
	}

	@Override
	protected void handleOtherMessage(Message msg) {
		super.handleOtherMessage(msg);
		switch (msg.what) {
		case 3333:
			emailEditText.setText(email);
			break;
			
		case 3334:
			showToast("已发送，请注意查收邮件",3000);
			// Closes the screen after 3000 ms, the same value passed to the toast, so the
			// confirmation is seen before finish runs.
			sendDelayedMessage(3335, 3000L);
			break;

		case 3335:
			finish();
			break;
		}
	}
	
	@Override
	protected void initLayout() {
		super.initLayout();
		emailEditText = (EditText) findViewById(R.id.edit_email);
		nextButton = (Button) findViewById(R.id.btn_next);
		emailTipView = (TextView) findViewById(R.id.txt_emailTip);
		emailEditText.addTextChangedListener(new TextWatcher() {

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
				// The watcher only hides the error tip once the text is a valid email. Showing the
				// tip happens only in onClick.
				if (s != null) {
					String str = s.toString();
					
					if (CommonUtil.isEmail(str))
						emailTipView.setVisibility(View.GONE);
				}
			}
		});

		nextButton.setOnClickListener(this);

		// Called after the views are bound because the 3333 handler writes into emailEditText.
		loadEmailHistory();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			// Overwrites any loaded history address with what is currently typed, so the address
			// that is sent is the one on screen.
			email  = emailEditText.getText().toString();
			if(CommonUtil.isEmail(email)){
				// A null or empty assetId skips the request and shows a toast instead.
				if(!TextUtils.isEmpty(assetId)){
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("email", email);
					// The asset id is sent to the server under the key "oid".
					params.put("oid", assetId);
					String message = JsonRpc.buildRequestWithSession("1", "contract.contract_send_email", params);
					runInBackground(new MapRequestTask(message){

						@Override
						protected void onSuccess(Map<?, ?> result) {
							super.onSuccess(result);
							hideLoading();
							sendEmptyMessage(3334);
						}
						
						@Override
						protected void onFailure(Map<?, ?> result) {
							super.onFailure(result);
						}
					});
					
				}else{
					showToast("数据获取异常，请退出重试",2000);
				}
			}else{
				emailTipView.setVisibility(View.VISIBLE);
				emailTipView.setText(getString(R.string.sendAgreementByEmailError));
			}
			break;

		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getIntent() != null && getIntent().getExtras() != null){
			// assetId stays null when the intent carries no extras, which onClick then reports as
			// a data error.
			assetId = getIntent().getExtras().getString("assetId");
		}
		setTitleText(getString(R.string.sendAgreementByEmailTitle));
		setPageName(getString(R.string.sendAgreementByEmailTitle));
	}
}
