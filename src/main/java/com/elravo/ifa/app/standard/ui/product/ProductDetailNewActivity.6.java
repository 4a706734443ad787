package com.elravo.ifa.app.standard.ui.product;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.FundManagerModel;
import com.elravo.ifa.app.standard.model.InsuranceModel;
import com.elravo.ifa.app.standard.model.ProductDetailMoreModel;
import com.elravo.ifa.app.standard.model.ProductDetailNewModel;
import com.elravo.ifa.app.standard.photo.image.PhotoSelectionState;
import com.elravo.ifa.app.standard.stats.AnalyticsFacade;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.elravo.ifa.app.standard.ui.view.MyGridView;
import com.elravo.ifa.app.standard.ui.view.MyScrollView;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 产品详情（新）
 */
public class ProductDetailNewActivity extends BaseHeadActivity implements MyScrollView.ScrollListener {

	private String productId = "";
	/**
	 * 是否来自于方案
	 */
	private boolean expanded = false;

	/** 熙财数据. */
	private View sectionViewOne;

	/** 非储蓄险上一结算周期熙财数据. */
	private View sectionViewTwo;

	/** 储蓄险保险公司获取 到的产品数据. */
	private View sectionViewThree;

	/** 年金险投资分布. */
	private View sectionViewFour;

	/** 意外险缴费方式. */
	private View sectionViewFive;

	/** 互联网理财信息. */
	private View sectionViewSix;

	/** 货币基金信息. */
	private View sectionViewSeven;

	/** 信息被隐藏了. */
	private View sectionViewEight;

	/** The button. */
	private Button actionButton;

	private TextView actionText;

	/** The sign. */
	private TextView actionTip;

	private TextView titleText;

	/** The detail model. */
	ProductDetailNewModel detailModel;

	/** The insurance. */
	private InsuranceModel insurance;

	private FundManagerModel fundManager;

	private TextView bannerTitle;

	private TextView bannerSubtitle;

	private View firstLineView, infoDividerTwo;

	private TextView firstLegendText, bondText, areaLabelText, areaValueText,
			hsLabelText, hsValueText;

	private LinearLayout  bottomLayout,botListContainer;

	private LinearLayout  productVideoLayout,productVideoListLayout,earningTrendPanel, buttonLayout;

	private LinearLayout infoLayoutTwo, infoLayoutThree, distributionContainer;
	private LinearLayout expandLayout, contentLayout;
	private LinearLayout agreementLayout, benefitRatePanel;
	private LinearLayout earningPictureLayout, lifeMapLayout, lifeMapContainer;
	private RelativeLayout rightLayout, bottomPanel2, bannerLayout;

	private ImageView earningImage;
	private TextView  oneYearText,halfYearText,
			oneSeasonText, fromStartText,lifeMapNameText;

	private MyGridView gridView;
	private View linkView;
	private ViewPager chartPager;


	/** 产品其他产品信息. */
	private List<ProductDetailMoreModel> moreProducts = new ArrayList<ProductDetailMoreModel>();
	
