/*
 * Lets the user request a full or partial policy refund for the order carried in the "refundModel"
 * intent extra. onCreate reads that model, parses its detail JSON into the attribute list, and
 * then initViews fills in the fund name, value, attribute list, rule text and a clickable
 * full-refund link. The refund button runs validateAndRefund, which checks the typed amount
 * against the policy value, the required multiple and the minimum balance, then calls
 * requestCalcRefund to run an order.calc_refund_policy request in the background.
 * handleOtherMessage handles code 3001, a fee calculation shown in a confirmation dialog, and code
 * 3000, a transaction id that opens PolicyRefundResultActivity.
 */
package com.elravo.ifa.app.standard.ui.invest;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.PolicyRefundModel;
import com.elravo.ifa.app.standard.model.ProjectAttribute;
import com.elravo.king.framework.adapter.CommonAdapter;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.MoneyUtils;
import com.elravo.king.framework.util.ToastUtils;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.widget.CommonAlertDialog;
import com.elravo.king.framework.widget.CommonConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**申请退保页面
 *
 */
public class PolicyRefundActivity extends BaseHeadActivity implements View.OnClickListener{
	/**
	 * Supplies orderId, amount, refundMin, minValue, fundName and the detail JSON; amount,
	 * refundMin and minValue are numeric strings parsed with Double.parseDouble.
	 */
	PolicyRefundModel refundModel;
	
	private TextView  fundNameText;
	private TextView amountText;
	private ListView detailList;
	private TextView agreementText;
	private TextView refundRulesText;
	EditText amountEdit;
	Button refundButton;
	/**
	 * Holds whichever confirmation dialog was shown last: the over-value prompt or the fee
	 * confirmation.
	 */
	CommonConfirmDialog dialog;
	private final String tag="PolicyRefundActivity";
	private CommonAdapter<ProjectAttribute> adapter;
	private List<ProjectAttribute> attributes=new ArrayList<ProjectAttribute>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("退保申请");
		setPageName("退保申请");
		
