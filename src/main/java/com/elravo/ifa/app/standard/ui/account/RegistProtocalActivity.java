/*
 * Shows a full-window agreement screen with no title bar, where the user either confirms or
 * declines. Confirming sends user.set_account_status with type "1". On success a message is
 * posted, and handleOtherMessage marks the account as self-accredited in the session and in
 * preferences. It then either closes or moves on to PrivateIndexActivity, depending on the
 * isNeedUpload extra. Declining, or a failed request, just closes the screen.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.JsonRpc;

import java.util.HashMap;
import java.util.Map;

public class RegistProtocalActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * What code of the message posted after a successful status update; handleOtherMessage uses it
	 * as a case label, so it must stay a compile-time constant.
	 */
	private final int statusMessageWhat = 6001;
	/**
	 * Overwritten from the isNeedUpload extra. 1002, which is also used when the extra is missing,
	 * selects the branch that sets accountReady and closes instead of opening
	 * PrivateIndexActivity.
	 */
	private int needUpload = 1002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Window features have to be requested before setContentView, so this comes before the
		// layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registprotocalactivity);
		Intent intent = getIntent();
		needUpload = intent.getIntExtra("isNeedUpload", 1002);

		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		commitButton = (TextView) findViewById(R.id.account_commit_btn);
		commitButton.setOnClickListener(this);

		TextView nooutButton = (TextView) findViewById(R.id.i_am_not);
		nooutButton.setOnClickListener(this);

	}

	TextView commitButton;

	/**
	 * 提交状态到服务端
	 */
	private void submitAccountStatus() {
		Map<String, String> params = new HashMap<String, String>(1);

		params.put("type", "1");

		String request = JsonRpc.buildRequest("1",
				"user.set_account_status", params);
		runInBackground(new MapRequestTask(request, true, true) {

			@Override
			protected void onSuccess(Map<?, ?> mapResponse) {
				sendEmptyMessage(statusMessageWhat);
			}

			@Override
			protected void onFailure(Map<?, ?> mapResponse) {
				// The screen is closed before the base failure handling runs.
				finish();
				super.onFailure(mapResponse);
			}
		});
	}

	@Override
	protected void handleOtherMessage(Message msg) {
		super.handleOtherMessage(msg);
		switch (msg.what) {
		case statusMessageWhat:
			// Both branches write the same "1" flags; they differ only in whether accountReady is
			// set or PrivateIndexActivity is started.
			if (1002 == needUpload) {
				UserSession.userInfo.getAccountStatusModel()
						.setAccreditInverstorSelf("1");
				AppPrefs.setInvestorSelfForPhone(this, "1");
				AppPrefs.setStatusForPhone(this, "1");
				UserSession.accountReady = true;
				finish();
			} else {
				UserSession.userInfo.getAccountStatusModel()
						.setAccreditInverstorSelf("1");
				AppPrefs.setInvestorSelfForPhone(this, "1");
				AppPrefs.setStatusForPhone(this, "1");
				startActivity(new Intent(this, PrivateIndexActivity.class));
				finish();
			}

			break;

		default:
			break;
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_commit_btn:
			submitAccountStatus();
			break;
		case R.id.i_am_not:// 不是合格投资者
			finish();
			break;
		default:
			break;
		}
	}

}