	/** 根据产品id拿到产品详情. */
	public void loadProductDetail(final String id) {
		showProgressDialog();
		Map<String, String> map = new HashMap<String, String>(1);
		map.put("product_id", id);
		String rpcRequest = JsonRpc.buildRequest("1",
				"product.noah_product_detail", map);
		runInBackground(new InternetResultHandler(rpcRequest, false) {
			@Override
			public void hidenProgress() {
				hideProgressDialog();
			}

			@Override
			public void showErrorLayout(boolean show) {
				if (show) {
					// The message comes from the handler's own stored result, not from the
					// processResult argument.
					String text=ApiConverter.getRpcError(this.result).getMessage();
					showErrorMessage(text);
				} else
					hideErrorMessage();
			}

			@Override
			public void processResult(String result) {
				if (ApiConverter.isSuccess(result)) {
					List<ProductDetailNewModel> model = new ArrayList<ProductDetailNewModel>();
					model = ApiConverter.ConverProductDetail(result);

					// A null or empty result list leaves the screen unchanged.
					if (model != null && model.size() > 0) {

						// Pending messages with code 4000 are dropped once a detail arrives.
						// finish and onDestroy drop them again.
						removeMessages(4000);
						showBottomPanel(true);
						detailModel = model.get(0);
						// show_type must parse as an int, because Integer.parseInt throws
						// NumberFormatException on anything else.
						showStubView(Integer.parseInt(detailModel.getShow_type()));
						titleText.setText(detailModel.getProduct_name());
						List<ProductDetailMoreModel> more = detailModel.getRelate_product();
						// The old related products are cleared first. A new adapter is set only
						// when the response brings related products.
						moreProducts.clear();
						if (more != null && more.size() > 0) {
							moreProducts.addAll(more);
							gridView.setAdapter(new ProductTypeAdapter());
						}

						insurance = ApiConverter
								.ConverInsurance(detailModel.getBjson());

						if (insurance != null) {
							showContainerLayoutTwo(insurance);
						} else {
							contentLayout.setVisibility(View.VISIBLE);
							infoLayoutThree.setVisibility(View.VISIBLE);
						}
						// The earnings picture is shown for image type 1106 or product category 1
						// or 2. Nothing here hides it again.
						if ("1106".equals(detailModel.getImage_Type())
								|| ("2".equals(detailModel.getProduct_category()))
								|| ("1".equals(detailModel.getProduct_category()))) {
							earningPictureLayout.setVisibility(View.VISIBLE);
						}
						// A null or empty button text or tip keeps whatever text the view already
						// holds.
						if (!"".equals(detailModel.getBtn_text())
								&& detailModel.getBtn_text() != null) {
							actionText.setText(detailModel.getBtn_text());
						}

						if (!"".equals(detailModel.getBtn_tip())
								&& detailModel.getBtn_tip() != null) {

							actionTip.setText(detailModel.getBtn_tip());
						}

					}
				} else {
					RpcError error = ApiConverter.getRpcError(result);
					onInternetError(error);
				}
			}
		});
	}

	

