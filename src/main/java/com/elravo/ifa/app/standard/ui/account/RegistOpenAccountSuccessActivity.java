/*
 * Shows the success page after registration or account opening. One batch JSON-RPC request fetches
 * user info (id 2402) and account info (id 2403). The user info is stored in UserSession and in
 * preferences, and the parsed account posts message 1001. The handler then greets the user and
 * shows the advisor card, taking the company name from the session's user info when it is
 * available. The next button opens either gesture-lock setup or the main screen, then finishes
 * every activity.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.king.framework.image.ImageUtils;
import com.elravo.ifa.app.standard.model.AccountModel;
import com.elravo.ifa.app.standard.model.AvatarModel;
import com.elravo.ifa.app.standard.model.UserInfoModel;
import com.elravo.ifa.app.standard.photo.image.PhotoSelectionState;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.elravo.ifa.app.standard.ui.gesture.GestureEditActivity;
import com.elravo.ifa.app.standard.ui.gesture.GestureLockManager;
import com.elravo.king.activity.AppManager;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.config.AppConfig;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 注册或开户成功
 */
public class RegistOpenAccountSuccessActivity extends BaseActivity implements
		OnClickListener {
	TextView trueNameText;
	TextView idCardText;
	TextView phoneText;
	TextView accountantNameText;
	TextView accountantNumberText;
	TextView accountantCompanyText;
	TextView accountantPhoneText;
	TextView accountantNameTextBottom;
	ImageView accountantFaceImage;
	RelativeLayout accountantLayout;
	RelativeLayout infoLayout;
	View bottomLine;
	TextView nextButton;
	/**
	 * Set only from the 2403 result; the handler does nothing while it is null.
	 */
	AccountModel accountModel;
	
	View line1,line2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName("开户成功");
		initViews();
	}

	private void initViews() {
		trueNameText = (TextView) findViewById(R.id.text_truename);
		idCardText = (TextView) findViewById(R.id.text_idcard);
		phoneText = (TextView) findViewById(R.id.text_phone_number);
		accountantNameText = (TextView) findViewById(R.id.accounttant_name);
		accountantNameTextBottom = (TextView) findViewById(R.id.accounttant_name1);
		accountantNumberText = (TextView) findViewById(R.id.accounttant_number);
		accountantCompanyText = (TextView) findViewById(R.id.accounttant_company);
		accountantPhoneText = (TextView) findViewById(R.id.accounttant_phonenum);
		accountantFaceImage = (ImageView) findViewById(R.id.account_teacher_face);
		accountantLayout = (RelativeLayout) findViewById(R.id.accountant_layout);
		bottomLine = findViewById(R.id.bottom_line);
		infoLayout = (RelativeLayout) findViewById(R.id.relative_layout);
		nextButton = (TextView) findViewById(R.id.account_next_btn);
		nextButton.setOnClickListener(this);
		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
		// These three divider views are drawn with software rendering.
		line1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		line2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		bottomLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		loadUserAndAccountInfo();
	}
	
	String cachedFirst = "";
	String cachedSecond = "";
	String cachedThird = "";
	
	private void loadUserAndAccountInfo() {
		// Resets the shared photo selection index to -1 before loading.
		PhotoSelectionState.selectedIndex = -1;
		String json = buildInfoRequest();
		runInBackground(new ListRequestTask(json,false) {
			@Override
			protected void onEmptyResult() {
				super.onEmptyResult();
			}

			@Override
			protected void onDataLoaded(List<JSONObject> result) {
				super.onDataLoaded(result);
				// array[0] is passed to handleErrorCode, array[1] is an error message, and
				// array[2] is the first argument to the result dialog.
				String[] array = CommonUtil.parseResult(result);
				// When handleErrorCode returns true, nothing else is done with the result.
				if (!handleErrorCode(array[0])) {
					if (!StringUtils.isEmpty(array[1])) {
						
						String error = array[1];

						showResultDialog(array[2], error);
						sendEmptyMessage(1000);
					}else{
						// Batch entries are matched by id rather than position, so their order in
						// the reply does not matter.
						for (JSONObject jsonObject : result) {
							String id = jsonObject.optString("id");
							String res = jsonObject.optString("result");
							// Ids match those built in buildInfoRequest(). 2402 carries user info and 2403
							// carries account info.
							if ("2402".equals(id)) {
								
								UserInfoModel model = (UserInfoModel) JsonUtils.fromJson(res, UserInfoModel.class);
								LogUtil.debug("Marlo--", "用户信息="+res);
								// The parsed model is kept in the session, and the raw JSON string
								// is saved to preferences only when parsing produced a model.
								UserSession.userInfo = model;
								if(UserSession.userInfo!=null){
									//本地化用户信息
									AppPrefs.setUserInfo(RegistOpenAccountSuccessActivity.this, res);
								}
							}else if("2403".equals(id)){
								try {
									accountModel = (AccountModel) JsonUtils.fromJson(res, AccountModel.class);
									// 1001 is posted only after the account parses, so a parse
									// failure leaves the page's fields unfilled.
									handler.sendEmptyMessage(1001);
								} catch (Exception e) {
									e.printStackTrace();
									LogUtil.debug("Marlo--", "账户信息="+e.toString());
								}
							} 
						}
						
					}
					
				   
				}

			}

		});
	}

	/**
	 * The three lists are parallel: position 0 pairs id 2402 with user.get_user_info and the first
	 * empty map, and position 1 pairs 2403 with user.get_account_info.
	 */
	private String buildInfoRequest() {
		ArrayList<String> ids = new ArrayList<String>();
		ids.add("2402");//获取用户信息
		ids.add("2403");//获取账户信息
		ArrayList<String> urls = new ArrayList<String>();
		urls.add("user.get_user_info");
		urls.add("user.get_account_info");
		
		ArrayList paramsList = new ArrayList();
		HashMap params = new HashMap();//获取用户信息
		HashMap params1 = new HashMap();//获取账户信息
		paramsList.add(params);paramsList.add(params1);
		
		String json = JsonRpc
				.buildBatchRequest(ids, urls, paramsList);
		return json;
	}
	
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1001:
				if(accountModel!=null){
					// Sex "0" picks one honorific suffix; any other value, null included, picks
					// the other.
					if("0".equals(accountModel.getSex())){
						trueNameText.setText("尊敬的"+accountModel.getRealName()+"女士");
					}else{
						trueNameText.setText("尊敬的"+accountModel.getRealName()+"先生");
					}
					idCardText.setText(accountModel.getIdCard());
					phoneText.setText(accountModel.getShowMobilePhone());
					// The advisor card appears only when the avatar string is non-empty. That
					// string is JSON parsed into AvatarModel, whose raw image is loaded into the
					// face view.
					if(accountModel.getAvatar()!=null && !"".equals(accountModel.getAvatar())){
						accountantLayout.setVisibility(View.VISIBLE);
						bottomLine.setVisibility(View.VISIBLE);
						infoLayout.setVisibility(View.VISIBLE);
						accountantNameText.setText(accountModel.getFaName());
						accountantNameTextBottom.setText(accountModel.getFaName());
						accountantNumberText.setText("理财师编号:"+accountModel.getInviteCode());
						
						// Reads UserSession.userInfo as set by the 2402 result, if any. The
						// abbreviation is preferred, and the account's company name is used when
						// it is empty.
						String companyName = UserSession.userInfo != null ? UserSession.userInfo.faCompanyAbbreviation : null;
						// Falls back to the account's company name when the session has no user
						// info or an empty abbreviation.
						if(TextUtils.isEmpty(companyName)){
							companyName = accountModel.getCompanyName();
						}
						
						accountantCompanyText.setText(companyName);
						accountantPhoneText.setText(accountModel.getFaPhone());
						AvatarModel photoInfo = JsonUtils.fromJson(accountModel.getAvatar(),AvatarModel.class);
						if(photoInfo!=null){
							ImageUtils.loadImage(accountantFaceImage, photoInfo.getRaw());
						}
					}
				}
				
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_next_btn:
			// Gesture setup is opened only when the feature is enabled, a login phone is saved,
			// and that phone has no gesture yet; the lock is then unlocked. Otherwise the main
			// screen opens.
			if(AppConfig.gestureLockEnabled && AppPrefs.hasLoginPhone(getApplicationContext()) && !AppPrefs.hasGpForPhone(getApplicationContext())){				
				startActivity(new Intent(this,GestureEditActivity.class));
				GestureLockManager.unlock();//解锁
			}else{				
				startActivity(new Intent(this,MainActivity.class));
			}
			// All activities are finished after the next one starts, so Back cannot return to this
			// page or the flow behind it.
			AppManager.getInstance().finishAll();
			break;

		default:
			break;
		}
	}

}
