/*
 * Shows the first-run guide pager and then routes the user onward. onCreate reads deep-link extras
 * from the launching intent, inflates four "new install" pages or three upgrade pages, builds one
 * dot indicator per page and wires the adapter and page listener. Only the last page's close
 * button gets startButtonClickListener, which picks a destination from those extras if a login
 * phone is stored, or the login screen otherwise, and then finishes the guide.
 */
package com.elravo.ifa.app.standard.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.account.LoginIndexActivity;
import com.elravo.ifa.app.standard.ui.invest.ProjectDetailFixedActivity;
import com.elravo.ifa.app.standard.ui.invest.ProjectDetailMarketActivity;
import com.elravo.ifa.app.standard.ui.invest.TradeDetailActivity;
import com.elravo.ifa.app.standard.ui.policy.ProjectPolicyActivity;
import com.elravo.ifa.app.standard.ui.product.ProductDetailNewActivity;
import com.elravo.ifa.app.standard.ui.product.ProductDetailWebActivity;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.AppPrefs;

import java.util.ArrayList;
import com.elravo.king.framework.util.AppInfo;

/**
 * 应用程序引导画面
 */
public class GuideActivity extends BaseActivity {

	/**
	 * Holds the guide pages; the adapter adds and removes these same View objects, so they must
	 * not be re-inflated while the pager is in use.
	 */
	private ViewPager viewPager;
	private ArrayList<View> guideViews;
	private ViewGroup indicatorGroup;
	/**
	 * One dot per guide page, same length and order as guideViews, so the page index in
	 * onPageSelected maps straight to a dot.
	 */
	private ImageView[] indicatorImages;
	private String productId;
	/**
	 * 是否是全新安装新版本
	 */
	private boolean isNewInstall = false;
	private String transactionId;
	private String pageFlag;
	private String investId = "";
	private String assetType = "";
	private String productWebUrl = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setPageName("引导页");

		LayoutInflater mInflater = getLayoutInflater();
		guideViews = new ArrayList<View>();

	
		// Must run before the pages are shown, since the close-button handler reads the fields it
		// fills.
		readLaunchExtras();

		// 判断是新装还是老升级
		if (AppPrefs.getExistVersion(getApplicationContext()) == 0) {
			isNewInstall = true;
			// 更换布局文件
			guideViews.add(mInflater.inflate(R.layout.guide_page1_new, null));
			guideViews.add(mInflater.inflate(R.layout.guide_page2_new, null));
			guideViews.add(mInflater.inflate(R.layout.guide_page3_new, null));
			guideViews.add(mInflater.inflate(R.layout.guide_page4_new, null));

		} else {
			guideViews.add(mInflater.inflate(R.layout.guide_page1, null));
			guideViews.add(mInflater.inflate(R.layout.guide_page2, null));
			guideViews.add(mInflater.inflate(R.layout.guide_page3, null));

		}
		// Sized from the page list, so four dots for a fresh install and three for an upgrade.
		indicatorImages = new ImageView[guideViews.size()];
		indicatorGroup = (ViewGroup) findViewById(R.id.viewGroup);
		viewPager = (ViewPager) findViewById(R.id.guidePages);

		for (int i = 0; i < guideViews.size(); i++) {
			ImageView indicatorImageView = new ImageView(GuideActivity.this);
			// LayoutParams sizes are in pixels, so each dot is 16 by 16 px with 8 px on each side.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(16, 16);
			lp.setMargins(8, 0, 8, 0);
			indicatorImageView.setLayoutParams(lp);
			indicatorImages[i] = indicatorImageView;
			if (i == 0) {
				indicatorImages[i].setBackgroundResource(R.drawable.page_indicator_selected);
			} else {
				indicatorImages[i].setBackgroundResource(R.drawable.page_indicator_normal);
			}
			indicatorGroup.addView(indicatorImages[i]);
		}

