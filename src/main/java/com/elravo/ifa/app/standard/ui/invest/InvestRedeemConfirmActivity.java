/*
 * Shows the redemption confirmation screen and submits the redemption once the user enters a pay
 * password. onCreate runs readExtras, which copies the Intent extras into fields and builds the
 * attribute rows, and then initViews, which binds the views and shows those rows through a
 * SimpleListAdapter. The confirm click calls submitRedeem, which sends "order.redemption_apply" in
 * the background. Its callbacks only post SUCCESS_REDEEM or PASSWORD_ERROR, and handleOtherMessage
 * turns these into screen changes: success opens the accept screen, and a wrong password shows a
 * dialog.
 */
package com.elravo.ifa.app.standard.ui.invest;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.InvestRedeemModel;
import com.elravo.ifa.app.standard.model.ProjectAttribute;
import com.elravo.ifa.app.standard.ui.account.ForgetPayPasswordAActivity;
import com.elravo.king.framework.adapter.SimpleListAdapter;
import com.elravo.king.framework.adapter.ViewHolder;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.DateUtils;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.MoneyUtils;
import com.elravo.king.framework.widget.CommonConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvestRedeemConfirmActivity extends BaseHeadActivity implements OnClickListener {
	private TextView projectNameView;//产品名称
	private TextView redeemNumView;	// 赎回的份数
	private TextView unitView;//赎回单位
	private EditText payPasswordEdit;
	private ListView attributeList;// 确认页循环属性列表
	private SimpleListAdapter<ProjectAttribute> attributeAdapter;
	private Button confirmButton;
	
	private List<ProjectAttribute> attributes = new ArrayList<ProjectAttribute>();// 确认页属性列表
	private String projectName;// 产品名称
	private String unit;// 赎回单位
	private String netDatumTime;// 基金净值基准日
	private String redemptionId;
	private String redemptionShare;// 赎回的份数或金额
	private String hugeRedemptionId;// 巨额赎回ID
	private String hugeRedemptionName;// 巨额赎回名称
	private String isRedemption;// 是否是赎回确认页面
	private String assetId;// 资产ID
	
	InvestRedeemModel redeemModel;//交易中心申请模型
	
	/**
	 * Reads every value this screen uses from the launching Intent; a missing extra stays null. It
	 * must run before initViews(), which displays these fields.
	 */
	private void readExtras(){
		projectName = getIntent().getStringExtra("pName");
		unit = getIntent().getStringExtra("unit");
		isRedemption = getIntent().getStringExtra("isRedemption");
		netDatumTime = getIntent().getStringExtra("netDatumTime");
		redemptionId = getIntent().getStringExtra("redemptionId");
		redemptionShare = getIntent().getStringExtra("redemptionShare");
		hugeRedemptionId = getIntent().getStringExtra("hugeRedemptionId");
		hugeRedemptionName = getIntent().getStringExtra("hugeRedemptionName");
		assetId = getIntent().getStringExtra("assetId");
		buildAttributes();
	}
	
	/**
	 * Chooses the rows from unit and isRedemption. Unit "1" gives the account row parsed from
	 * "userAccount", the amount in 元 and the huge-redemption choice. Unit "2" with isRedemption
	 * "2" gives the same three rows with the share count in 份. Unit "2" with any other
	 * isRedemption uses the "detail" rows plus the net value base date. Any other unit adds
	 * nothing. An exception, such as a missing "userAccount" extra or a non-numeric
	 * redemptionShare, is printed and stops the method, so only the rows added before it remain.
	 */
	private void buildAttributes(){
		try {
			if ("1".equals(unit)) {// 金额
				// Clearing first keeps the list at exactly these three rows if the method runs
				// more than once.
				attributes.clear();
				attributes.add(JsonUtils.fromJson(getIntent().getStringExtra("userAccount").toString(), ProjectAttribute.class));
				ProjectAttribute attr2 = new ProjectAttribute();
				// For example, redemptionShare "1000" is parsed to 1000.0, passed through
				// MoneyUtils.format, and gets "元" appended.
				attr2.setValue(MoneyUtils.format(Double.parseDouble(redemptionShare))+"元");
				attr2.setName("赎回金额");
				attributes.add(attr2);
				
				ProjectAttribute attr3 = new ProjectAttribute();
				attr3.setName("如遇巨额赎回");
				attr3.setValue(hugeRedemptionName);
				attributes.add(attr3);
			} else if ("2".equals(unit)) {// 份数
				if ("2".equals(isRedemption)) {
					attributes.clear();
					attributes.add(JsonUtils.fromJson(getIntent().getStringExtra("userAccount").toString(), ProjectAttribute.class));
					ProjectAttribute attr2 = new ProjectAttribute();
					attr2.setValue(MoneyUtils.format(Double.parseDouble(redemptionShare))+"份");
					attr2.setName("赎回份额");
					attributes.add(attr2);
					
					ProjectAttribute attr3 = new ProjectAttribute();
					attr3.setName("如遇巨额赎回");
					attr3.setValue(hugeRedemptionName);
					attributes.add(attr3);
				}else {
					// This assigns a new list object instead of filling the old one. That works
					// only because the adapter is created later, in initViews().
					attributes = JsonUtils.fromJsonList(getIntent().getStringExtra("detail"), ProjectAttribute.class);
					
					ProjectAttribute attr3 = new ProjectAttribute();
					// netDatumTime must be a numeric timestamp string. If it is null or not a
					// number, parseLong throws, this row is skipped, and the "detail" rows
					// assigned above remain.
					attr3.setValue(DateUtils.formatTimestamp(Long.parseLong(netDatumTime),"yyyy年M月d日"));
					attr3.name = "净值基准日";
					attributes.add(attr3);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initViews(){
		projectNameView = (TextView) findViewById(R.id.project_name);
		unitView = (TextView) findViewById(R.id.txt_unit);
		attributeList = (ListView) findViewById(R.id.project_attribute);
		redeemNumView = (TextView) findViewById(R.id.redeem_num);
		payPasswordEdit = (EditText) findViewById(R.id.pay_password);
		confirmButton = (Button) findViewById(R.id.btn_redeem_confirm);
		
		projectNameView.setText(projectName);// 产品名称
		// This parse is outside any try, so redemptionShare must be a numeric string. Otherwise
		// the exception escapes onCreate.
		redeemNumView.setText(MoneyUtils.format(Double.parseDouble(redemptionShare)));//赎回的份数或金额
		// For a unit other than "1" or "2", the unit label keeps whatever text the layout gives
		// it.
		if ("1".equals(unit)) {// 金额
			unitView.setText("元");//赎回的单位
		}else if ("2".equals(unit)) {// 份数
			unitView.setText("份");
		}
		
		attributeAdapter = new SimpleListAdapter<ProjectAttribute>(this, R.layout.investrevokelistview_item, attributes) {
			@Override
			protected void convert(ViewHolder helper, ProjectAttribute item) {
				// Each row shows its name followed by " :" and, on the right, its rich text
				// converted to a plain string.
				helper.setText2(R.id.attr_key, item.name + " :");
				helper.setText2(R.id.attr_value, item.getRichText().toString());
			}
		};
		attributeList.setAdapter(attributeAdapter);
		CommonUtil.setListViewHeight(attributeList);
		
		// The confirm button follows the password field after every edit: it is on when the field
		// has text and off when it is empty. Its state before the first edit comes from the
		// layout.
		payPasswordEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length()>0) {
					confirmButton.setEnabled(true);
				}else {
					confirmButton.setEnabled(false);
				}
			}
		});
	}
	
	/**
	 * Sends the redemption with five parameters; the map's initial capacity of 4 is only a sizing
	 * hint. The huge-redemption choice travels under the key "minTreDeem". The background
	 * callbacks do not touch views; they post messages, and handleOtherMessage hides the loading
	 * indicator.
	 */
	private void submitRedeem(){
		showLoading();
		
		HashMap<String, Object> params = new HashMap<String, Object>(4);
		params.put("redemptionId", redemptionId);
		params.put("assetId",assetId);
		params.put("redemptionShare", redemptionShare);
		params.put("minTreDeem", hugeRedemptionId);
		params.put("payPassword", payPasswordEdit.getText().toString());
		String request = JsonRpc.buildRequestWithSession("1", "order.redemption_apply", params);
		runInBackground(new MapRequestTask(request, false) {
			@Override
			protected void onSuccess(Map<?, ?> data) {
				// redeemModel is stored before the message is sent, because the SUCCESS_REDEEM
				// branch reads its orderId.
				redeemModel = JsonUtils.fromJson(data.get("result"), InvestRedeemModel.class);
				sendEmptyMessage(SUCCESS_REDEEM);
			}
			@Override
			protected void onFailure(Map<?, ?> data) {
				// Error code "11001" is handled here as a wrong password. Every other failure goes
				// to the base task's handling.
				if ("11001".equals(JsonRpc.getErrorCode(data))) {
					sendEmptyMessage(PASSWORD_ERROR);
				} else {
					super.onFailure(data);
				}
			}
			
		});
	}
	
	private CommonConfirmDialog passwordErrorDialog;
	private static final int SUCCESS_REDEEM = 3000;
	private static final int PASSWORD_ERROR = 3002;
	@Override
	protected void handleOtherMessage(Message msg) {
		// The loading indicator is hidden for every message, including values this switch does not
		// handle.
		hideLoading();
		switch (msg.what) {
		case SUCCESS_REDEEM:
			Intent intenAccept = new Intent(this, InvestRedeemAcceptActivity.class);
			intenAccept.putExtra("transactionId", redeemModel.orderId);
			startActivity(intenAccept);
			
			// The apply screen is closed through its static instance when that instance is set, so
			// Back from the accept screen does not return to it.
			if (null != InvestRedeemApplyActivity.instance) {
				InvestRedeemApplyActivity.instance.finish();
			}
			
			finish();
			break;
		case PASSWORD_ERROR:
			// The dialog is kept in a field so either button can dismiss it and clear the
			// reference. "忘记密码" opens the password-reset screen. "重新输入" empties the password
			// field, and the watcher then turns the confirm button off.
			passwordErrorDialog = new CommonConfirmDialog(this, "提示", "您的密码不正确，请重新输入",
					"忘记密码", "重新输入",
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (passwordErrorDialog != null) {
								passwordErrorDialog.dismiss();
								passwordErrorDialog = null;
							}
							
							Intent intent = new Intent(InvestRedeemConfirmActivity.this, ForgetPayPasswordAActivity.class);
							startActivity(intent);
						}
					},
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (passwordErrorDialog != null) {
								passwordErrorDialog.dismiss();
								passwordErrorDialog = null;
							}
							
							payPasswordEdit.setText("");
						}
					});
			passwordErrorDialog.show();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Handles two view ids: the forgot-password link and the confirm button, which starts
		// submitRedeem.
		switch (v.getId()) {
		case R.id.pay_forget_code://忘记密码
			Intent intent = new Intent(this, ForgetPayPasswordAActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_redeem_confirm:
			submitRedeem();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("赎回确认");
		setPageName("赎回确认");
		readExtras();
		initViews();
	}
}
