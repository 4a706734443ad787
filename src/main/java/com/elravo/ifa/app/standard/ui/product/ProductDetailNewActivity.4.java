package com.elravo.ifa.app.standard.ui.product;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.AppConfig;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.ActionBarModel;
import com.elravo.ifa.app.standard.model.InsuranceModel;
import com.elravo.ifa.app.standard.model.ProductDetailNewModel;
import com.elravo.ifa.app.standard.model.ProductRateListModel;
import com.elravo.ifa.app.standard.model.RateListItemModel;
import com.elravo.ifa.app.standard.model.RiskRab;
import com.elravo.ifa.app.standard.photo.image.PhotoSelectionState;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;
import com.elravo.ifa.app.standard.ui.pay.OrderConfirmActivity;
import com.elravo.ifa.app.standard.ui.policy.PolicyConfirmActivity;
import com.elravo.ifa.app.standard.ui.reserve.MyReserveActivity;
import com.elravo.ifa.app.standard.ui.view.MyScrollView;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.widget.ConfirmDialog;
import com.elravo.king.framework.widget.NoahLineChart_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProductDetailNewActivity extends BaseHeadActivity implements
		MyScrollView.ScrollListener {

    private TextView oneSeasonText;
    private TextView halfYearText;
    private TextView oneYearText;
    private TextView allText;
    private ViewPager mPager;
    private List<NoahLineChart_2> mPageViews;        // 图表
    private List<Boolean> isChartLoad;
    private ConfirmDialog alertDialog2;
    private RiskRab rab;
	private ViewPager mViewPager;
	private TextView thridTextBase;
	private RelativeLayout mCircleParent;
	private RelativeLayout dataRow2;
	private RelativeLayout dataRow3;
	private RelativeLayout dataRow4;
	private RelativeLayout dataRow5;
	private RelativeLayout dataRow6;
	private TextView circleLabel1;
	private TextView circleLabel2;
	private TextView circleLabel3;
	private TextView circleLabel4;
	private TextView circleLabel5;
	private ProductRateListModel rateList2;
	private List<RateListItemModel> rateList;
	private ActionBarModel actionbarModel;
	private List<View> mViews;
	ProductDetailNewModel detailModel;
	private InsuranceModel insuranceModel;
	String[] labels;
	private Button actionButton;
	private TextView firstText;
	private TextView secondText;
	private LinearLayout actionLayout;
	private RelativeLayout bottomPanel2;
	private LinearLayout detailLayout;
	private String producId = "";
	private int pageIndex = 0;

	// Scales and fades the side pages of the circle pager
	private class ZoomPageTransformer implements ViewPager.PageTransformer {

		@Override
		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();
			int pageHeight = view.getHeight();
			// Scale is 1 at the centred page (position 0) and bottoms out at 0.85 once |position|
			// reaches 0.15, so side pages all show at 85% size.
			float scaleFactor = Math.max(0.85f, 1 - Math.abs(position));
			float vertMargin = pageHeight * (1 - scaleFactor) / 2;
			float horzMargin = pageWidth * (1 - scaleFactor) / 2;

			// Side pages are shifted back toward the centre by the shrunk width less half the
			// shrunk height; for a 300x400 page at scale 0.85 that is 22.5 - 15 = 7.5 px.
			if (position < 0) {
				view.setTranslationX(horzMargin - vertMargin / 2);
			} else {
				view.setTranslationX(-horzMargin + vertMargin / 2);
			}

			view.setScaleX(scaleFactor);
			view.setScaleY(scaleFactor);

			// Maps scale 0.85..1 linearly onto alpha 0.5..1; for example position 0.1 gives scale
			// 0.9 and alpha 0.5 + (0.05 / 0.15) * 0.5, about 0.67.
			view.setAlpha(0.5f + (((scaleFactor - 0.85f) / (1 - 0.85f)) * (1 - 0.5f)));
		}

	}

	private void checkUpdate() {
		// Slides the panel up from 200 px below its place over 800 ms.
		Animation mTopAnimation = new TranslateAnimation(0, 0, 200, 0);
		mTopAnimation.setDuration(800);
		bottomPanel2.startAnimation(mTopAnimation);
		// Made visible straight after the animation starts so the panel appears from its offset
		// position.
		bottomPanel2.setVisibility(View.VISIBLE);
	}

	private void initCircleCharts(final int size) {
		if (size > 0) {
			// The list is reused and cleared so a repeated call does not stack old pages in front
			// of the new ones.
			if (mViews == null) {
				mViews = new ArrayList<View>();
			} else {
				mViews.clear();
			}
			try {
				for (int i = 0; i < size; i++) {

					View view = LayoutInflater.from(this).inflate(
							R.layout.productdetail_top_circleitem, null);
					TextView txtLabel = (TextView) view
							.findViewById(R.id.txt_label);
					TextView txtValue = (TextView) view
							.findViewById(R.id.txt_value);
					TextView txtUnit = (TextView) view
							.findViewById(R.id.txt_unit);

					txtLabel.setText(rateList2.getTop_desc());
					txtValue.setText(rateList.get(i).getVal());
					txtUnit.setText(rateList.get(i).getTail());
					mViews.add(view);
				}
				mCircleParent = (RelativeLayout) findViewById(R.id.thrid_five_rl_circleParent);
				mViewPager = (ViewPager) findViewById(R.id.thrid_five_vp_circleParent);
				thridTextBase = (TextView) findViewById(R.id.thrid_five_text_base);
				thridTextBase.setText(rateList2.getBot_desc());
				// A limit equal to the page count keeps every page attached, so pages are built
				// once and not recreated while swiping.
				mViewPager.setOffscreenPageLimit(size);
				mViewPager.setPageMargin(100);
				// Lets neighbouring pages draw outside the pager's bounds inside mCircleParent,
				// which is why the parent is invalidated on every scroll step below.
				mViewPager.setClipChildren(false);
				mViewPager.setAdapter(new PagerAdapter() {

					@Override
					public void destroyItem(ViewGroup container, int position,
							Object object) {
						if (container.getChildAt(position) != null) {
							container.removeViewAt(position);
						}
					}

					@Override
					public int getCount() {
						return size;
					}

					@Override
					public Object instantiateItem(ViewGroup container,
							int position) {
						if (position < mViews.size()) {
							container.addView(mViews.get(position));

							return mViews.get(position);
						}
						return null;
					}

					@Override
					public boolean isViewFromObject(View arg0, Object arg1) {
						return arg0 == arg1;
					}

				});
				// Opens on the middle of five pages; ViewPager clamps the index when there are
				// fewer pages.
				mViewPager.setCurrentItem(2);
				mViewPager.setPageTransformer(false, new ZoomPageTransformer());

				mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
						// The parent repaints so the side pages drawn outside the pager follow the
						// scroll.
						mCircleParent.invalidate();
					}

					@Override
					public void onPageSelected(int position) {
						updateIndicators(position);
					}
				});
				// Touches on the visible side pages land on the parent, so they are forwarded to
				// make swipes anywhere in the circle area move the pager.
				mCircleParent.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						return mViewPager.dispatchTouchEvent(arg1);
					}
				});

				// Rows 2 to 6 select pages 0 to 4 in order.
				dataRow2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mViewPager.setCurrentItem(0);

					}
				});
				dataRow3.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mViewPager.setCurrentItem(1);

					}
				});
				dataRow4.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mViewPager.setCurrentItem(2);

					}
				});
				dataRow5.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mViewPager.setCurrentItem(3);

					}
				});
				dataRow6.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mViewPager.setCurrentItem(4);

					}
				});
				// Reads entries 0 to 4 whatever size is, so this step expects rateList to hold at
				// least five items; any exception skips the rest of the setup and is only printed.
				circleLabel1.setText(rateList.get(0).getStart());
				circleLabel2.setText(rateList.get(1).getStart());
				circleLabel3.setText(rateList.get(2).getStart());
				circleLabel4.setText(rateList.get(3).getStart());
				circleLabel5.setText(rateList.get(4).getStart());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void toggleFloatWindow() {
		// Clears the photo selection to -1 before the user info and status batch is queued off the
		// UI thread.
		PhotoSelectionState.selectedIndex = -1;
		final String request = getHomeRequest();
		runInBackground(new Runnable() {

			@Override
			public void run() {
				runBatchQuery(request, false);
			}
		});
	}

    private void requestEarningTrend(final int time) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("product_id", producId);
        // The server's time value is one-based, so tab index 0 sends "1" and index 3 sends "4".
        params.put("time", "" + (time + 1));

        final String request = JsonRpc.buildRequest("1",
                "product.product_earning_trend_point", params);

        runInBackground(new Runnable() {
            @Override
            public void run() {
                runBatchQuery(request, false);
            }
        });

    }

    private String getHomeRequest() {
        ArrayList<String> methods = new ArrayList<String>(2);

        // methods, methods2 and params are matched by position, so all three must keep the same
        // order and length; each call here sends an empty parameter map.
        methods.add("1004");
        methods.add("1003");

        ArrayList<String> methods2 = new ArrayList<String>(2);

        methods2.add("user.get_user_info");
        methods2.add("user.get_user_status");

        ArrayList<HashMap<String, String>> params = new ArrayList<HashMap<String, String>>(
                2);
        HashMap<String, String> nullMap = new HashMap<String, String>(1);
        params.add(nullMap);
        HashMap<String, String> nullMap1 = new HashMap<String, String>(4);
        params.add(nullMap1);
        String request = JsonRpc.buildBatchRequest(methods, methods2, params);

        return request;
    }

    private void showRiskDialog() {
        // Nothing is shown unless the server marks the product with isAlert "1".
        if (rab != null && "1".equals(rab.getIsAlert())) {
            if ("2".equals(rab.getAlertType())) {
                alertDialog2 = new ConfirmDialog(this,
                        3, rab.getContent(),
                        rab.getTitle(), "继续查看", "风险测试", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PiwikTracking.trackPurchase("pritag", "risktestlook",
                                null, detailModel.getProduct_name(), detailModel.getProduct_id(), null, null);
                        alertDialog2.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PiwikTracking.trackPurchase("pritag", "risktestgo",
                                null, detailModel.getProduct_name(), detailModel.getProduct_id(), null, null);
                        Intent intent = new Intent(ProductDetailNewActivity.this,
                                CommonWebActivity.class);

                        // An empty configured URL falls back to the built-in risk evaluation page.
                        if ("".equals(AppConfig.riskTestUrl)) {
                            intent.putExtra("url",
                                    "https://static.wealthapp.example/appview/"
                                            + "riskevaluation/index.html");
                        } else {
                            intent.putExtra("url", AppConfig.riskTestUrl);
                        }
                        intent.putExtra("title", "风险评测");
                        startActivity(intent);
                        alertDialog2.dismiss();
                    }
                });
            } else if ("1".equals(rab.getAlertType())) {
                alertDialog2 = new ConfirmDialog(this,
                        1, rab.getContent(),
                        rab.getTitle(), "取消", "风险测试", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PiwikTracking.trackPurchase("pritag", "risktestlook",
                                null, detailModel.getProduct_name(), detailModel.getProduct_id(), null, null);
                        alertDialog2.dismiss();
                        // In the type "1" dialog, the left button closes this screen as well as
                        // the dialog.
                        finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PiwikTracking.trackPurchase("pritag", "risktestgo",
                                null, detailModel.getProduct_name(), detailModel.getProduct_id(), null, null);
                        Intent intent = new Intent(ProductDetailNewActivity.this,
                                CommonWebActivity.class);

                        if ("".equals(AppConfig.riskTestUrl)) {
                            intent.putExtra("url",
                                    "https://static.wealthapp.example/appview/"
                                            + "riskevaluation/index.html");
                        } else {
                            intent.putExtra("url", AppConfig.riskTestUrl);
                        }
                        intent.putExtra("title", "风险评测");
                        startActivity(intent);
                        alertDialog2.dismiss();
                    }
                });
            } else if ("0".equals(rab.getAlertType())) {
                alertDialog2 = new ConfirmDialog(this,
                        1, rab.getContent(),
                        rab.getTitle(), "继续查看", "风险测试", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PiwikTracking.trackPurchase("pritag", "risktestlook",
                                null, detailModel.getProduct_name(), detailModel.getProduct_id(), null, null);
                        alertDialog2.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PiwikTracking.trackPurchase("pritag", "risktestgo",
                                null, detailModel.getProduct_name(), detailModel.getProduct_id(), null, null);
                        Intent intent = new Intent(ProductDetailNewActivity.this,
                                CommonWebActivity.class);

                        if ("".equals(AppConfig.riskTestUrl)) {
                            intent.putExtra("url",
                                    "https://static.wealthapp.example/appview/"
                                            + "riskevaluation/index.html");
                        } else {
                            intent.putExtra("url", AppConfig.riskTestUrl);
                        }
                        intent.putExtra("title", "风险评测");
                        startActivity(intent);
                        alertDialog2.dismiss();
                    }
                });
            }

            // Alert types other than "0", "1" and "2" build no new dialog, and whatever
            // alertDialog2 already holds is shown if it is not already on screen.
            if(alertDialog2!=null&&!alertDialog2.isShowing()){
                alertDialog2.show();
            }
        }

    }

    final void goToOrder() {
        // Action "12" leads to the reservation screen; every other action goes to purchase.
        if ("12".equals(actionbarModel.getAction())) {
            Intent rservationBuy = new Intent();
            rservationBuy.setClass(ProductDetailNewActivity.this,
                    MyReserveActivity.class);
            rservationBuy.putExtra("product_id", detailModel.getProduct_id());
            startActivity(rservationBuy);
        } else {
            Intent intent = new Intent();
            // Collect type "2" confirms through the policy flow; any other value, including null,
            // uses the order flow.
            if (!"2".equals(detailModel.getCollect_type())) {
                intent.setClass(ProductDetailNewActivity.this,
                        OrderConfirmActivity.class);
            } else {
                intent.setClass(ProductDetailNewActivity.this,
                        PolicyConfirmActivity.class);
            }
            intent.putExtra("product_id", detailModel.getProduct_id());
            // The order source is set only on the purchase path, never for reservations.
            UserSession.orderSource = 3;
            startActivity(intent);
        }

    }

	/**
	 * Single-page variant of the circle pager that binds to the thrid_one views and shows only
	 * rateList entry 0.
	 */
	private void initSingleCharts() {
		if (mViews == null) {
			mViews = new ArrayList<View>();
		} else {
			mViews.clear();
		}
		try {

			View view = LayoutInflater.from(this).inflate(
					R.layout.productdetail_top_circleitem, null);
			TextView txtLabel = (TextView) view.findViewById(R.id.txt_label);
			TextView txtValue = (TextView) view.findViewById(R.id.txt_value);
			TextView txtUnit = (TextView) view.findViewById(R.id.txt_unit);

			txtLabel.setText(rateList2.getTop_desc());
			txtValue.setText(rateList.get(0).getVal());
			txtUnit.setText(rateList.get(0).getTail());
			mViews.add(view);

			mCircleParent = (RelativeLayout) findViewById(R.id.thrid_one_rl_circleParent);
			mViewPager = (ViewPager) findViewById(R.id.thrid_one_vp_circleParent);
			thridTextBase = (TextView) findViewById(R.id.thrid_one_text_base);
			thridTextBase.setText(rateList2.getBot_desc());
			mViewPager.setOffscreenPageLimit(1);
			mViewPager.setPageMargin(100);
			mViewPager.setClipChildren(false);
			mViewPager.setAdapter(new PagerAdapter() {

				@Override
				public void destroyItem(ViewGroup container, int position,
						Object object) {
					if (container.getChildAt(position) != null) {
						container.removeViewAt(position);
					}
				}

				@Override
				public int getCount() {
					return 1;
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					if (position < mViews.size()) {
						container.addView(mViews.get(position));

						return mViews.get(position);
					}
					return null;
				}

				@Override
				public boolean isViewFromObject(View arg0, Object arg1) {
					return arg0 == arg1;
				}

			});
			mViewPager.setPageTransformer(false, new ZoomPageTransformer());
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					mCircleParent.invalidate();
				}

				@Override
				public void onPageSelected(int position) {

				}
			});

			mCircleParent.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return mViewPager.dispatchTouchEvent(event);
				}
			});
			// Only the first label is rebound here, to the single-page layout's view.
			circleLabel1 = (TextView) findViewById(R.id.thrid_one_txt_label1);

			circleLabel1.setText(rateList.get(0).getStart());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

    private void setupChartTabs() {
        mPageViews = new ArrayList<>();
        // Four chart pages, one per tab: index 0 to 3 for the season, half-year, one-year and all
        // tabs.
        for (int i = 0; i < 4; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.chart_item, null);
            NoahLineChart_2 chartView = (NoahLineChart_2) view;
            mPageViews.add(chartView);
        }

        // Parallel to mPageViews; entry i tells whether chart i already has its data.
        isChartLoad = new ArrayList<>();
        for (int i = 0; i < mPageViews.size(); i++) {
            isChartLoad.add(false);
        }
        // Keeps all four charts alive so loaded data survives switching tabs.
        mPager.setOffscreenPageLimit(4);
        mPager.setAdapter(new ChartPagerAdapter(mPageViews));

        oneSeasonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab clicks update the tab style at once; onPageSelected then repeats it when the
                // page actually changes, and it does not fire when the current page is clicked
                // again.
                selectTab(0);
                mPager.setCurrentItem(0);
            }
        });
        halfYearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
                mPager.setCurrentItem(1);
            }
        });
        oneYearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(2);
                mPager.setCurrentItem(2);
            }
        });
        allText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(3);
                mPager.setCurrentItem(3);
            }
        });

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                selectTab(arg0);

                // load each chart page's data only once
                if (!isChartLoad.get(arg0)) {
                    requestEarningTrend(arg0);
                }
            }
        });
    }

    private void requestRiskLevel() {
        HashMap<String, String> se = new HashMap<String, String>(3);
        // The score, level and empty option are fixed values sent on every call.
        se.put("score", "16");
        se.put("level", "1");
        se.put("queOption", "");

        final String dd = JsonRpc.buildRequest("1","user.risk_level",se);
        runInBackground(new Runnable() {

            @Override
            public void run() {
                runBatchQuery(dd, true);
            }
        });
    }

    private void checkUnpaidOrder() {
		HashMap<String, String> params = new HashMap<String, String>(1);
		// This request keys the product as productId, not product_id as the other requests do.
		params.put("productId", detailModel.getProduct_id());
        final String request = JsonRpc.buildRequest("1",
                "order.find_unpaid_transaction", params);
        // The progress message is shown before the query is queued, so it is up when the
        // background work begins.
        showProgressMessage("正在验证购买条件...");
        runInBackground(new Runnable() {

            @Override
            public void run() {
                runBatchQuery(request, false);
            }
        });
    }

}