		viewPager.setAdapter(new GuidePagerAdapter());
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());

		// Records the running version name and clears the "guide_activity" flag once the guide has
		// been shown.
		AppPrefs.setUnforceUpdateVersion(getApplicationContext(), AppInfo.getVersionName(this));
		AppPrefs.setBoolean(getApplicationContext(), "guide_activity", false);

	}

	/**
	 * 不考虑UI初始化 业务初始化
	 */
	private void readLaunchExtras() {

		Intent intent_boot = getIntent();
		// When extras are absent, the "" defaults stay; when present, a missing key yields null,
		// and TextUtils.isEmpty later treats both the same.
		if (null != intent_boot && null != intent_boot.getExtras()) {
			transactionId = intent_boot.getExtras().getString("orderFlag");
			productId = intent_boot.getExtras().getString("productId");
			pageFlag = intent_boot.getExtras().getString("pageFlag");
			investId = intent_boot.getExtras().getString("assetid");
			assetType = intent_boot.getExtras().getString("assettype");
			productWebUrl = intent_boot.getExtras().getString("securl");
		}
	}

	class GuidePagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(guideViews.get(arg1));

		}

		@Override
		public int getCount() {
			return guideViews.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(guideViews.get(arg1));

			if (isNewInstall) {
				if (arg1 == (guideViews.size() - 1)) {
					Button button = (Button) arg0.findViewById(R.id.btn_closeGuide);
					button.setOnClickListener(startButtonClickListener);
				}
			} else {
				if (arg1 == (guideViews.size() - 1)) {
					Button button = (Button) arg0.findViewById(R.id.btn_close_guide);
					button.setOnClickListener(startButtonClickListener);
				}
			}
			return guideViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The object returned by instantiateItem is the page View itself, so identity
			// comparison is enough.
			return (arg0 == arg1);
		}

	}

	/**
	 * 设置小点背景选择事件
	 * 
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Resets every dot each time, so exactly one dot (the selected index) shows the
			// selected drawable.
			for (int i = 0; i < indicatorImages.length; i++) {

				if (arg0 != i) {
					indicatorImages[i].setBackgroundResource(R.drawable.page_indicator_normal);
				} else {
					indicatorImages[i].setBackgroundResource(R.drawable.page_indicator_selected);
				}
			}
		}

	}

	/**
	 * 按钮单击事件
	 */
	private View.OnClickListener startButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();

			if (AppPrefs.hasLoginPhone(getApplicationContext())) {

				Intent des_intent = new Intent();
				// Extras are checked in a fixed priority: transaction, then product, then asset,
				// then web URL, else the main screen with pageFlag passed through.
				if (!TextUtils.isEmpty(transactionId)) {

					des_intent.setClass(GuideActivity.this, TradeDetailActivity.class);
					des_intent.putExtra("transactionId", transactionId);

				} else if (!TextUtils.isEmpty(productId)) {

					des_intent.setClass(GuideActivity.this, ProductDetailNewActivity.class);
					des_intent.putExtra("loginWayFlag", "autologin");
					des_intent.putExtra("isscheme", true);
					des_intent.putExtra("id", productId);

				} else if (!TextUtils.isEmpty(investId)) {

					// String.valueOf turns a null assetType into "null", which falls to the
					// default case instead of throwing in the switch; for example "3" opens the
					// fixed-project detail and "7" opens MainActivity.
					switch (String.valueOf(assetType)) {
						case "1":
						case "3":
							des_intent.setClass(GuideActivity.this, ProjectDetailFixedActivity.class);
							break;
						case "2":
							des_intent.setClass(GuideActivity.this, ProjectDetailMarketActivity.class);
							break;
						case "4":
							des_intent.setClass(GuideActivity.this, ProjectPolicyActivity.class);
							break;
						default:
							des_intent.setClass(GuideActivity.this, MainActivity.class);
							des_intent.putExtra("loginWayFlag", "autologin");
							break;
					}

					if (des_intent != null) {
						des_intent.putExtra("assetType", assetType);
						des_intent.putExtra("investId", investId);
					}

				} else if (!TextUtils.isEmpty(productWebUrl)) {

					des_intent.setClass(GuideActivity.this, ProductDetailWebActivity.class);
					des_intent.putExtra("isscheme", true);
					des_intent.putExtra("productweburl", productWebUrl);

				} else {
					des_intent.setClass(GuideActivity.this, MainActivity.class);
					des_intent.putExtra("loginWayFlag", "autologin");
					des_intent.putExtra("pageFlag", pageFlag);

				}

				startActivity(des_intent);

			} else {

				intent.setClass(GuideActivity.this, LoginIndexActivity.class);
				startActivity(intent);
			}
			// The guide is finished on both branches, so back from the next screen does not return
			// to it.
			finish();

		}
	};

	@Override
	public void onDestroy() {
		if (guideViews != null) {
			guideViews = null;
		}
		super.onDestroy();

	}

}