		// Must run before initViews, which reads refundModel and attributes.
		readIntentData();
		initViews();
	}
	
	/**读取页面间传递过来的数据
	 * 
	 */
	private void readIntentData() {
		Intent intent=getIntent();
		refundModel=(PolicyRefundModel)intent.getSerializableExtra("refundModel");
		// Replaces the empty list from the field initializer with the parsed detail rows.
		attributes=JsonUtils.fromJsonList(refundModel.detail, ProjectAttribute.class);
	}

	/**初始化界面控件
	 * 
	 */
	private void initViews() {
		fundNameText=(TextView)findViewById(R.id.fundname_text);
		amountText=(TextView)findViewById(R.id.amount_text);
		detailList=(ListView)findViewById(R.id.detail_list);
		agreementText=(TextView)findViewById(R.id.agreement_text);
		refundRulesText=(TextView)findViewById(R.id.refund_rules_text);
		amountEdit=(EditText) findViewById(R.id.amount_edit);
		refundButton=(Button)findViewById(R.id.button);
		refundButton.setOnClickListener(this);
		
		fundNameText.setText(refundModel.fundName);
		amountText.setText(MoneyUtils.format(Double.parseDouble(refundModel.amount))+"元");
		adapter=new ProjectAttributeAdapter(this, this, R.layout.project_attribute_list_item, attributes);
		detailList.setAdapter(adapter);
		CommonUtil.setListViewHeight(detailList);
		
        
		//构造退保信息
        StringBuilder infoBuilder=new StringBuilder();
        // The two limits are wrapped in orange font tags, which Html.fromHtml renders below.
        infoBuilder.append("1.部分退保金额必须是"+"<font color='#ff8d40'>"+refundModel.refundMin+"</font>元的整数倍")
        		   .append("<br>")
        		   .append("2.部分退保后保单余额不得小于"+"<font color='#ff8d40'>"+refundModel.minValue+"</font>元")
        		   .append("<br>")
        		   .append("3.全部退保金额为当前保单价值");
        refundRulesText.setText(Html.fromHtml(infoBuilder.toString()));

		//构造申明
		StringBuilder builder=new StringBuilder("当前保单价值");
		builder.append(MoneyUtils.format(Double.parseDouble(refundModel.amount)));
		builder.append("元");
        builder.append("   ");
		builder.append("全部退保");
		
		// The clickable span covers the last four characters, which are exactly the appended
		// "全部退保"; any text appended after it would shift the span.
		int startIndex=builder.length()-4;
		int endIndex=builder.length();
        SpannableStringBuilder spannable=CommonUtil.buildClickableText(builder.toString(), Color.parseColor("#1972f6"), startIndex, endIndex, new AgreementClickListener(this));

	    agreementText.setText(spannable);
	    agreementText.setMovementMethod(LinkMovementMethod.getInstance());
	    
	    //给退保金额编辑框加监听
	    amountEdit.addTextChangedListener(new AmountTextWatcher(this));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button:
			
			validateAndRefund();
			break;

		default:
			break;
		}
	}
	
	/**校验输入的退保金额是否正确
	 * 
	 */
	private void validateAndRefund() {
		try {
			double productAmount=Double.parseDouble(refundModel.amount);
			// The checks run in this order, and an amount exactly equal to the full value goes
			// straight to calculation, so the multiple and minimum-balance rules apply only to
			// partial amounts. Example with value 10000, refundMin 1000 and minValue 2000: 8500
			// fails the multiple check, 9000 leaves 1000, which is below 2000, and gets the alert,
			// and 8000 is calculated.
			if(Double.parseDouble(amountEdit.getText().toString())==productAmount){//等于全部退保金额
				requestCalcRefund();
			}else if(Double.parseDouble(amountEdit.getText().toString())>productAmount){//退保金额大于当前全部退保金额要提示
				// Offers a full refund instead of rejecting outright; the confirm and cancel
				// actions live in the two listener objects.
				dialog=new CommonConfirmDialog(this, "温馨提示", "退保金额超出保单价值\n"+"当前最大可退金额为"+MoneyUtils.format(Double.parseDouble(refundModel.amount))+"元", "取消", "全部退保", 
						new FullRefundListener(this), new DialogCancelListener(this));
				dialog.show();
			}else if(Double.parseDouble(amountEdit.getText().toString())%Double.parseDouble(refundModel.refundMin)!=0){//不是整数倍
				ToastUtils.showToastTextWithDuration(this, "部分退保金额必须为"+refundModel.refundMin+"元的整数倍", 3000);
			}else if((productAmount-Double.parseDouble(amountEdit.getText().toString()))<Double.parseDouble(refundModel.minValue)){//剩余金额小于最小余额
				// This local dialog shadows the field, so the field still refers to any earlier
				// confirm dialog.
				CommonAlertDialog dialog=new CommonAlertDialog(this, "温馨提示", "保单余额需至少保留"+refundModel.minValue+"元，您可选择全部退保，或保留至少"+refundModel.minValue+"元余额");
				dialog.show();
			}else{
				requestCalcRefund();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showToastTextWithDuration(this, "请输入正确的退保金额", 3000);
		}
		
	}
	
	/**请求退保
	 * 
	 */
	private void requestRefund(Object amount) {
		// The loading indicator is hidden again at the top of handleOtherMessage.
		showLoading();
		HashMap<String, Object> params=new HashMap<String, Object>(2);
		params.put("orderId", refundModel.orderId);
		params.put("amount", amount);
		// The request names method order.refund_policy with orderId and the given amount;
		// RefundPolicyCallback is handed the URL and run through runInBackground.
		String url=JsonRpc.buildRequestWithSession("1", "order.refund_policy", params);
		runInBackground(new RefundPolicyCallback(this, this, url, false));
	}
	
	/**请求部分退保的计算
	 * 
	 */
	final void requestCalcRefund() {
		showLoading();
        HashMap<String, Object> params=new HashMap<String, Object>(2);
        params.put("orderId", refundModel.orderId);
        // The raw edit text is sent as the amount, not the parsed number.
        params.put("amount", amountEdit.getText().toString());
        String url=JsonRpc.buildRequestWithSession("1", "order.calc_refund_policy", params);
        runInBackground(new CalcRefundPolicyCallback(this, this, url,false));
	}
	
	/**
	 * 处理消息
	 */
	@Override
	protected void handleOtherMessage(Message msg) {
		// Loading is hidden first for every message code, including unknown ones.
		hideLoading();
		switch (msg.what) {
		case 3001:
			JSONObject jsonObject;
			try {
				String response=(String)msg.obj;
				jsonObject = new JSONObject(response);
				
				double fee=jsonObject.getDouble("fee");
				final double amount=jsonObject.getDouble("amount");
				double availableMoney=jsonObject.getDouble("availableMoney");
				
				final StringBuffer buffer = new StringBuffer();
				// The available amount and the fee are shown only when a fee is charged; otherwise
				// the dialog only asks for confirmation.
				if (fee>0) {
					buffer.append("当前可退").append(availableMoney).append("元，已扣手续费").append(fee).append("元\n\n请确认是否退保？");
				} else {
					buffer.append("请确认是否退保？");
				}
				
				dialog = new CommonConfirmDialog(this,
						"温馨提示", buffer.toString(),
						"取消", "确认退保", new CancelRefundListener(this), new ConfirmRefundListener(this,amount));
				dialog.show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;
		case 3000:
			String transactionId=(String)msg.obj;
			// A null id gives an error toast and leaves the user on this page.
			if(transactionId!=null){
				Intent intent=new Intent(PolicyRefundActivity.this, PolicyRefundResultActivity.class);
				intent.putExtra("transactionId", transactionId);
				startActivity(intent);
				// Finishing removes this form from the back stack, so the result page cannot
				// return to it.
				finish();
			}else{
				ToastUtils.showToastTextWithDuration(this, "数据异常", 3000);
			}
			break;
		default:
			break;
		}
	}
}
