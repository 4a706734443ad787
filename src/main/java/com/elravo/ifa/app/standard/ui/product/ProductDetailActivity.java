/*
 * Shows one product's detail screen. onReload requests product.product_detail for the id taken
 * from the launching intent. When message 1000 arrives, the screen inflates a layout stub chosen
 * from the product's category and revenue fields, fills the header, status, bottom bar, tag, text,
 * contract and appointment sections, and only then reveals the scroll content. The bottom bar's
 * click listener is chosen from the product status, and message 4000 runs a one-second countdown
 * that moves the model's server time forward locally. Other messages drive the risk warning
 * (8002), the pending-order dialogs and actions for channel 1 (5000 to 5002) and a reminder notice
 * (7000); productModel must be set before messages 1000, 4000 or 5000 are handled.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.AppConfig;
import com.elravo.ifa.app.standard.AppState;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.ProductDetailModel;
import com.elravo.ifa.app.standard.model.RiskRab;
import com.elravo.ifa.app.standard.model.UpdatePidModel;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.elravo.ifa.app.standard.ui.invest.TradeDetailActivity;
import com.elravo.ifa.app.standard.ui.pay.OrderConfirmActivity;
import com.elravo.ifa.app.standard.ui.policy.PolicyConfirmActivity;
import com.elravo.ifa.app.standard.ui.view.MyScrollView;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.image.ImageUtils;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.CountdownFormatter;
import com.elravo.king.framework.util.DateUtils;
import com.elravo.king.framework.util.ResourceUtils;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.widget.CommonAlertDialog;
import com.elravo.king.framework.widget.CommonConfirmDialog;
import com.elravo.king.framework.widget.CommonConfirmDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.elravo.king.framework.util.JsonRpc;

/**
 * Receives scroll callbacks from MyScrollView so the bottom action bar can be hidden while
 * scrolling and slid back in at the bottom.
 */
