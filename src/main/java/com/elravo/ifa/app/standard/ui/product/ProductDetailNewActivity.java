package com.elravo.ifa.app.standard.ui.product;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.AppConfig;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.ActionBarModel;
import com.elravo.ifa.app.standard.model.BotBarModel;
import com.elravo.ifa.app.standard.model.CompanyInfoModel;
import com.elravo.ifa.app.standard.model.DiyRiskModel;
import com.elravo.ifa.app.standard.model.FirstModel;
import com.elravo.ifa.app.standard.model.FundManagerModel;
import com.elravo.ifa.app.standard.model.InsuranceModel;
import com.elravo.ifa.app.standard.model.InvestorModel;
import com.elravo.ifa.app.standard.model.LifeMapListModel;
import com.elravo.ifa.app.standard.model.LifeMapModel;
import com.elravo.ifa.app.standard.model.MidBarModel;
import com.elravo.ifa.app.standard.model.PlaceOderCheckModel;
import com.elravo.ifa.app.standard.model.ProductBotListModel;
import com.elravo.ifa.app.standard.model.ProductDetailMoreModel;
import com.elravo.ifa.app.standard.model.ProductDetailNewModel;
import com.elravo.ifa.app.standard.model.ProductDetailTopAreaModel;
import com.elravo.ifa.app.standard.model.ProductDetailTopDataModel;
import com.elravo.ifa.app.standard.model.ProductEarningTrendModel;
import com.elravo.ifa.app.standard.model.ProductRateListModel;
import com.elravo.ifa.app.standard.model.ProductVideoModel;
import com.elravo.ifa.app.standard.model.RateListItemModel;
import com.elravo.ifa.app.standard.model.RiskRab;
import com.elravo.ifa.app.standard.model.StatusTwoModel;
import com.elravo.ifa.app.standard.model.SuperTimeModel;
import com.elravo.ifa.app.standard.model.TopListModel;
import com.elravo.ifa.app.standard.model.UpdatePidModel;
import com.elravo.ifa.app.standard.model.WarningModel;
import com.elravo.ifa.app.standard.model.YellowModel;
import com.elravo.ifa.app.standard.model.status.TypeModel;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;
import com.elravo.ifa.app.standard.ui.view.MyGridView;
import com.elravo.ifa.app.standard.ui.view.MyScrollView;
import com.elravo.ifa.app.standard.ui.view.NumberProgressBar;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.widget.CommonConfirmDialog;
import com.elravo.king.framework.widget.LoadingDialog;
import com.elravo.king.framework.widget.NoahLineChart_2;
import com.elravo.king.framework.widget.TwoButtonDialog;
import com.elravo.king.framework.widget.WarningDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductDetailNewActivity extends
        BaseHeadActivity implements MyScrollView.ScrollListener {
    private Button actionButton;
    private TextView actionText;
    private TextView actionTip;
    private InvestorModel investorInfo;
    private ImageView coverImage;
    private TextView titleText;
    private String productId = "";
    private LinearLayout bottomPanel;
    private View sectionViewOne;
    private LinearLayout bottomLayout;
    private RelativeLayout rightLayout;
    private TextView firstRightBefore;
    private TextView firstCenterAfter;
    private TextView firstLeft;
    private LinearLayout contentLayout;
    private int selectedTab = 0;
    private LinearLayout expandLayout;
    private TextView riskText;
    private TextView periodText;
    private TextView minAmountText;
    private TextView feeText;
    private View linkView;
    private ImageView arrowImage;
    private View sectionViewTwo;
    private TextView baseText;
    private View sectionViewThree;
    private View sectionViewFour;
    private View sectionViewFive;
    private View sectionViewSix;
    private RelativeLayout circleParent;
    private ImageView circleImage1;
    private TextView firstLabel;
    private RelativeLayout dataRowTwo;
    private ImageView circleImage2;
    private TextView secondLabel;
    private RelativeLayout dataRowThree;
    private ImageView circleImage3;
    private TextView thirdLabel;
    private RelativeLayout dataRowFour;
    private ImageView circleImage4;
    private TextView fourthLabel;
    private RelativeLayout dataRowFive;
    private ImageView circleImage5;
    private TextView fifthLabel;
    private NumberProgressBar progressBar;
    private TextView firstCenterBefore;
    private ImageView firstAboutIcon;
    private RelativeLayout dataRowSix;
    private LinearLayout infoLayoutThree;
    private LinearLayout infoLayoutTwo;
    private LinearLayout agreementLayout;
    private LinearLayout fourthRightLayout;
    private LinearLayout infoLayoutFour;
    private List<View> circleViews;
    private LinearLayout investManagerLayout;
    private ImageView logoImage;
    private TextView companyNameText;
    private TextView companyCodeText;
    private LinearLayout firstInfoLayout;
    private LinearLayout firstPieLayout;
    private LinearLayout assetPieLayout;
    private LinearLayout fourthPieLayout;
    private RelativeLayout chartContainer;
    private RelativeLayout rateLayout;
    private TextView returnText;
    private TextView rankText;
    private TextView sizeText;
    private TextView noticeText;
    private TextView firstLegendText;
    private TextView areaLabelText;
    private TextView areaValueText;
    private TextView hsLabelText;
    private TextView hsValueText;
    private TextView lifeMapNameText;
    private ImageView earningImage;
    private TextView allProductText;
    private View rateNoticeLayout;
    private RelativeLayout bannerLayout;
    private RelativeLayout manualGridLayout;
    private MyGridView gridView;
    ProductDetailNewModel detailModel;
    String[] labels;
    private List<CompanyInfoModel> companyInfoList = new ArrayList<CompanyInfoModel>(1);
    private List<ProductDetailMoreModel> moreProducts = new ArrayList<ProductDetailMoreModel>();
    private int scrollY = 0;
    private CommonConfirmDialog alertDialog;
    private TwoButtonDialog alertDialog2;
    private WarningDialog warningDialog;
    private WarningModel warningInfo;
    private boolean hasCurrentTime = false;
    private int currentPage = 0;
    private int currentPosition = 0;
    private boolean expanded = false;
    private LoadingDialog progressDialog;

    /**
     * Builds and shows the risk dialog chosen by riskRab's alert type. A null riskRab shows
     * nothing. Types "1" and "2" let the user only dismiss the dialog or open the risk evaluation.
     * Type "0" also lets the user go on to buy.
     */
    private void showRiskAlert(RiskRab riskRab) {
        if (riskRab != null) {
            if ("2".equals(riskRab.getAlertType())) {
                alertDialog2 = new TwoButtonDialog(ProductDetailNewActivity.this, 3, riskRab.getContent(), riskRab.getTitle(),
                        "取消", "风险测试", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PiwikTracking.trackPurchase("pritag", "risktestlook", null, detailModel.getProduct_name(), detailModel.getProduct_id(), null, null);
                        alertDialog2.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ProductDetailNewActivity.this, CommonWebActivity.class);
                        // An empty configured URL falls back to a built-in evaluation page. Any
                        // non-empty AppConfig.riskEvaluationUrl takes precedence.
                        if ("".equals(AppConfig.riskEvaluationUrl)) {
                            intent.putExtra("url", "https://static.app.example/appview/riskevaluation/index.html");
                        } else {
                            intent.putExtra("url", AppConfig.riskEvaluationUrl);
                        }
                        // Tracking runs before startActivity, so the event is recorded even if the
                        // new screen takes focus at once.
                        PiwikTracking.trackPurchase("pritag", "risktestgo", null, detailModel.getProduct_name(), detailModel.getProduct_id(), null, null);
                        intent.putExtra("title", "风险评测");
                        startActivity(intent);
                        alertDialog2.dismiss();
                    }
                });
            } else if ("1".equals(riskRab.getAlertType())) {
                alertDialog2 = new TwoButtonDialog(ProductDetailNewActivity.this, 1, riskRab.getContent(), riskRab.getTitle(),
                        "取消", "风险测试", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PiwikTracking.trackPurchase("pritag", "risktestlook", null, detailModel.getProduct_name(), detailModel.getProduct_id(), null, null);
                        alertDialog2.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PiwikTracking.trackPurchase("pritag", "risktestgo", null, detailModel.getProduct_name(), detailModel.getProduct_id(), null, null);
                        Intent intent = new Intent(ProductDetailNewActivity.this, CommonWebActivity.class);
                        if ("".equals(AppConfig.riskEvaluationUrl)) {
                            intent.putExtra("url", "https://static.app.example/appview/riskevaluation/index.html");
                        } else {
                            intent.putExtra("url", AppConfig.riskEvaluationUrl);
                        }
                        intent.putExtra("title", "风险评测");
                        startActivity(intent);
                        alertDialog2.dismiss();
                    }
                });
            } else if ("0".equals(riskRab.getAlertType())) {
                // For alert type "0" the left button does more than close the dialog: it runs the
                // purchase checks. The right button opens the risk evaluation page.
                alertDialog2 = new TwoButtonDialog(ProductDetailNewActivity.this, 2, riskRab.getContent(), riskRab.getTitle(),
                        getString(R.string.riskDialog_buttonTextRight1), "风险测试", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "risktestlook" is tracked when the dialog is dismissed, and "risktestgo"
                        // when the flow goes further. These names must match what PiwikTracking
                        // reports expect.
                        PiwikTracking.trackPurchase("pritag", "risktestlook", null, detailModel.getProduct_name(), detailModel.getProduct_id(), null, null);
                        alertDialog2.dismiss();
                        // Category "4" products also require the user's age to lie within the insurance's age range
                        if ("4".equals(detailModel.getProduct_category())) {
                            // With no age on file the range cannot be checked, so message 5003 is
                            // sent with whatever pidInfo currently holds, and no request is made.
                            if (StringUtils.isEmpty(UserSession.user.getAge())) {
                                sendMessageWithObject(5003, pidInfo);
                            } else if (Integer.parseInt(UserSession.user.getAge()) >= Integer.parseInt(insurance.getMin_age()) && Integer.parseInt(UserSession.user.getAge()) <= Integer.parseInt(insurance.getMax_age())) {
                                HashMap<String, String> params1 = new HashMap<String, String>(1);
                                params1.put("productId", detailModel.getProduct_id());
                                String request1 = JsonRpc.buildRequest("1", "order.find_unpaid_transaction", params1);
                                showProgressMessage("正在验证购买条件...");
                                // The lookup runs off the UI thread, so onSuccess and onFailure
                                // are the only places that may close the progress dialog opened
                                // just above.
                                runInBackground(new MapRequestTask(request1, false) {

                                    @Override
                                    protected void onSuccess(Map<?, ?> result) {
                                        String responseJson = result.get("result").toString();
                                        // The parsed response replaces the pidInfo field, so the
                                        // 5000 handler and any later use see the latest result.
                                        pidInfo = JsonUtils.fromJson(responseJson, UpdatePidModel.class);
                                        // num is compared with the empty string before parsing, so
                                        // an empty num counts as zero and leads to goToOrder. Any
                                        // positive count sends message 5000 instead of opening the
                                        // order.
                                        if (!pidInfo.getNum().equals("") && Integer.parseInt(pidInfo.getNum()) > 0) {
                                            sendMessageWithObject(5000, pidInfo);
                                        } else {
                                            goToOrder();
                                        }
                                        // The progress dialog is hidden only after the message is
                                        // sent or goToOrder runs.
                                        hideProgressDialog();
                                    }

                                    @Override
                                    protected void onFailure(Map<?, ?> result) {
                                        // The progress dialog is hidden before the default failure
                                        // handling runs, so it does not stay on screen.
                                        hideProgressDialog();
                                        super.onFailure(result);
                                    }
                                });
                            } else {
                                sendEmptyMessage(5004);
                            }
                        } else {
                            PiwikTracking.trackPurchase("pritag", "risktestgo", null, detailModel.getProduct_name(), detailModel.getProduct_id(), null, null);
                            HashMap<String, String> params3 = new HashMap<String, String>(1);
                            params3.put("productId", detailModel.getProduct_id());
                            String request3 = JsonRpc.buildRequest("1", "order.find_unpaid_transaction", params3);
                            showProgressMessage("正在验证购买条件...");
                            runInBackground(new MapRequestTask(request3, false) {

                                @Override
                                protected void onSuccess(Map<?, ?> result) {
                                    String responseJson = result.get("result").toString();
                                    // This works the same way as the category "4" path. num must
                                    // be empty or a positive count to route to 5000, and anything
                                    // else continues to the order.
                                    pidInfo = JsonUtils.fromJson(responseJson, UpdatePidModel.class);
                                    if (!pidInfo.getNum().equals("") && Integer.parseInt(pidInfo.getNum()) > 0) {
                                        sendMessageWithObject(5000, pidInfo);
                                    } else {
                                        goToOrder();
                                    }
                                    hideProgressDialog();
                                }

                                @Override
                                protected void onFailure(Map<?, ?> result) {
                                    hideProgressDialog();
                                    super.onFailure(result);
                                }
                            });
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ProductDetailNewActivity.this, CommonWebActivity.class);
                        if ("".equals(AppConfig.riskEvaluationUrl)) {
                            intent.putExtra("url", "https://static.app.example/appview/riskevaluation/index.html");
                        } else {
                            intent.putExtra("url", AppConfig.riskEvaluationUrl);
                        }
                        intent.putExtra("title", "风险评测");
                        startActivity(intent);
                        alertDialog2.dismiss();
                    }
                });
            }
            // show() is called only if the dialog is not already on screen, so repeated calls do
            // not show it twice.
            if (alertDialog2 != null && !alertDialog2.isShowing()) {
                alertDialog2.show();
            }
        }

    }

    private void setTextPair(String first, String second) {}

    /**
     * Opens another product in place. position indexes moreProducts directly, so the grid's
     * adapter must list the same items in the same order.
     */
    class MoreProductClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // productId is updated before the load so the field matches the product being fetched.
            productId = moreProducts.get(position).getProductId();
            loadProductDetail(moreProducts.get(position).getProductId());
        }

    }


    private InsuranceModel insurance;
    DiyRiskModel diyRisk;
    private TypeModel riskType;
    private RiskRab riskAlert;
    private YellowModel yellowInfo;
    private LifeMapModel lifeMap;
    private List<LifeMapListModel> lifeMapList;
    private List<ProductVideoModel> videoList;
    private ViewPager circlePager;
    private TextView circleTitleText;
    private View firstLineView;
    private TextView rateText;
    private LinearLayout benefitRatePanel;
    private LinearLayout botListContainer;
    private FundManagerModel fundManager;
    private ProductDetailTopAreaModel topArea;
    private TopListModel topList;
    private ProductDetailTopDataModel topDataOne;
    private ProductDetailTopDataModel topDataTwo;
    private ProductDetailTopDataModel topDataThree;
    private List<ProductBotListModel> botList;
    private ProductRateListModel rateList;
    private List<RateListItemModel> rateItems;
    private ProductEarningTrendModel earningTrend;
    private List<BotBarModel> botBars;
    FirstModel firstChartModel;
    FirstModel firstInfoTwo;
    FirstModel firstInfoThree;
    FirstModel firstInfoFour;
    private int lastScrollOffset = -9000000;
    private LinearLayout earningTrendPanel;
    private TextView oneSeasonText;
    private TextView halfYearText;
    private TextView oneYearText;
    private TextView fromStartText;
    private ViewPager chartPager;
    private List<NoahLineChart_2> chartViews;
    private List<Boolean> chartLoaded;
    private View divider;
    private TextView firstMemo;
    private List<SuperTimeModel> superTimeList;
    private ActionBarModel actionBar;
    UpdatePidModel pidInfo;
    private PlaceOderCheckModel orderCheck;
    private RiskRab riskRabStatus;
    private StatusTwoModel statusTwo;
    private List<MidBarModel> firstMidBars;
    private List<MidBarModel> midBarsTwo;
    private List<MidBarModel> midBarsThree;
    private List<MidBarModel> fourthMidBars;
    private View fourthLineView;
    private View fifthLineView;
    private View sixthLineView;

    /**
     * Page transition for ViewPager that shrinks and fades pages as they move away from the
     * centre. position is 0 for the centred page and ±1 one page away.
     */
    private final class ZoomPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {
            int w = view.getWidth();
            int h = view.getHeight();

            // Modify the default slide transition to shrink the page as well
            float MIN_SCALE = 0.85f;
            // The scale shrinks by the distance from centre but never below MIN_SCALE, so any page
            // at |position| >= 0.15 sits at 0.85. For position 0.1 the scale is max(0.85, 0.9) =
            // 0.9; for 0.5 it is 0.85.
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            float vertMargin = h * (1 - scaleFactor) / 2;
            float horzMargin = w * (1 - scaleFactor) / 2;
            // Shrinking leaves a gap on each side, so pages left of centre (position < 0) are
            // moved right and pages to the right are moved left, pulling them toward the current
            // page. For a 400x800 page at scale 0.9, horzMargin = 20 and vertMargin = 40, so the
            // shift is -20 + 40/2 = 0.
            if (position < 0) {
                view.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }

            //Scale the page down (between MIN_SCALE and 1)
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

            //Fade the page relative to its size.
            view.setAlpha(MIN_ALPHA
                    + (scaleFactor - MIN_SCALE)
                    / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        }
    }

    /**
     * Lower bound for the fade in ZoomPageTransformer, reached when a page is at MIN_SCALE.
     */
    private static final float MIN_ALPHA = 0.5f;
}
