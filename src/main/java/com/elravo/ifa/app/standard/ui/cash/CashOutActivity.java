/*
 * Runs the cash-out screen. A cash_sale request fills a CashSaleModel, and message 1001 then makes
 * showSaleInfo read the limits, the bank card and the tip texts into fields and views. A
 * TextWatcher keeps the typed yuan amount to two decimals, converts it to cents and enables Next
 * only when the amount fits those limits or equals the whole balance. When the text parses, Next
 * opens the pay-password dialog, and its confirmation calls submitCashOut. The returned
 * transactionId drives message 1002 (loadTradeDetail) and then 1003, which opens
 * DepositCompleteActivity, so each request depends on the field the step before it set.
 */
package com.elravo.ifa.app.standard.ui.cash;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.king.framework.image.ImageUtils;
import com.elravo.ifa.app.standard.model.CashSaleModel;
import com.elravo.ifa.app.standard.model.TradeDetailModel;
import com.elravo.ifa.app.standard.ui.invest.InvestListFragment;
import com.elravo.ifa.app.standard.ui.pay.PayPasswordDialog;
import com.elravo.king.framework.config.AppConfig;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.MoneyUtils;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.ResourceUtils;
import com.elravo.king.framework.util.ToastUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 现金宝转出
 */
public class CashOutActivity extends BaseActivity implements View.OnClickListener, PayPasswordDialog.PasswordConfirmListener {

	/** 转出金额输入框 */
	private EditText amountInput;
	/** 转出金额提示 */
	private TextView amountTipText;
	/** 到账时间提示 */
	private TextView timeTipText;
	/** 银行名称 */
	private TextView bankNameText;
	/** 银行信息提示 */
	private TextView bankTipText;
	/** 全部转出 */
	private TextView allOutText;
	/** 最大可转出面板 */
	private TextView maxOutText;
	/** 最低转出面板 */
	private TextView minOutText;
	/** 剩余金额 */
	private TextView remainOutText;
	/** 提示信息 */
	private ImageView tipImage;
	/** 下一步 */
	private Button nextButton;
	/** 头图 */
	private ImageView headImage;
	/** 主页 */
	private ScrollView mainScroll;
	
	/** 支付密码框 */
	private PayPasswordDialog payDialog;
	protected View backPanel;
	protected View rightPanel;

	/** 转出金额（分） */
	private Long amount = 0L;
	/** 可用金额 */
	private Long availableAmount = 0L;
	/** 最低转出金额 */
	private Long minRedemption = 0L;
	/** 最低剩余金额 */
	private Long minRemain  = 0L;

	private String productId = "100";
	
	private String amountText;
	/**
	 * The colour text from its first comma onward, formatted for the pay dialog; it stays null
	 * when that part is empty, and Next then passes an empty string.
	 */
	private String richText;
	
	/**
	 * Set by onReload and read by showSaleInfo and by the tip-image click.
	 */
	CashSaleModel saleModel;
	
	/**
	 * Set by submitCashOut, then sent by loadTradeDetail and passed on to the result page.
	 */
	String transactionId;
	
	TradeDetailModel tradeDetail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setPageName("现金宝转出");
		// A missing extra leaves productId null; the toast only warns, and the requests still send
		// that value.
		productId = getIntent().getStringExtra("productId");
		if(TextUtils.isEmpty(productId)){
			ToastUtils.showToastText(this,"产品ID为空!");
		}
		backPanel = findViewById(R.id.common_head_back_panel);
		backPanel.setOnClickListener(this);
		rightPanel = findViewById(R.id.common_head_right);
		rightPanel.setOnClickListener(this);
		
		initViews();
		amountInput.addTextChangedListener(new TextWatcher(){  
			//设置小数点后面的位数  
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,  
					int after) {  
			}  
			// Each setText here fires this watcher again with the corrected text, so every later
			// rule sees the result of the previous fix.
			@Override  
			public void onTextChanged(CharSequence s, int start, int before,  
					int count) {  
				if (s.toString().contains(".")) {  
					// Trims to two decimals: for "12.345" the dot is at index 2 and 6-1-2 = 3
					// digits follow it, so the text becomes subSequence(0, 5) = "12.34" with the
					// cursor at the end.
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {   
						s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);  
						amountInput.setText(s);  
						amountInput.setSelection(s.length());  
					}  
				}  
				//以小数点开头时前面补0  
				if (s.toString().trim().substring(0).equals(".")) {  
					s = "0" + s;  
					amountInput.setText(s);  
					amountInput.setSelection(2);  
				}  

				//去掉以0开头的多余字符  
				if (s.toString().startsWith("0")  
						&& s.toString().trim().length() > 1) {  
					// A leading zero not followed by a dot collapses the text to "0": typing "05"
					// leaves "0", while "0.5" passes.
					if (!s.toString().substring(1, 2).equals(".")) {  
						amountInput.setText(s.subSequence(0, 1));  
						amountInput.setSelection(1);  
						return;  
					}  
				} 

			}

