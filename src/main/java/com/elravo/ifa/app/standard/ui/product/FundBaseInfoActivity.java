/*
 * Shows a fund's profile from a FundBaseInfoModel passed in the intent, with three long texts
 * (investment target, strategy and range) that can be expanded. onCreate fills the views and
 * measures each long text with a StaticLayout. Any text over three lines sends a message that
 * handleOtherMessage turns into a visible expand icon. Tapping an icon sends a second message that
 * lifts that text's line limit and hides the icon.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.os.Bundle;
import android.os.Message;
import android.text.Layout;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.FundBaseInfoModel;
import com.elravo.ifa.app.standard.stats.AnalyticsFacade;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.ScreenUtils;

/**
 * 基金概况
 *
 */
public class FundBaseInfoActivity extends BaseHeadActivity{
	
	private String fundCode;
	/**
	 * 名称
	 */
	private TextView nameText;
	/**
	 * 代码
	 */
	private TextView codeText;
	/**
	 * 类型
	 */
	private TextView typeText;
	/**
	 * 风险等级
	 */
	private TextView levelText;
	/**
	 * 成立时间
	 */
	private TextView startTimeText;
	/**
	 * 基金状态
	 */
	private TextView statusText;
	/**
	 * 基金规模
	 */
	private TextView numberText;
	/**
	 * 基金管理人
	 */
	private TextView managerUserText;
	/**
	 * 托管人
	 */
	private TextView secretUserText;
	/**
	 * 投资顾问名称
	 */
	private TextView managerNameText;
	
	/**
	 * 产品详情
	 */
	private FundBaseInfoModel fundInfo = null;
	/**
	 * 投资顾问名称
	 */
	private String managerName;
	/**
	 * 基金概况layout
	 */
	private LinearLayout baseInfoLayout;
	
	private TextView targetText;
	private ImageView targetImage;
	
	private TextView methodText;
	private ImageView methodImage;
	
	private TextView rangeText;
	private ImageView rangeImage;
	