	/** 底部栏是否显示. */
	public void showBottomPanel(boolean flag){
		// This only ever shows the panel, so passing false leaves it as it is. scrollIng is the
		// place that hides it.
		if(flag){
			bottomPanel2.setVisibility(View.VISIBLE);
		}
	}
	/** 是否是数字字符串. */
	public boolean isNumeric(String str) {
		// The pattern allows zero digits, so an empty string counts as numeric. A null argument
		// throws NullPointerException from Pattern.matcher.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	@Override
	public void onViewClicked(int id) {
		switch (id) {
		case R.id.product_about:
			int width =  this.getWindowManager().getDefaultDisplay().getWidth();
			int height = this.getWindowManager().getDefaultDisplay().getHeight();
			// Only category 4 passes the insurance history rate to the dialog. Other categories
			// open it with an empty string.
			if ("4".equals(detailModel.getProduct_category())) {
				RateHistoryDialog dialog = new RateHistoryDialog(
						this, width, height, insurance.getHistory_benefit_rate());
				dialog.show();
			} else {
				RateHistoryDialog dialog = new RateHistoryDialog(this,
						width, height, "");
				dialog.show();
			}

			break;

		case R.id.product_history_rates:
			// A missing or empty rate URL makes the click do nothing.
			if (StringUtils.isEmpty(detailModel.getBenefit_rate_url())) {
				return;
			}
			Intent intent = new Intent(ProductDetailNewActivity.this,
					CommonWebActivity.class);
			intent.putExtra("url", detailModel.getBenefit_rate_url());
			intent.putExtra("encrypt", false);
			this.startActivity(intent);
			break;
		case R.id.product_fund_mangers:
			// Without a fund manager the banner click does nothing.
			if (fundManager != null) {
				Intent fundmanger = new Intent(ProductDetailNewActivity.this,
						CommonWebActivity.class);
				fundmanger.putExtra("url", fundManager.getUrl());
				fundmanger.putExtra("encrypt", false);
				startActivity(fundmanger);
			}
			break;
		}
	}

	/** Show stub view.
	 * 
	 * @param index */
	public void showStubView(int index) {
		if (index == 1) {
			sectionViewOne.setVisibility(View.VISIBLE);
			sectionViewTwo.setVisibility(View.GONE);
			sectionViewThree.setVisibility(View.GONE);
			sectionViewFour.setVisibility(View.GONE);
			sectionViewFive.setVisibility(View.GONE);
			sectionViewSix.setVisibility(View.GONE);
			sectionViewSeven.setVisibility(View.GONE);
			sectionViewEight.setVisibility(View.GONE);

		} else if (index == 2) {
			sectionViewOne.setVisibility(View.GONE);
			sectionViewTwo.setVisibility(View.VISIBLE);
			sectionViewThree.setVisibility(View.GONE);
			sectionViewFour.setVisibility(View.GONE);
			sectionViewFive.setVisibility(View.GONE);
			sectionViewSix.setVisibility(View.GONE);
			sectionViewSeven.setVisibility(View.GONE);
			sectionViewEight.setVisibility(View.GONE);

		} else if (index == 31) {
			sectionViewOne.setVisibility(View.GONE);
			sectionViewTwo.setVisibility(View.GONE);
			sectionViewThree.setVisibility(View.VISIBLE);
			sectionViewFour.setVisibility(View.GONE);
			sectionViewFive.setVisibility(View.GONE);
			sectionViewSix.setVisibility(View.GONE);
			sectionViewSeven.setVisibility(View.GONE);
			sectionViewEight.setVisibility(View.GONE);

		} else if (index == 32) {
			sectionViewOne.setVisibility(View.GONE);
			sectionViewTwo.setVisibility(View.GONE);
			sectionViewThree.setVisibility(View.GONE);
			sectionViewFour.setVisibility(View.VISIBLE);
			sectionViewFive.setVisibility(View.GONE);
			sectionViewSix.setVisibility(View.GONE);
			sectionViewSeven.setVisibility(View.GONE);
			sectionViewEight.setVisibility(View.GONE);

		} else if (index == 33) {
			sectionViewOne.setVisibility(View.GONE);
			sectionViewTwo.setVisibility(View.GONE);
			sectionViewThree.setVisibility(View.GONE);
			sectionViewFour.setVisibility(View.GONE);
			sectionViewFive.setVisibility(View.VISIBLE);
			sectionViewSix.setVisibility(View.GONE);
			sectionViewSeven.setVisibility(View.GONE);
			sectionViewEight.setVisibility(View.GONE);
		} else if (index == 34) {
			sectionViewOne.setVisibility(View.GONE);
			sectionViewTwo.setVisibility(View.GONE);
			sectionViewThree.setVisibility(View.GONE);
			sectionViewFour.setVisibility(View.GONE);
			sectionViewFive.setVisibility(View.GONE);
			sectionViewSix.setVisibility(View.VISIBLE);
			sectionViewSeven.setVisibility(View.GONE);
			sectionViewEight.setVisibility(View.GONE);
		} else if (index == 35) {
			sectionViewOne.setVisibility(View.GONE);
			sectionViewTwo.setVisibility(View.GONE);
			sectionViewThree.setVisibility(View.GONE);
			sectionViewFour.setVisibility(View.GONE);
			sectionViewFive.setVisibility(View.GONE);
			sectionViewSix.setVisibility(View.GONE);
			sectionViewSeven.setVisibility(View.VISIBLE);
			sectionViewEight.setVisibility(View.GONE);
		} else if (index == 4) {
			sectionViewOne.setVisibility(View.GONE);
			sectionViewTwo.setVisibility(View.GONE);
			sectionViewThree.setVisibility(View.GONE);
			sectionViewFour.setVisibility(View.GONE);
			sectionViewFive.setVisibility(View.GONE);
			sectionViewSix.setVisibility(View.GONE);
			sectionViewSeven.setVisibility(View.GONE);
			sectionViewEight.setVisibility(View.VISIBLE);
		}
	}

	/** Reload - 重新加载 */
	@Override
	public void onReload() {
		showProgressDialog();

		Map<String, String> map = new HashMap<String, String>(1);

		map.put("product_id", productId);
		String rpcRequest = JsonRpc.buildRequest("1",
				"product.noah_product_detail", map);

		runInBackground(new InternetResultHandler(rpcRequest, false) {
			@Override
			public void hidenProgress() {
				hideProgressDialog();
			}

			@Override
			public void showErrorLayout(boolean show) {
				// The failure message carries its own retry listener, so each tap on it calls
				// onReload again.
				if (show) {
					showErrorMessage(R.string.get_failure_tips,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									onReload();
								}
							});
				} else
					hideErrorMessage();
			}

			@Override
			public void processResult(String result) {
				// Unlike loadProductDetail, a reload refreshes detailModel and the insurance
				// section only. Title, related products, section choice and button texts stay as
				// they were.
				if (ApiConverter.isSuccess(result)) {
					List<ProductDetailNewModel> model = new ArrayList<ProductDetailNewModel>();
					model = ApiConverter.ConverProductDetail(result);
					if (model != null && model.size() > 0) {
						detailModel = model.get(0);

						insurance = ApiConverter.ConverInsurance(detailModel
								.getBjson());

						if (insurance != null) {
							showContainerLayoutTwo(insurance);
						} else {
							contentLayout.setVisibility(View.VISIBLE);
							infoLayoutThree.setVisibility(View.VISIBLE);

						}
					}
				} else {
					RpcError error = ApiConverter.getRpcError(result);
					onInternetError(error);
				}
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		removeMessages(4000);
	}
	
	/** 拨打电话.  */
	public void callPhone() {
		Intent intent = null;
		try {
			// ACTION_DIAL only opens the dialer with the number filled in and places no call.
			// Failures such as no dialer app are caught and only logged.
			intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:"+UserSession.userInfo.faPhone));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHeadTitle("产品详情");
		sectionViewOne = findViewById(R.id.stub_first);
		sectionViewTwo = findViewById(R.id.stub_second);
		sectionViewThree = findViewById(R.id.stub_third_1);
		sectionViewFour = findViewById(R.id.stub_third_2);
		sectionViewFive = findViewById(R.id.stub_third_3);
		sectionViewSix = findViewById(R.id.stub_third_4);
		sectionViewSeven = findViewById(R.id.stub_third_5);
		sectionViewEight = findViewById(R.id.stub_fourth);

		productId = this.getIntent().getStringExtra("id");
		// isscheme defaults to false, so back handling only restarts MainActivity when the caller
		// set it.
		expanded = this.getIntent().getBooleanExtra("isscheme", false);
		actionButton = (Button) this.findViewById(R.id.common_head_share);
		actionText = (TextView) findViewById(R.id.btn);
		actionTip = (TextView) findViewById(R.id.btn_sign);
		rightLayout = (RelativeLayout) this
				.findViewById(R.id.product_showyellow);
		bottomLayout = (LinearLayout) this.findViewById(R.id.yellow_value);
		titleText = (TextView) this.findViewById(R.id.yellow_show);
		contentLayout = (LinearLayout) findViewById(R.id.content_layout);
		bottomPanel2 = (RelativeLayout) this.findViewById(R.id.bottom_panel);
		productVideoLayout = (LinearLayout) this.findViewById(R.id.product_video);
		productVideoListLayout = (LinearLayout) this.findViewById(R.id.product_video_list);
		distributionContainer = (LinearLayout) this.findViewById(R.id.user_bottom);

		infoLayoutTwo = (LinearLayout) this
				.findViewById(R.id.product_super_timesign);
		infoLayoutThree = (LinearLayout) this
				.findViewById(R.id.product_super_time);
		benefitRatePanel = (LinearLayout) this
				.findViewById(R.id.product_history_rates);
		bindClick(R.id.product_history_rates);
		agreementLayout = (LinearLayout) this
				.findViewById(R.id.product_agreement);
		expandLayout = (LinearLayout) this
				.findViewById(R.id.link_panel);
		linkView = this
				.findViewById(R.id.lingk_view);
		bannerLayout = (RelativeLayout) this
				.findViewById(R.id.product_fund_mangers);
		bindClick(R.id.product_fund_mangers);
		bannerTitle = (TextView) this.findViewById(R.id.fund_mangers_names);
		bannerSubtitle = (TextView) this.findViewById(R.id.fund_mangers_sign);
		buttonLayout = (LinearLayout) this
				.findViewById(R.id.onproduct_information);
		earningPictureLayout = (LinearLayout) this
				.findViewById(R.id.earning_picture);
		earningImage = (ImageView) this.findViewById(R.id.earning_image);
		lifeMapLayout = (LinearLayout) this
				.findViewById(R.id.product_life_map);
		lifeMapContainer = (LinearLayout) this
				.findViewById(R.id.product_life_mapline);
		lifeMapNameText = (TextView) this.findViewById(R.id.product_life_mapname);
		firstLineView=(View)this.findViewById(R.id.txtone_line_color);

		infoDividerTwo=(View)this.findViewById(R.id.txttwo_line_color);
		firstLegendText = (TextView) this.findViewById(R.id.txt_item1);
		bondText = (TextView) this.findViewById(R.id.txt_item2);
		areaLabelText = (TextView) this.findViewById(R.id.txt_labelArea);
		areaValueText = (TextView) this.findViewById(R.id.txt_areaValue);
		hsLabelText = (TextView) this.findViewById(R.id.txt_labelHS);
		hsValueText = (TextView) this.findViewById(R.id.txt_hSValue);

		botListContainer = (LinearLayout) this
				.findViewById(R.id.product_detail_saletime);
		earningTrendPanel = (LinearLayout) this
				.findViewById(R.id.product_trend_chart);
		chartPager=(ViewPager)this.findViewById(R.id.vp_chartParent);
		
		oneSeasonText = (TextView) this.findViewById(R.id.txt_oneSeason);
		oneYearText = (TextView) this.findViewById(R.id.txt_oneYear);
		halfYearText = (TextView) this.findViewById(R.id.txt_halfYear);
		fromStartText =(TextView) this.findViewById(R.id.txt_fromStart);

		gridView = (MyGridView) findViewById(R.id.Product_type);

		gridView.setOnItemClickListener(new MoreProductClickListener());

		backClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When opened from a plan, backing out restarts MainActivity on its product page
				// with the autologin flag. The flag is cleared first so a second back press
				// finishes normally.
				if (expanded) {

					Intent intent = new Intent();
					intent.setClass(ProductDetailNewActivity.this, MainActivity.class);
					intent.putExtra("loginWayFlag", "autologin");
					intent.putExtra("pageFlag", "product");
					startActivity(intent);
					expanded = false;
					finish();
				} else {
					finish();
				}
			}
		};

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		removeMessages(4000);
	}

	class MoreProductClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// productId is updated before loading, so onReload retries the product picked last
			// rather than the one the activity opened with.
			productId = moreProducts.get(position).getProductId();
			loadProductDetail(moreProducts.get(position).getProductId());
		}
	}

	/** 产品类型的适配器.
	 */
	private class ProductTypeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return moreProducts.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns the position itself, not the ProductDetailMoreModel. Callers read
			// moreProducts directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProductTypeViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ProductTypeViewHolder();
				convertView = createItemView(viewHolder);
			} else {
				// Recycled views carry their holder as the tag, set in createItemView.
				Object obj = convertView.getTag();
				if (obj instanceof ProductTypeViewHolder)
					viewHolder = (ProductTypeViewHolder) obj;
			}
			viewHolder.nameText
					.setText(moreProducts.get(position).getName());
			// A selected item gets light text on a red background, and the rest get dark text on a
			// near-white background.
			if (moreProducts.get(position).getISelect()) {
				viewHolder.nameText.setTextColor(Color.parseColor("#f5f5f5"));
				viewHolder.backgroundLayout.setBackgroundColor(Color
						.parseColor("#e2332f"));
			} else {
				viewHolder.nameText.setTextColor(Color.parseColor("#693f3e"));
				viewHolder.backgroundLayout.setBackgroundColor(Color
						.parseColor("#fbf8f8"));
			}
			return convertView;
		}

		/** Creates the item view. */
		private View createItemView(ProductTypeViewHolder viewHolder) {
			View convertView = ProductDetailNewActivity.this.getLayoutInflater()
					.inflate(R.layout.product_type_item, null);
			viewHolder.nameText = (TextView) convertView
					.findViewById(R.id.product_type_name);
			viewHolder.backgroundLayout = (RelativeLayout) convertView
					.findViewById(R.id.product_type_back);
			convertView.setTag(viewHolder);
			return convertView;
		}

		/** 产品类型的视图模式. */
		class ProductTypeViewHolder {

			/** The background layout. */
			RelativeLayout backgroundLayout;

			/** The name text. */
			TextView nameText;

		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls read the new extras. Only productId is refreshed
		// from them.
		this.setIntent(intent);
		productId=this.getIntent().getStringExtra("id");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsFacade.setUserId("产品详情");
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsFacade.setChannel("产品详情");
		// The float window is toggled when prefs ask for user info and status, or when the photo
		// selection index is 1001.
		if(AppPrefs.isNeedUserInfoAndStatus(this)||PhotoSelectionState.selectedIndex==1001)
			toggleFloatWindow();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    // Only the back key with expanded set is consumed here. Every other key, including back
	    // when not expanded, goes to the default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {  
				 if (expanded) {
					Intent intent = new Intent();
					intent.setClass(ProductDetailNewActivity.this, MainActivity.class);
					intent.putExtra("loginWayFlag", "autologin");
					intent.putExtra("pageFlag", "product");
					startActivity(intent);
					expanded = false;
					finish();
					return true;
				 }
	    }  
	    return super.onKeyDown(keyCode, event);  
	}

	@Override
	public void scrollIng(int top, boolean isDown) {
		// Scrolling down runs checkUpdate. Scrolling up hides the bottom panel, but only once the
		// content is past the top (top > 0).
		if (isDown) {
			checkUpdate();
		} else {
			if (top > 0) {
				bottomPanel2.setVisibility(View.GONE);
			}
		}
	}

	/** 产品详情页的  自定义页变动类. \n
	 * - 重写ViewPager的PageTransformer类\n
	 */
	private class ZoomPageTransformer implements ViewPager.PageTransformer {
		
		/*transformPage(View view, float position) * -参数view是当页的View视图，position是页面的偏移 \n
			 A)position<-1  表示页面在左侧且不可见 \n
			 B)position=-1  表示页面在左侧且可见 \n
			 C)position=0  表示页面占据屏幕 \n
			 D)position=1  表示页面在右侧且可见 \n
			 E)position>1  表示页面在右侧且不可见 \n
			position的值在[-1,1]之间为相邻页面*/
		@Override
		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();
			int pageHeight = view.getHeight();
			float MIN_SCALE = 0.85f;
			float MIN_ALPHA = 0.5f;
			// Worked example: position 0.1 gives scaleFactor max(0.85, 0.9) = 0.9. From |position|
			// 0.15 onward the page stays at the 0.85 floor.
			float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
			float vertMargin = pageHeight * (1 - scaleFactor) / 2;
			float horzMargin = pageWidth * (1 - scaleFactor) / 2;
			
			// Shifts the shrunken page back toward the centre page. With a 1000x600 page at scale
			// 0.9, horzMargin is 50 and vertMargin is 30, so a left page moves by 50 - 15 = 35 and
			// a right page by -35.
			if (position < 0) {
				view.setTranslationX(horzMargin - vertMargin / 2);
			}else {
				view.setTranslationX(-horzMargin + vertMargin / 2);
			}
			view.setScaleX(scaleFactor);
			view.setScaleY(scaleFactor);
			// Alpha maps the scale range [0.85, 1] onto [0.5, 1]. For scale 0.9 that is 0.5 + 0.05
			// / 0.15 * 0.5 ≈ 0.67, and for scale 0.85 it is 0.5.
			view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE)
                /(1 - MIN_SCALE) * (1 - MIN_ALPHA));
		}
	}
}