			@Override  
			public void afterTextChanged(Editable s) {  
				if(s.toString().length()>0){
					Double amountValue = 0.0;
					try {
						amountValue = Double.parseDouble(amountInput.getEditableText().toString().trim());
						///转换单位，由元到分。 再四舍五入去整
						amountValue = amountValue*100d;
					} catch (Exception e) {
						e.printStackTrace();
						if(AppConfig.debugMode) {
							showMessageDialog("金额输入错误", amountInput.getEditableText().toString().trim());
						}
					}
					// Math.round absorbs binary error in the product, so "12.34" yields 1234
					// cents; text that failed to parse left amountValue at 0.0, which gives 0.
					amount = Math.round(amountValue);
					// The limits were read once by showSaleInfo when the sale data loaded.
					Long remainAmount = availableAmount -amount;//剩余金额
					// Order matters. Withdrawing the whole balance is accepted even if it is below
					// minRedemption. An amount below minRedemption that passes the other checks
					// shows the minimum tip and disables Next.
					if(amount.longValue() == availableAmount.longValue()){
						amountTipText.setText("");
						amountTipText.setVisibility(View.GONE);
						nextButton.setEnabled(true);
					}else if(amount>availableAmount){
						amountTipText.setText( "转出金额超出最大可转出金额" );
						amountTipText.setVisibility(View.VISIBLE);
						nextButton.setEnabled(false);
					}else if(remainAmount<minRemain){
						String temp = String.format("剩余金额不得低于%s元", MoneyUtils.format((minRemain.longValue()/100.0)));
						amountTipText.setText(temp);
						amountTipText.setVisibility(View.VISIBLE);
						nextButton.setEnabled(false);
					}else if(amount>=minRedemption&&remainAmount>=minRemain){
						// 金额有效
						amountTipText.setText("");
						amountTipText.setVisibility(View.GONE);
						nextButton.setEnabled(true);
					}else{
						String temp = String.format("最低转出金额不得低于%s元", MoneyUtils.format((minRedemption.longValue()/100.0)));
						amountTipText.setText(temp);
						amountTipText.setVisibility(View.VISIBLE);
						nextButton.setEnabled(false);
					}
					
				}else{
					// Clearing the field zeroes amount and disables Next but leaves the tip text
					// as it was.
					amount = 0L;
					nextButton.setEnabled(false);
				}
				
			}  
		});
		
		
	}
	
	/**
	 * Only looks up views and sets listeners; showSaleInfo fills the limits and bank texts later,
	 * and the minimum and remaining tips stay hidden unless it shows them.
	 */
	private void initViews() {

		mainScroll = (ScrollView)findViewById(R.id.scroll_main);
		mainScroll.setVisibility(View.GONE); //数据加载完成前隐藏页面
		
		amountInput = (EditText) findViewById(R.id.edit_investMoney);
		amountTipText = (TextView) findViewById(R.id.txt_amountTip);

		timeTipText = (TextView) findViewById(R.id.txt_time_tips);

		allOutText = (TextView) findViewById(R.id.txt_all_out);
		allOutText.setOnClickListener(this);
		
		maxOutText = (TextView) findViewById(R.id.txt_max_out);
		minOutText = (TextView) findViewById(R.id.txt_min_out);
		minOutText.setVisibility(View.GONE);
		
		remainOutText = (TextView) findViewById(R.id.txt_remain_out);
		remainOutText.setVisibility(View.GONE);
		tipImage = (ImageView) findViewById(R.id.img_tip);
		tipImage.setOnClickListener(this);
		
		nextButton = (Button) findViewById(R.id.btn_next);
		nextButton.setOnClickListener(this);
		//银行信息
		headImage = (ImageView)findViewById(R.id.imageHead);
		bankNameText = (TextView)findViewById(R.id.bankName);
		bankTipText = (TextView) findViewById(R.id.bankNameTip);
		
		// Any touch on the scroll area requests focus for the ScrollView; returning false still
		// lets the ScrollView handle the touch.
		mainScroll.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mainScroll.requestFocus();
				return false;
			}
		});
		amountInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});

	}
	

	/**
	 * Runs on message 1001 after onReload stored saleModel; it reveals the page and derives the
	 * limits that the watcher and the all-out button read.
	 */
	private void showSaleInfo(){
		mainScroll.setVisibility(View.VISIBLE);
		
		try{
			// The limits arrive as strings in cents; if any one fails to parse, all three fall
			// back to 0.
			availableAmount = Long.parseLong(saleModel.getNowAmount());
			minRedemption = Long.parseLong(saleModel.getLowestRedemption());
			minRemain = Long.parseLong(saleModel.getLowestAccount());
		}catch(Exception e){
			availableAmount = 0L;
			minRedemption = 0L;
			minRemain = 0L;
		}

		if (!TextUtils.isEmpty(saleModel.getToConfirmDesc())) {
			tipImage.setVisibility(View.VISIBLE);
		} else {
			tipImage.setVisibility(View.GONE);
		}

		String json = saleModel.getPaymentAccount();
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONArray array = new JSONArray(json);
				// Each account writes to the same views, so the last entry in the array is the one
				// shown; an exception on any entry skips the entries after it.
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.optJSONObject(i);
					String bankNameTxt = object.getString("bankName");
					String bankPictureUrl = object.getString("bankIcon");
					String bankId = object.getString("bankId");
					String tailNumber = object.getString("tailNumber");

					bankNameText.setText(bankNameTxt);
					// Shows the last four digits, for example "98765" gives "尾号8765"; three or
					// fewer digits leave the tip unchanged.
					if (tailNumber.length() > 3) {
						bankTipText.setText("尾号"+tailNumber.substring(tailNumber.length()-4, tailNumber.length()));
					}
					int bankIdInt = Integer.parseInt(bankId);
					// Ids 1001 to 1017 use bundled drawables named "bank_<id>", and any other id
					// loads the bankIcon URL.
					if (1001<=bankIdInt && bankIdInt<=1017) {
						Drawable drawable = getResources().getDrawable(ResourceUtils.getDrawableId(this, "bank_" + bankIdInt));
						headImage.setImageDrawable(drawable);
					} else {
						ImageUtils.loadImage(headImage, bankPictureUrl);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The maximum and minimum texts are set only inside this branch, so an empty
			// payment-account string leaves them unset.
			final String toutChu = "最大可转%s元";
			// For example, availableAmount 12345 cents is shown as 123.45 yuan through
			// MoneyUtils.format.
			String temp = String.format(toutChu, MoneyUtils.format((double) availableAmount / 100));
			maxOutText.setText(temp);

			// A limit of 0 or 1 cent keeps its tip hidden.
			if (minRedemption > 1) {
				final String tip = "最低转出金额不得低于%s元";
				String minText = String.format(tip, MoneyUtils.format((double) minRedemption / 100));
				minOutText.setVisibility(View.VISIBLE);
				minOutText.setText(minText);
			}
			if (minRemain > 1) {
				final String tip = "剩余金额不得低于%s元";
				String minText = String.format(tip, MoneyUtils.format((double) minRemain / 100));
				remainOutText.setVisibility(View.VISIBLE);
				remainOutText.setText(minText);
			}
		}

		// The full colour text becomes the arrival-time tip, while the part from the first comma
		// onward, comma included, becomes richText; with no comma, both use the whole text.
		String timeTipHtml = CashTextFormatter.formatSegments(saleModel.getColour());
		String payDesc = saleModel.getColour();
		// 从第一个逗号处截取
		if ( payDesc.indexOf(',') != -1) {
			payDesc = payDesc.substring(payDesc.indexOf(','),payDesc.length());
		}
		LogUtil.debug("devtag" ,"richText="+payDesc);
		if(payDesc.length()>0){
			richText = CashTextFormatter.formatSegments(payDesc);
		}
		timeTipText.setText(
				Html.fromHtml(timeTipHtml));
	}

	/**
	 * 查询交易详情
	 */
	private void loadTradeDetail() {
		// Runs on message 1002 with the id that submitCashOut stored; only a parsed
		// TradeDetailModel moves on to 1003, so a failed parse dismisses loading and leaves the
		// user on this page.
		HashMap<String, Object> params = new HashMap<String, Object>(1);
		params.put("transactionId", transactionId);
		String json = JsonRpc.buildRequestWithSession("1", "order.transaction_detail", params);
		MapRequestTask callback = new MapRequestTask(json) {
			@Override
			protected void onSuccess(Map<?, ?> result) {
				hideLoading();
				try {
					tradeDetail = JsonUtils.fromJson(result.get("result"), TradeDetailModel.class);
				} catch(Exception e) {
					e.printStackTrace();
				}
				if (tradeDetail != null) {
					sendEmptyMessage(1003);
				}
			}
		};
		runInBackground(callback);
	}

	@Override
	protected void handleOtherMessage(Message msg) {
		// Messages 1001, 1002 and 1003 chain the load, confirm and detail requests, and each is
		// sent from the success callback of the step before it.
		switch(msg.what){
		case 1001:
			showSaleInfo();
			break;
		case 1002:
			loadTradeDetail();
			break;
		case 1003:
			// 现金宝 成功页面
			InvestListFragment.needRefresh = true;
			Intent intent = new Intent();
			intent.setClass(CashOutActivity.this, DepositCompleteActivity.class);
			intent.putExtra("transactionId", transactionId);
			// tradeDetail.status goes out as transactionJson, and DepositCompleteActivity parses
			// it as a list of TradeStateModel; the amount goes out in yuan, so 1234 cents becomes
			// 12.34.
			intent.putExtra("transactionJson", tradeDetail.status);
			intent.putExtra("amountyan", MoneyUtils.format((double)amount / 100));
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			// payDialog is null if Next never opened it, and it is dismissed only after the result
			// page has started.
			if(payDialog != null){
				payDialog.dismiss();
			}
			break;
		}
	}

	@Override
	public void onPasswordConfirmed(String password) {
		submitCashOut(password);
		
	}
	
	private void submitCashOut(String password){

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("productId", productId);
		// Sent in cents as a Long, using the value that Next computed just before the dialog
		// opened.
		params.put("amount", amount);
		params.put("type", "2");
		params.put("payPassword", password);
		String json = JsonRpc.buildRequestWithSession("1", "cash.cash_confirm", params);
		MapRequestTask callback = new MapRequestTask(json) {
			@Override
			protected void onSuccess(Map<?, ?> result) {
				hideLoading();
				// The result is read as a JSON string; bad JSON or a missing transactionId stops
				// the chain, and the toast warns against resubmitting and points to the trade
				// record.
				String resultJson = (String) result.get("result");
				try {
					JSONObject object = new JSONObject(resultJson);
					transactionId = object.getString("transactionId");
					sendEmptyMessage(1002);
				} catch (JSONException e) {
					e.printStackTrace();
					showShortToast("转出结果获取失败，请勿重复提交，稍后查看交易记录");
				}
			}
		};
		runInBackground(callback);
	
	}

	/**
	 * Fetches sale data for productId; a null model sends no 1001, so the page stays hidden.
	 */
	@Override
	public void onReload() {
		HashMap<String, Object> params = new HashMap<String, Object>(1);
		params.put("productId", productId);
		String json = JsonRpc.buildRequestWithSession("1", "cash.cash_sale", params);
		MapRequestTask callback = new MapRequestTask(json) {
			@Override
			protected void onSuccess(Map<?, ?> result) {
				hideLoading();
				saleModel = JsonUtils.fromJson(result.get("result"), CashSaleModel.class);
				if(saleModel != null){
					sendEmptyMessage(1001);
				}
			}
		};
		runInBackground(callback);
	}
	@Override
	public void onClick(View v) {
		Double availableAmountD = 0.0;
		switch(v.getId()){
			
		case R.id.common_head_back_panel:
			finish();
			break;
		case R.id.common_head_right:
			int screenWidth = getWindowManager() .getDefaultDisplay() .getWidth(); 
			int screenHeight = getWindowManager() .getDefaultDisplay() .getHeight();
			// The header dialog gets only the screen size, with null title and content.
			CashOutDialog dialog = new CashOutDialog(this,screenWidth,screenHeight,null,null);
			dialog.show();
			break;
		case R.id.img_tip:
			int screenWidth2 = getWindowManager() .getDefaultDisplay() .getWidth(); 
			int screenHeight2 = getWindowManager() .getDefaultDisplay() .getHeight();
			// Shows saleModel's confirm description, which is why showSaleInfo makes tipImage
			// visible only when that text is non-empty.
			CashOutDialog dialog2 = new CashOutDialog(this,screenWidth2,screenHeight2,getString(R.string.cash_out_info),saleModel.getToConfirmDesc());
			dialog2.show();
			
			
			break;
		case R.id.txt_all_out:
			// 全部转出
			if(availableAmount != null && availableAmount.longValue()!= 0){
					availableAmountD = (double)availableAmount/100;
 				 	amountInput.setText(""+availableAmountD);
			}
			break;
		case R.id.btn_next:
			Double amountValue = 0.0;
			amountText = amountInput.getEditableText().toString().trim();
			try{
				Double value = Double.parseDouble(amountText);
				///转换单位，由元到分。 再四舍五入去整
				amountValue = new BigDecimal(amountText).multiply(new BigDecimal("100.0")).doubleValue();
				amount = Math.round(amountValue);
				// The dialog shows the yuan amount and richText converted from HTML, with the same
				// "2" that submitCashOut sends as type.
				payDialog = new PayPasswordDialog(this,MoneyUtils.format(value), this, Html.fromHtml(richText == null ? "" : richText),"2");
				payDialog.show();
			}catch(Exception e){
				e.printStackTrace();
				showShortToast("输入金额不正确");
			}
			
			
			break;

		default:
			break;
		}
		
	}
}