	@Override
	public void onViewClicked(int resourceId) {
		// Each icon sends its expand message: target 1503, strategy 1504, range 1505.
		switch (resourceId) {
		case R.id.image_target:
			sendEmptyMessage(1503);
			
			break;
		case R.id.image_method:
			sendEmptyMessage(1504);
			
			break;
		case R.id.image_range:
			sendEmptyMessage(1505);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void handleOtherMessage(Message msg) {
		// 1500 to 1502 show the icons for target, strategy and range; the logged getLineCount can
		// be 0 if the TextView has not been laid out yet.
		if (msg.what == 1502) {
			LogUtil.debug("baseinfo", "fund_range=" + rangeText.getLineCount());
			rangeImage.setVisibility(View.VISIBLE);
		} else if (msg.what == 1500) {
			LogUtil.debug("baseinfo", "fund_target=" + targetText.getLineCount());
			targetImage.setVisibility(View.VISIBLE);
		} else if (msg.what == 1501) {
			LogUtil.debug("baseinfo", "fund_method=" + methodText.getLineCount());
			methodImage.setVisibility(View.VISIBLE);
		} else if (msg.what == 1503) {
			// Integer.MAX_VALUE lifts the line cap so the full text shows.
			targetText.setMaxLines(Integer.MAX_VALUE);
			targetImage.setVisibility(View.GONE);
		} else if (msg.what == 1504) {
			methodText.setMaxLines(Integer.MAX_VALUE);
			methodImage.setVisibility(View.GONE);
		} else if (msg.what == 1505) {
			rangeText.setMaxLines(Integer.MAX_VALUE);
			rangeImage.setVisibility(View.GONE);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName("基金概况");
		updateTitle("基金概况");
		
		if (this.getIntent() != null) {
			fundCode = this.getIntent().getStringExtra("fund_code");
			// Without "fund_baseinfor" the info views stay unfilled and no expand icon is
			// considered.
			fundInfo = (FundBaseInfoModel)this.getIntent().getSerializableExtra("fund_baseinfor");
			managerName=this.getIntent().getStringExtra("fund_manger_name");
						
		}
		nameText=(TextView)findViewById(R.id.fund_name);
		codeText=(TextView)findViewById(R.id.fund_code);
		typeText=(TextView)findViewById(R.id.fund_type);
		levelText=(TextView)findViewById(R.id.fund_level);
		startTimeText=(TextView)findViewById(R.id.fund_start_time);
		statusText=(TextView)findViewById(R.id.fund_status);
		numberText=(TextView)findViewById(R.id.fund_number);
		managerUserText=(TextView)findViewById(R.id.fund_manger_user);
		secretUserText=(TextView)findViewById(R.id.fund_secret_user);
		managerNameText=(TextView)findViewById(R.id.fund_manger_name);
		// The adviser name comes from its own extra, so it shows even when fundInfo is absent.
		managerNameText.setText(managerName);
		targetText=(TextView)findViewById(R.id.fund_target);
		baseInfoLayout=(LinearLayout)findViewById(R.id.fund_baseinfo_layout);
		
		targetImage = (ImageView)findViewById(R.id.image_target);
		bindClickListener(R.id.image_target);
		
		methodImage = (ImageView)findViewById(R.id.image_method);
		methodText=(TextView)findViewById(R.id.fund_method);
		bindClickListener(R.id.image_method);
		
		rangeImage = (ImageView)findViewById(R.id.image_range);
		rangeText=(TextView)findViewById(R.id.fund_range);
		bindClickListener(R.id.image_range);
		
		if(fundInfo != null){
			nameText.setText(fundInfo.getFundName());
			codeText.setText(fundInfo.getFundCode());
			typeText.setText(fundInfo.getFundCategoryDesc());
			levelText.setText(fundInfo.getRiskType());
			startTimeText.setText(fundInfo.getFoundDate());
			statusText.setText(fundInfo.getFundState());
			numberText.setText(fundInfo.getFundScale());
			managerUserText.setText(fundInfo.getFundCompanyName());
			secretUserText.setText(fundInfo.getDepositBank());
			// The layout is made visible only here, so without fundInfo it keeps the visibility
			// the layout file gives it.
			baseInfoLayout.setVisibility(View.VISIBLE);
			rangeText.setText(fundInfo.getInvestRange());
			LogUtil.debug("baseinfo", "fund_target=" + fundInfo.getInvestTarget());
			LogUtil.debug("baseinfo", "getInvestStrategy()=" + fundInfo.getInvestStrategy());
			targetText.setText(fundInfo.getInvestTarget());
			methodText.setText(fundInfo.getInvestStrategy());
			
			// Measures each text as it would wrap at full screen width minus the view's horizontal
			// padding, using the view's paint and line spacing. This is done because the TextView
			// has no laid-out line count during onCreate, and it assumes the view spans the screen
			// width.
			Layout layout = new StaticLayout(rangeText.getText(), rangeText.getPaint(), ScreenUtils.getScreenWidth(FundBaseInfoActivity.this) - rangeText.getPaddingLeft() - rangeText.getPaddingRight(), Alignment.ALIGN_NORMAL, rangeText.getLineSpacingMultiplier(), rangeText.getLineSpacingExtra(), false);
			Layout layout2 = new StaticLayout(targetText.getText(), targetText.getPaint(), ScreenUtils.getScreenWidth(FundBaseInfoActivity.this) - targetText.getPaddingLeft() - targetText.getPaddingRight(), Alignment.ALIGN_NORMAL, targetText.getLineSpacingMultiplier(), targetText.getLineSpacingExtra(), false);
			Layout layout3 = new StaticLayout(methodText.getText(), methodText.getPaint(), ScreenUtils.getScreenWidth(FundBaseInfoActivity.this) - methodText.getPaddingLeft() - methodText.getPaddingRight(), Alignment.ALIGN_NORMAL, methodText.getLineSpacingMultiplier(), methodText.getLineSpacingExtra(), false);
			
			// Example: a target text that wraps to 4 lines makes layout2 report 4, so 1500 is sent
			// and the target icon appears; exactly 3 lines sends nothing.
			if (layout2.getLineCount() > 3) {
				sendEmptyMessage(1500);
			}
			if (layout.getLineCount() > 3) {
				sendEmptyMessage(1502);
			}
			if (layout3.getLineCount() > 3) {
				sendEmptyMessage(1501);
			}
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	 @Override
    protected void onPause() {
		super.onPause();
		// Both onPause and onResume set the same channel, so it names this page after either
		// callback.
		AnalyticsFacade.setChannel("基金概况");
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsFacade.setChannel("基金概况");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