public class ProductDetailActivity  extends BaseHeadActivity implements
MyScrollView.ScrollListener{
	/**
	 * Hidden in onCreate and made visible only as the last step of message 1000, so any early
	 * return there leaves it invisible.
	 */
	private View contentView;
	/**
	 * Hidden together with contentView until the detail data has been rendered; it also reports
	 * scroll positions back through scrollIng.
	 */
	private MyScrollView scrollView;
	/**
	 * Bottom action bar; its click listener and background are replaced for each product status in
	 * message 1000.
	 */
	RelativeLayout bottomBarLayout;
	
	//产品基本信息
	private Button actionButton; 
	private TextView productNameText;
	private Button categoryButton;
	private TextView statusText;
	
	/** 类型图标 **/
	private LinearLayout revenueImageLayout; 
	private ImageView revenueImageView; 
	
	private TextView timeLabel;
	private TextView timeValue;
	private TextView amountText;
	/** 超级预约时间 **/
	private LinearLayout appointTimeLayout;
	/**
	 * Cleared and refilled with one name/value row per appointment entry when the product is a
	 * super appointment.
	 */
	private LinearLayout appointTimeListLayout;
	
	/** 特殊产品信息***/
	private TextView lifeTimeText;
	/**
	 * This group of fields is looked up only after the matching stub has been inflated in message
	 * 1000, so the fields stay null for categories that inflate a different stub.
	 */
	private TextView rateHeadText;
	private TextView lifeTimeTailText;
	private TextView rateText;
	private TextView rateTailText2;
	private TextView lifeTimeValueText;
	private TextView lifeTimeTailValueText;
	private TextView minSingleText;
	private TextView minSingleTailText;
	private TextView firstRateHeadText;
	
	/** 收益率以及期限  ***/
	String[] tabNames ;
	/**
	 * Assigned only in the category 4 branch, which is also the only place the rate head is made
	 * clickable.
	 */
	private TextView insuranceRateText;
	private TextView rateTailText;
	private TextView insuranceDetailText;
	private TextView insuranceRateHeadText;
	
	/** 产品简介  标签信息 **/
	private LinearLayout tagListLayout;
	
	/**
	 * Holds one clickable row per product_text entry and is cleared before it is refilled.
	 */
	private LinearLayout textListLayout;
	/** 主要条款或合同***/
	private LinearLayout contractListLayout;
	/**
	 * Made visible only when product_text has at least one entry; nothing in this class hides it
	 * again.
	 */
	private View textSectionView;
	boolean fromScheme;//代表是否是从scheme启动的
	/**
	 * Replaced in onCreate by the "id" extra. getStringExtra returns null when that extra is
	 * absent, and the null is then sent as product_id.
	 */
	String productId = "";
	
	int scrollOffset = 0;
	int sentinelValue = -9000000;
	

	/**
	 * Only a true argument changes anything: it makes the bar visible without animating it, while
	 * false leaves the current visibility as it is.
	 */
	public void setBottomBarVisible(boolean showAnimation){
		if(showAnimation){
			bottomBarLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * A bottom-reached callback slides the bar in; any other callback with a positive scrollY
	 * hides it, and scrollY of 0 or less leaves it unchanged.
	 */
	@Override
	public void scrollIng(int scrollY,boolean toBottom){
		if(toBottom == true){
			showBottomBar();
		}else if(scrollY > 0){
			bottomBarLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Starts the bar 200 px below its resting place and moves it up over 800 ms; the bar is also
	 * made visible so it shows while the animation runs.
	 */
	final void showBottomBar(){
		TranslateAnimation translateAni = new TranslateAnimation(0.0f, 0.0f, 200.0f, 0.0f);
		translateAni.setDuration(800);
		bottomBarLayout.startAnimation(translateAni);
		bottomBarLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Builds a single JSON-RPC call for product.product_detail with only the product id, then runs
	 * it on a background task.
	 */
	@Override
	public void onReload() {
		Map<String,String> datas = new HashMap<String, String>(1);
		datas.put("product_id", productId);
		String url = JsonRpc.buildRequest("1", "product.product_detail", datas);
		
		// The loading indicator is shown only while the shared AppState flag is set, and the flag
		// is cleared straight away, so later reloads run without it until something sets the flag
		// again.
		if (AppState.needShowLoading) {
			showLoading();
			AppState.needShowLoading = false;
		}
		runInBackground(new ProductDetailTask(this, this, url));
	}
	
	/**
	 * Fetches user info and user status in one batch request on a background task.
	 */
	private void loadUserInfo() {
		UserInfoTask userAsyncTask = new UserInfoTask(this, this, buildUserInfoParams(), false);
		runInBackground(userAsyncTask);
	}
	
	/**
	 * The three lists are matched by index: code 1004 goes with user.get_user_info and code 1003
	 * with user.get_user_status, each with its own parameter map.
	 */
	private String buildUserInfoParams() {
		List<String> appCodeList = new ArrayList<String>(2);
		appCodeList.add("1004");
		appCodeList.add("1003");

		List<String> methodList = new ArrayList<String>(2);
		methodList.add("user.get_user_info");
		methodList.add("user.get_user_status");

		List<Map<String, String>> paramList = new ArrayList<Map<String, String>>(
				2);
	
		// Both calls send empty parameter maps, but one map must still be added for each method so
		// the indexes stay aligned.
		Map<String, String> userInfoData = new HashMap<String, String>(1);
		paramList.add(userInfoData);

		Map<String, String> mapData = new HashMap<String, String>(4);
		paramList.add(mapData);

		return JsonRpc.buildBatchRequest(appCodeList, methodList, paramList);
	}
	
	/**
	 * Drops any queued 4000 countdown tick so no further ticks are processed once the screen is
	 * closing.
	 */
	@Override
	public void finish() {
		super.finish();
		removeMessages(4000);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("产品详情");
		setPageName("产品详情");
		
		// The id read here is the only product key used by onReload and the detail request.
		productId = getIntent().getStringExtra("id");
		// Set when the screen was opened from a scheme link; onKeyDown reads it to decide where
		// the back key goes.
		fromScheme = getIntent().getBooleanExtra("isscheme", false);
		
		actionButton = (Button) findViewById(R.id.actionbtn);
		productNameText = (TextView) findViewById(R.id.title);
		categoryButton = (Button) findViewById(R.id.category);
		statusText = (TextView) findViewById(R.id.text_status);
		timeLabel = (TextView) findViewById(R.id.label_time);
		timeValue = (TextView) findViewById(R.id.text_time);
		amountText = (TextView) findViewById(R.id.text_amount);
		
		revenueImageLayout = (LinearLayout) findViewById(R.id.revenue_image);
		revenueImageView = (ImageView) findViewById(R.id.revenue_image_src);
		
		appointTimeLayout = (LinearLayout) findViewById(R.id.appoint_time_layout);
		appointTimeListLayout = (LinearLayout) findViewById(R.id.appoint_time_list_layout);
		
		contractListLayout = (LinearLayout) findViewById(R.id.contract_list_layout);
		textListLayout = (LinearLayout) findViewById(R.id.test_layout);
		tagListLayout = (LinearLayout) findViewById(R.id.tag_list_layout);
		textSectionView = findViewById(R.id.test_section);
		
		
		
		bottomBarLayout = (RelativeLayout) findViewById(R.id.action_bar_layout);
		
		contentView = findViewById(R.id.scrollview_content);
		// The content stays invisible until message 1000 has filled it, so a half-rendered layout
		// is never shown.
		contentView.setVisibility(View.INVISIBLE);
		
		scrollView = (MyScrollView)findViewById(R.id.scrollview);
		scrollView.setVisibility(View.INVISIBLE);
		// Routes scroll positions to scrollIng, which hides or slides in the bottom bar.
		scrollView.setScrollListener(this);
		
		scrollView.setOnTouchListener(new ScrollTouchListener(this));
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Repeats the removal made in finish in case the activity is destroyed without going
		// through finish.
		removeMessages(4000);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// When the screen was opened from a scheme link, Back opens MainActivity on its product
		// page with an autologin flag instead of returning to the previous activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && fromScheme) {
			Intent intent = new Intent();
			intent.setClass(ProductDetailActivity.this, MainActivity.class);
			intent.putExtra("loginWayFlag", "autologin");
			intent.putExtra("pageFlag", "product");
			ProductDetailActivity.this.startActivity(intent);
			// The flag is cleared before finish so that a second Back press takes the normal path.
			fromScheme = false;
			LogUtil.debug("productdetailactivity", "ffffffff");
			finish();
			result = true;
		} else {
			// Any other key, or Back when the screen was not opened from a link, uses the base
			// activity's handling.
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// User info is reloaded on every resume while the preference asks for it or the session's
		// completeness flag is not "1". UserSession.userInfo must be non-null at this point.
		if (AppPrefs.isNeedUserInfoAndStatus(this) || !"1".equals(UserSession.userInfo.getUserInfoIsComplete())) {
			loadUserInfo();
		}
	}
	
	@Override
	public void onViewClicked(int resId) {
		switch (resId) {
		// This id is bound as clickable only in the category 4 branch, so the case is reached only
		// for those products.
		case R.id.insurance_rate_head_text: {
			// The dialog is sized to the full default display in pixels.
			int width = getWindowManager().getDefaultDisplay().getWidth();
			int height= getWindowManager().getDefaultDisplay().getHeight();
			RateHistoryDialog dialog = new RateHistoryDialog(this,width,height,"");
			dialog.show();
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Inputs are in seconds. A negative gap is clamped to 0, and the remaining time is split into
	 * days, hours, minutes and seconds for CountdownFormatter, with the colour passed through as
	 * HTML.
	 */
	public String formatCountdown(long endTime, long nowTime){
		long deltaTime = endTime - nowTime;
		if(deltaTime <= 0){
			deltaTime = 0;
		}
		
		long totalMinutes = deltaTime / 60;
		long totalHours = totalMinutes / 60;
		
		// For example, a gap of 90061 s gives 1501 minutes and 25 hours, which becomes 1 day, 1
		// hour, 1 minute and 1 second.
		return CountdownFormatter.formatCountdown(totalHours / 24, totalHours % 24, totalMinutes % 60, deltaTime % 60, "#ec2c2c");
	}
	
	/**
	 * The pattern must match the whole string, so this is true when at least one digit appears
	 * anywhere in it; a null argument throws.
	 */
	public boolean containsDigit(String s){
		return Pattern.compile(".*\\d+.*").matcher(s).matches(); 
	}
	
	/**
	 * An empty string matches, because the class allows zero digits: "" gives true, "12" gives
	 * true and "12a" gives false.
	 */
	public boolean isDigitsOnly(String s){
		return Pattern.compile("[0-9]*").matcher(s).matches();
	}
	
	/**
	 * Read by every rendering branch, by the countdown tick, by openOrderPage and by the channel 1
	 * dialogs; message 4000 also writes back now_time and product_status.
	 */
	ProductDetailModel productModel;
	//用于RAB风险提示
	CommonConfirmDialog riskDialog;
	/**
	 * Decides in showRiskAlert whether a warning dialog appears before the order page is opened.
	 */
	RiskRab riskRab;
	//待支付订单信息
	UpdatePidModel updatePidModel;
	/**
	 * Holds the pending-order dialog last shown for message 5000.
	 */
	CommonConfirmDialog payDialog;
	
	//跳转产品订单
	final void openOrderPage(){
		Intent intent = new Intent();
		// Collect type "2" opens the policy confirmation screen; any other value, including null,
		// opens the order confirmation screen.
		if (!"2".equals(productModel.getCollect_type())) {
			intent.setClass(this, OrderConfirmActivity.class);
		} else {
			intent.setClass(this, PolicyConfirmActivity.class);
		}
		intent.putExtra("product_id", productModel.product_id);
		// The shared session field is set to 3 before the next screen starts.
		UserSession.orderSource = 3;
		startActivity(intent);
	}
	
	@Override
	protected void handleOtherMessage(Message msg) {
		// Renders the detail data. Every early return in this branch skips the final reveal step.
		if (msg.what == 1000) {
			// On channel 1 the action button is hidden, but it still takes up its space in the
			// layout.
			if(AppConfig.channel == 1){
				actionButton.setVisibility(View.INVISIBLE);
			}
			
			/*****处理不同类型产品的详情信息****/
			//产品类型1
			if("1".equals(productModel.product_category)){
				// Tiered-rate layout: one rate and minimum amount per entry of benefit_rate_list,
				// shown together with a single deadline line.
				if("1".equals(productModel.getRevenue_model()) && "1".equals(productModel.getDeadline_type())){
					try{
						JSONArray mArray = new JSONArray(productModel.benefit_rate_list);
						int mSize = mArray.length();
						// Only 1 to 5 rate tiers are supported, because each size maps by name to
						// a layout stub "stub_1".."stub_5". An empty or longer list returns from
						// handleOtherMessage before the header, status and sections are filled in, so
						// the content stays invisible.
						if(mSize > 5 || mSize == 0){
							return;
						}
						// The stub is looked up by resource name, so 3 tiers inflate "stub_3",
						// whose layout must contain rate_text_1 to rate_text_3.
						ViewStub stub_product_detail = (ViewStub)findViewById(ResourceUtils.getViewId(this, "stub_" + mSize));
						stub_product_detail.inflate();
						((TextView)findViewById(R.id.deadline_text)).setText("投资期限：" + productModel.life_time + productModel.life_time_tail);
						((TextView)findViewById(R.id.benefit_rate_head_hor)).setText(productModel.getCustom_benefit_rate_head());
						
						// Each tier i reads "rate" and "min_amount" from entry i-1; a missing key
						// throws JSONException.
						if(mSize >= 1){
							((TextView)findViewById(R.id.rate_text_1)).setText(mArray.getJSONObject(0).getString("rate"));
							((TextView)findViewById(R.id.min_single_text_1)).setText(mArray.getJSONObject(0).getString("min_amount"));
						}
						
						if(mSize >= 2){
							((TextView)findViewById(R.id.rate_text_2)).setText(mArray.getJSONObject(1).getString("rate"));
							((TextView)findViewById(R.id.min_single_text_2)).setText(mArray.getJSONObject(1).getString("min_amount"));
						}
						
						if(mSize >= 3){
							((TextView)findViewById(R.id.rate_text_3)).setText(mArray.getJSONObject(2).getString("rate"));
							((TextView)findViewById(R.id.min_single_text_3)).setText(mArray.getJSONObject(2).getString("min_amount"));
						}
						if(mSize >= 4){
							((TextView)findViewById(R.id.rate_text_4)).setText(mArray.getJSONObject(3).getString("rate"));
							((TextView)findViewById(R.id.min_single_text_4)).setText(mArray.getJSONObject(3).getString("min_amount"));
						}
						if(mSize >= 5){
							((TextView)findViewById(R.id.rate_text_5)).setText(mArray.getJSONObject(4).getString("rate"));
							((TextView)findViewById(R.id.min_single_text_5)).setText(mArray.getJSONObject(4).getString("min_amount"));
						}
					}catch(JSONException e){
						// A malformed list or a missing key ends rendering here, and the content
						// stays invisible.
						e.printStackTrace();
						return;
					}
				}else{
					// Single-rate layout, used for category 1 products that are not tiered.
					ViewStub stub_product_detail = (ViewStub)findViewById(R.id.stub_product_detail);
					stub_product_detail.inflate();
					rateText = (TextView)findViewById(R.id.rate_text);
					rateTailText2 = (TextView)findViewById(R.id.rate_tail_text_2);
					lifeTimeValueText = (TextView)findViewById(R.id.life_time_value_text);
					lifeTimeTailValueText = (TextView)findViewById(R.id.life_time_tail_value_text);
					minSingleText = (TextView)findViewById(R.id.min_single_text);
					minSingleTailText = (TextView)findViewById(R.id.min_single_tail_text);
					firstRateHeadText = (TextView)findViewById(R.id.rate_head_text);
					firstRateHeadText.setText(productModel.getCustom_benefit_rate_head());
					rateText.setText(productModel.getCustom_benefit_rate());
					rateTailText2.setText(productModel.getCustom_benefit_rate_tail());
					
					minSingleText.setText(productModel.getMin_single());
					minSingleTailText.setText(productModel.getMin_single_tail());
					
					// A life time with no digits, such as a word, is drawn at 13 sp; otherwise the
					// size set in the layout is kept.
					if(!containsDigit(productModel.life_time)){
						lifeTimeValueText.setTextSize(13);
						lifeTimeValueText.setText(productModel.getLife_time());
						lifeTimeTailValueText.setText(productModel.getLife_time_tail());
					}
					else{
						lifeTimeValueText.setText(productModel.getLife_time());
						lifeTimeTailValueText.setText(productModel.getLife_time_tail());
					}
				}
			}
			
			//产品类型2
			else if ("2".equals(productModel.product_category)){
				// Category 2 shows only the rate head and the life time in its own stub.
				ViewStub stub_product_detail = (ViewStub)findViewById(R.id.stub_product_detail_2);
				stub_product_detail.inflate();
				lifeTimeText = (TextView)findViewById(R.id.life_time_text);
				rateHeadText = (TextView)findViewById(R.id.rate_2_head_text);
				lifeTimeTailText = (TextView)findViewById(R.id.life_time_tail_text);
				
				rateHeadText.setText(productModel.getCustom_benefit_rate_head());
				
				if(!containsDigit(productModel.life_time)){
					lifeTimeText.setText(productModel.life_time);
					lifeTimeText.setTextSize(13);
					lifeTimeTailText.setText(productModel.life_time_tail);
				}else{
					// Numeric life times of four or more characters are shrunk to 16 sp; shorter
					// ones keep the layout size.
					if(productModel.life_time.length() >= 4){
						lifeTimeText.setText(productModel.life_time);
						lifeTimeText.setTextSize(16);
					}else{
						lifeTimeText.setText(productModel.life_time);
					}
					lifeTimeTailText.setText(productModel.life_time_tail);
				}
			}
			
			//产品类型3
			else if("3".equals(productModel.product_category)){
				// Revenue model "2" shows the first payment in the rate slot, with a fixed "%"
				// suffix instead of the server's tail text.
				if("2".equals(productModel.getRevenue_model())){
					ViewStub stub_product_detail = (ViewStub)findViewById(R.id.stub_product_detail);
					stub_product_detail.inflate();
					rateText = (TextView)findViewById(R.id.rate_text);
					rateTailText2 = (TextView)findViewById(R.id.rate_tail_text_2);
					lifeTimeValueText = (TextView)findViewById(R.id.life_time_value_text);
					lifeTimeTailValueText = (TextView)findViewById(R.id.life_time_tail_value_text);
					minSingleText = (TextView)findViewById(R.id.min_single_text);
					minSingleTailText = (TextView)findViewById(R.id.min_single_tail_text);
					
					rateText.setText(productModel.getFirst_payment());
					rateTailText2.setText("%");
					
					minSingleText.setText(productModel.getMin_single());
					minSingleTailText.setText(productModel.getMin_single_tail());
					
					
					if(!containsDigit(productModel.life_time)){
						lifeTimeValueText.setTextSize(13);
						lifeTimeValueText.setText(productModel.getLife_time());
						lifeTimeTailValueText.setText(productModel.getLife_time_tail());
					}
					else{
						lifeTimeValueText.setText(productModel.getLife_time());
						lifeTimeTailValueText.setText(productModel.getLife_time_tail());
					}
				}
				else if("1".equals(productModel.getRevenue_model()) && "1".equals(productModel.getDeadline_type())){
					// Same tiered layout and the same 1-to-5 entry limit as category 1.
					try{
						JSONArray mArray = new JSONArray(productModel.benefit_rate_list);
						int mSize = mArray.length();
						if(mSize > 5 || mSize == 0){
							return;
						}
						ViewStub stub_product_detail = (ViewStub)findViewById(ResourceUtils.getViewId(this, "stub_" + mSize));
						stub_product_detail.inflate();
						((TextView)findViewById(R.id.deadline_text)).setText("投资期限：" + productModel.life_time + productModel.life_time_tail);
						((TextView)findViewById(R.id.benefit_rate_head_hor)).setText(productModel.getCustom_benefit_rate_head());
						
						if(mSize >= 1){
							
							((TextView)findViewById(R.id.rate_text_1)).setText(mArray.getJSONObject(0).getString("rate"));
							((TextView)findViewById(R.id.min_single_text_1)).setText(mArray.getJSONObject(0).getString("min_amount"));
						}
						
						if(mSize >= 2){
							((TextView)findViewById(R.id.rate_text_2)).setText(mArray.getJSONObject(1).getString("rate"));
							((TextView)findViewById(R.id.min_single_text_2)).setText(mArray.getJSONObject(1).getString("min_amount"));
						}
						
						if(mSize >= 3){
							((TextView)findViewById(R.id.rate_text_3)).setText(mArray.getJSONObject(2).getString("rate"));
							((TextView)findViewById(R.id.min_single_text_3)).setText(mArray.getJSONObject(2).getString("min_amount"));
						}
						if(mSize >= 4){
							((TextView)findViewById(R.id.rate_text_4)).setText(mArray.getJSONObject(3).getString("rate"));
							((TextView)findViewById(R.id.min_single_text_4)).setText(mArray.getJSONObject(3).getString("min_amount"));
						}
						if(mSize >= 5){
							((TextView)findViewById(R.id.rate_text_5)).setText(mArray.getJSONObject(4).getString("rate"));
							((TextView)findViewById(R.id.min_single_text_5)).setText(mArray.getJSONObject(4).getString("min_amount"));
						}
					}catch(JSONException e){
						e.printStackTrace();
						return;
					}
				}else{
					// Falls back to the same single-rate layout as category 1.
					ViewStub stub_product_detail = (ViewStub)findViewById(R.id.stub_product_detail);
					stub_product_detail.inflate();
					rateText = (TextView)findViewById(R.id.rate_text);
					rateTailText2 = (TextView)findViewById(R.id.rate_tail_text_2);
					lifeTimeValueText = (TextView)findViewById(R.id.life_time_value_text);
					lifeTimeTailValueText = (TextView)findViewById(R.id.life_time_tail_value_text);
					minSingleText = (TextView)findViewById(R.id.min_single_text);
					minSingleTailText = (TextView)findViewById(R.id.min_single_tail_text);
					firstRateHeadText = (TextView)findViewById(R.id.rate_head_text);
					firstRateHeadText.setText(productModel.getCustom_benefit_rate_head());
					rateText.setText(productModel.getCustom_benefit_rate());
					rateTailText2.setText(productModel.getCustom_benefit_rate_tail());
					
					minSingleText.setText(productModel.getMin_single());
					minSingleTailText.setText(productModel.getMin_single_tail());
					
					if(!containsDigit(productModel.life_time)){
						lifeTimeValueText.setTextSize(13);
						lifeTimeValueText.setText(productModel.getLife_time());
						lifeTimeTailValueText.setText(productModel.getLife_time_tail());
					}
					else{
						lifeTimeValueText.setText(productModel.getLife_time());
						lifeTimeTailValueText.setText(productModel.getLife_time_tail());
					}
				}
			}
			
			//产品类型4
			else if("4".equals(productModel.product_category)){
				// Category 4 shows the rate text, the rate head and an insurance detail text from
				// its own stub.
				ViewStub stub_product_detail = (ViewStub)findViewById(R.id.stub_product_detail_other);
				stub_product_detail.inflate();
				insuranceRateText = (TextView)findViewById(R.id.insurance_rate_text);
				rateTailText = (TextView)findViewById(R.id.rate_tail_text);
				insuranceRateHeadText = (TextView)findViewById(R.id.insurance_rate_head_text);
				
				insuranceRateText.setText(productModel.getCustom_benefit_rate());
				rateTailText.setText(productModel.getCustom_benefit_rate_tail());
				insuranceRateHeadText.setText(productModel.getCustom_benefit_rate_head());
				
				insuranceDetailText = (TextView)findViewById(R.id.insurance_detail_text);
				insuranceDetailText.setText(productModel.getInsurance_detail());
				
				// Makes the rate head clickable; onViewClicked then opens the rate history dialog.
				bindClickListener(R.id.insurance_rate_head_text);
			}
			
			//其他类型不展示
			else{
				// Unknown categories stop here, so none of the header, status or sections are
				// filled and the content stays hidden.
				return;
			}
			
			
			//添加类型图标
			if(!"".equals(productModel.getRevenue_img())){
				// revenue_img is expected to be a JSON object with a "url" key. Any failure,
				// including a null value, is swallowed and the icon layout keeps its visibility
				// from the layout.
				try{
					JSONObject jsonObjectRevenueImg = new JSONObject(productModel.getRevenue_img());
					String url = jsonObjectRevenueImg.getString("url");
					if(!"".equals(url)){
						revenueImageLayout.setVisibility(View.VISIBLE);
						ImageUtils.loadImage(revenueImageView, url);
					}
				}catch(Exception e){
					
				}
			}
			
			
			productNameText.setText(productModel.product_name);
			categoryButton.setText(productModel.product_category_tag);
			
			// The server's start, end and now values are used when they parse; otherwise the local
			// clock reading stands in for them.
			long nowTimeLong = new Date().getTime();
			long startTimeLong = nowTimeLong;
			long endTimeLong = nowTimeLong;
			
			//解析失败时，未解析的时间取当前时间
			try{
				// Parsing stops at the first value that fails, so that value and the ones after it
				// keep the local Date reading.
				startTimeLong = Long.parseLong(productModel.start_time);
				endTimeLong = Long.parseLong(productModel.end_time);
				nowTimeLong = Long.parseLong(productModel.now_time);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// For super appointments the status is worked out from times alone: with start 100 and
			// end 200, now 50 gives "2", now 150 gives "1" and now 200 gives "3".
			if("1".equalsIgnoreCase(productModel.getIs_super_appointment())){
				//不论服务器返回什么状态，结合产品开始时间结束时间和现在时间，按照如下方式处理。
				if(nowTimeLong < startTimeLong){
					productModel.setProduct_status("2");
				}else if(startTimeLong <= nowTimeLong){
					if(nowTimeLong < endTimeLong){
						productModel.setProduct_status("1");
					}else{
						productModel.setProduct_status("3");
					}
				}
			}
			
			// Status "5" shows the end time, the total invested and a grey bar. A status outside
			// "1" to "5" leaves the header texts and the bar listener untouched.
			if("5".equalsIgnoreCase(productModel.product_status)){
				timeLabel.setText("结束时间");
				timeValue.setText(DateUtils.formatTimestamp(endTimeLong,"M月d日H点"));
				
				amountText.setText("累计投资 "+productModel.total_investment_amount);
				
				statusText.setText("已售完");
				setBottomBarVisible(true);
				bottomBarLayout.setBackgroundResource(R.color.gray_text_color);
			
				bottomBarLayout.setOnClickListener(new SoldOutClickListener(this));
				
			}else if("4".equalsIgnoreCase(productModel.product_status)){
				//剩余时间不超过一周时才显示倒计时，否则隐藏
				if(endTimeLong >= nowTimeLong && (endTimeLong - nowTimeLong) <= 7*24*60*60){//代表产品到期时间到了剩余一周的时间
					// Reached only when 0 <= end - now <= 604800 s (7 days); an end one day away,
					// for example, shows a live countdown starting at 1 day 0 hours.
					this.timeLabel.setVisibility(View.VISIBLE);
					this.timeValue.setVisibility(View.VISIBLE);
					timeValue.setText(Html.fromHtml(formatCountdown(endTimeLong,nowTimeLong)));
				}else{
					timeLabel.setVisibility(View.INVISIBLE);
					timeValue.setVisibility(View.INVISIBLE);
				}
				
				// The label text is set after the visibility choice, so it is present even while
				// hidden.
				timeLabel.setText("剩余时间");
				// A has_percent value of "999" switches the amount line from the remaining amount
				// to the total invested.
				if("999".equals(productModel.has_percent)){
					amountText.setText("累计投资 "+productModel.getTotal_investment_amount());
				}else{
					amountText.setText("剩余可投 "+productModel.remain_amount);
				}
				statusText.setText("还有机会");
				setBottomBarVisible(true);
				// Status "4" uses the same countdown and amount rules as status "1" but a
				// different status text and click listener.
				bottomBarLayout.setOnClickListener(new ReservationClickListener(this));
				
			}else if("3".equalsIgnoreCase(productModel.product_status)){
				// Status "3" matches the display that the countdown tick applies when time runs
				// out.
				timeLabel.setText("结束时间");
				timeValue.setText(DateUtils.formatTimestamp(endTimeLong, "M月d日H点"));
				
				amountText.setText("累计投资 "+productModel.total_investment_amount);
				statusText.setText("已结束");
				setBottomBarVisible(true);
				bottomBarLayout.setBackgroundResource(R.color.gray_text_color);
				
				bottomBarLayout.setOnClickListener(new EndedClickListener(this));
				
			}else if("2".equalsIgnoreCase(productModel.product_status)){
				
				// Status "2" shows the start time instead of a countdown.
				timeLabel.setText("开始时间");
				timeValue.setText(DateUtils.formatTimestamp(startTimeLong, "M月d日H点"));
				
				if("999".equals(productModel.has_percent)){
					amountText.setText("累计投资 "+productModel.getTotal_investment_amount());
				}else{
					amountText.setText("剩余可投 "+productModel.remain_amount);
				}
				// Super appointment products show a contact prompt and their own listener instead
				// of the reminder action.
				if("1".equalsIgnoreCase(productModel.getIs_super_appointment())){
					statusText.setText("请联系理财师预约");
					setBottomBarVisible(true);
					bottomBarLayout.setOnClickListener(new SuperAppointmentClickListener(this));
				}else{
					statusText.setText("提醒");
					setBottomBarVisible(true);
					bottomBarLayout.setOnClickListener(new RemindClickListener(this));
				}
			}else if("1".equalsIgnoreCase(productModel.product_status)){
				//剩余时间不超过一周时才显示倒计时，否则隐藏
				if(endTimeLong >= nowTimeLong && (endTimeLong - nowTimeLong) <= 7*24*60*60){//代表产品到期时间到了剩余一周的时间
					this.timeLabel.setVisibility(View.VISIBLE);
					this.timeValue.setVisibility(View.VISIBLE);
					timeValue.setText(Html.fromHtml(formatCountdown(endTimeLong,nowTimeLong)));
				}else{
					timeLabel.setVisibility(View.INVISIBLE);
					timeValue.setVisibility(View.INVISIBLE);
				}
				
				// Status "1" is open for investment; super appointment products again get the
				// contact prompt with a different listener.
				timeLabel.setText("剩余时间");
				if("999".equals(productModel.has_percent)){
					amountText.setText("累计投资 "+productModel.getTotal_investment_amount());
				}else{
					amountText.setText("剩余可投 "+productModel.remain_amount);
				}
				// Only the listener class differs between the two status "1" cases; the bar is
				// made visible in both.
				if("1".equalsIgnoreCase(productModel.getIs_super_appointment())){
					statusText.setText("请联系理财师预约");
					setBottomBarVisible(true);
					bottomBarLayout.setOnClickListener(new InvestClickListener(this));
				}else{
					statusText.setText("马上投资");
					setBottomBarVisible(true);
					bottomBarLayout.setOnClickListener(new InvestNowClickListener(this));
				}
			}
			
			// product_tag is a JSON array of groups, each with "tag_name" and a nested "tag_list"
			// of title/content rows.
			try{
				JSONArray tagsArray = new JSONArray(this.productModel.product_tag);
				int tagSize = tagsArray.length();
				// The list is cleared first so repeated renders do not duplicate rows. An
				// exception part-way keeps the groups already added.
				tagListLayout.removeAllViews();
				for(int i = 0 ;i < tagSize ;i++ ){
					View tagLayout = layoutInflater.inflate(R.layout.product_detail_tag_row, null, false);
					TextView tagNameTv = (TextView) tagLayout.findViewById(R.id.tag_name);
					tagNameTv.setText(tagsArray.getJSONObject(i).getString("tag_name"));
					
					// The nested value is read as a string and parsed again as a JSON array.
					JSONArray tagListArray = new JSONArray(tagsArray.getJSONObject(i).getString("tag_list"));
					int tagListSize = tagListArray.length();
					LinearLayout tagValueListLayout = (LinearLayout)tagLayout.findViewById(R.id.tag_list);
					tagValueListLayout.removeAllViews();
					for(int j = 0;j<tagListSize;j++){
						View tagValueRow = layoutInflater.inflate(R.layout.product_detail_tag_row_value, null, false);
						TextView titleTv = (TextView)tagValueRow.findViewById(R.id.tag_title); 
						titleTv.setText(tagListArray.getJSONObject(j).getString("title"));
						TextView contentTv = (TextView)tagValueRow.findViewById(R.id.tag_content); 
						contentTv.setText(tagListArray.getJSONObject(j).getString("content"));
						LinearLayout tagListRowLayout = (LinearLayout)tagLayout.findViewById(R.id.tag_list);
						tagListRowLayout.addView(tagValueRow);
					}
					tagListLayout.addView(tagLayout);
				}
			}catch(Exception e){
				e.printStackTrace();
				LogUtil.debug("productdetailactivity", "产品信息等有修改");
			}
			
			
			// product_text entries carry a "title" and a "url"; each becomes a row that opens its
			// URL when tapped.
			try{
				JSONArray testArray = new JSONArray(this.productModel.product_text);
				int testSize = testArray.length();
				// The section header is only ever switched on here, never off.
				if(testSize > 0){
					textSectionView.setVisibility(View.VISIBLE);
				}
				textListLayout.removeAllViews();
				for(int i = 0 ;i < testSize ;i++ ){
					View testLayout = layoutInflater.inflate(R.layout.product_detail_test, null, false);
					String testName = testArray.getJSONObject(i).getString("title");
					TextView testNameTv = (TextView) testLayout.findViewById(R.id.text);
					testNameTv.setText(testName);
					LinearLayout testLl = (LinearLayout) testLayout.findViewById(R.id.test_ll);
					String webUrl = testArray.getJSONObject(i).getString("url");
					// Each row gets its own listener instance holding that entry's URL and title.
					testLl.setOnClickListener(new H5LinkClickListener(this, webUrl, testName));
					textListLayout.addView(testLayout);
				}
			}catch(Exception e){
				e.printStackTrace();
				LogUtil.debug("productdetailactivity", "h5页面地址 项目介绍，风险介绍 管理人介绍等初始化失败");
			}
			
			// contract_file_list entries use "name" rather than "title" and are built from the
			// same row layout, with a contract-specific listener.
			try{
				JSONArray contractArray = new JSONArray(this.productModel.getContract_file_list());
				int contractSize = contractArray.length();
				contractListLayout.removeAllViews();
				for(int i = 0 ;i < contractSize ;i++ ){
					View testLayout = layoutInflater.inflate(R.layout.product_detail_test, null, false);
					String testName = contractArray.getJSONObject(i).getString("name");
					TextView testNameTv = (TextView) testLayout.findViewById(R.id.text);
					testNameTv.setText(testName);
					LinearLayout testLl = (LinearLayout) testLayout.findViewById(R.id.test_ll);
					String webUrl = contractArray.getJSONObject(i).getString("url");
					testLl.setOnClickListener(new ContractLinkClickListener(this, webUrl, testName));
					contractListLayout.addView(testLayout);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			/***********
			 * 初始化超级预约，如果不是，则需要主动设置为Gone
			 ************/
			if("1".equalsIgnoreCase(this.productModel.getIs_super_appointment())){
				// timeDetail is parsed as an array of name/value objects; the section is shown
				// only when at least one entry exists.
				try{
					JSONArray appointArray = new JSONArray(this.productModel.getTimeDetail());
					int appointSize = appointArray.length();
					if(appointSize > 0){
						appointTimeLayout.setVisibility(View.VISIBLE);
					}
					appointTimeListLayout.removeAllViews();
					for(int i = 0 ;i < appointSize ;i++ ){
						View timeRowLayout = layoutInflater.inflate(R.layout.product_appoint_time_row, null, false);
						TextView timeTitleTv = (TextView) timeRowLayout.findViewById(R.id.tag_title);
						timeTitleTv.setText(appointArray.getJSONObject(i).getString("name"));
						TextView timeContentTv = (TextView) timeRowLayout.findViewById(R.id.tag_content);
						timeContentTv.setText(appointArray.getJSONObject(i).getString("value"));
						appointTimeListLayout.addView(timeRowLayout);
					}
				}catch(Exception e){
					e.printStackTrace();
					LogUtil.debug("productdetailactivity", "产品超级预约时间展示等初始化失败");
				}
				
			}else{
				// Non-appointment products always hide the section, whatever the layout's default
				// visibility.
				appointTimeLayout.setVisibility(View.GONE);
			}
			// Reached only after a category branch completed without returning, which is the only
			// place the content becomes visible.
			contentView.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.VISIBLE);
		}else if (msg.what == 8002) {
			// riskRab must be set before this message arrives, or showRiskAlert does nothing.
			showRiskAlert();
		}
		

		// Pending-order messages are acted on only for channel 1; on other channels messages 5000
		// to 5002 are ignored.
		if (AppConfig.channel == 1) {
			if (msg.what == 5000) {
				final UpdatePidModel updatePidModel = (UpdatePidModel) msg.obj;

				//payToConfirm为1时提示正在确认支付结果的订单，否则提示待支付订单
				if ("1".equals(updatePidModel.getPayToConfirm())) {
					// Reads product_name, so productModel must already be loaded when message 5000
					// arrives.
					payDialog= new CommonConfirmDialog(this, "提示", "您有一笔"+productModel.product_name+"的订单正在确认支付结果，请确认后再次下单",
							"暂不查看", "查看订单", new ViewOrderDialogListener(this), new PayConfirmDialogListener(this, updatePidModel));
					payDialog.show();
				} else {
					// An unpaid order offers direct cancellation or a view of the pending order,
					// each listener carrying the same order model.
					payDialog = new CommonConfirmDialog(this, "提示", "您有一笔该产品未支付订单，请先处理这个订单", "直接取消", "查看订单", new CancelOrderDialogListener(this, updatePidModel), new ViewPendingOrderListener(this, updatePidModel));
					payDialog.show();
				}
				
			} else if (msg.what == 5001) {
				UpdatePidModel updatePidModel = (UpdatePidModel) msg.obj;
				
				// The transaction id is sent as orderId to order.cancel_order through the
				// session-carrying request builder.
				Map<String,Object> datas = new HashMap<String, Object>(1);
				
				datas.put("orderId", updatePidModel.getTransactionId());
				
				String url = JsonRpc.buildRequestWithSession("1", "order.cancel_order", datas);
				
				runInBackground(new CancelOrderTask(this, this, url));
			} else if (msg.what == 5002) {
				UpdatePidModel updatePidModel = (UpdatePidModel) msg.obj;
				
				// Opens the trade detail screen for the order's transaction id.
				Intent intent = new Intent(this, TradeDetailActivity.class);
				intent.putExtra("transactionId", updatePidModel.getTransactionId());
				startActivity(intent);
			}
		}
		
		// Countdown tick, processed once per second while the product is open. Ticks are removed
		// again in finish and onDestroy.
		if(msg.what == 4000){
			
			//如果状态等于1（马上投资）或者等于4（还有机会）
			if("1".equalsIgnoreCase(this.productModel.product_status) 
					|| "4".equalsIgnoreCase(this.productModel.product_status)){
				try{
					// Times are in seconds, and now_time is increased by 1 on each tick so the
					// countdown runs without fetching the time from the server again.
					long nowTimeLong = Long.parseLong(this.productModel.now_time);
					long endTimeLong = Long.parseLong(this.productModel.end_time);
					this.productModel.now_time = nowTimeLong+1 + "";
					
					long fixedTimeLong = (endTimeLong - nowTimeLong);
					
					// The text is refreshed only while the activity is resumed, but the model's
					// time keeps advancing in the background.
					if(resumed){
						timeLabel.setText("剩余时间");
						// When time runs out the status becomes "3", so the ended-state block
						// below renders in this same tick.
						if(fixedTimeLong <= 0){
							fixedTimeLong = 0;
							productModel.setProduct_status("3");
						}
						long totalMinutes = fixedTimeLong / 60;
						long totalHours = totalMinutes / 60;
						
						String result = CountdownFormatter.formatCountdown(totalHours / 24, totalHours % 24, totalMinutes % 60, fixedTimeLong % 60, "#ec2c2c");
						timeValue.setText(Html.fromHtml(result));
					}
					//每秒刷新一次倒计时
					if(fixedTimeLong >= 0 && !destroyed){
						// With now 1000 and end 1002, ticks see gaps of 2, 1 and 0. The 0 tick
						// marks the product ended and posts one more tick, which finds status "3"
						// and posts no further ticks.
						this.sendDelayedMessage(4000,1000L);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		
			//产品已结束时按结束状态展示
			if("3".equalsIgnoreCase(this.productModel.product_status)){
				// Shows the ended state with a grey bar; a parse failure of end_time is ignored
				// and leaves the previous texts.
				try{
					long endTimeLong = Long.parseLong(this.productModel.end_time);
					timeLabel.setText("结束时间");
					timeValue.setText(DateUtils.formatTimestamp(endTimeLong, "M月d日H点"));
					amountText.setText("累计投资 "+productModel.total_investment_amount);
					statusText.setText("已结束");
					setBottomBarVisible(true);
					bottomBarLayout.setBackgroundResource(R.color.gray_text_color);
				}catch (Exception e){}
			}
		}

		// Confirms that a purchase reminder was added; the dialog has a single button.
		if (7000 == msg.what) {
			CommonAlertDialog remindDialog = new CommonAlertDialog(this, "提示", "已添加购买提醒，产品开售前将提醒您哦！",
					"好的");
			remindDialog.show();
		}
	}
	
	/**
	 * ACTION_DIAL opens the dialer with the adviser's number filled in rather than calling it, and
	 * any failure, such as no dialer being available, is only logged.
	 */
	public void dialPhone(){
		try{
			Intent intent = new Intent("android.intent.action.DIAL",
					Uri.parse("tel:" + UserSession.userInfo.faPhone));
			startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * isAlert "0" goes straight to the order page. isAlert "1" builds a dialog showing both risk
	 * levels, with the button text chosen by alertType.
	 */
	private void showRiskAlert() {
		if(riskRab != null){
			// A null riskRab, or any isAlert value other than "0" or "1", does nothing.
			if ("0".equals(riskRab.getIsAlert())) {//0：不弹出弹框，1：弹框
				openOrderPage();
			} else if ("1".equals(riskRab.getIsAlert())) {
				// For an alertType other than "0" or "1" no new dialog is built, and the check
				// below acts on whatever riskDialog already holds.
				if ("1".equals(riskRab.getAlertType())) {
					riskDialog = new CommonConfirmDialog(this, getString(R.string.risk_alert_title), "产品风险等级：" + riskRab.getProductRisk() + "\n您的风险承受能力：" + riskRab.getUserRisk(), getString(R.string.risk_alert_ok_btn_text_one), null,
							new RiskAlertConfirmListener(this),
							new RiskAlertCancelListener(this));
				} else if("0".equals(riskRab.getAlertType())){
					riskDialog = new CommonConfirmDialog(this, getString(R.string.risk_alert_title), "产品风险等级：" + riskRab.getProductRisk() + "\n您的风险承受能力：" + riskRab.getUserRisk(), getString(R.string.risk_alert_ok_btn_text_two), null,
							new RiskAlertPrimaryListener(this),
							new RiskAlertSecondaryListener(this));
				}
				// A dialog that is already on screen is not shown a second time.
				if (riskDialog != null && !riskDialog.isShowing()) {
					riskDialog.show();
				}
			}
		}
	}
}
