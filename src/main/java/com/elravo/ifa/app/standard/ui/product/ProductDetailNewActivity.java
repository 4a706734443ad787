/*
 * Shows one product's detail page and runs its purchase flow. loadProductDetail or onReload
 * fetches the detail over JSON-RPC into detailModel and posts message 1000. handleOtherMessage
 * then turns the model's JSON-string fields into sections: one of eight stub sections, the
 * earning-trend chart pager, the rate-list circle pager and the bottom action panel. Tapping the
 * panel sends order.place_order_check, and FORWARD_POLICY_TAG routes the result through risk, age,
 * qualification and unpaid-order checks that can end in goToOrder. State is shared through fields,
 * so detailModel must be set before message 1000 is handled.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.elravo.ifa.app.standard.model.ContractFileModel;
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
import com.elravo.ifa.app.standard.model.UserInfoModel;
import com.elravo.ifa.app.standard.model.UserStatusModel;
import com.elravo.ifa.app.standard.model.WarningModel;
import com.elravo.ifa.app.standard.model.YellowModel;
import com.elravo.ifa.app.standard.model.status.TypeModel;
import com.elravo.ifa.app.standard.photo.image.PhotoSelectionState;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.stats.AnalyticsFacade;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.elravo.ifa.app.standard.ui.account.BindCardActivity;
import com.elravo.ifa.app.standard.ui.account.PrivateIndexActivity;
import com.elravo.ifa.app.standard.ui.account.PrivateReviewActivity;
import com.elravo.ifa.app.standard.ui.account.RegistProtocalActivity;
import com.elravo.ifa.app.standard.ui.account.TradePasswordActivity;
import com.elravo.ifa.app.standard.ui.invest.TradeDetailActivity;
import com.elravo.ifa.app.standard.ui.invest_wm.VideoPlayActivity;
import com.elravo.ifa.app.standard.ui.pay.OrderConfirmActivity;
import com.elravo.ifa.app.standard.ui.policy.PolicyConfirmActivity;
import com.elravo.ifa.app.standard.ui.professional.ProfessionalCenterActivity;
import com.elravo.ifa.app.standard.ui.reserve.MyReserveActivity;
import com.elravo.ifa.app.standard.ui.setting.SettingFinancialActivity;
import com.elravo.ifa.app.standard.ui.setting.SettingSecurityActivity;
import com.elravo.ifa.app.standard.ui.share.ShareDialog;
import com.elravo.ifa.app.standard.ui.view.MyGridView;
import com.elravo.ifa.app.standard.ui.view.MyScrollView;
import com.elravo.ifa.app.standard.ui.view.NumberProgressBar;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.image.ImageUtils;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.DialogUtils;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.widget.CommonAlertDialog;
import com.elravo.king.framework.widget.CommonConfirmDialog;
import com.elravo.king.framework.widget.CommonAlertDialog;
import com.elravo.king.framework.widget.ContractFileDialog;
import com.elravo.king.framework.widget.LoadingDialog;
import com.elravo.king.framework.widget.DoubleLineChart;
import com.elravo.king.framework.widget.RiskTipDialog;
import com.elravo.king.framework.widget.RiskWarningDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Implements MyScrollView.ScrollListener so that scrollIng can slide the bottom action panel in or
 * hide it as the page scrolls. The base class supplies the message handler that handleOtherMessage
 * overrides, the background request tasks and the progress dialogs used throughout.
 */
public class ProductDetailNewActivity extends
        BaseHeadActivity implements MyScrollView.ScrollListener {
    /**
     * Share button in the common header. The handler for message 1000 makes it visible and gives
     * it a click listener only when the detail carries a non-empty share URL.
     */
    private Button actionButton;
    /**
     * Label of the bottom action panel. It is set from btn_text after loading, and the action-bar
     * branch of message 1000 can overwrite it with the action bar title or with a fixed label.
     */
    private TextView actionText;
    /**
     * Small tip line under the action label. It is filled from btn_tip or from the insurance tips,
     * and it is made visible only when insurance tips are present.
     */
    private TextView actionTip;
    /**
     * Qualified-investor details parsed from orderCheck when place_order_check returns status "3".
     * They decide which qualification page the following dialog opens.
     */
    private InvestorModel investorInfo;
    private ImageView coverImage;
    private TextView titleText;
    /**
     * Id of the product on screen. It is read from the intent extra "id" in onCreate and
     * onNewIntent, and it is replaced when a related product is tapped. The earning-trend requests
     * and onReload send it, and message 1000 uses it to mark the matching related-product cell as
     * selected.
     */
    private String productId = "";
    private LinearLayout bottomPanel;
    private View sectionViewOne;
    private LinearLayout bottomLayout;
    private RelativeLayout rightLayout;
    private TextView firstRightBefore;
    private TextView firstCenterAfter;
    private TextView firstLeft;
    private LinearLayout contentLayout;
    /**
     * Index (0 to 3) of the highlighted earning-trend period tab. It starts at 0, so selectTab(0)
     * does nothing until another tab has been chosen first.
     */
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
    /**
     * Page views for the two-item and three-item and four-item circle pagers. Each setup call
     * clears the list and refills it, and the pager adapters hand these same view objects to the
     * ViewPager.
     */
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
    /**
     * Product detail of the latest successful load. Message 1000, every click handler that records
     * a tracking event and most of the purchase flow read it, so it must be assigned before
     * message 1000 is sent.
     */
    ProductDetailNewModel detailModel;
    String[] labels;
    /**
     * Distribution-company rows parsed in message 1000. The list object is replaced by the parsed
     * list each time, so the initial capacity only matters when no company info arrives.
     */
    private List<CompanyInfoModel> companyInfoList = new ArrayList<CompanyInfoModel>(1);
    /**
     * Backing list for the related-product grid adapter. loadProductDetail fills it from
     * relate_product, and message 1000 may replace it with a list parsed from another detail
     * field, after which a new adapter is attached.
     */
    private List<ProductDetailMoreModel> moreProducts = new ArrayList<ProductDetailMoreModel>();
    private int scrollY = 0;
    /**
     * Confirm dialog shared by the unpaid-order, age-limit and custom-risk branches. Most of its
     * button handlers dismiss it and set it back to null, so a later branch always builds a fresh
     * one.
     */
    private CommonConfirmDialog alertDialog;
    /**
     * Risk-tip dialog shared by showRiskAlert and showRiskDialog. The button listeners read this
     * field when they run, so they dismiss whichever dialog was built last.
     */
    private RiskTipDialog riskTipDialog;
    private RiskWarningDialog warningDialog;
    private WarningModel warningInfo;
    /**
     * Set to true while building the life map when at least one node is flagged as current. It is
     * not reset between products.
     */
    private boolean hasCurrentTime = false;
    private int currentPage = 0;
    private int currentPosition = 0;
    /**
     * True when the page was opened with the "isscheme" intent extra. Back from the header or the
     * back key then starts MainActivity with the "product" page flag before finishing. Both paths
     * clear the flag so that this happens once.
     */
    private boolean expanded = false;
    private LoadingDialog progressDialog;

    /**
     * Builds and shows the risk-tip dialog for a risk payload from the detail or from
     * place_order_check status "1". Alert type "2" uses dialog style 3, "1" uses style 1 and "0"
     * uses style 2. In every type the right button opens the risk-evaluation web page. Only type
     * "0" turns the left button into a continue-to-buy action. A null payload shows nothing.
     */
    private void showRiskAlert(RiskRab riskRab) {
        if (riskRab != null) {
            // For types "2" and "1" the left button only records a tracking event and closes the
            // dialog, so the user stays on the detail page without starting an order.
            if ("2".equals(riskRab.getAlertType())) {
                riskTipDialog = new RiskTipDialog(ProductDetailNewActivity.this, 3, riskRab.getContent(), riskRab.getTitle(),
                        "取消", "风险测试", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PiwikTracking.trackPurchase("pritag", "risktestlook", null, detailModel.getProduct_name(), detailModel.getProduct_id(), null, null);
                        riskTipDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ProductDetailNewActivity.this, CommonWebActivity.class);
                        // An empty configured risk-evaluation URL falls back to the built-in page
                        // address. Any non-empty value from AppConfig wins.
                        if ("".equals(AppConfig.riskEvaluationUrl)) {
                            intent.putExtra("url", "https://static.app.example/appview/riskevaluation/index.html");
                        } else {
                            intent.putExtra("url", AppConfig.riskEvaluationUrl);
                        }
                        PiwikTracking.trackPurchase("pritag", "risktestgo", null, detailModel.getProduct_name(), detailModel.getProduct_id(), null, null);
                        intent.putExtra("title", "风险评测");
                        startActivity(intent);
                        riskTipDialog.dismiss();
                    }
                });
            } else if ("1".equals(riskRab.getAlertType())) {
                // Same two buttons as type "2", but with dialog style 1. The right button records
                // its tracking event before the page intent is built, while type "2" builds the
                // intent first. Nothing else depends on that order.
                riskTipDialog = new RiskTipDialog(ProductDetailNewActivity.this, 1, riskRab.getContent(), riskRab.getTitle(),
                        "取消", "风险测试", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PiwikTracking.trackPurchase("pritag", "risktestlook", null, detailModel.getProduct_name(), detailModel.getProduct_id(), null, null);
                        riskTipDialog.dismiss();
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
                        riskTipDialog.dismiss();
                    }
                });
            } else if ("0".equals(riskRab.getAlertType())) {
                // Type "0" lets the user go on buying despite the risk notice. The left button
                // takes its text from a string resource, and tapping it runs the same unpaid-order
                // check as the normal purchase path.
                riskTipDialog = new RiskTipDialog(ProductDetailNewActivity.this, 2, riskRab.getContent(), riskRab.getTitle(),
                        getString(R.string.riskDialog_buttonTextRight1), "风险测试", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PiwikTracking.trackPurchase("pritag", "risktestlook", null, detailModel.getProduct_name(), detailModel.getProduct_id(), null, null);
                        riskTipDialog.dismiss();
                        // Category "4" products also require the user's age to lie within the insurance's age range
                        if ("4".equals(detailModel.getProduct_category())) {
                            // No age on record shows the age-limit dialog. An age within the
                            // inclusive range passes: for example age 30 against min "18" and max
                            // "60" passes, and age 61 does not. Any other age posts
                            // AGE_LIMIT_CANCEL. The user's age and both limits are parsed as
                            // integers.
                            if (StringUtils.isEmpty(UserSession.userInfo.getAge())) {
                                // pidInfo is passed along, but the AGE_LIMIT_PACE_ORDER branch of
                                // the handler does not read the message object. It only builds the
                                // age dialog from insurance.
                                sendMessageWithObject(AGE_LIMIT_PACE_ORDER, pidInfo);
                            } else if (Integer.parseInt(UserSession.userInfo.getAge()) >= Integer.parseInt(insurance.getMin_age()) && Integer.parseInt(UserSession.userInfo.getAge()) <= Integer.parseInt(insurance.getMax_age())) {
                                HashMap<String, String> params1 = new HashMap<String, String>(1);
                                params1.put("productId", detailModel.getProduct_id());
                                // order.find_unpaid_transaction reports whether this user already
                                // has an unfinished order for the product. Its num field decides
                                // between the unpaid-order dialog and going straight to the order
                                // page.
                                String request1 = JsonRpc.buildRequest("1", "order.find_unpaid_transaction", params1);
                                showProgressMessage("正在验证购买条件...");
                                runInBackground(new MapRequestTask(request1, false) {

                                    @Override
                                    protected void onSuccess(Map<?, ?> result) {
                                        String responseJson = result.get("result").toString();
                                        pidInfo = JsonUtils.fromJson(responseJson, UpdatePidModel.class);
                                        // The empty-string test comes first, so Integer.parseInt
                                        // never receives "". For example num "2" posts
                                        // DIALOG_SHOW_TAG, while "0" or "" goes straight to
                                        // goToOrder.
                                        if (!pidInfo.getNum().equals("") && Integer.parseInt(pidInfo.getNum()) > 0) {
                                            sendMessageWithObject(DIALOG_SHOW_TAG, pidInfo);
                                        } else {
                                            goToOrder();
                                        }
                                        // The progress dialog is hidden after goToOrder has
                                        // started the next page. In checkUnpaidOrder the order is
                                        // reversed.
                                        hideProgressDialog();
                                    }

                                    @Override
                                    protected void onFailure(Map<?, ?> result) {
                                        // The progress dialog is hidden before the base class's
                                        // default failure handling runs, so the dialog does not
                                        // stay up after an error.
                                        hideProgressDialog();
                                        super.onFailure(result);
                                    }
                                });
                            } else {
                                sendEmptyMessage(AGE_LIMIT_CANCEL);
                            }
                        } else {
                            PiwikTracking.trackPurchase("pritag", "risktestgo", null, detailModel.getProduct_name(), detailModel.getProduct_id(), null, null);
                            // Non-insurance products skip the age check and go straight to the
                            // unpaid-order query. A "risktestgo" tracking event is recorded first,
                            // even though this button continues the purchase.
                            HashMap<String, String> params3 = new HashMap<String, String>(1);
                            params3.put("productId", detailModel.getProduct_id());
                            String request3 = JsonRpc.buildRequest("1", "order.find_unpaid_transaction", params3);
                            showProgressMessage("正在验证购买条件...");
                            runInBackground(new MapRequestTask(request3, false) {

                                @Override
                                protected void onSuccess(Map<?, ?> result) {
                                    String responseJson = result.get("result").toString();
                                    pidInfo = JsonUtils.fromJson(responseJson, UpdatePidModel.class);
                                    if (!pidInfo.getNum().equals("") && Integer.parseInt(pidInfo.getNum()) > 0) {
                                        sendMessageWithObject(DIALOG_SHOW_TAG, pidInfo);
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
                        riskTipDialog.dismiss();
                    }
                });
            }
            // When the alert type is none of "0", "1" or "2", no new dialog is built, and whatever
            // riskTipDialog already holds is shown again if it is not already on screen.
            if (riskTipDialog != null && !riskTipDialog.isShowing()) {
                riskTipDialog.show();
            }
        }

    }

    private void setTextPair(String first, String second) {}

    /**
     * Click listener of the related-product grid. Tapping a cell makes that product the current
     * one and reloads the whole page for it through loadProductDetail.
     */
    class MoreProductClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // productId is updated before the reload, so the later earning-trend requests and the
            // selected-cell check in message 1000 use the new product.
            productId = moreProducts.get(position).getProductId();
            loadProductDetail(moreProducts.get(position).getProductId());
        }

    }


    /**
     * Insurance details of the current product. loadProductDetail fills it from bjson, and message
     * 1000 re-parses it from insurance_extend for category "4". The age checks, tips, rate-history
     * dialog and contract link read it.
     */
    private InsuranceModel insurance;
    /**
     * Custom-risk payload from place_order_check status "4". Its action field decides the left
     * button of the dialog, and requestRiskLevel later reads action2.
     */
    DiyRiskModel diyRisk;
    private TypeModel riskType;
    /**
     * Risk payload parsed from the detail's riskRab field. The CHECK_PRODUCT_INSURE_TAG message
     * passes it to showRiskAlert.
     */
    private RiskRab riskAlert;
    private YellowModel yellowInfo;
    private LifeMapModel lifeMap;
    /**
     * Life-map nodes. Message 1000 draws them only when there are at least three.
     */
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
    /**
     * Rate-list block from the top area. Its top_desc labels every circle page, its bot_desc fills
     * the base text, and its list field becomes rateItems.
     */
    private ProductRateListModel rateList;
    /**
     * Rate entries. Their count (1 to 5) picks the circle-pager layout for top-area template "3",
     * and each entry supplies a page value, a unit and a dot label.
     */
    private List<RateListItemModel> rateItems;
    private ProductEarningTrendModel earningTrend;
    /**
     * Legend entries of the earning-trend chart. Entry 0 colors the first legend line and entry 1
     * colors the second. Line colors are hex strings without a leading '#'.
     */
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
    /**
     * The four DoubleLineChart pages, one per period tab. They are created in setupChartTabs, and
     * messages 1000 and DRAW_CHART_TAG_SUCCESS fill them.
     */
    private List<DoubleLineChart> chartViews;
    /**
     * One loaded flag per chart page, in the same order as chartViews. A flag turns true only
     * after its page has been drawn, and onPageSelected fetches data only while the flag is false.
     */
    private List<Boolean> chartLoaded;
    private View divider;
    private TextView firstMemo;
    private List<SuperTimeModel> superTimeList;
    private ActionBarModel actionBar;
    /**
     * Result of the latest unpaid-transaction query, or the model built from it. The
     * DIALOG_SHOW_TAG handler receives it as the message object.
     */
    UpdatePidModel pidInfo;
    /**
     * Result of order.place_order_check. Its status selects the FORWARD_POLICY_TAG branch, and its
     * detail string is parsed differently in each branch.
     */
    private PlaceOderCheckModel orderCheck;
    private RiskRab riskRabStatus;
    private StatusTwoModel statusTwo;
    /**
     * Mid-bar summary of the first chart tab. It is cached so that selectTab(0) can restore the
     * area and index texts without another request.
     */
    private List<MidBarModel> firstMidBars;
    private List<MidBarModel> midBarsTwo;
    private List<MidBarModel> midBarsThree;
    private List<MidBarModel> fourthMidBars;
    private View fourthLineView;
    private View fifthLineView;
    private View sixthLineView;

    /**
     * Page transformer shared by all circle pagers. Pages away from the center shrink to 85% size
     * and fade to half alpha.
     */
    private final class ZoomPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {
            int w = view.getWidth();
            int h = view.getHeight();

            // Modify the default slide transition to shrink the page as well
            float MIN_SCALE = 0.85f;
            // For example, with position 0.1 on a 400x300 page: scaleFactor is 0.9, vertMargin is
            // 15 and horzMargin is 20, so translationX is 12.5 or -12.5 and alpha is 0.5 + 0.05 /
            // 0.15 * 0.5 ≈ 0.67. From |position| of 0.15 onward the scale stays at 0.85 and the
            // alpha at 0.5.
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            float vertMargin = h * (1 - scaleFactor) / 2;
            float horzMargin = w * (1 - scaleFactor) / 2;
            // Pages left of the center (negative position) are pushed right and pages on the right
            // are pushed left, which pulls the shrunken neighbours toward the centered page.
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
     * Alpha of a page at the minimum scale. A page at full scale gets alpha 1.
     */
    private static final float MIN_ALPHA = 0.5f;
    /**
     * Label under the second dot. Each rate-list branch of message 1000 rebinds it to that
     * layout's view before the matching pager setup reads it.
     */
    private TextView label2 ;

    /**
     * Highlights one of the four period tabs and refills the two summary rows (area and index)
     * from that tab's cached mid-bar list. The tab pager's onPageSelected calls it too, so a tab
     * click reaches it twice, and the second call returns early.
     */
    private void selectTab(int tab) {
        // This early return also means that the initial selectTab(0) does no work, because
        // selectedTab already starts at 0.
        if (tab == selectedTab) {
            return;
        }
        selectedTab = tab;
        switch (tab) {
            case 0:
                oneSeasonText.setBackgroundResource(R.drawable.txt_left_selected);
                oneSeasonText.setTextColor(getResources().getColor(R.color.white));

                halfYearText.setBackgroundResource(R.drawable.txt_center);
                halfYearText.setTextColor(getResources().getColor(R.color.common_blue_457));

                oneYearText.setBackgroundResource(R.drawable.txt_center);
                oneYearText.setTextColor(getResources().getColor(R.color.common_blue_457));

                fromStartText.setBackgroundResource(R.drawable.txt_right);
                fromStartText.setTextColor(getResources().getColor(
                        R.color.common_blue_457));
                // With two or more entries, entry 0 fills the area row and entry 1 fills the index
                // row. With one entry only the area row changes, and the index row keeps what the
                // previous tab put there. Colors are hex without '#', for example "ee6666" becomes
                // "#ee6666".
                if (firstMidBars != null) {
                    if (firstMidBars.size() >= 2) {
                        areaLabelText.setText(firstMidBars.get(0).getTitle());
                        areaValueText.setText(firstMidBars.get(0).getVal());
                        areaValueText.setTextColor(Color.parseColor("#"+firstMidBars.get(0).getColor()));

                        hsLabelText.setText(firstMidBars.get(1).getTitle());
                        hsValueText.setText(firstMidBars.get(1).getVal());
                        hsValueText.setTextColor(Color.parseColor("#"+firstMidBars.get(1).getColor()));
                    } else if (firstMidBars.size() >= 1) {
                        areaLabelText.setText(firstMidBars.get(0).getTitle());
                        areaValueText.setText(firstMidBars.get(0).getVal());
                        areaValueText.setTextColor(Color.parseColor("#"+firstMidBars.get(0).getColor()));
                    }
                }else{
                    areaLabelText.setText("--");
                    areaValueText.setText("--");
                    areaValueText.setTextColor(Color.parseColor("#ee6666"));

                    hsLabelText.setText("--");
                    hsValueText.setText("--");
                    hsValueText.setTextColor(Color.parseColor("#59b071"));
                }
                break;
            // Tab 1 selects the second label and reads midBarsTwo, which the
            // DRAW_CHART_TAG_SUCCESS case 1 fills.
            case 1:
                oneSeasonText.setBackgroundResource(R.drawable.txt_left);
                oneSeasonText.setTextColor(getResources().getColor(
                        R.color.common_blue_457));

                halfYearText.setBackgroundResource(R.drawable.txt_center_selected);
                halfYearText.setTextColor(getResources().getColor(R.color.white));

                oneYearText.setBackgroundResource(R.drawable.txt_center);
                oneYearText.setTextColor(getResources().getColor(R.color.common_blue_457));

                fromStartText.setBackgroundResource(R.drawable.txt_right);
                fromStartText.setTextColor(getResources()
                        .getColor(R.color.common_blue_457));
                if (midBarsTwo != null) {
                    if (midBarsTwo.size() >= 2) {
                        areaLabelText.setText(midBarsTwo.get(0).getTitle());
                        areaValueText.setText(midBarsTwo.get(0).getVal());
                        areaValueText.setTextColor(Color.parseColor("#"+midBarsTwo.get(0).getColor()));

                        hsLabelText.setText(midBarsTwo.get(1).getTitle());
                        hsValueText.setText(midBarsTwo.get(1).getVal());
                        hsValueText.setTextColor(Color.parseColor("#"+midBarsTwo.get(1).getColor()));
                    } else if (midBarsTwo.size() >= 1) {
                        areaLabelText.setText(midBarsTwo.get(0).getTitle());
                        areaValueText.setText(midBarsTwo.get(0).getVal());
                        areaValueText.setTextColor(Color.parseColor("#"+midBarsTwo.get(0).getColor()));
                    }
                }else{
                    areaLabelText.setText("--");
                    areaValueText.setText("--");
                    areaValueText.setTextColor(Color.parseColor("#ee6666"));

                    hsLabelText.setText("--");
                    hsValueText.setText("--");
                    hsValueText.setTextColor(Color.parseColor("#59b071"));
                }
                break;
            // Tab 2 selects the third label and reads midBarsThree from case 2 of the chart
            // message.
            case 2:
                oneSeasonText.setBackgroundResource(R.drawable.txt_left);
                oneSeasonText.setTextColor(getResources().getColor(
                        R.color.common_blue_457));
                halfYearText.setBackgroundResource(R.drawable.txt_center);
                halfYearText.setTextColor(getResources().getColor(
                        R.color.common_blue_457));
                oneYearText.setBackgroundResource(R.drawable.txt_center_selected);
                oneYearText.setTextColor(getResources().getColor(R.color.white));
                fromStartText.setBackgroundResource(R.drawable.txt_right);
                fromStartText.setTextColor(getResources().getColor(
                        R.color.common_blue_457));

                if (midBarsThree != null) {
                    if (midBarsThree.size() >= 2) {
                        areaLabelText.setText(midBarsThree.get(0).getTitle());
                        areaValueText.setText(midBarsThree.get(0).getVal());
                        areaValueText.setTextColor(Color.parseColor("#"+midBarsThree.get(0).getColor()));

                        hsLabelText.setText(midBarsThree.get(1).getTitle());
                        hsValueText.setText(midBarsThree.get(1).getVal());
                        hsValueText.setTextColor(Color.parseColor("#"+midBarsThree.get(1).getColor()));
                    } else if (midBarsThree.size() >= 1) {
                        areaLabelText.setText(midBarsThree.get(0).getTitle());
                        areaValueText.setText(midBarsThree.get(0).getVal());
                        areaValueText.setTextColor(Color.parseColor("#"+midBarsThree.get(0).getColor()));
                    }
                }else{
                    areaLabelText.setText("--");
                    areaValueText.setText("--");
                    areaValueText.setTextColor(Color.parseColor("#ee6666"));

                    hsLabelText.setText("--");
                    hsValueText.setText("--");
                    hsValueText.setTextColor(Color.parseColor("#59b071"));
                }
                break;
            // Tab 3 selects the right-hand label with its own selected drawable and reads
            // fourthMidBars from case 3.
            case 3:
                oneSeasonText.setBackgroundResource(R.drawable.txt_left);
                oneSeasonText.setTextColor(getResources().getColor(
                        R.color.common_blue_457));
                halfYearText.setBackgroundResource(R.drawable.txt_center);
                halfYearText.setTextColor(getResources().getColor(
                        R.color.common_blue_457));
                oneYearText.setBackgroundResource(R.drawable.txt_center);
                oneYearText.setTextColor(getResources().getColor(
                        R.color.common_blue_457));

                fromStartText.setBackgroundResource(R.drawable.txt_right_selected);
                fromStartText.setTextColor(getResources().getColor(R.color.white));
                if (fourthMidBars != null) {
                    if (fourthMidBars.size() >= 2) {
                        areaLabelText.setText(fourthMidBars.get(0).getTitle());
                        areaValueText.setText(fourthMidBars.get(0).getVal());
                        areaValueText.setTextColor(Color.parseColor("#"+fourthMidBars.get(0).getColor()));

                        hsLabelText.setText(fourthMidBars.get(1).getTitle());
                        hsValueText.setText(fourthMidBars.get(1).getVal());
                        hsValueText.setTextColor(Color.parseColor("#"+fourthMidBars.get(1).getColor()));
                    } else if (fourthMidBars.size() >= 1) {
                        areaLabelText.setText(fourthMidBars.get(0).getTitle());
                        areaValueText.setText(fourthMidBars.get(0).getVal());
                        areaValueText.setTextColor(Color.parseColor("#"+fourthMidBars.get(0).getColor()));
                    }
                }else{
                    areaLabelText.setText("--");
                    areaValueText.setText("--");
                    areaValueText.setTextColor(Color.parseColor("#ee6666"));

                    hsLabelText.setText("--");
                    hsValueText.setText("--");
                    hsValueText.setTextColor(Color.parseColor("#59b071"));
                }
                break;
            default:
                break;
        }

    }

    /**
     * Builds the two-page circle pager in the thrid_two layout. Before this call, message 1000
     * must bind dataRowTwo, dataRowThree, firstLabel and label2, and rateItems must hold at least
     * count entries. Each page shows top_desc, then the entry's value and tail.
     */
    private void setupCircleViewPager(final int count) {
        if (count > 0) {
            // The list is reused, so it is cleared first. Otherwise pages of an earlier setup
            // would sit before the new ones and the indexes would no longer match rateItems.
            if (circleViews == null) {
                circleViews = new ArrayList<>();
            } else {
                circleViews.clear();
            }
            // A failure while building pages or wiring the pager is only printed. The row clicks
            // and dot labels after the catch are still set up.
            try {
                for (int i = 0; i < count; i++) {

                    View view = LayoutInflater.from(this).inflate(
                            R.layout.productdetail_top_circleitem, null);
                    TextView labelText = (TextView) view.findViewById(R.id.txt_label);
                    TextView valueText = (TextView) view.findViewById(R.id.txt_value);
                    TextView unitText = (TextView) view.findViewById(R.id.txt_unit);
                    labelText.setText(rateList.getTop_desc());
                    valueText.setText(rateItems.get(i).getVal());
                    unitText.setText(rateItems.get(i).getTail());
                    circleViews.add(view);
                }
                // The pager views are looked up from the stub layout of the two-item section. They
                // overwrite the shared circleParent, circlePager and baseText fields, which the
                // other setups also assign.
                circleParent = (RelativeLayout) findViewById(R.id.thrid_two_rl_circleParent);
                circlePager = (ViewPager) findViewById(R.id.thrid_two_vp_circleParent);
                baseText = (TextView) findViewById(R.id.thrid_two_text_base);
                baseText.setText(rateList.getBot_desc());

                // With the offscreen limit equal to the page count, ViewPager keeps every page
                // attached, so pages are rarely destroyed and rebuilt while swiping.
                circlePager.setOffscreenPageLimit(count);
                // 设置item间距
                circlePager.setPageMargin(100);
                // 禁止控制page的childview，出现可显示的情况
                circlePager.setClipChildren(false);
                circlePager.setAdapter(new PagerAdapter() {

                    @Override
                    public void destroyItem(ViewGroup container, int position,
                                            Object object) {
                        // Removes the container child at the page's index, if there is one,
                        // instead of looking up the object passed in.
                        if (container.getChildAt(position) != null) {
                            container.removeViewAt(position);
                        }

                    }

                    @Override
                    public int getCount() {
                        return count;
                    }

                    @Override
                    public Object instantiateItem(ViewGroup container, int position) {
                        View view = null;
                        // Positions past the end of the list add nothing and return null.
                        if (position < circleViews.size()) {
                            container.addView(circleViews.get(position));
                            view = circleViews.get(position);
                        }

                        return view;
                    }

                    @Override
                    public boolean isViewFromObject(View arg0, Object arg1) {
                        // instantiateItem returns the page view itself, so identity is enough to
                        // match a view to its page object.
                        return arg0 == arg1;
                    }
                });
                // 设置item动画效果
                circlePager.setPageTransformer(false, new ZoomPageTransformer());
                // onPageScrolled invalidates the parent because clipChildren is off, and
                // neighbouring pages drawn outside the pager bounds must be redrawn while swiping.
                // onPageSelected moves the dot highlight.
                circlePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrollStateChanged(int arg0) {

                    }

                    @Override
                    public void onPageScrolled(int position, float arg1, int arg2) {
                        circleParent.invalidate();

                    }

                    @Override
                    public void onPageSelected(int arg0) {
                        updateIndicators(arg0);
                    }
                });
                // Touches on the wider parent are forwarded to the pager, so a swipe that starts
                // in the side margins where neighbour pages show still moves the pager.
                circleParent.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return circlePager.dispatchTouchEvent(event);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Tapping the first dot row jumps to page 0, and the second dot row jumps to page 1.
            dataRowTwo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    circlePager.setCurrentItem(0);
                }
            });
            dataRowThree.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    circlePager.setCurrentItem(1);
                }
            });
            // These two lines sit outside the try block, so they run even when the pager setup
            // above has failed.
            firstLabel.setText(rateItems.get(0).getStart());
            label2.setText(rateItems.get(1).getStart());
        }
    }
    /**
     * Label under the third dot. The three-item, four-item and five-item rate branches of message
     * 1000 bind it.
     */
    private TextView label3;

    /**
     * Marks the dot and label at position as selected and all other dots and labels as normal. The
     * number of rate items picks how many views are touched. With a size of 1 or more than 5, or a
     * position outside the range, nothing changes. The dot and label fields must already point to
     * the views of the layout for that size.
     */
    private void updateIndicators(int position) {
        // Stored so that the per-position branches below compare against it. Nothing else in this
        // class reads it.
        this.currentPosition = position;

        //点和点下面的文字

        if (rateItems.size() == 2) {
            // With two items, only the first two dots and labels exist, so label3 and the later
            // ones are not touched.
            if(currentPosition==0) {
                circleImage1.setImageResource(R.drawable.little_circle_selected);
                firstLabel.setTextColor(getResources().getColor(R.color.listview_textup_color));
                circleImage2.setImageResource(R.drawable.little_circle_normal);
                label2.setTextColor(getResources().getColor(R.color.listview_title_color));
            }else if(currentPosition==1){
                circleImage1.setImageResource(R.drawable.little_circle_normal);
                firstLabel.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage2.setImageResource(R.drawable.little_circle_selected);
                label2.setTextColor(getResources().getColor(R.color.listview_textup_color));
            }
        } else if (rateItems.size() == 3) {

            // With three items, position 0, 1 or 2 turns exactly one of the three dots to the
            // selected drawable and its label to the highlight color.
            if (currentPosition == 0) {
                circleImage1.setImageResource(R.drawable.little_circle_selected);
                firstLabel.setTextColor(getResources().getColor(R.color.listview_textup_color));
                circleImage2.setImageResource(R.drawable.little_circle_normal);
                label2.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage3.setImageResource(R.drawable.little_circle_normal);
                label3.setTextColor(getResources().getColor(R.color.listview_title_color));
            } else if (currentPosition == 1) {
                circleImage1.setImageResource(R.drawable.little_circle_normal);
                firstLabel.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage2.setImageResource(R.drawable.little_circle_selected);
                label2.setTextColor(getResources().getColor(R.color.listview_textup_color));
                circleImage3.setImageResource(R.drawable.little_circle_normal);
                label3.setTextColor(getResources().getColor(R.color.listview_title_color));
            } else if (currentPosition == 2) {
                circleImage1.setImageResource(R.drawable.little_circle_normal);
                firstLabel.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage2.setImageResource(R.drawable.little_circle_normal);
                label2.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage3.setImageResource(R.drawable.little_circle_selected);
                label3.setTextColor(getResources().getColor(R.color.listview_textup_color));
            }

        } else if (rateItems.size() == 4) {

            // Four items follow the same pattern over four dots. fourthLabel must already be
            // bound, which the four-item branch of message 1000 does.
            if (currentPosition == 0) {
                circleImage1.setImageResource(R.drawable.little_circle_selected);
                firstLabel.setTextColor(getResources().getColor(R.color.listview_textup_color));
                circleImage2.setImageResource(R.drawable.little_circle_normal);
                label2.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage3.setImageResource(R.drawable.little_circle_normal);
                label3.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage4.setImageResource(R.drawable.little_circle_normal);
                fourthLabel.setTextColor(getResources().getColor(R.color.listview_title_color));
            } else if (currentPosition == 1) {
                circleImage1.setImageResource(R.drawable.little_circle_normal);
                firstLabel.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage2.setImageResource(R.drawable.little_circle_selected);
                label2.setTextColor(getResources().getColor(R.color.listview_textup_color));
                circleImage3.setImageResource(R.drawable.little_circle_normal);
                label3.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage4.setImageResource(R.drawable.little_circle_normal);
                fourthLabel.setTextColor(getResources().getColor(R.color.listview_title_color));
            } else if (currentPosition == 2) {
                circleImage1.setImageResource(R.drawable.little_circle_normal);
                firstLabel.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage2.setImageResource(R.drawable.little_circle_normal);
                label2.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage3.setImageResource(R.drawable.little_circle_selected);
                label3.setTextColor(getResources().getColor(R.color.listview_textup_color));
                circleImage4.setImageResource(R.drawable.little_circle_normal);
                fourthLabel.setTextColor(getResources().getColor(R.color.listview_title_color));
            } else if (currentPosition == 3) {
                circleImage1.setImageResource(R.drawable.little_circle_normal);
                firstLabel.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage2.setImageResource(R.drawable.little_circle_normal);
                label2.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage3.setImageResource(R.drawable.little_circle_normal);
                label3.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage4.setImageResource(R.drawable.little_circle_selected);
                fourthLabel.setTextColor(getResources().getColor(R.color.listview_textup_color));
            }

        } else if (rateItems.size() == 5) {

            // Five items add circleImage5 and fifthLabel, which only the five-item branch of
            // message 1000 binds.
            if (currentPosition == 0) {
                circleImage1.setImageResource(R.drawable.little_circle_selected);
                firstLabel.setTextColor(getResources().getColor(R.color.listview_textup_color));
                circleImage2.setImageResource(R.drawable.little_circle_normal);
                label2.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage3.setImageResource(R.drawable.little_circle_normal);
                label3.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage4.setImageResource(R.drawable.little_circle_normal);
                fourthLabel.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage5.setImageResource(R.drawable.little_circle_normal);
                fifthLabel.setTextColor(getResources().getColor(R.color.listview_title_color));
            } else if (currentPosition == 1) {
                circleImage1.setImageResource(R.drawable.little_circle_normal);
                firstLabel.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage2.setImageResource(R.drawable.little_circle_selected);
                label2.setTextColor(getResources().getColor(R.color.listview_textup_color));
                circleImage3.setImageResource(R.drawable.little_circle_normal);
                label3.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage4.setImageResource(R.drawable.little_circle_normal);
                fourthLabel.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage5.setImageResource(R.drawable.little_circle_normal);
                fifthLabel.setTextColor(getResources().getColor(R.color.listview_title_color));
            } else if (currentPosition == 2) {
                circleImage1.setImageResource(R.drawable.little_circle_normal);
                firstLabel.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage2.setImageResource(R.drawable.little_circle_normal);
                label2.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage3.setImageResource(R.drawable.little_circle_selected);
                label3.setTextColor(getResources().getColor(R.color.listview_textup_color));
                circleImage4.setImageResource(R.drawable.little_circle_normal);
                fourthLabel.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage5.setImageResource(R.drawable.little_circle_normal);
                fifthLabel.setTextColor(getResources().getColor(R.color.listview_title_color));
            } else if (currentPosition == 3) {
                circleImage1.setImageResource(R.drawable.little_circle_normal);
                firstLabel.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage2.setImageResource(R.drawable.little_circle_normal);
                label2.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage3.setImageResource(R.drawable.little_circle_normal);
                label3.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage4.setImageResource(R.drawable.little_circle_selected);
                fourthLabel.setTextColor(getResources().getColor(R.color.listview_textup_color));
                circleImage5.setImageResource(R.drawable.little_circle_normal);
                fifthLabel.setTextColor(getResources().getColor(R.color.listview_title_color));
            } else if (currentPosition == 4) {
                circleImage1.setImageResource(R.drawable.little_circle_normal);
                firstLabel.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage2.setImageResource(R.drawable.little_circle_normal);
                label2.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage3.setImageResource(R.drawable.little_circle_normal);
                label3.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage4.setImageResource(R.drawable.little_circle_normal);
                fourthLabel.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage5.setImageResource(R.drawable.little_circle_selected);
                fifthLabel.setTextColor(getResources().getColor(R.color.listview_textup_color));
            }
        }
    }

    //上半部分，初始化三个点的circlepager
    private void setupThreeItemPager(int count) {

        // A count of zero or less skips all setup. The caller passes 3, and rateItems must hold at
        // least three entries because labels 0 to 2 are read.
        if (count > 0) {
            if (circleViews == null) {
                circleViews = new ArrayList<View>();
            } else {
                circleViews.clear();
            }


            try {
                for (int i = 0; i < count; i++) {
                    View view = LayoutInflater.from(this).inflate(
                            R.layout.productdetail_top_circleitem, null);
                    TextView txtLabel = (TextView) view
                            .findViewById(R.id.txt_label);
                    TextView txtVal = (TextView) view
                            .findViewById(R.id.txt_value);
                    TextView txtUnit = (TextView) view
                            .findViewById(R.id.txt_unit);
                    txtLabel.setText(rateList.getTop_desc());
                    txtVal.setText(rateItems.get(i).getVal());
                    txtUnit.setText(rateItems.get(i).getTail());

                    circleViews.add(view);
                }

                // The same shared fields are rebound to the views of the three-item stub section.
                circleParent = (RelativeLayout) findViewById(R.id.thrid_three_rl_circleParent);
                circlePager = (ViewPager) findViewById(R.id.thrid_three_vp_circleParent);
                baseText = (TextView) findViewById(R.id.thrid_three_text_base);
                baseText.setText(rateList.getBot_desc());
                // Every page stays attached, as in the two-item pager.
                circlePager.setOffscreenPageLimit(count);
                circlePager.setPageMargin(100);
                circlePager.setClipChildren(false);


                // Same adapter logic as the two-item pager: pages come from circleViews, and
                // identity matches a view to its page.
                circlePager.setAdapter(new PagerAdapter() {

                    @Override
                    public boolean isViewFromObject(View views, Object obj) {
                        return views == obj;
                    }

                    @Override
                    public int getCount() {
                        return count;
                    }

                    @Override
                    public void destroyItem(ViewGroup container, int position,
                                            Object object) {
                        if (container.getChildAt(position) != null) {
                            container.removeViewAt(position);
                        }
                    }

                    @Override
                    public Object instantiateItem(ViewGroup container, int position) {
                        if (position < circleViews.size()) {
                            container.addView(circleViews.get(position));
                            return circleViews.get(position);
                        }
                        return null;
                    }
                });
                // The pager opens on the middle page. The page-change listener is attached
                // afterwards, so this initial selection does not run updateIndicators.
                circlePager.setCurrentItem(1);
                circlePager.setPageTransformer(false, new ZoomPageTransformer());


                //添加自定义viewpager切换处理
                circlePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        circleParent.invalidate();

                    }

                    @Override
                    public void onPageSelected(int position) {
                        updateIndicators(position);
                    }
                });


                circleParent.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return circlePager.dispatchTouchEvent(event);
                    }
                });
                // Rows two to four jump to pages 0, 1 and 2 in order.
                dataRowTwo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        circlePager.setCurrentItem(0);

                    }
                });
                dataRowThree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        circlePager.setCurrentItem(1);
                    }
                });
                dataRowFour.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        circlePager.setCurrentItem(2);
                    }
                });
                //3个点下面的文字
                firstLabel.setText(rateItems.get(0).getStart());
                // Unlike the two-item setup, the dot labels are set inside the try block, so an
                // earlier failure skips them.
                label2.setText(rateItems.get(1).getStart());
                label3.setText(rateItems.get(2).getStart());

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Four-item variant of the circle pager, bound to the thrid_four views. rateItems must hold at
     * least four entries, and the row, dot and label fields must already be bound by the four-item
     * branch of message 1000.
     */
    private void setupFourItemPager(int count) {


        // A count of zero or less skips all setup. The caller passes 4.
        if (count > 0) {
            if (circleViews == null) {
                circleViews = new ArrayList<View>();
            } else {
                circleViews.clear();
            }


            try {
                for (int i = 0; i < count; i++) {
                    View view = LayoutInflater.from(this).inflate(
                            R.layout.productdetail_top_circleitem, null);
                    TextView txtLabel = (TextView) view
                            .findViewById(R.id.txt_label);
                    TextView txtVal = (TextView) view
                            .findViewById(R.id.txt_value);
                    TextView txtUnit = (TextView) view
                            .findViewById(R.id.txt_unit);
                    txtLabel.setText(rateList.getTop_desc());
                    txtVal.setText(rateItems.get(i).getVal());
                    txtUnit.setText(rateItems.get(i).getTail());

                    circleViews.add(view);
                }

                // Rebinds the shared pager fields to the four-item stub section, so later swipes
                // and touches act on this layout.
                circleParent = (RelativeLayout) findViewById(R.id.thrid_four_rl_circleParent);
                circlePager = (ViewPager) findViewById(R.id.thrid_four_vp_circleParent);
                baseText = (TextView) findViewById(R.id.thrid_four_text_base);
                baseText.setText(rateList.getBot_desc());
                circlePager.setOffscreenPageLimit(count);
                circlePager.setPageMargin(100);
                circlePager.setClipChildren(false);

                circlePager.setAdapter(new PagerAdapter() {
                    @Override
                    public boolean isViewFromObject(View views, Object obj) {
                        return views == obj;
                    }

                    @Override
                    public int getCount() {
                        return count;
                    }

                    @Override
                    public void destroyItem(ViewGroup container, int position,
                                            Object object) {
                        if (container.getChildAt(position) != null) {
                            container.removeViewAt(position);
                        }
                    }

                    @Override
                    public Object instantiateItem(ViewGroup container, int position) {
                        if (position < circleViews.size()) {
                            container.addView(circleViews.get(position));
                            return circleViews.get(position);
                        }
                        return null;
                    }
                });
                // The pager opens on page 1. The page-change listener is attached after this call,
                // as in the three-item setup.
                circlePager.setCurrentItem(1);
                circlePager.setPageTransformer(false, new ZoomPageTransformer());


                //添加自定义viewpager切换处理
                circlePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        circleParent.invalidate();

                    }

                    @Override
                    public void onPageSelected(int position) {
                        updateIndicators(position);
                    }
                });


                circleParent.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return circlePager.dispatchTouchEvent(event);
                    }
                });

                // Rows two to five map to pages 0 to 3.
                dataRowTwo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        circlePager.setCurrentItem(0);
                    }
                });
                dataRowThree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        circlePager.setCurrentItem(1);
                    }
                });
                dataRowFour.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        circlePager.setCurrentItem(2);
                    }
                });
                dataRowFive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        circlePager.setCurrentItem(3);
                    }
                });
                //4个点下面的文字
                firstLabel.setText(rateItems.get(0).getStart());
                // Reads rateItems entries 0 to 3. Any failure stops here and is only printed.
                label2.setText(rateItems.get(1).getStart());
                label3.setText(rateItems.get(2).getStart());
                fourthLabel.setText(rateItems.get(3).getStart());


            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }
    private TextView allText;
    /**
     * Alias of chartPager that setupChartTabs assigns. The tab clicks and the page-change listener
     * use it.
     */
    private ViewPager mPager;
    /**
     * Chart views created by setupChartTabs. chartViews refers to the same list.
     */
    private List<DoubleLineChart> mPageViews;        // 图表
    /**
     * Loaded flags created by setupChartTabs. chartLoaded refers to the same list, so setting a
     * flag through either name is seen by the other.
     */
    private List<Boolean> isChartLoad;
    /**
     * Risk payload read by showRiskDialog, which acts only when it is non-null and its isAlert is
     * "1".
     */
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
	/**
	 * Page views of the one-item and five-item circle pagers, kept apart from circleViews.
	 */
	private List<View> mViews;
	private InsuranceModel insuranceModel;
	private TextView firstText;
	private TextView secondText;
	private LinearLayout actionLayout;
	/**
	 * Bottom action panel. It carries the purchase button, message 1000 wires its click behavior,
	 * and scrollIng slides it in or hides it.
	 */
	private RelativeLayout bottomPanel2;
	private LinearLayout detailLayout;
	private String producId = "";
	private int pageIndex = 0;

	/**
	 * Slides the bottom panel up from 200 pixels below its place over 800 ms and makes it visible.
	 * scrollIng calls it on every downward scroll event, so each event restarts the animation.
	 */
	private void slideInBottomPanel() {
		// TranslateAnimation arguments are fromX, toX, fromY and toY, so only the vertical offset
		// changes, from 200 to 0.
		Animation mTopAnimation = new TranslateAnimation(0, 0, 200, 0);
		mTopAnimation.setDuration(800);
		bottomPanel2.startAnimation(mTopAnimation);
		bottomPanel2.setVisibility(View.VISIBLE);
	}

	/**
	 * Five-item variant of the circle pager, using the separate mViews, mViewPager and
	 * mCircleParent fields and the thrid_five views. The five-item branch of message 1000 binds
	 * every row, dot and label first, and rateItems must hold at least five entries.
	 */
	private void initCircleCharts(final int size) {
		if (size > 0) {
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

					txtLabel.setText(rateList.getTop_desc());
					txtValue.setText(rateItems.get(i).getVal());
					txtUnit.setText(rateItems.get(i).getTail());
					mViews.add(view);
				}
				// Binds the five-item stub section's parent, pager and base text. bot_desc fills
				// the base text.
				mCircleParent = (RelativeLayout) findViewById(R.id.thrid_five_rl_circleParent);
				mViewPager = (ViewPager) findViewById(R.id.thrid_five_vp_circleParent);
				thridTextBase = (TextView) findViewById(R.id.thrid_five_text_base);
				thridTextBase.setText(rateList.getBot_desc());
				// Keeps all five pages attached.
				mViewPager.setOffscreenPageLimit(size);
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
				// The pager opens on page 2, the middle of five. The listener is attached
				// afterwards, so this opening selection does not restyle the dots.
				mViewPager.setCurrentItem(2);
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
						updateIndicators(position);
					}
				});
				mCircleParent.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						return mViewPager.dispatchTouchEvent(arg1);
					}
				});

				// Rows two to six jump to pages 0 to 4, mirroring the dot order.
				dataRowTwo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mViewPager.setCurrentItem(0);

					}
				});
				dataRowThree.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mViewPager.setCurrentItem(1);

					}
				});
				dataRowFour.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mViewPager.setCurrentItem(2);

					}
				});
				dataRowFive.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mViewPager.setCurrentItem(3);

					}
				});
				dataRowSix.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mViewPager.setCurrentItem(4);

					}
				});
				// Reads entries 0 to 4 whatever size is, so this step expects rateItems to hold at
				// least five items; any exception skips the rest of the setup and is only printed.
				firstLabel.setText(rateItems.get(0).getStart());
				label2.setText(rateItems.get(1).getStart());
				label3.setText(rateItems.get(2).getStart());
				fourthLabel.setText(rateItems.get(3).getStart());
				fifthLabel.setText(rateItems.get(4).getStart());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Refreshes the signed-in user's info and status in one batch request and stores them in
	 * UserSession. onResume calls it when the saved preferences ask for a refresh or when the
	 * photo-selection flag is 1001.
	 */
	private void loadUserInfo() {
		// Resetting the flag to -1 keeps the next onResume from calling this method again just
		// because of that flag.
		PhotoSelectionState.selectedIndex = -1;
		final String request = getHomeRequest();
		// The flag false passed to ListRequestTask is the same argument that the other requests in
		// this class pass with their own progress dialogs. The meaning of the flag is defined in
		// the base class.
		runInBackground(new ListRequestTask(request, false) {

			@Override
			protected void onDataLoaded(List<JSONObject> resultList) {
				try {
					// CommonUtil.parseResult turns the batch result into a string array. Entry 0
					// goes to handleErrorCode, an empty entry 1 means success, and otherwise
					// entries 2 and 1 are passed to showResultDialog.
					tabTitles = CommonUtil.parseResult(resultList);
					// handleErrorCode returning true means the base class dealt with the code, so
					// nothing more is done here.
					if (!handleErrorCode(tabTitles[0])) {
						// Each batch response carries the id assigned in getHomeRequest, so
						// responses are matched by id and not by their order in the list.
						if (StringUtils.isEmpty(tabTitles[1])) {
							for (JSONObject json : resultList) {
								switch (json.getInt("id")) {
									// Id 1003 is the user.get_user_status call. A result that
									// fails to parse leaves the session's previous status in
									// place.
									case 1003:
										UserStatusModel statusModel = JsonUtils.fromJson(json.optString("result"), UserStatusModel.class);
										if (statusModel != null) {
											UserSession.userStatus = statusModel;
										}
										break;
									// Id 1004 is the user.get_user_info call. The raw JSON is also
									// saved in the preferences, so the info outlives this session
									// object.
									case 1004:
										String tmpUserInfo = json.optString("result");
										UserInfoModel userInfo = JsonUtils.fromJson(tmpUserInfo, UserInfoModel.class);
										if (userInfo != null) {
											UserSession.userInfo = userInfo;
											AppPrefs.setUserInfo(ProductDetailNewActivity.this, tmpUserInfo);
										}
										break;
								}
							}
						} else {
							showResultDialog(tabTitles[2], tabTitles[1]);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A JSON error posts message 5. handleOtherMessage in this class has no branch
					// for it.
					sendEmptyMessage(5);
				}
			}
		});
	}

    /**
     * Fetches the earning-trend points for one period tab (0 to 3). It stores them in the matching
     * FirstModel field and posts DRAW_CHART_TAG_SUCCESS with the tab index, so that the drawing
     * happens in the message handler.
     */
    private void requestEarningTrend(final int time) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("product_id", productId);
        // The server numbers the periods from 1, so tab 0 is sent as "1" and tab 3 as "4".
        params.put("time", "" + (time + 1));

        final String request = JsonRpc.buildRequest("1",
                "product.product_earning_trend_point", params);

        runInBackground(new MapRequestTask(request) {
            @Override
            protected void onSuccess(Map<?, ?> resultMap) {
                try {
                    // The field that is written follows the tab order: oneSeasonTrend,
                    // halfYearTrend, oneYearTrend, then fromStartTrend. The DRAW_CHART_TAG_SUCCESS
                    // cases read them in that same order.
                    switch (time) {
                        case 0:
                            oneSeasonTrend = JsonUtils.fromJson(resultMap.get("result"), FirstModel.class);
                            break;
                        case 1:
                            halfYearTrend = JsonUtils.fromJson(resultMap.get("result"), FirstModel.class);
                            break;
                        case 2:
                            oneYearTrend = JsonUtils.fromJson(resultMap.get("result"), FirstModel.class);
                            break;
                        case 3:
                            fromStartTrend = JsonUtils.fromJson(resultMap.get("result"), FirstModel.class);
                            break;
                    }
                    // The tab index travels as the message object. The handler casts it back to
                    // Integer to choose the case.
                    sendMessageWithObject(DRAW_CHART_TAG_SUCCESS, time);
                } catch (Exception ex) {
                    // A parse failure is only printed. No message is sent, so the tab's loaded
                    // flag stays false and the tab is fetched again the next time it is selected.
                    ex.printStackTrace();
                }
            }
        });

    }

    /**
     * Builds the batch request used by loadUserInfo. The three lists are paired by index: each id
     * goes with the method at the same position and with that position's params map.
     */
    private String getHomeRequest() {
        ArrayList<String> methods = new ArrayList<String>(2);

        // Ids 1004 and 1003 are the values that loadUserInfo switches on to tell the two responses
        // apart.
        methods.add("1004");
        methods.add("1003");

        ArrayList<String> methods2 = new ArrayList<String>(2);

        // Method names in the same order as the ids: user info first, then user status.
        methods2.add("user.get_user_info");
        methods2.add("user.get_user_status");

        ArrayList<HashMap<String, String>> params = new ArrayList<HashMap<String, String>>(
                2);
        // Both calls take no arguments, but each needs its own empty params map so that the three
        // lists stay the same length.
        HashMap<String, String> nullMap = new HashMap<String, String>(1);
        params.add(nullMap);
        HashMap<String, String> nullMap1 = new HashMap<String, String>(4);
        params.add(nullMap1);
        // JsonRpc.buildBatchRequest combines the three lists into one request string.
        String request = JsonRpc.buildBatchRequest(methods, methods2, params);

        return request;
    }

    /**
     * Shows the risk tip from the rab field, but only when rab is non-null and its isAlert is "1".
     * Alert types "2", "1" and "0" use dialog styles 3, 1 and 1. Type "1" differs in that its left
     * button also closes this page.
     */
    private void showRiskDialog() {
        // Unlike showRiskAlert, this method also checks isAlert, so a payload with an alert type
        // but isAlert other than "1" shows nothing.
        if (rab != null && "1".equals(rab.getIsAlert())) {
            if ("2".equals(rab.getAlertType())) {
                riskTipDialog = new RiskTipDialog(this,
                        3, rab.getContent(),
                        rab.getTitle(), "继续查看", "风险测试", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PiwikTracking.trackPurchase("pritag", "risktestlook",
                                null, detailModel.getProduct_name(), detailModel.getProduct_id(), null, null);
                        riskTipDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PiwikTracking.trackPurchase("pritag", "risktestgo",
                                null, detailModel.getProduct_name(), detailModel.getProduct_id(), null, null);
                        Intent intent = new Intent(ProductDetailNewActivity.this,
                                CommonWebActivity.class);

                        if ("".equals(AppConfig.riskEvaluationUrl)) {
                            intent.putExtra("url",
                                    "https://static.wealthapp.example/appview/"
                                            + "riskevaluation/index.html");
                        } else {
                            intent.putExtra("url", AppConfig.riskEvaluationUrl);
                        }
                        intent.putExtra("title", "风险评测");
                        startActivity(intent);
                        riskTipDialog.dismiss();
                    }
                });
            } else if ("1".equals(rab.getAlertType())) {
                // For type "1" the left button dismisses the dialog and then finishes the
                // activity, so declining the risk test leaves the detail page.
                riskTipDialog = new RiskTipDialog(this,
                        1, rab.getContent(),
                        rab.getTitle(), "取消", "风险测试", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PiwikTracking.trackPurchase("pritag", "risktestlook",
                                null, detailModel.getProduct_name(), detailModel.getProduct_id(), null, null);
                        riskTipDialog.dismiss();
                        // finish is called after the tracking event and the dismiss, so both still
                        // run before the page closes.
                        finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PiwikTracking.trackPurchase("pritag", "risktestgo",
                                null, detailModel.getProduct_name(), detailModel.getProduct_id(), null, null);
                        Intent intent = new Intent(ProductDetailNewActivity.this,
                                CommonWebActivity.class);

                        if ("".equals(AppConfig.riskEvaluationUrl)) {
                            intent.putExtra("url",
                                    "https://static.wealthapp.example/appview/"
                                            + "riskevaluation/index.html");
                        } else {
                            intent.putExtra("url", AppConfig.riskEvaluationUrl);
                        }
                        intent.putExtra("title", "风险评测");
                        startActivity(intent);
                        riskTipDialog.dismiss();
                    }
                });
            } else if ("0".equals(rab.getAlertType())) {
                // Type "0" has the same buttons as type "2" but passes dialog style 1.
                riskTipDialog = new RiskTipDialog(this,
                        1, rab.getContent(),
                        rab.getTitle(), "继续查看", "风险测试", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PiwikTracking.trackPurchase("pritag", "risktestlook",
                                null, detailModel.getProduct_name(), detailModel.getProduct_id(), null, null);
                        riskTipDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PiwikTracking.trackPurchase("pritag", "risktestgo",
                                null, detailModel.getProduct_name(), detailModel.getProduct_id(), null, null);
                        Intent intent = new Intent(ProductDetailNewActivity.this,
                                CommonWebActivity.class);

                        if ("".equals(AppConfig.riskEvaluationUrl)) {
                            intent.putExtra("url",
                                    "https://static.wealthapp.example/appview/"
                                            + "riskevaluation/index.html");
                        } else {
                            intent.putExtra("url", AppConfig.riskEvaluationUrl);
                        }
                        intent.putExtra("title", "风险评测");
                        startActivity(intent);
                        riskTipDialog.dismiss();
                    }
                });
            }

            // Alert types other than "0", "1" and "2" build no new dialog, and whatever
            // riskTipDialog already holds is shown if it is not already on screen.
            if(riskTipDialog!=null&&!riskTipDialog.isShowing()){
                riskTipDialog.show();
            }
        }

    }

    /**
     * Opens the page that comes next after all checks pass. It reads actionBar, which is assigned
     * in message 1000 only when the detail carries an action bar.
     */
    final void goToOrder() {
        // Action "12" opens the reservation page with the product id, and the order source is not
        // set on this path.
        if ("12".equals(actionBar.getAction())) {
            Intent rservationBuy = new Intent();
            rservationBuy.setClass(ProductDetailNewActivity.this,
                    MyReserveActivity.class);
            rservationBuy.putExtra("product_id", detailModel.getProduct_id());
            startActivity(rservationBuy);
        } else {
            Intent intent = new Intent();
            // collect_type "2" goes to the policy confirmation page, and every other value,
            // including null, goes to the order confirmation page.
            if (!"2".equals(detailModel.getCollect_type())) {
                intent.setClass(ProductDetailNewActivity.this,
                        OrderConfirmActivity.class);
            } else {
                intent.setClass(ProductDetailNewActivity.this,
                        PolicyConfirmActivity.class);
            }
            intent.putExtra("product_id", detailModel.getProduct_id());
            // Sets the order source on the shared session before the next page starts, so that
            // page can read it. The value 3 is what this page reports.
            UserSession.orderSource = 3;
            startActivity(intent);
        }

    }

	/**
	 * Single-page variant of the circle pager that binds to the thrid_one views and shows only
	 * rateItems entry 0.
	 */
	private void initSingleCharts() {
		// The list is reused across loads, so it is cleared before the single page is added.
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

			txtLabel.setText(rateList.getTop_desc());
			txtValue.setText(rateItems.get(0).getVal());
			txtUnit.setText(rateItems.get(0).getTail());
			mViews.add(view);

			mCircleParent = (RelativeLayout) findViewById(R.id.thrid_one_rl_circleParent);
			mViewPager = (ViewPager) findViewById(R.id.thrid_one_vp_circleParent);
			thridTextBase = (TextView) findViewById(R.id.thrid_one_text_base);
			thridTextBase.setText(rateList.getBot_desc());
			// One page, so the offscreen limit is 1.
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
					// The adapter reports one page even though mViews could hold more from an
					// earlier five-item setup. The list is cleared above, so it holds only this
					// page.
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

				// A single page has no dots to move, so page selection does nothing here.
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
			// Binds the label of the one-item section again, although message 1000 already
			// assigned firstLabel to the same id. This field is the one that receives the text.
			circleLabel1 = (TextView) findViewById(R.id.thrid_one_txt_label1);

			circleLabel1.setText(rateItems.get(0).getStart());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

    /**
     * Creates the four period chart pages and wires the tabs. Message 1000 calls it before drawing
     * the first period, because chartViews and chartLoaded only exist after this runs. A tab tap
     * or a swipe selects a page, and a page with its loaded flag still false triggers
     * requestEarningTrend.
     */
    private void setupChartTabs() {
        mPageViews = new ArrayList<>();
        // Each chart_item layout must have a DoubleLineChart as its root view, because the
        // inflated view is cast to it directly.
        for (int i = 0; i < 4; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.chart_item, null);
            DoubleLineChart chartView = (DoubleLineChart) view;
            mPageViews.add(chartView);
        }

        // Every page starts out not loaded. Message 1000 marks page 0 loaded when it draws the
        // first period from the detail.
        isChartLoad = new ArrayList<>();
        for (int i = 0; i < mPageViews.size(); i++) {
            isChartLoad.add(false);
        }
        // Both names refer to the same lists, so the handler's chartLoaded.set(...) is seen by the
        // isChartLoad check in onPageSelected.
        chartViews = mPageViews;
        chartLoaded = isChartLoad;
        mPager = chartPager;
        // Keeps all four charts attached so that switching tabs does not recreate a chart and lose
        // its data.
        mPager.setOffscreenPageLimit(4);
        mPager.setAdapter(new ChartPagerAdapter(mPageViews));

        // A tab tap restyles the tab first and then moves the pager. The resulting onPageSelected
        // calls selectTab again, which returns early, and loads the data if needed.
        oneSeasonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        fromStartText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(3);
                mPager.setCurrentItem(3);
            }
        });

        // Swiping between charts keeps the tab row in step and fetches data for a page on its
        // first visit.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // selectTab returns early when the tab is already highlighted, so this call only
                // restyles when the page was reached by swiping.
                selectTab(arg0);

                // load each chart page's data only once
                if (!isChartLoad.get(arg0)) {
                    requestEarningTrend(arg0);
                }
            }
        });
    }

    /**
     * Records the user's risk level through user.risk_level with fixed arguments, then continues
     * to the account step that diyRisk.action2 names. The "马上投保" button of the custom-risk dialog
     * calls it.
     */
    private void requestRiskLevel() {
        HashMap<String, String> params = new HashMap<String, String>(3);
        // The score and level values are sent exactly as written here. The empty queOption sends
        // no answers.
        params.put("score", "16");
        params.put("level", "1");
        params.put("queOption", "");

        final String request = JsonRpc.buildRequest("1","user.risk_level",params);
        runInBackground(new MapRequestTask(request, true) {

            @Override
            protected void onSuccess(Map<?, ?> resultMap) {
                // It reads diyRisk, which FORWARD_POLICY_TAG status "4" parsed before showing the
                // dialog that leads here. Action2 "8" opens card binding, "9" opens trade-password
                // setup, and any other value does nothing after success.
                if ("8".equals(diyRisk.getAction2())) {
                    Intent intent = new Intent(ProductDetailNewActivity.this, BindCardActivity.class);
                    intent.putExtra("pageStyleTag", 2);
                    intent.putExtra("need_refresh", false);
                    startActivity(intent);
                } else if ("9".equals(diyRisk.getAction2())) {
                    Intent intent = new Intent(ProductDetailNewActivity.this, TradePasswordActivity.class);
                    intent.putExtra("pageStyleTag", 2);
                    intent.putExtra("need_refresh", false);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Asks the server for an unfinished order on this product before ordering. It goes straight to
     * goToOrder when there is none, and otherwise posts DIALOG_SHOW_TAG. The risk-warning dialogs
     * of FORWARD_POLICY_TAG call it directly or after confirmation.
     */
    private void checkUnpaidOrder() {
		HashMap<String, String> params = new HashMap<String, String>(1);
		// Reads the product id from detailModel and not from productId. The two match once the
		// detail for productId has loaded.
		params.put("productId", detailModel.getProduct_id());
        final String request = JsonRpc.buildRequest("1",
                "order.find_unpaid_transaction", params);
        showProgressMessage("正在验证购买条件...");
        runInBackground(new MapRequestTask(request, false) {

            @Override
            protected void onSuccess(Map<?, ?> resultMap) {
                // Unlike the inline versions in showRiskAlert, the progress dialog is hidden
                // before the result is examined.
                hideProgressDialog();
                String requestString = resultMap.get("result").toString();
                pidInfo = JsonUtils.fromJson(requestString, UpdatePidModel.class);
                // An empty num means there is no unpaid order. Otherwise num is parsed: for
                // example "1" shows the unpaid-order dialog, and "0" continues to goToOrder.
                if (pidInfo.getNum().equals("")) {
                    goToOrder();
                } else {
                    if (Integer.parseInt(pidInfo.getNum()) > 0) {
                        sendMessageWithObject(DIALOG_SHOW_TAG, pidInfo);
                    } else {
                        goToOrder();
                    }
                }
            }

            @Override
            protected void onFailure(Map<?, ?> resultMap) {
                hideProgressDialog();
                super.onFailure(resultMap);
            }
        });
    }
    /**
     * Section indexes for the rate-list layouts with one to five items. Their values of 31 to 35
     * keep them apart from the template indexes 1, 2 and 4 that showStubView also accepts.
     */
    private static final int STUB_TAG_ONE = 31;
    private static final int STUB_TAG_TWO = 32;
    private static final int STUB_TAG_THREE = 33;
    private static final int STUB_TAG_FOUR = 34;
    private static final int STUB_TAG_FIVE = 35;

    /**
     * Posted by requestEarningTrend with the tab index as the message object, once a period's
     * points have been stored.
     */
    private static final int DRAW_CHART_TAG_SUCCESS = 9001;
    /**
     * Carries an UpdatePidModel. Its actionState picks which unpaid-order dialog appears.
     */
    private static final int DIALOG_SHOW_TAG = 5000;
    /**
     * Carries the UpdatePidModel whose transaction is to be cancelled before this page closes.
     */
    private static final int CANCEL_ORDER_TAG = 5001;
    /**
     * Carries the UpdatePidModel whose transaction opens on the trade detail page.
     */
    private static final int SEE_ORDER_TAG = 5002;
    /**
     * Sent when an insurance buyer's age is outside the product's range. Its dialog is identical
     * to the one for AGE_LIMIT_PACE_ORDER.
     */
    private static final int AGE_LIMIT_CANCEL = 5004;
    private static final int AGE_LIMIT_PACE_ORDER = 5003;
    /**
     * Posted once place_order_check has filled orderCheck. Its branch dispatches on orderCheck's
     * status.
     */
    private static final int FORWARD_POLICY_TAG = 5005;
    /**
     * Sent when the detail carries riskRab. Its branch calls showRiskAlert(riskAlert).
     */
    private static final int CHECK_PRODUCT_INSURE_TAG = 8002;
    /**
     * Posted after product.set_alarm succeeds, to confirm the purchase reminder in a dialog.
     */
    private static final int ALARM_TAG = 7000;

    private LinearLayout productVideoListLayout;
    private LinearLayout distributionContainer;
    private LinearLayout superPayOrderLayout;
    private LinearLayout superSeeCountLayout;
    private ImageView timeIcon;
    private TextView timeTopText;
    private View timeLineLeft;
    private TextView bannerTitle;
    private TextView bannerSubtitle;
    private LinearLayout buttonLayout;
    private LinearLayout earningPictureLayout;
    /**
     * Plain notice dialog for an unpaid order whose actionState is "3".
     */
    private CommonAlertDialog unpaidNoticeDialog;
    private LinearLayout lifeMapLayout;
    private LinearLayout lifeMapContainer;
    private View timeLineRight;
    private RelativeLayout timeBottomLayout;
    private TextView timeBottomText;
    /**
     * Chart data for tabs 0–3, in the same order as the DRAW_CHART_TAG_SUCCESS cases.
     */
    FirstModel oneSeasonTrend;
    FirstModel halfYearTrend;
    FirstModel oneYearTrend;
    FirstModel fromStartTrend;
    private View infoDividerTwo;
    private TextView bondText;
    private WarningModel warning;
    /**
     * String array from CommonUtil.parseResult in loadUserInfo: entry 0 is checked as an error
     * code, entry 1 as a message, and entry 2 is the other argument of the result dialog.
     */
    String[] tabTitles;
    private int flag = 0;
    private int currentPage2 = 0;

    /**
     * 处理界面通信.
     */
    @SuppressWarnings("ResourceType")
    @Override
    protected void handleOtherMessage(Message message) {
        // Message 1000 renders the whole page from detailModel. Each block below reads one
        // JSON-string field of the model and shows or fills its section. Several blocks catch
        // their own exceptions, so one malformed field does not stop the others from rendering.
        if (message.what == 1000) {
            // Related products can also arrive as a JSON string in this field. When present, they
            // replace the list that loadProductDetail filled.
            if (!StringUtils.isEmpty(detailModel.getTaikangELicai())) {
                LogUtil.debug("ProductDetailNewActivity", "model.getTaikangELicai()=" + detailModel.getTaikangELicai());
                moreProducts.clear();
                // clear() empties the old list, but the field then refers to the newly parsed
                // list. The grid gets a new adapter below, so it reads the new list.
                moreProducts = JsonUtils.fromJsonList(detailModel.getTaikangELicai(), ProductDetailMoreModel.class);
                // The cell whose product id equals productId is flagged so the adapter paints it
                // as selected.
                for (int i = 0; i < moreProducts.size(); i++) {
                    if (moreProducts.get(i).getProductId().equals(productId)) {
                        moreProducts.get(i).setISelect(true);
                    }
                }
                gridView.setAdapter(new ProductTypeAdapter());
            }
            // Sharing is offered only when the detail has a share URL. The share texts include the
            // user's real name from the session.
            if (!TextUtils.isEmpty(detailModel.getShare_url())) {
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setOnClickListener(

                        new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                String subtitle = "好友" + UserSession.userInfo.getRealName() + "向您推荐精选产品，点击查看：" + detailModel.getShare_url();
                                String title = detailModel.getProduct_name();
                                String cotent = "好友" + UserSession.userInfo.getRealName() + "向您推荐精选产品，点击查看详情";
                                new ShareDialog(ProductDetailNewActivity.this, detailModel.getShare_url(), "", subtitle, title, cotent, "分享产品", "", true, UserSession.userInfo.getLogoBig()).show();
                            }

                        }

                );
            }
            // The risk notice is not shown inline. CHECK_PRODUCT_INSURE_TAG is queued, so the
            // dialog opens after this rendering pass has finished.
            if (!StringUtils.isEmpty(detailModel.getRiskRab())) {
                riskAlert = JsonUtils.fromJson(detailModel.getRiskRab(),
                        RiskRab.class);
                // Handled by the CHECK_PRODUCT_INSURE_TAG branch at the end of this method, which
                // calls showRiskAlert(riskAlert).
                sendEmptyMessage(CHECK_PRODUCT_INSURE_TAG);
            }
            // Distribution-company rows: the container is cleared, then each company with text
            // gets a row whose icon depends on its type.
            if (!StringUtils.isEmpty(detailModel
                    .getDistributionCompanyInfo())) {
                companyInfoList.clear();
                companyInfoList = JsonUtils
                        .fromJsonList(
                                detailModel.getDistributionCompanyInfo(),
                                CompanyInfoModel.class);
                // The container is shown when the list has entries, but it is not hidden again
                // when the list is empty.
                if (companyInfoList.size() > 0) {
                    distributionContainer.setVisibility(View.VISIBLE);
                }
                distributionContainer.removeAllViews();

                for (int i = 0; i < companyInfoList.size(); i++) {
                    View view = layoutInflater.inflate(
                            R.layout.product_bottom_item, null, false);
                    // An empty or "0" type hides the icon, "1" shows one drawable and any other
                    // type shows the other drawable.
                    if (StringUtils.isEmpty(companyInfoList.get(i)
                            .getType())
                            || "0".equals(companyInfoList.get(i).getType())) {
                        ((ImageView) view.findViewById(R.id.product_image))
                                .setVisibility(View.GONE);
                    } else {
                        ((ImageView) view.findViewById(R.id.product_image))
                                .setVisibility(View.VISIBLE);
                        if ("1".equals(companyInfoList.get(i).getType())) {
                            ((ImageView) view.findViewById(R.id.product_image))
                                    .setBackgroundResource(R.drawable.protect);
                        } else {

                            ((ImageView) view.findViewById(R.id.product_image))
                                    .setBackgroundResource(R.drawable.bank);
                        }
                    }
                    ((TextView) view.findViewById(R.id.protect_name))
                            .setText(companyInfoList.get(i).getText());
                    ((TextView) view.findViewById(R.id.protect_name))
                            .setTextColor(Color
                                    .parseColor(companyInfoList.get(i).getColor()));
                    // Rows are inflated and colored even when their text is empty, but only rows
                    // with text are added. The color string is passed to parseColor as it is,
                    // without adding '#'.
                    if (!StringUtils.isEmpty(companyInfoList.get(i).getText())) {
                        distributionContainer.addView(view);
                    }
                }
            }
            // For category "4", insurance is re-parsed from insurance_extend, and this value is
            // the one the later tips, age checks and contract link read. Both branches set the
            // title the same way.
            if ("4".equals(detailModel.getProduct_category())) {
                insurance = JsonUtils.fromJson(detailModel.getInsurance_extend(), InsuranceModel.class);
                updateTitle(detailModel.getProduct_name());
            } else {
                updateTitle(detailModel.getProduct_name());
            }
            // The history-rate panel appears only when a benefit-rate URL exists. onViewClicked
            // checks the URL again.
            if (!StringUtils.isEmpty(detailModel.getBenefit_rate_url())) {
                benefitRatePanel.setVisibility(View.VISIBLE);
            }
            // The action bar decides the bottom panel's label and what a tap does. Actions "1" and
            // "9" buy, "2" explains a pending order, "3" is disabled, "4" sets a reminder, "5" to
            // "8" call the advisor, and "12" reserves. Any other action shows its title with a tap
            // that does nothing.
            if (!StringUtils.isEmpty(detailModel.getAction_bar())) {
                actionBar = JsonUtils.fromJson(
                        detailModel.getAction_bar(), ActionBarModel.class);
                // A parse failure leaves actionBar null, and the panel keeps whatever message 1000
                // and loadProductDetail already set.
                if (actionBar != null) {
                    bottomPanel2.setVisibility(View.VISIBLE);
                    // Actions "1" and "9" are the buy action.
                    if ("1".equals(actionBar.getAction()) || "9".equals(actionBar.getAction())) {
                        // An insurance product with tips gets a disabled look instead: the tips
                        // appear under a fixed label, the panel turns grey and taps do nothing.
                        if ("4".equals(detailModel.getProduct_category()) && insurance != null
                                && !StringUtils.isEmpty(insurance.getTips())) {
                            actionTip.setVisibility(View.VISIBLE);
                            actionTip.setText(insurance.getTips());
                            actionText.setText("暂停交易");
                            showBottomPanel(true);
                            bottomPanel2.setBackgroundResource(R.color.common_gray_ccc);
                            bottomPanel2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                        } else {
                            // The normal buy path records a tracking event and then asks the
                            // server whether this user may order.
                            actionText.setText(actionBar.getTitle());
                            showBottomPanel(true);
                            bottomPanel2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PiwikTracking.trackPurchase("pritag", "invest", null, detailModel.getProduct_name(), detailModel.getProduct_id(), null, null);
                                    // Only placeOrderMode 1 sends the check. In any other mode a
                                    // tap records the tracking event and stops.
                                    if (AppConfig.placeOrderMode == 1) {
                                        HashMap<String, String> params = new HashMap<String, String>(
                                                1);
                                        params.put("productId",
                                                detailModel.getProduct_id());
                                        String request = JsonRpc.buildRequest("1",
                                                "order.place_order_check", params);
                                        showProgressMessage("正在验证购买条件...");
                                        runInBackground(new BaseActivity.MapRequestTask(request, false) {
                                            @Override
                                            protected void onSuccess(
                                                    Map<?, ?> map) {
                                                hideProgressDialog();
                                                orderCheck = JsonUtils.fromJson(
                                                        map.get("result")
                                                                .toString(),
                                                        PlaceOderCheckModel.class);
                                                // A result that fails to parse leaves orderCheck
                                                // null, so no message is sent and the user stays on
                                                // this page.
                                                if (orderCheck != null) {
                                                    sendEmptyMessage(FORWARD_POLICY_TAG);
                                                }
                                            }

                                            @Override
                                            protected void onFailure(
                                                    Map<?, ?> map) {
                                                hideProgressDialog();
                                                super.onFailure(map);
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    } else if ("2".equals(actionBar.getAction())) {
                        // Action "2" means an order for this product is already awaiting payment.
                        // A tap only shows a fixed explanatory dialog.
                        actionText.setText(actionBar.getTitle());
                        showBottomPanel(true);
                        bottomPanel2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showTextDialog("提示",
                                        "目前该产品还有订单未完成支付，如果未在规定时间内完成支付，该订单的库存将释放。您可以重新购买该产品。",
                                        "我知道了");
                            }
                        });
                    } else if ("3".equals(actionBar.getAction())) {
                        // Action "3" is disabled: grey background and a tap that does nothing.
                        actionText.setText(actionBar.getTitle());
                        showBottomPanel(true);
                        bottomPanel2.setBackgroundResource(R.color.common_gray_ccc);
                        bottomPanel2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                    } else if ("4".equals(actionBar.getAction())) {
                        // Action "4" sets a purchase reminder through product.set_alarm. ALARM_TAG
                        // confirms it after success.
                        actionText.setText(actionBar.getTitle());
                        showBottomPanel(true);
                        bottomPanel2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PiwikTracking.trackPurchase("pritag", "remind", null, detailModel.getProduct_name(), detailModel.getProduct_id(), null, null);
                                HashMap<String, String> params = new HashMap<String, String>(
                                        1);
                                params.put("product_id",
                                        detailModel.getProduct_id());
                                String request = JsonRpc.buildRequest("1",
                                        "product.set_alarm", params);
                                runInBackground(new BaseActivity.MapRequestTask(request) {
                                    @Override
                                    protected void onSuccess(Map<?, ?> map) {
                                        sendEmptyMessage(ALARM_TAG);
                                    }
                                });
                            }
                        });
                    } else if ("5".equals(actionBar.getAction())
                            || "6".equals(actionBar.getAction())
                            || "7".equals(actionBar.getAction())) {
                        // Actions "5", "6" and "7" share one fixed label and, like "8", dial the
                        // advisor's phone.
                        actionText.setText("请联系理财师预约");
                        showBottomPanel(true);
                        bottomPanel2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Dialing happens only when the advisor phone is non-empty and
                                // made of digits alone, for example "4008001234". A number with
                                // '+' or '-' is ignored.
                                if (!("").equals(UserSession.userInfo.faPhone)) {
                                    if (isNumeric(UserSession.userInfo.faPhone)) {
                                        callPhone();
                                    }
                                }
                            }
                        });
                    } else if ("8".equals(actionBar.getAction())) {
                        // Action "8" shows the action bar title and dials the advisor like "5" to
                        // "7".
                        actionText.setText(actionBar.getTitle());
                        showBottomPanel(true);
                        bottomPanel2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!("").equals(UserSession.userInfo.faPhone)) {
                                    if (isNumeric(UserSession.userInfo.faPhone)) {
                                        callPhone();
                                    }
                                }
                            }
                        });
                    } else if ("12".equals(actionBar.getAction())) {
                        // Action "12" runs the same place_order_check flow as buying, with its own
                        // tracking event. Once the checks pass, goToOrder sees action "12" and
                        // opens the reservation page.
                        actionText.setText(actionBar.getTitle());
                        showBottomPanel(true);
                        bottomPanel2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PiwikTracking.trackPurchase("pritag", "subs", null, detailModel.getProduct_name(), detailModel.getProduct_id(), null, null);
                                if (AppConfig.placeOrderMode == 1) {
                                    HashMap<String, String> params = new HashMap<String, String>(
                                            1);
                                    params.put("productId",
                                            detailModel.getProduct_id());
                                    String request = JsonRpc.buildRequest("1",
                                            "order.place_order_check", params);
                                    showProgressMessage("正在验证购买条件...");
                                    runInBackground(new BaseActivity.MapRequestTask(request, false) {
                                        @Override
                                        protected void onSuccess(
                                                Map<?, ?> map) {
                                            hideProgressDialog();
                                            orderCheck = JsonUtils.fromJson(
                                                    map.get("result")
                                                            .toString(),
                                                    PlaceOderCheckModel.class);
                                            if (orderCheck != null) {
                                                sendEmptyMessage(FORWARD_POLICY_TAG);
                                            }
                                        }

                                        @Override
                                        protected void onFailure(
                                                Map<?, ?> map) {
                                            hideProgressDialog();
                                            super.onFailure(map);
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        // Any other action shows the title, greys the panel when is_disable is
                        // "1", shows insurance tips when present, and leaves taps with no effect.
                        actionText.setText(actionBar.getTitle());
                        if ("1".equals(actionBar.getIs_disable())) {
                            bottomPanel2.setBackgroundResource(R.color.common_gray_ccc);
                        }
                        if (insurance != null) {
                            if (!StringUtils.isEmpty(insurance.getTips())) {
                                actionTip.setVisibility(View.VISIBLE);
                                actionTip.setText(insurance.getTips());
                            }
                        }
                        bottomPanel2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                    }
                }
            }
            // The top area holds the earning trend, the rate list, the bottom list, the top-list
            // template and the life map. The rate list must be parsed before the template, because
            // template "3" reads rateItems.
            if (!StringUtils.isEmpty(detailModel.getTop_area())) {
                topArea = JsonUtils.fromJson(detailModel.getTop_area(), ProductDetailTopAreaModel.class);
                //盈利趋势
                if (!StringUtils.isEmpty(topArea.getEarning_trend())) {
                    // A null trend hides the trend panel. An empty earning_trend string leaves the
                    // panel as it is.
                    earningTrend = JsonUtils.fromJson(topArea.getEarning_trend(), ProductEarningTrendModel.class);
                    if (earningTrend != null) {
                        earningTrendPanel.setVisibility(View.VISIBLE);
                        // The chart pages must exist before the first period is drawn below, so
                        // the tabs are set up first.
                        setupChartTabs();
                        if (!StringUtils.isEmpty(earningTrend.getBot_bar())) {
                            botBars = JsonUtils.fromJsonList(earningTrend.getBot_bar(), BotBarModel.class);
                            // With two legend entries both lines are colored and titled. With one
                            // entry only the first is colored and titled. Colors get a '#' prefix,
                            // for example "618eeb" becomes "#618eeb".
                            if (botBars.size() >= 2) {
                                firstLineView.setBackgroundColor(Color.parseColor("#" + botBars.get(0).getLine_color()));
                                infoDividerTwo.setBackgroundColor(Color.parseColor("#" + botBars.get(1).getLine_color()));
                                firstLegendText.setText(botBars.get(0).getTitle());
                                bondText.setText(botBars.get(1).getTitle());
                            } else if (botBars.size() == 1) {
                                firstLineView.setBackgroundColor(Color.parseColor("#" + botBars.get(0).getLine_color()));
                                firstLegendText.setText(botBars.get(0).getTitle());
                            }
                        }
                        // The first period comes with the detail, so tab 0 needs no separate
                        // request.
                        if (!StringUtils.isEmpty(earningTrend.getFirst())) {
                            oneSeasonTrend = JsonUtils.fromJson(earningTrend.getFirst(), FirstModel.class);
                        }
                        if (oneSeasonTrend != null) {
                            if (oneSeasonTrend.getHs_ponits() != null && oneSeasonTrend.getHs_ponits().size() > 1) {
                                chartViews.get(0).setData(oneSeasonTrend.getHs_ponits(), oneSeasonTrend.getIncome_points(),
                                        oneSeasonTrend.getX_rays(), oneSeasonTrend.getY_rays());
                            } else {
                                chartViews.get(0).setData(oneSeasonTrend.getIncome_points(), oneSeasonTrend.getIncome_points(),
                                        oneSeasonTrend.getX_rays(), oneSeasonTrend.getY_rays());
                                chartViews.get(0).setLine1Color("618eeb");
                            }

                            // Marks tab 0 loaded so that selecting it later does not request the
                            // same period again.
                            chartLoaded.set(0, true);
                            // Caches tab 0's mid-bar list for selectTab and fills the two summary
                            // rows now.
                            if (!StringUtils.isEmpty(oneSeasonTrend.getMid_bar())) {
                                firstMidBars = JsonUtils.fromJsonList(oneSeasonTrend.getMid_bar(), MidBarModel.class);
                                if (firstMidBars != null) {
                                    if (firstMidBars.size() >= 2) {
                                        areaLabelText.setText(firstMidBars.get(0).getTitle());
                                        areaValueText.setText(firstMidBars.get(0).getVal());
                                        areaValueText.setTextColor(Color.parseColor("#" + firstMidBars.get(0).getColor()));
                                        hsLabelText.setText(firstMidBars.get(1).getTitle());
                                        hsValueText.setText(firstMidBars.get(1).getVal());
                                        hsValueText.setTextColor(Color.parseColor("#" + firstMidBars.get(1).getColor()));

                                    } else if (firstMidBars.size() >= 1) {
                                        areaLabelText.setText(firstMidBars.get(0).getTitle());
                                        areaValueText.setText(firstMidBars.get(0).getVal());
                                        areaValueText.setTextColor(Color.parseColor("#" + firstMidBars.get(0).getColor()));
                                    }
                                }
                            }
                        }
                    } else {
                        earningTrendPanel.setVisibility(View.GONE);
                    }

                }
                //费率
                if (!StringUtils.isEmpty(topArea.getRate_list())) {
                    // A parse failure here leaves rateItems as it was. Template "3" skips its
                    // whole rate layout when rateItems is null.
                    rateList = JsonUtils.fromJson(topArea.getRate_list(), ProductRateListModel.class);
                    if (rateList != null) {
                        if (!StringUtils.isEmpty(rateList.getList())) {
                            // The entry count (1 to 5) picks the circle-pager layout for template
                            // "3".
                            rateItems = JsonUtils
                                    .fromJsonList(rateList
                                            .getList(), RateListItemModel.class);
                        }
                    }
                }
                if (!StringUtils.isEmpty(topArea.getBot_list())) {
                    // The container is cleared before the rows are added, so a reload does not
                    // duplicate them.
                    botList = JsonUtils.fromJsonList(topArea.getBot_list(), ProductBotListModel.class);
                    if (botList != null) {
                        botListContainer.removeAllViews();
                        // A single row uses its own layout. Several rows each use the list-row
                        // layout. Every cell shows title and value joined by a space, for example
                        // "Start 2020" for a title of "Start" and a value of "2020".
                        if (botList.size() == 1) {
                            View view = layoutInflater.inflate(R.layout.productdetailactivity_botonly_list, null, false);
                            ((TextView) view.findViewById(R.id.left_text)).setText(botList.get(0).getLeft_title() + " " + botList.get(0).getLeft_val());
                            ((TextView) view.findViewById(R.id.right_text)).setText(botList.get(0).getRight_title() + " " + botList.get(0).getRight_val());
                            botListContainer.addView(view);
                        } else {
                            for (int i = 0; i < botList.size(); i++) {
                                View view = layoutInflater
                                        .inflate(
                                                R.layout.productdetailactivity_bot_list,
                                                null, false);

                                ((TextView) view.findViewById(R.id.left_text)).setText(botList.get(i).getLeft_title() + " " + botList.get(i).getLeft_val());
                                ((TextView) view.findViewById(R.id.right_text)).setText(botList.get(i).getRight_title() + " " + botList.get(i).getRight_val());
                                botListContainer.addView(view);
                            }

                        }

                    }
                }
                // The top list supplies three data rows, and the top area's tmp picks the section
                // layout they go into. Each branch rebinds the shared row fields to its own
                // layout's views before filling them.
                if (!StringUtils.isEmpty(topArea.getTop_list())) {
                    topList = JsonUtils.fromJson(topArea.getTop_list(), TopListModel.class);
                    topDataOne = JsonUtils.fromJson(topList.getFirst(), ProductDetailTopDataModel.class);
                    topDataTwo = JsonUtils.fromJson(topList.getSecond(), ProductDetailTopDataModel.class);
                    topDataThree = JsonUtils.fromJson(topList.getThird(), ProductDetailTopDataModel.class);
                    // Template "1" shows section 1, with an info icon and a coloured first value.
                    if ("1".equals(topArea.getTmp())) {
                        showStubView(1);
                        firstLeft = (TextView) findViewById(R.id.first_product_first_left);
                        firstAboutIcon = (ImageView) findViewById(R.id.first_product_about);
                        bindClickListener(R.id.first_product_about);
                        firstCenterBefore = (TextView) findViewById(R.id.first_product_first_centerbefore);
                        firstCenterAfter = (TextView) findViewById(R.id.first_product_first_centerafter);
                        firstRightBefore = (TextView) findViewById(R.id.first_product_first_rightbefore);
                        returnText = (TextView) findViewById(R.id.first_product_first_rightafter);
                        coverImage = (ImageView) findViewById(R.id.first_product_anymore);

                        feeText = (TextView) findViewById(R.id.first_product_second_left);
                        riskText = (TextView) findViewById(R.id.first_product_second_centerbefore);
                        periodText = (TextView) findViewById(R.id.first_product_second_centerafter);
                        chartContainer = (RelativeLayout) findViewById(R.id.first_product_second_more);

                        minAmountText = (TextView) findViewById(R.id.first_product_third_left);
                        rankText = (TextView) findViewById(R.id.first_product_third_centerbefore);
                        sizeText = (TextView) findViewById(R.id.first_product_third_centerafter);
                        if (topDataOne != null) {
                            firstLeft.setText(topDataOne.getTitle());
                            // Value coloring compares strings: "0", "0.0", "0.00" and "--" are
                            // neutral, a value containing '-' such as "-3.2" gets #59b07e, and any
                            // other value such as "5.1" gets #e2332f. The string "0.000" is not in
                            // the neutral list and is colored #e2332f.
                            if ("0".equals(topDataOne.getVal()) || "0.0".equals(topDataOne.getVal()) || "0.00".equals(topDataOne.getVal()) || "--".equals(topDataOne.getVal())) {
                                firstCenterBefore.setTextColor(Color.parseColor("#693f3e"));
                                firstCenterAfter.setTextColor(Color.parseColor("#693f3e"));
                            } else {
                                if (topDataOne.getVal().contains("-")) {
                                    firstCenterBefore.setTextColor(Color.parseColor("#59b07e"));
                                    firstCenterAfter.setTextColor(Color.parseColor("#59b07e"));
                                } else {
                                    firstCenterBefore.setTextColor(Color.parseColor("#e2332f"));
                                    firstCenterAfter.setTextColor(Color.parseColor("#e2332f"));
                                }
                            }
                            firstCenterBefore.setText(topDataOne.getVal());
                            firstCenterAfter.setText(topDataOne.getTail());
                            firstRightBefore.setText(topDataOne.getDesc_title());
                            returnText.setText(topDataOne.getDesc_val());
                            // The info icon appears only when the first row has a URL.
                            if (!StringUtils.isEmpty(topDataOne.getUrl())) {
                                firstAboutIcon.setVisibility(View.VISIBLE);
                            }
                        }
                        if (topDataTwo != null) {
                            feeText.setText(topDataTwo.getTitle());
                            riskText.setText(topDataTwo.getVal());
                            periodText.setText(topDataTwo.getTail());
                            // A URL on the second row shows the arrow image and lets the row open
                            // that URL in the web page with encryption off.
                            if (!StringUtils.isEmpty(topDataTwo.getUrl())) {
                                coverImage.setVisibility(View.VISIBLE);
                                chartContainer.setOnClickListener(
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent in = new Intent(ProductDetailNewActivity.this, CommonWebActivity.class);
                                                in.putExtra("url", topDataTwo.getUrl());
                                                in.putExtra("encrypt", false);
                                                ProductDetailNewActivity.this.startActivity(in);
                                            }
                                        }
                                );
                            }
                        }
                        if (topDataThree != null) {
                            minAmountText.setText(topDataThree.getTitle());
                            rankText.setText(topDataThree.getVal());
                            sizeText.setText(topDataThree.getTail());
                        }
                    } else if ("2".equals(topArea.getTmp())) {
                        // Template "2" fills section 2's three rows with title, value and tail,
                        // without colors or links.
                        showStubView(2);
                        firstLeft = (TextView) findViewById(R.id.second_product_first_left);
                        firstCenterBefore = (TextView) findViewById(R.id.second_product_first_centerbefore);
                        firstCenterAfter = (TextView) findViewById(R.id.second_product_first_centerafter);

                        feeText = (TextView) findViewById(R.id.second_product_second_left);
                        riskText = (TextView) findViewById(R.id.second_product_second_centerbefore);
                        periodText = (TextView) findViewById(R.id.second_product_second_centerafter);

                        minAmountText = (TextView) findViewById(R.id.second_product_third_left);
                        rankText = (TextView) findViewById(R.id.second_product_third_centerbefore);
                        sizeText = (TextView) findViewById(R.id.second_product_third_centerafter);
                        if (topDataOne != null) {
                            firstLeft.setText(topDataOne.getTitle());
                            firstCenterBefore.setText(topDataOne.getVal());
                            firstCenterAfter.setText(topDataOne.getTail());
                        }
                        if (topDataTwo != null) {
                            feeText.setText(topDataTwo.getTitle());
                            riskText.setText(topDataTwo.getVal());
                            periodText.setText(topDataTwo.getTail());
                        }
                        if (topDataThree != null) {
                            minAmountText.setText(topDataThree.getTitle());
                            rankText.setText(topDataThree.getVal());
                            sizeText.setText(topDataThree.getTail());
                        }

                    } else if ("3".equals(topArea.getTmp())) {
                        // Template "3" picks one of five rate layouts by the number of rate items.
                        // Each branch binds that layout's rows, dots, labels and progress bar,
                        // then runs the matching pager setup. Counts other than 1 to 5 show no
                        // rate layout.
                        if (rateItems != null) {
                            if (rateItems.size() == 1) {
                                showStubView(STUB_TAG_ONE);
                                firstLabel = (TextView) findViewById(R.id.thrid_one_txt_label1);
                                progressBar = (NumberProgressBar) findViewById(R.id.thrid_one_progress_bar);
                                // The progress bar appears when has_percent is non-empty and not
                                // "999". It is clamped to 100: for example "45" sets 45 and "130"
                                // sets 100.
                                if (!StringUtils.isEmpty(detailModel.getHas_percent()) && !"999".equals(detailModel.getHas_percent())) {
                                    progressBar.setVisibility(View.VISIBLE);
                                    // The number is parsed only when StringUtils.isNumeric accepts
                                    // it. Otherwise the bar is visible with its existing progress.
                                    if (StringUtils.isNumeric(detailModel.getHas_percent())) {
                                        if (Integer.parseInt(detailModel.getHas_percent()) >= 100) {
                                            progressBar.setProgress(100);
                                        } else if (Integer.parseInt(detailModel.getHas_percent()) >= 0) {
                                            progressBar.setProgress(Integer.parseInt(detailModel.getHas_percent()));
                                        }
                                    }
                                }

                                // The single-item layout has no dots or rows to bind, so it goes
                                // straight to initSingleCharts.
                                initSingleCharts();
                            } else if (rateItems.size() == 2) {
                                showStubView(STUB_TAG_TWO);
                                dataRowTwo = (RelativeLayout) findViewById(R.id.thrid_two_rl_item1);
                                dataRowThree = (RelativeLayout) findViewById(R.id.thrid_two_rl_item2);

                                dataRowTwo = (RelativeLayout) findViewById(R.id.thrid_two_rl_item1);
                                dataRowThree = (RelativeLayout) findViewById(R.id.thrid_two_rl_item2);

                                circleImage1 = (ImageView) findViewById(R.id.thrid_two_img_circle1);
                                circleImage2 = (ImageView) findViewById(R.id.thrid_two_img_circle2);

                                firstLabel = (TextView) findViewById(R.id.thrid_two_txt_label1);
                                label2 = (TextView) findViewById(R.id.thrid_two_txt_label2);

                                progressBar = (NumberProgressBar) findViewById(R.id.thrid_two_progress_bar);
                                if (!StringUtils.isEmpty(detailModel.getHas_percent()) && !"999".equals(detailModel.getHas_percent())) {
                                    progressBar.setVisibility(View.VISIBLE);
                                    if (StringUtils.isNumeric(detailModel.getHas_percent())) {
                                        if (Integer.parseInt(detailModel.getHas_percent()) >= 100) {
                                            progressBar.setProgress(100);
                                        } else if (Integer.parseInt(detailModel.getHas_percent()) >= 0) {
                                            progressBar.setProgress(Integer.parseInt(detailModel.getHas_percent()));
                                        }
                                    }
                                }
                                // Two items: setupCircleViewPager receives 2 and uses the views
                                // bound just above.
                                setupCircleViewPager(2);

                            } else if (rateItems.size() == 3) {
                                showStubView(STUB_TAG_THREE);
                                dataRowTwo = (RelativeLayout) findViewById(R.id.thrid_three_rl_item1);
                                dataRowThree = (RelativeLayout) findViewById(R.id.thrid_three_rl_item2);
                                dataRowFour = (RelativeLayout) findViewById(R.id.thrid_three_rl_item3);

                                circleImage1 = (ImageView) findViewById(R.id.thrid_three_img_circle1);
                                circleImage2 = (ImageView) findViewById(R.id.thrid_three_img_circle2);
                                circleImage3 = (ImageView) findViewById(R.id.thrid_three_img_circle3);


                                firstLabel = (TextView) findViewById(R.id.thrid_three_txt_label1);
                                label2 = (TextView) findViewById(R.id.thrid_three_txt_label2);
                                label3 = (TextView) findViewById(R.id.thrid_three_txt_label3);

                                progressBar = (NumberProgressBar) findViewById(R.id.thrid_three_progress_bar);
                                if (!StringUtils.isEmpty(detailModel.getHas_percent()) && !"999".equals(detailModel.getHas_percent())) {
                                    progressBar.setVisibility(View.VISIBLE);
                                    if (StringUtils.isNumeric(detailModel.getHas_percent())) {
                                        if (Integer.parseInt(detailModel.getHas_percent()) >= 100) {
                                            progressBar.setProgress(100);
                                        } else if (Integer.parseInt(detailModel.getHas_percent()) >= 0) {
                                            progressBar.setProgress(Integer.parseInt(detailModel.getHas_percent()));
                                        }
                                    }
                                }
                                // Three items: the pager opens on the middle page.
                                setupThreeItemPager(3);

                            } else if (rateItems.size() == 4) {
                                showStubView(STUB_TAG_FOUR);
                                dataRowTwo = (RelativeLayout) findViewById(R.id.thrid_four_rl_item1);
                                dataRowThree = (RelativeLayout) findViewById(R.id.thrid_four_rl_item2);
                                dataRowFour = (RelativeLayout) findViewById(R.id.thrid_four_rl_item3);
                                dataRowFive = (RelativeLayout) findViewById(R.id.thrid_four_rl_item4);

                                circleImage1 = (ImageView) findViewById(R.id.thrid_four_img_circle1);
                                circleImage2 = (ImageView) findViewById(R.id.thrid_four_img_circle2);
                                circleImage3 = (ImageView) findViewById(R.id.thrid_four_img_circle3);
                                circleImage4 = (ImageView) findViewById(R.id.thrid_four_img_circle4);


                                firstLabel = (TextView) findViewById(R.id.thrid_four_txt_label1);
                                label2 = (TextView) findViewById(R.id.thrid_four_txt_label2);
                                label3 = (TextView) findViewById(R.id.thrid_four_txt_label3);
                                fourthLabel = (TextView) findViewById(R.id.thrid_four_txt_label4);
                                progressBar = (NumberProgressBar) findViewById(R.id.thrid_four_progress_bar);
                                if (!StringUtils.isEmpty(detailModel.getHas_percent()) && !"999".equals(detailModel.getHas_percent())) {
                                    progressBar.setVisibility(View.VISIBLE);
                                    if (StringUtils.isNumeric(detailModel.getHas_percent())) {
                                        if (Integer.parseInt(detailModel.getHas_percent()) >= 100) {
                                            progressBar.setProgress(100);
                                        } else if (Integer.parseInt(detailModel.getHas_percent()) >= 0) {
                                            progressBar.setProgress(Integer.parseInt(detailModel.getHas_percent()));
                                        }
                                    }
                                }
                                // Four items: the four rows map to pages 0 to 3.
                                setupFourItemPager(4);

                            } else if (rateItems.size() == 5) {
                                showStubView(STUB_TAG_FIVE);
                                dataRowTwo = (RelativeLayout) findViewById(R.id.thrid_five_rl_item1);
                                dataRowThree = (RelativeLayout) findViewById(R.id.thrid_five_rl_item2);
                                dataRowFour = (RelativeLayout) findViewById(R.id.thrid_five_rl_item3);
                                dataRowFive = (RelativeLayout) findViewById(R.id.thrid_five_rl_item4);
                                dataRowSix = (RelativeLayout) findViewById(R.id.thrid_five_rl_item5);

                                circleImage1 = (ImageView) findViewById(R.id.thrid_five_img_circle1);
                                circleImage2 = (ImageView) findViewById(R.id.thrid_five_img_circle2);
                                circleImage3 = (ImageView) findViewById(R.id.thrid_five_img_circle3);
                                circleImage4 = (ImageView) findViewById(R.id.thrid_five_img_circle4);
                                circleImage5 = (ImageView) findViewById(R.id.thrid_five_img_circle5);

                                firstLabel = (TextView) findViewById(R.id.thrid_five_txt_label1);
                                label2 = (TextView) findViewById(R.id.thrid_five_txt_label2);
                                label3 = (TextView) findViewById(R.id.thrid_five_txt_label3);
                                fourthLabel = (TextView) findViewById(R.id.thrid_five_txt_label4);
                                fifthLabel = (TextView) findViewById(R.id.thrid_five_txt_label5);
                                progressBar = (NumberProgressBar) findViewById(R.id.thrid_five_progress_bar);
                                if (!StringUtils.isEmpty(detailModel.getHas_percent()) && !"999".equals(detailModel.getHas_percent())) {
                                    progressBar.setVisibility(View.VISIBLE);
                                    if (StringUtils.isNumeric(detailModel.getHas_percent())) {
                                        if (Integer.parseInt(detailModel.getHas_percent()) >= 100) {
                                            progressBar.setProgress(100);
                                        } else if (Integer.parseInt(detailModel.getHas_percent()) >= 0) {
                                            progressBar.setProgress(Integer.parseInt(detailModel.getHas_percent()));
                                        }
                                    }
                                }
                                // Five items: the separate initCircleCharts pager is used, and it
                                // opens on page 2.
                                initCircleCharts(5);
                            }

                        }
                    } else if ("4".equals(topArea.getTmp())) {
                        // Template "4" shows the fourth section. The right column is hidden when
                        // the first row has neither a description title nor a description value.
                        showStubView(4);
                        firstLeft = (TextView) findViewById(R.id.fourth_product_first_left);
                        firstCenterBefore = (TextView) findViewById(R.id.fourth_product_first_centerbefore);
                        firstCenterAfter = (TextView) findViewById(R.id.fourth_product_first_centerafter);

                        fourthRightLayout = (LinearLayout) findViewById(R.id.fourth_product_first_right);
                        firstRightBefore = (TextView) findViewById(R.id.fourth_product_first_rightbefore);
                        returnText = (TextView) findViewById(R.id.fourth_product_first_rightafter);

                        feeText = (TextView) findViewById(R.id.fourth_product_second_left);
                        riskText = (TextView) findViewById(R.id.fourth_product_second_centerbefore);
                        periodText = (TextView) findViewById(R.id.fourth_product_second_centerafter);

                        minAmountText = (TextView) findViewById(R.id.fourth_product_third_left);
                        rankText = (TextView) findViewById(R.id.fourth_product_third_centerbefore);
                        sizeText = (TextView) findViewById(R.id.fourth_product_third_centerafter);
                        if (topDataOne != null) {
                            firstLeft.setText(topDataOne.getTitle());
                            firstCenterBefore.setText(topDataOne.getVal());
                            firstCenterAfter.setText(topDataOne.getTail());
                            // Both description fields must be empty to hide the column. One
                            // non-empty field shows both fields.
                            if (StringUtils.isEmpty(topDataOne.getDesc_title()) && StringUtils.isEmpty(topDataOne.getDesc_val())) {
                                fourthRightLayout.setVisibility(View.GONE);
                            } else {
                                fourthRightLayout.setVisibility(View.VISIBLE);
                                firstRightBefore.setText(topDataOne.getDesc_title());
                                returnText.setText(topDataOne.getDesc_val());
                            }
                        }
                        if (topDataTwo != null) {
                            feeText.setText(topDataTwo.getTitle());
                            riskText.setText(topDataTwo.getVal());
                            periodText.setText(topDataTwo.getTail());
                        }
                        if (topDataThree != null) {
                            minAmountText.setText(topDataThree.getTitle());
                            rankText.setText(topDataThree.getVal());
                            sizeText.setText(topDataThree.getTail());
                        }
                    } else if ("5".equals(topArea.getTmp())) {
                        // Template "5" reuses the fourth section's layout but always fills the
                        // right column.
                        showStubView(4);
                        firstLeft = (TextView) findViewById(R.id.fourth_product_first_left);
                        firstCenterBefore = (TextView) findViewById(R.id.fourth_product_first_centerbefore);
                        firstCenterAfter = (TextView) findViewById(R.id.fourth_product_first_centerafter);


                        firstRightBefore = (TextView) findViewById(R.id.fourth_product_first_rightbefore);
                        returnText = (TextView) findViewById(R.id.fourth_product_first_rightafter);

                        feeText = (TextView) findViewById(R.id.fourth_product_second_left);
                        riskText = (TextView) findViewById(R.id.fourth_product_second_centerbefore);
                        periodText = (TextView) findViewById(R.id.fourth_product_second_centerafter);

                        minAmountText = (TextView) findViewById(R.id.fourth_product_third_left);
                        rankText = (TextView) findViewById(R.id.fourth_product_third_centerbefore);
                        sizeText = (TextView) findViewById(R.id.fourth_product_third_centerafter);
                        if (topDataOne != null) {
                            firstLeft.setText(topDataOne.getTitle());
                            firstCenterBefore.setText(topDataOne.getVal());
                            firstCenterAfter.setText(topDataOne.getTail());
                            firstRightBefore.setText(topDataOne.getDesc_title());
                            returnText.setText(topDataOne.getDesc_val());

                        }
                        if (topDataTwo != null) {
                            feeText.setText(topDataTwo.getTitle());
                            riskText.setText(topDataTwo.getVal());
                            periodText.setText(topDataTwo.getTail());
                            if (!StringUtils.isEmpty(topDataTwo.getUrl())) {
                                coverImage.setVisibility(View.VISIBLE);
                                chartContainer.setOnClickListener(
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent in = new Intent(ProductDetailNewActivity.this, CommonWebActivity.class);
                                                in.putExtra("url", topDataTwo.getUrl());
                                                in.putExtra("encrypt", false);
                                                ProductDetailNewActivity.this.startActivity(in);
                                            }
                                        }
                                );
                            }

                        }
                        if (topDataThree != null) {
                            minAmountText.setText(topDataThree.getTitle());
                            rankText.setText(topDataThree.getVal());
                            sizeText.setText(topDataThree.getTail());

                        }
                    } else if ("6".equals(topArea.getTmp())) {
                        // Template "6" uses section 1 like template "1" but without the sign-based
                        // coloring of the first value.
                        showStubView(1);
                        firstLeft = (TextView) findViewById(R.id.first_product_first_left);
                        firstAboutIcon = (ImageView) findViewById(R.id.first_product_about);
                        bindClickListener(R.id.first_product_about);
                        firstCenterBefore = (TextView) findViewById(R.id.first_product_first_centerbefore);
                        firstCenterAfter = (TextView) findViewById(R.id.first_product_first_centerafter);
                        firstRightBefore = (TextView) findViewById(R.id.first_product_first_rightbefore);
                        returnText = (TextView) findViewById(R.id.first_product_first_rightafter);
                        coverImage = (ImageView) findViewById(R.id.first_product_anymore);

                        feeText = (TextView) findViewById(R.id.first_product_second_left);
                        riskText = (TextView) findViewById(R.id.first_product_second_centerbefore);
                        periodText = (TextView) findViewById(R.id.first_product_second_centerafter);
                        chartContainer = (RelativeLayout) findViewById(R.id.first_product_second_more);

                        minAmountText = (TextView) findViewById(R.id.first_product_third_left);
                        rankText = (TextView) findViewById(R.id.first_product_third_centerbefore);
                        sizeText = (TextView) findViewById(R.id.first_product_third_centerafter);
                        if (topDataOne != null) {
                            firstLeft.setText(topDataOne.getTitle());
                            firstCenterBefore.setText(topDataOne.getVal());
                            firstCenterAfter.setText(topDataOne.getTail());
                            firstRightBefore.setText(topDataOne.getDesc_title());
                            returnText.setText(topDataOne.getDesc_val());

                            if (!StringUtils.isEmpty(topDataOne.getUrl())) {
                                firstAboutIcon.setVisibility(View.VISIBLE);
                            }
                        }
                        if (topDataTwo != null) {
                            feeText.setText(topDataTwo.getTitle());
                            riskText.setText(topDataTwo.getVal());
                            periodText.setText(topDataTwo.getTail());
                            if (!StringUtils.isEmpty(topDataTwo.getUrl())) {
                                coverImage.setVisibility(View.VISIBLE);
                                chartContainer.setOnClickListener(
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent in = new Intent(ProductDetailNewActivity.this, CommonWebActivity.class);
                                                in.putExtra("url", topDataTwo.getUrl());
                                                in.putExtra("encrypt", false);
                                                ProductDetailNewActivity.this.startActivity(in);
                                            }
                                        }
                                );
                            }
                        }
                        if (topDataThree != null) {
                            minAmountText.setText(topDataThree.getTitle());
                            rankText.setText(topDataThree.getVal());
                            sizeText.setText(topDataThree.getTail());

                        }
                    }
                }
                //time模块
                if (!StringUtils.isEmpty(topArea.getLife_map())) {
                    // Life map: a timeline of nodes. Each node is styled by its place relative to
                    // the node flagged as current.
                    lifeMap = JsonUtils.fromJson(topArea.getLife_map(), LifeMapModel.class);
                    if (lifeMap != null) {
                        lifeMapLayout.setVisibility(View.VISIBLE);
                        lifeMapNameText.setText(lifeMap.getTitle());
                        lifeMapList = JsonUtils.fromJsonList(lifeMap.getList(), LifeMapListModel.class);
                        // With fewer than three nodes the container is cleared and the header
                        // stays visible with no timeline below it.
                        int total = lifeMapList.size();
                        lifeMapContainer.removeAllViews();
                        if (total >= 3) {
                            // currentPage2 ends up as the last index flagged "1". If no node is
                            // flagged, it keeps its previous value, which starts at 0.
                            for (int m = 0; m < lifeMapList.size(); m++) {
                                if ("1".equals(lifeMapList.get(m).getIs_now())) {
                                    hasCurrentTime = true;
                                    currentPage2 = m;
                                }
                            }
                            //生命地图模块
                            for (int i = 0; i < total; i++) {
                                // Weight 1 on every node makes all nodes share the row width
                                // equally.
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                                View view = getLayoutInflater().inflate(R.layout.time_layout, null, false);
                                timeTopText = (TextView) view.findViewById(R.id.time_second_up);
                                timeIcon = (ImageView) view.findViewById(R.id.time_second_icon);
                                timeLineLeft = (View) view.findViewById(R.id.time_second_lineleft);
                                timeLineRight = (View) view.findViewById(R.id.time_second_lineright);
                                timeBottomLayout = (RelativeLayout) view.findViewById(R.id.time_second_bottom);
                                timeBottomText = (TextView) view.findViewById(R.id.time_second_bottomtext);
                                // The first node hides its left line and the last node hides its
                                // right line, so the timeline has open ends.
                                if (i == 0) {
                                    if ("1".equals(lifeMapList.get(i).getIs_now())) {
                                        timeTopText.setText(lifeMapList.get(i).getTop());
                                        timeBottomText.setText(lifeMapList.get(i).getBot());
                                        timeBottomText.setTextColor(Color.parseColor("#ffffff"));
                                        timeIcon.setBackgroundResource(R.drawable.time_now);
                                        timeLineLeft.setVisibility(View.INVISIBLE);
                                        timeLineRight.setBackgroundResource(R.color.product_timeselect_color);
                                        timeBottomLayout.setBackgroundResource(R.drawable.time_select_now);
                                    } else {
                                        timeTopText.setText(lifeMapList.get(i).getTop());
                                        timeBottomText.setText(lifeMapList.get(i).getBot());
                                        timeIcon.setBackgroundResource(R.drawable.time_after);
                                        timeLineLeft.setVisibility(View.INVISIBLE);
                                        timeLineRight.setBackgroundResource(R.color.common_logo_bg);
                                        timeBottomLayout.setBackgroundResource(R.color.white);
                                    }
                                } else if (i == (total - 1)) {
                                    LogUtil.debug("productdetailNewActivity", "mapListModels.get(i).getIs_now()" + lifeMapList.get(i).getIs_now());

                                    // The last node is either the current one or, otherwise, gets
                                    // the time_long icon.
                                    if ("1".equals(lifeMapList.get(i).getIs_now())) {
                                        timeTopText.setText(lifeMapList.get(i).getTop());
                                        timeBottomText.setText(lifeMapList.get(i).getBot());
                                        timeBottomText.setTextColor(Color.parseColor("#ffffff"));
                                        timeIcon.setBackgroundResource(R.drawable.time_now);
                                        timeLineLeft.setBackgroundResource(R.color.common_logo_bg);
                                        timeLineRight.setVisibility(View.INVISIBLE);
                                        timeBottomLayout.setBackgroundResource(R.drawable.time_select_now);
                                    } else {
                                        LogUtil.debug("productdetailNewActivity", "走到没选中这里！！！！");
                                        timeTopText.setText(lifeMapList.get(i).getTop());
                                        timeBottomText.setText(lifeMapList.get(i).getBot());
                                        timeIcon.setBackgroundResource(R.drawable.time_long);
                                        timeLineLeft.setBackgroundResource(R.drawable.back_line);
                                        timeLineRight.setVisibility(View.INVISIBLE);
                                        timeBottomLayout.setBackgroundResource(R.color.white);
                                    }
                                } else if (i == (total - 2)) {
                                    // The second-to-last node is styled as past when it comes
                                    // before the current node. Otherwise it is current or future.
                                    // Example with 5 nodes and the current one at index 2: node 1
                                    // is past, node 2 is current, node 3 is future and node 4 is
                                    // the last node.
                                    if (i < currentPage2) {
                                        timeTopText.setText(lifeMapList.get(i).getTop());
                                        timeBottomText.setText(lifeMapList.get(i).getBot());
                                        timeIcon.setBackgroundResource(R.drawable.time_after);
                                        timeLineLeft.setBackgroundResource(R.color.common_logo_bg);
                                        timeLineRight.setBackgroundResource(R.color.common_logo_bg);
                                        timeBottomLayout.setBackgroundResource(R.color.white);
                                    } else if ("1".equals(lifeMapList.get(i).getIs_now())) {
                                        timeTopText.setText(lifeMapList.get(i).getTop());
                                        timeBottomText.setText(lifeMapList.get(i).getBot());
                                        timeBottomText.setTextColor(Color.parseColor("#ffffff"));
                                        timeIcon.setBackgroundResource(R.drawable.time_now);
                                        timeLineLeft.setBackgroundResource(R.color.common_logo_bg);
                                        timeLineRight.setBackgroundResource(R.drawable.back_line);
                                        timeBottomLayout.setBackgroundResource(R.drawable.time_select_now);
                                    } else {
                                        timeTopText.setText(lifeMapList.get(i).getTop());
                                        timeBottomText.setText(lifeMapList.get(i).getBot());
                                        timeIcon.setBackgroundResource(R.drawable.time_before);
                                        timeLineLeft.setBackgroundResource(R.color.product_timeselect_color);
                                        timeLineRight.setBackgroundResource(R.drawable.back_line);
                                        timeBottomLayout.setBackgroundResource(R.color.white);
                                    }

                                } else if (i < currentPage2) {
                                    // Middle nodes before the current one get the time_after icon
                                    // and plain lines on both sides.
                                    timeTopText.setText(lifeMapList.get(i).getTop());
                                    timeBottomText.setText(lifeMapList.get(i).getBot());
                                    timeIcon.setBackgroundResource(R.drawable.time_after);
                                    timeLineLeft.setBackgroundResource(R.color.common_logo_bg);
                                    timeLineRight.setBackgroundResource(R.color.common_logo_bg);
                                    timeBottomLayout.setBackgroundResource(R.color.white);
                                } else if ("1".equals(lifeMapList.get(i).getIs_now())) {
                                    timeTopText.setText(lifeMapList.get(i).getTop());
                                    timeBottomText.setText(lifeMapList.get(i).getBot());
                                    timeBottomText.setTextColor(Color.parseColor("#ffffff"));
                                    timeIcon.setBackgroundResource(R.drawable.time_now);
                                    timeLineLeft.setBackgroundResource(R.color.common_logo_bg);
                                    timeLineRight.setBackgroundResource(R.color.product_timeselect_color);
                                    timeBottomLayout.setBackgroundResource(R.drawable.time_select_now);
                                } else {
                                    timeTopText.setText(lifeMapList.get(i).getTop());
                                    timeBottomText.setText(lifeMapList.get(i).getBot());
                                    timeIcon.setBackgroundResource(R.drawable.time_before);
                                    timeLineLeft.setBackgroundResource(R.color.product_timeselect_color);
                                    timeLineRight.setBackgroundResource(R.color.product_timeselect_color);
                                    timeBottomLayout.setBackgroundResource(R.color.white);
                                }
                                // Adding at index i keeps the nodes in list order.
                                lifeMapContainer.addView(view, i, params);
                            }
                        }

                    }
                }

            }
            // Errors in the yellow strip and the video blocks are caught separately, so either one
            // can fail without stopping the rest of the page.
            try {
                // An empty strip or an empty object "{}" shows no strip.
                if (!TextUtils.isEmpty(detailModel.getContract_yellow_strip()) && !"{}".equals(detailModel.getContract_yellow_strip())) {
                    yellowInfo = JsonUtils.fromJson(detailModel.getContract_yellow_strip(), YellowModel.class);
                    if (yellowInfo != null) {
                        rightLayout.setVisibility(View.VISIBLE);
                        titleText.setText(yellowInfo.getTitle());
                        // Tag "2" also shows the extra value row and switches the strip to red.
                        if ("2".equals(yellowInfo.getTag())) {
                            bottomLayout.setVisibility(View.VISIBLE);
                            rightLayout.setBackgroundColor(Color.parseColor("#ee6666"));
                        }
                        rightLayout.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PiwikTracking.trackPurchase("pritag", "contract", null, detailModel.getProduct_name(), detailModel.getProduct_id(), null, null);
                                        // A strip without a URL still records the tracking event
                                        // on tap but opens nothing.
                                        if (!StringUtils.isEmpty(yellowInfo.getUrl())) {
                                            Intent in = new Intent(ProductDetailNewActivity.this, CommonWebActivity.class);
                                            in.putExtra("url", yellowInfo.getUrl());
                                            in.putExtra("title", yellowInfo.getTitle());
                                            in.putExtra("encrypt", false);
                                            ProductDetailNewActivity.this.startActivity(in);
                                        }
                                    }
                                }
                        );
                    } else {
                        rightLayout.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.debug("productdetailactivity", "小黄条初始化失败");
            }
            try {
                // Each video gets a thumbnail, a name and an intro. A tap plays it full screen.
                if (!TextUtils.isEmpty(detailModel.getVideo())) {
                    LogUtil.debug("Productdetail", "viderList.get(i).getImg()=" + detailModel.getVideo());
                    videoList = JsonUtils.fromJsonList(detailModel.getVideo(), ProductVideoModel.class);
                    if (videoList.size() > 0) {
                        contentLayout.setVisibility(View.VISIBLE);
                        productVideoListLayout.removeAllViews();
                        for (int i = 0; i < videoList.size(); i++) {
                            View view = getLayoutInflater().inflate(R.layout.product_detail_video, null, false);
                            ImageView imageView = (ImageView) view.findViewById(R.id.video_image);
                            TextView nameText = (TextView) view.findViewById(R.id.video_name);
                            TextView signText = (TextView) view.findViewById(R.id.video_sign);
                            LogUtil.debug("Productdetail", "viderList.get(i).getImg()=" + videoList.get(i).getImg());
                            ImageUtils.loadImage(imageView, videoList.get(i).getImg());
                            nameText.setText(videoList.get(i).getName());
                            signText.setText(videoList.get(i).getIntro());
                            // i is copied into a final local so the click listener can read the
                            // index it was created for.
                            final int position = i;
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    PiwikTracking.trackPurchase("pritag", "detialvideo", null, detailModel.getProduct_name(), detailModel.getProduct_id(), null, null);
                                    Intent intent = new Intent(ProductDetailNewActivity.this, VideoPlayActivity.class);
                                    // The video id is passed under the "url" key, which is the key
                                    // VideoPlayActivity is given here.
                                    intent.putExtra("url", videoList.get(position).getVideoId());
                                    intent.putExtra("imageUrl", videoList.get(position).getImg());
                                    intent.putExtra("flag_auto_play", true);
                                    startActivity(intent);
                                }
                            });
                            productVideoListLayout.addView(view);
                        }
                    } else {
                        contentLayout.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.debug("productdetailactivity", "小黄条初始化失败");
            }

            // Super-booking rows: icon "1" shows one drawable and every other value shows the
            // other. Name and value fill the two texts.
            if (!TextUtils.isEmpty(detailModel.getSuper_booking())) {
                superTimeList = JsonUtils.fromJsonList(detailModel.getSuper_booking(), SuperTimeModel.class);

                if (superTimeList.size() >= 1) {
                    superPayOrderLayout.setVisibility(View.VISIBLE);
                    superSeeCountLayout.removeAllViews();
                    for (int i = 0; i < superTimeList.size(); i++) {
                        View view = layoutInflater.inflate(R.layout.productdetailactivity_list_tagtwo, null, false);
                        logoImage = (ImageView) view.findViewById(R.id.super_timeicon);
                        companyNameText = (TextView) view.findViewById(R.id.h);
                        companyCodeText = (TextView) view.findViewById(R.id.t);
                        // logoImage and the two text fields are reassigned for every row, so
                        // afterwards they point at the last row's views.
                        if ("1".equals(superTimeList.get(i).getIcon())) {
                            logoImage.setBackgroundResource(R.drawable.super_one);
                        } else {
                            logoImage.setBackgroundResource(R.drawable.super_two);
                        }
                        companyNameText.setText(superTimeList.get(i).getName());
                        companyCodeText.setText(superTimeList.get(i).getValue());
                        superSeeCountLayout.addView(view);
                    }
                }
            }

            // Shows the earning picture only when the detail has a revenue image. Load failures
            // are logged and the panel stays visible.
            if (!StringUtils.isEmpty(detailModel.getRevenue_img())) {
                try {
                    earningPictureLayout.setVisibility(View.VISIBLE);
                    ImageUtils.loadImage(earningImage, detailModel.getRevenue_img());
                } catch (Exception e) {
                    LogUtil.debug("productdetailactivity", "上传收益图展示失败！！！！！");
                }
            }
            try {
                // product_tag is a JSON array of groups with tag_name, tag_desc and a tag_list of
                // title/content items. Any malformed group stops the loop, and the groups already
                // added stay on screen.
                JSONArray list = new JSONArray(detailModel.getProduct_tag());

                int size = list.length();
                buttonLayout.removeAllViews();
                for (int i = 0; i < size; i++) {
                    View view = layoutInflater.inflate(R.layout.productdetailactivity_list_sign, null,
                            false);
                    ((TextView) view.findViewById(R.id.product_sign)).setText(list.getJSONObject(i).getString("tag_name"));
                    ((TextView) view.findViewById(R.id.product_sign_desc)).setText(list.getJSONObject(i).getString("tag_desc"));
                    // tag_list is read with getString and parsed again, which accepts a nested
                    // array or its text form.
                    JSONArray valueList = new JSONArray(list.getJSONObject(i).getString("tag_list"));
                    int valueSize = valueList.length();
                    ((LinearLayout) view.findViewById(R.id.tag_panel)).removeAllViews();
                    for (int j = 0; j < valueSize; j++) {
                        View view2 = layoutInflater.inflate(R.layout.productdetailactivity_list_tag, null, false);
                        ((TextView) view2.findViewById(R.id.h)).setText(valueList.getJSONObject(j).getString("title"));
                        String text = valueList.getJSONObject(j).getString("content");
                        TextView textView = (TextView) view2.findViewById(R.id.t);
                        if (!TextUtils.isEmpty(text)) {
                            // A trailing marker sets the style: "##" is bold, "@@" is 14sp and
                            // "#@" is both. replaceAll removes every copy of the marker, not only
                            // the trailing one. For example "Fee 1%##" becomes "Fee 1%" in bold.
                            if (text.endsWith("##")) {
                                text = text.replaceAll("##", "");
                                textView.getPaint().setFakeBoldText(true);
                            } else if (text.endsWith("@@")) {
                                text = text.replaceAll("@@", "");
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            } else if (text.endsWith("#@")) {
                                text = text.replaceAll("#@", "");
                                textView.getPaint().setFakeBoldText(true);
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            }
                        }
                        // Empty or null text skips the markers and is set as it is.
                        textView.setText(text);
                        ((LinearLayout) view.findViewById(R.id.tag_panel)).addView(view2);
                    }
                    buttonLayout.addView(view);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.debug("productdetailactivity", "产品资料等初始化失败");
            }
            // Fund-manager banner: shown when the field is neither empty nor "{}". onViewClicked
            // opens its URL.
            if (!StringUtils.isEmpty(detailModel.getFund_manager()) && !"{}".equals(detailModel.getFund_manager())) {
                fundManager = JsonUtils.fromJson(detailModel.getFund_manager(), FundManagerModel.class);
                if (fundManager != null) {
                    bannerLayout.setVisibility(View.VISIBLE);
                    bannerSubtitle.setText(fundManager.getTitle());
                    bannerTitle.setText(fundManager.getVal());
                }
            }
            try {
                // product_text is a JSON array of title and URL links. Each link opens its page
                // without encryption.
                JSONArray list = new JSONArray(detailModel.getProduct_text());

                int size = list.length();
                // The link divider appears only when there is at least one link.
                if (size > 0) {
                    linkView.setVisibility(View.VISIBLE);
                }
                expandLayout.removeAllViews();
                for (int i = 0; i < size; i++) {
                    View view = layoutInflater.inflate(R.layout.productdetailactivity_list_link, null,
                            false);
                    // title and url are final locals so each row's listener keeps its own values.
                    final String title = list.getJSONObject(i).getString("title");
                    ((TextView) view.findViewById(R.id.link_text)).setText(title);
                    LinearLayout linkButton = (LinearLayout) view.findViewById(R.id.link_btn);
                    final String url = list.getJSONObject(i).getString("url");
                    linkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PiwikTracking.trackPurchase("pritag", "projectsimple", null, detailModel.getProduct_name(), detailModel.getProduct_id(), null, null);
                            Intent in = new Intent(ProductDetailNewActivity.this, CommonWebActivity.class);
                            in.putExtra("url", url);
                            in.putExtra("title", title);
                            in.putExtra("encrypt", false);
                            ProductDetailNewActivity.this.startActivity(in);
                        }
                    });
                    expandLayout.addView(view);
                }


            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.debug("productdetailactivity", "产品H5初始化失败！！！！");
            }

            // Insurance products show one link row that opens a bottom sheet listing all contract
            // files. Every other product gets one row per contract file.
            if ("4".equals(detailModel.getProduct_category())) {
                try {
                    agreementLayout.removeAllViews();
                    final List<ContractFileModel> contractFileModels = JsonUtils.fromJsonList(detailModel.getContract_file_list(), ContractFileModel.class);
                    // The insurance link needs both a non-empty clause description and at least
                    // one contract file. Errors are logged without a stack trace.
                    if (!insurance.getClause_and_contract_desc().equals("") && contractFileModels.size() > 0) {
                        View view = layoutInflater.inflate(R.layout.productdetailactivity_list_link, null,
                                false);
                        ((TextView) view.findViewById(R.id.link_text)).setText(insurance.getClause_and_contract_desc());
                        LinearLayout linkButton = (LinearLayout) view.findViewById(R.id.link_btn);
                        linkButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The dialog window is anchored to the bottom and uses
                                // Dialog_Style animations, so it slides in as a bottom sheet.
                                ContractFileDialog contractFileDialog = new ContractFileDialog(ProductDetailNewActivity.this, contractFileModels);
                                Window window = contractFileDialog.getWindow();
                                window.setGravity(Gravity.BOTTOM);
                                window.setWindowAnimations(R.style.Dialog_Style);
                                contractFileDialog.show();
                            }
                        });
                        agreementLayout.addView(view);
                    }

                } catch (Exception e) {
                    LogUtil.debug("productdetailactivity", "产品合同pdf初始化失败！！");
                }
            } else {
                try {
                    // For other products each file's name and URL open a data viewer page under
                    // the keys "data_url" and "data_name".
                    JSONArray list = new JSONArray(detailModel.getContract_file_list());

                    int size = list.length();
                    agreementLayout.removeAllViews();
                    for (int i = 0; i < size; i++) {
                        View view = layoutInflater.inflate(R.layout.productdetailactivity_list_link, null,
                                false);
                        final String title = list.getJSONObject(i).getString("name");
                        ((TextView) view.findViewById(R.id.link_text)).setText(title);
                        LinearLayout linkButton = (LinearLayout) view.findViewById(R.id.link_btn);
                        final String url = list.getJSONObject(i).getString("url");
                        linkButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent in = new Intent(ProductDetailNewActivity.this, AccessDataActivity.class);
                                in.putExtra("data_url", url);
                                in.putExtra("data_name", title);
                                ProductDetailNewActivity.this.startActivity(in);
                            }
                        });
                        agreementLayout.addView(view);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.debug("productdetailactivity", "产品合同pdf初始化失败！！");
                }
            }

            // The bottom panel is shown and the loading view removed once all sections are built,
            // including for products without an action bar.
            bottomPanel2.setVisibility(View.VISIBLE);
            hideLoading();
        }
        // A period's points have arrived. Its chart is drawn, its mid-bar list cached and shown,
        // and its loaded flag set. When the model is null, the flag stays false and the period is
        // fetched again on the next visit.
        if (DRAW_CHART_TAG_SUCCESS == message.what) {
            // The tab index comes back as an Integer object and is unboxed for the switch.
            switch ((Integer) message.obj) {
                case 0:
                    if (oneSeasonTrend != null) {
                        // Each case applies the same rule as message 1000: more than one index
                        // point draws two series, otherwise the income series is drawn with the
                        // fixed line color.
                        if (oneSeasonTrend.getHs_ponits() != null && oneSeasonTrend.getHs_ponits().size() > 1) {
                            chartViews.get(0).setData(oneSeasonTrend.getHs_ponits(), oneSeasonTrend.getIncome_points(),
                                    oneSeasonTrend.getX_rays(), oneSeasonTrend.getY_rays());
                        } else {
                            chartViews.get(0).setData(oneSeasonTrend.getIncome_points(), oneSeasonTrend.getIncome_points(),
                                    oneSeasonTrend.getX_rays(), oneSeasonTrend.getY_rays());
                            chartViews.get(0).setLine1Color("618eeb");
                        }

                        // The summary rows are updated right away with this period's values, and
                        // the list is kept for later tab switches.
                        if (!StringUtils.isEmpty(oneSeasonTrend.getMid_bar())) {
                            firstMidBars = JsonUtils.fromJsonList(oneSeasonTrend.getMid_bar(), MidBarModel.class);
                            if (firstMidBars != null) {
                                if (firstMidBars.size() >= 2) {
                                    areaLabelText.setText(firstMidBars.get(0).getTitle());
                                    areaValueText.setText(firstMidBars.get(0).getVal());
                                    areaValueText.setTextColor(Color.parseColor("#" + firstMidBars.get(0).getColor()));
                                    hsLabelText.setText(firstMidBars.get(1).getTitle());
                                    hsValueText.setText(firstMidBars.get(1).getVal());
                                    hsValueText.setTextColor(Color.parseColor("#" + firstMidBars.get(1).getColor()));
                                } else if (firstMidBars.size() >= 1) {
                                    areaLabelText.setText(firstMidBars.get(0).getTitle());
                                    areaValueText.setText(firstMidBars.get(0).getVal());
                                    areaValueText.setTextColor(Color.parseColor("#" + firstMidBars.get(0).getColor()));
                                }
                            }
                        }

                        // The flag is set after drawing, so the page is not requested again.
                        chartLoaded.set(0, true);
                    }
                    break;
                case 1:
                    // Half-year tab: draws chart 1 and caches midBarsTwo.
                    if (halfYearTrend != null) {
                        if (halfYearTrend.getHs_ponits() != null && halfYearTrend.getHs_ponits().size() > 1) {
                            chartViews.get(1).setData(halfYearTrend.getHs_ponits(), halfYearTrend.getIncome_points(),
                                    halfYearTrend.getX_rays(), halfYearTrend.getY_rays());
                        } else {
                            chartViews.get(1).setData(halfYearTrend.getIncome_points(), halfYearTrend.getIncome_points(),
                                    halfYearTrend.getX_rays(), halfYearTrend.getY_rays());
                            chartViews.get(1).setLine1Color("618eeb");
                        }

                        if (!StringUtils.isEmpty(halfYearTrend.getMid_bar())) {
                            midBarsTwo = JsonUtils.fromJsonList(halfYearTrend.getMid_bar(), MidBarModel.class);
                            if (midBarsTwo != null) {
                                if (midBarsTwo.size() >= 2) {
                                    areaLabelText.setText(midBarsTwo.get(0).getTitle());
                                    areaValueText.setText(midBarsTwo.get(0).getVal());
                                    areaValueText.setTextColor(Color.parseColor("#" + midBarsTwo.get(0).getColor()));
                                    hsLabelText.setText(midBarsTwo.get(1).getTitle());
                                    hsValueText.setText(midBarsTwo.get(1).getVal());
                                    hsValueText.setTextColor(Color.parseColor("#" + midBarsTwo.get(1).getColor()));
                                } else if (midBarsTwo.size() >= 1) {
                                    areaLabelText.setText(midBarsTwo.get(0).getTitle());
                                    areaValueText.setText(midBarsTwo.get(0).getVal());
                                    areaValueText.setTextColor(Color.parseColor("#" + midBarsTwo.get(0).getColor()));
                                }
                            }
                        }

                        chartLoaded.set(1, true);
                    }
                    break;
                case 2:
                    // One-year tab: draws chart 2 and caches midBarsThree.
                    if (oneYearTrend != null) {
                        if (oneYearTrend.getHs_ponits() != null && oneYearTrend.getHs_ponits().size() > 1) {
                            chartViews.get(2).setData(oneYearTrend.getHs_ponits(), oneYearTrend.getIncome_points(),
                                    oneYearTrend.getX_rays(), oneYearTrend.getY_rays());
                        } else {
                            chartViews.get(2).setData(oneYearTrend.getIncome_points(), oneYearTrend.getIncome_points(),
                                    oneYearTrend.getX_rays(), oneYearTrend.getY_rays());
                            chartViews.get(2).setLine1Color("618eeb");
                        }

                        if (!StringUtils.isEmpty(oneYearTrend.getMid_bar())) {
                            midBarsThree = JsonUtils.fromJsonList(oneYearTrend.getMid_bar(), MidBarModel.class);
                            if (midBarsThree != null) {
                                if (midBarsThree.size() >= 2) {
                                    areaLabelText.setText(midBarsThree.get(0).getTitle());
                                    areaValueText.setText(midBarsThree.get(0).getVal());
                                    areaValueText.setTextColor(Color.parseColor("#" + midBarsThree.get(0).getColor()));
                                    hsLabelText.setText(midBarsThree.get(1).getTitle());
                                    hsValueText.setText(midBarsThree.get(1).getVal());
                                    hsValueText.setTextColor(Color.parseColor("#" + midBarsThree.get(1).getColor()));
                                } else if (midBarsThree.size() >= 1) {
                                    areaLabelText.setText(midBarsThree.get(0).getTitle());
                                    areaValueText.setText(midBarsThree.get(0).getVal());
                                    areaValueText.setTextColor(Color.parseColor("#" + midBarsThree.get(0).getColor()));
                                }
                            }
                        }

                        chartLoaded.set(2, true);
                    }

                    break;
                case 3:
                    // From-start tab: draws chart 3 and caches fourthMidBars.
                    if (fromStartTrend != null) {
                        if (fromStartTrend.getHs_ponits() != null && fromStartTrend.getHs_ponits().size() > 1) {
                            chartViews.get(3).setData(fromStartTrend.getHs_ponits(), fromStartTrend.getIncome_points(),
                                    fromStartTrend.getX_rays(), fromStartTrend.getY_rays());
                        } else {
                            chartViews.get(3).setData(fromStartTrend.getIncome_points(), fromStartTrend.getIncome_points(),
                                    fromStartTrend.getX_rays(), fromStartTrend.getY_rays());
                            chartViews.get(3).setLine1Color("618eeb");
                        }

                        if (!StringUtils.isEmpty(fromStartTrend.getMid_bar())) {
                            fourthMidBars = JsonUtils.fromJsonList(fromStartTrend.getMid_bar(), MidBarModel.class);
                            if (fourthMidBars != null) {
                                if (fourthMidBars.size() >= 2) {
                                    areaLabelText.setText(fourthMidBars.get(0).getTitle());
                                    areaValueText.setText(fourthMidBars.get(0).getVal());
                                    areaValueText.setTextColor(Color.parseColor("#" + fourthMidBars.get(0).getColor()));
                                    hsLabelText.setText(fourthMidBars.get(1).getTitle());
                                    hsValueText.setText(fourthMidBars.get(1).getVal());
                                    hsValueText.setTextColor(Color.parseColor("#" + fourthMidBars.get(1).getColor()));
                                } else if (fourthMidBars.size() >= 1) {
                                    areaLabelText.setText(fourthMidBars.get(0).getTitle());
                                    areaValueText.setText(fourthMidBars.get(0).getVal());
                                    areaValueText.setTextColor(Color.parseColor("#" + fourthMidBars.get(0).getColor()));
                                }
                            }
                        }
                        LogUtil.debug("dev test5", "mFourthModel.getHs_ponits() = "
                                + (fromStartTrend.getHs_ponits() == null ? 0 : fromStartTrend.getHs_ponits().size()));
                        // The flag list is shared with isChartLoad, so onPageSelected sees this
                        // page as loaded from now on.
                        chartLoaded.set(3, true);
                    }
                    break;
                default:
                    break;
            }
        }
        // Confirms that the purchase reminder was set, in a simple alert.
        if (ALARM_TAG == message.what) {
            new CommonAlertDialog(this, "提示", "已添加购买提醒，产品开售前将提醒您哦！", "好的").show();
        }
        // Unpaid-order dialogs by actionState: "0" shows nothing, "1" offers cancel or view, "2"
        // offers later or view, "3" shows a plain notice.
        if (DIALOG_SHOW_TAG == message.what) {
            final UpdatePidModel pidModel = (UpdatePidModel) message.obj;
            // State "0" returns the user to the page without a dialog, and no order page opens.
            if ("0".equals(pidModel.getActionState())) {
                // 什么都不做
            } else if ("1".equals(pidModel.getActionState())) {
                // The left button records a tracking event and posts CANCEL_ORDER_TAG, which
                // cancels the pending transaction and closes this page. The right button posts
                // SEE_ORDER_TAG to open it.
                alertDialog = new CommonConfirmDialog(ProductDetailNewActivity.this,
                        "提示", pidModel.getContent(), "直接取消", "查看订单",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PiwikTracking.trackPurchase("pritag", "nocheck", null, detailModel.getProduct_name(), detailModel.getProduct_id(), null, null);
                                sendMessageWithObject(CANCEL_ORDER_TAG,
                                        pidModel);
                                if (alertDialog != null) {
                                    alertDialog.dismiss();
                                    alertDialog = null;
                                }
                            }
                        }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PiwikTracking.trackPurchase("pritag", "check", null, detailModel.getProduct_name(), detailModel.getProduct_id(), null, null);
                        sendMessageWithObject(SEE_ORDER_TAG,
                                pidModel);
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                            alertDialog = null;
                        }
                    }
                }
                );
                alertDialog.show();
            } else if ("2".equals(pidModel.getActionState())) {
                // The left button only dismisses the dialog. The right button dismisses it and
                // opens the pending transaction. The field is not set to null here.
                alertDialog = new CommonConfirmDialog(ProductDetailNewActivity.this,
                        "提示", pidModel.getContent(), "暂不查看", "查看订单",
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                alertDialog.dismiss();
                            }
                        }, new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        alertDialog.dismiss();
                        sendMessageWithObject(SEE_ORDER_TAG,
                                pidModel);
                    }
                }
                );
                alertDialog.show();
            } else if ("3".equals(pidModel.getActionState())) {
                // State "3" shows the content with an empty title and no follow-up action.
                unpaidNoticeDialog = new CommonAlertDialog(ProductDetailNewActivity.this, "",
                        pidModel.getContent());
                unpaidNoticeDialog.show();
            }
        } else if (AGE_LIMIT_CANCEL == message.what) {
            // Age-limit dialog built from the insurance limits, for example "18" and "60" give
            // "18-60". The right button closes this page so the user can pick another product.
            alertDialog = new CommonConfirmDialog(ProductDetailNewActivity.this,
                    "提示", "该产品的投保年龄为" + insurance.getMin_age() + "-"
                    + insurance.getMax_age() + "周岁，您可以选择投资其他产品",
                    "取消", "投资其他产品", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                        alertDialog = null;
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                        alertDialog = null;
                    }
                    finish();
                }
            }
            );
            alertDialog.show();
        } else if (AGE_LIMIT_PACE_ORDER == message.what) {
            // Same dialog as AGE_LIMIT_CANCEL. It is posted when the user has no age on record.
            alertDialog = new CommonConfirmDialog(ProductDetailNewActivity.this,
                    "提示", "该产品的投保年龄为" + insurance.getMin_age() + "-"
                    + insurance.getMax_age() + "周岁，您可以选择投资其他产品",
                    "取消", "投资其他产品", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                        alertDialog = null;
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                        alertDialog = null;
                    }
                    finish();
                }
            }
            );
            alertDialog.show();
        } else if (CANCEL_ORDER_TAG == message.what) {
            // Cancels the pending transaction with a session-bearing request, then closes this
            // page on success.
            UpdatePidModel pidModel = (UpdatePidModel) message.obj;
            HashMap<String, Object> paramMap = new HashMap<String, Object>(1);
            paramMap.put("orderId", pidModel.getTransactionId());
            String request = JsonRpc.buildRequestWithSession("1",
                    "order.cancel_order", paramMap);
            runInBackground(new BaseActivity.MapRequestTask(request) {
                @Override
                protected void onSuccess(final Map<?, ?> map) {
                    // When this page was opened with where "ProductDetail", a shared flag is set
                    // before closing so that the page returned to can react.
                    if ("ProductDetail".equals(ProductDetailNewActivity.this
                            .getIntent().getStringExtra("where"))) {
                        AppConfig.COMMONRETURNPROS = true;
                        ProductDetailNewActivity.this.finish();
                    } else {
                        ProductDetailNewActivity.this.finish();
                    }
                }
            });
        } else if (SEE_ORDER_TAG == message.what) {
            // Opens the pending transaction's detail page by its transaction id.
            UpdatePidModel pidModel = (UpdatePidModel) message.obj;
            Intent intent = new Intent(ProductDetailNewActivity.this,
                    TradeDetailActivity.class);
            intent.putExtra("transactionId", pidModel.getTransactionId());
            ProductDetailNewActivity.this.startActivity(intent);
        } else if (CHECK_PRODUCT_INSURE_TAG == message.what) {
            // Shows the risk notice from the detail's riskRab field, which message 1000 parsed.
            showRiskAlert(riskAlert);
        } else if (FORWARD_POLICY_TAG == message.what) {
            // Handles the place_order_check result. Status "0" continues to the order, "1" shows a
            // risk notice, "2" requires account setup, "3" requires investor qualification, "4" is
            // a custom risk check and "5" requires professional-investor status.
            if ("0".equals(orderCheck.getStatus())) {
                //继续操作
                warning = JsonUtils.fromJson(orderCheck.getDetail(),
                        WarningModel.class);
                // Insurance products check the age range first, then look for an unpaid order
                // before any warning. An age within the inclusive min-to-max range passes.
                if ("4".equals(detailModel.getProduct_category())) {
                    if (StringUtils.isEmpty(UserSession.userInfo.getAge())) {
                        sendMessageWithObject(AGE_LIMIT_PACE_ORDER, pidInfo);
                    } else if (Integer.parseInt(UserSession.userInfo.getAge()) >= Integer
                            .parseInt(insurance.getMin_age())
                            && Integer.parseInt(UserSession.userInfo.getAge()) <= Integer
                            .parseInt(insurance.getMax_age())) {
                        HashMap<String, String> params = new HashMap<String, String>(
                                1);
                        params.put("productId",
                                detailModel.getProduct_id());
                        String request = JsonRpc.buildRequest("1",
                                "order.find_unpaid_transaction", params);
                        showProgressMessage("正在验证购买条件...");
                        runInBackground(new BaseActivity.MapRequestTask(request, false) {
                            @Override
                            protected void onSuccess(Map<?, ?> map) {
                                hideProgressDialog();
                                // The result is read as a plain map. A non-empty transactionId
                                // means an unpaid order exists.
                                Map<?, ?> result = JsonUtils.toMap(map.get("result").toString());
                                // The null test comes first, so the equality test only sees a real
                                // value.
                                if ((result.get("transactionId") != null) && (!"".equals(result.get("transactionId")))) {
                                    PiwikTracking.trackPurchase("pritag", "checkorder", null, detailModel.getProduct_name(), detailModel.getProduct_id(), null, null);
                                    // The dialog model is built from the status, content,
                                    // transactionId and errMsg entries of the result, and all four
                                    // must be present.
                                    pidInfo = new UpdatePidModel(result.get("status").toString(), result.get("content").toString(), result.get("transactionId").toString(), result.get("errMsg").toString());
                                    sendMessageWithObject(DIALOG_SHOW_TAG, pidInfo);
                                } else {
                                    // Insurance products show the warning dialog on warning "2".
                                    // Other products, below, show it on "1". Confirming the
                                    // warning continues to checkUnpaidOrder.
                                    if ("2".equals(warning.getWarning())) {
                                        warningDialog = new RiskWarningDialog(ProductDetailNewActivity.this, detailModel.getProduct_name(), UserSession.userInfo.getRealName(), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                warningDialog.dismiss();
                                                checkUnpaidOrder();
                                            }
                                        });
                                        warningDialog.show();
                                    } else {
                                        checkUnpaidOrder();
                                    }
                                }
                            }

                            @Override
                            protected void onFailure(Map<?, ?> map) {
                                hideProgressDialog();
                                super.onFailure(map);
                            }
                        });
                    } else {
                        sendEmptyMessage(AGE_LIMIT_CANCEL);
                    }
                } else {
                    // Non-insurance products skip the age check. Warning "1" must be confirmed
                    // before the unpaid-order check, and any other value checks at once.
                    if ("1".equals(warning.getWarning())) {
                        warningDialog = new RiskWarningDialog(ProductDetailNewActivity.this, detailModel.getProduct_name(), UserSession.userInfo.getRealName(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                warningDialog.dismiss();
                                checkUnpaidOrder();
                            }
                        });
                        warningDialog.show();
                    } else {
                        checkUnpaidOrder();
                    }
                }
            } else if ("1".equals(orderCheck.getStatus())) {
                //风险确认
                riskRabStatus = JsonUtils.fromJson(orderCheck.getDetail(),
                        RiskRab.class);
                // Status "1" reuses showRiskAlert with the check's own risk payload. Its type "0"
                // button continues to the unpaid-order check.
                showRiskAlert(riskRabStatus);
            } else if ("2".equals(orderCheck.getStatus())) {
                // Status "2" means an account step is missing. A null parse shows nothing.
                statusTwo = JsonUtils.fromJson(orderCheck.getDetail(),
                        StatusTwoModel.class);
                if (statusTwo != null) {
                    // Actions lead to pages: "1" card binding, "3" security settings, "4"
                    // financial settings, "6" trade password. Actions "2" and "5" only inform.
                    // Other values show nothing.
                    if ("1".equals(statusTwo.getAction())) {
                        showDialogWithButtons("提示", statusTwo.getContent(),
                                "取消", "去完善", new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        DialogUtils.dismissDialog();
                                        Intent bankIntent = new Intent(
                                                ProductDetailNewActivity.this,
                                                BindCardActivity.class);
                                        bankIntent.putExtra("pageStyleTag", 2);
                                        ProductDetailNewActivity.this.startActivity(bankIntent);

                                    }
                                });
                    } else if ("2".equals(statusTwo.getAction())) {
                        // Actions "2" and "5" show the server's message with a single
                        // acknowledgement button.
                        showTextDialog("提示", statusTwo.getContent(),
                                "我知道了");
                    } else if ("3".equals(statusTwo.getAction())) {
                        // Action "3" opens security settings with the "new_regisier_agoactivity"
                        // flag set.
                        showDialogWithButtons("提示", statusTwo.getContent(),
                                "取消", "立即设置", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DialogUtils.dismissDialog();
                                        Intent securityIntent = new Intent(
                                                ProductDetailNewActivity.this,
                                                SettingSecurityActivity.class);
                                        securityIntent.putExtra("new_regisier_agoactivity", true);
                                        ProductDetailNewActivity.this.startActivity(securityIntent);
                                    }
                                });
                    } else if ("4".equals(statusTwo.getAction())) {
                        // Action "4" opens the financial settings page with the same flag.
                        showDialogWithButtons("提示", statusTwo.getContent(),
                                "取消", "去绑定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DialogUtils.dismissDialog();
                                        Intent indentBindIntent = new Intent(
                                                ProductDetailNewActivity.this,
                                                SettingFinancialActivity.class);
                                        indentBindIntent.putExtra("new_regisier_agoactivity", true);
                                        ProductDetailNewActivity.this.startActivity(indentBindIntent);
                                    }
                                });
                    } else if ("5".equals(statusTwo.getAction())) {
                        showTextDialog("提示", statusTwo.getContent(),
                                "我知道了");
                    } else if ("6".equals(statusTwo.getAction())) {
                        // Action "6" opens trade-password setup with pageStyleTag 2, the value the
                        // card-binding path also passes.
                        showDialogWithButtons("提示", statusTwo.getContent(),
                                "取消", "去完善", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        DialogUtils.dismissDialog();
                                        Intent indentPasswoptionIntent = new Intent(
                                                ProductDetailNewActivity.this,
                                                TradePasswordActivity.class);
                                        indentPasswoptionIntent.putExtra("pageStyleTag", 2);
                                        ProductDetailNewActivity.this
                                                .startActivity(indentPasswoptionIntent);
                                    }
                                });
                    }
                }
            } else if ("3".equals(orderCheck.getStatus())) {
                //合格投资者申请
                investorInfo = JsonUtils.fromJson(orderCheck.getDetail(),
                        InvestorModel.class);
                // Status "3" routes by qualification state. Self-declaration "0" opens the
                // protocol page with upload code 1001. Apply status "11" offers the review page.
                // Any other value offers the qualification index page.
                if (investorInfo != null) {
                    if ("0".equals(investorInfo.getAccreditedInvestorSelf())) {
                        Intent protoIntent = new Intent(this, RegistProtocalActivity.class);
                        protoIntent.putExtra("isNeedUpload", 1001);
                        startActivity(protoIntent);
                    } else if ("11".equals(investorInfo.getAccreditedInvestorApplyStatus())) {
                        // The dialog content comes from the server in both qualification branches.
                        // Only the target page differs.
                        showDialogWithButtons("提示", investorInfo.getContent(),
                                "取消", "去认定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        DialogUtils.dismissDialog();
                                        Intent reviewIntent = new Intent(
                                                ProductDetailNewActivity.this,
                                                PrivateReviewActivity.class);
                                        ProductDetailNewActivity.this.startActivity(reviewIntent);
                                    }
                                });
                    } else {
                        showDialogWithButtons("提示", investorInfo.getContent(),
                                "取消", "去认定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        DialogUtils.dismissDialog();
                                        Intent indexIntent = new Intent(
                                                ProductDetailNewActivity.this,
                                                PrivateIndexActivity.class);
                                        ProductDetailNewActivity.this.startActivity(indexIntent);
                                    }
                                });
                    }
                }
            } else if ("4".equals(orderCheck.getStatus())) {
                // Status "4" shows the custom-risk dialog with a risk-test button and a continue
                // button.
                diyRisk = JsonUtils.fromJson(orderCheck.getDetail(),
                        DiyRiskModel.class);
                alertDialog = new CommonConfirmDialog(ProductDetailNewActivity.this,
                        "提示", diyRisk.getContent(), "风险测试", "马上投保",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                if (alertDialog != null) {
                                    alertDialog.dismiss();
                                    alertDialog = null;
                                }
                                // The risk-test button opens the evaluation page only when the
                                // payload's action is "7". Otherwise it just closes the dialog.
                                if ("7".equals(diyRisk.getAction())) {
                                    Intent intent = new Intent(ProductDetailNewActivity.this, CommonWebActivity.class);
                                    if ("".equals(AppConfig.riskEvaluationUrl)) {
                                        intent.putExtra("url", "https://static.wealthportal.example/appview/riskevaluation/index.html");
                                    } else {
                                        intent.putExtra("url", AppConfig.riskEvaluationUrl);
                                    }
                                    intent.putExtra("title", "风险评测");
                                    intent.putExtra("wherefrom", "first");
                                    startActivity(intent);
                                }

                            }
                        }, new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                            alertDialog = null;
                        }

                        // The continue button records the risk level, then requestRiskLevel routes
                        // by action2.
                        requestRiskLevel();
                    }
                });
                alertDialog.show();
            } else if ("5".equals(orderCheck.getStatus())) {
                //专业投资者认定
                riskType = JsonUtils.fromJson(orderCheck.getDetail(), TypeModel.class);
                // Status "5" requires professional-investor recognition. The page type from the
                // payload is passed on, and nothing opens when it failed to parse.
                showDialogWithButtons("提示", "购买产品前，请先完成认定", "取消", "去认定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismissDialog();
                        if (riskType != null) {
                            Intent proInvesIntent = new Intent(ProductDetailNewActivity.this, ProfessionalCenterActivity.class);
                            proInvesIntent.putExtra("pageType", riskType.getType());
                            ProductDetailNewActivity.this.startActivity(proInvesIntent);
                        }
                    }
                });
            }
        }
    }

	/** 货币基金信息. */
	private View sectionViewSeven;

	/** 信息被隐藏了. */
	private View sectionViewEight;
    private LinearLayout productVideoLayout;
	
	/** 根据产品id拿到产品详情. */
	public void loadProductDetail(final String id) {
		// Loads the detail of the given product, shows a progress dialog until the handler hides
		// it, and on success posts message 1000 to render. The InternetResultHandler callbacks run
		// when the request finishes.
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
					// A failed request shows the RPC error's message as a toast. onReload shows a
					// fixed failure text instead.
					String text=ApiConverter.getRpcError(this.result).getMessage();
					showShortToast(text);
				}
			}

			@Override
			public void processResult(String result) {
				// On success the first model of the converted list becomes detailModel. An empty
				// list leaves the page unchanged.
				if (ApiConverter.isSuccess(result)) {
					List<ProductDetailNewModel> model = new ArrayList<ProductDetailNewModel>();
					model = ApiConverter.ConverProductDetail(result);

					if (model != null && model.size() > 0) {

						// Pending 4000 messages are removed, just as finish and onDestroy remove
						// them.
						removeMessages(4000);
						showBottomPanel(true);
						// detailModel is assigned before message 1000 is sent, because the handler
						// reads it.
						detailModel = model.get(0);
						sendEmptyMessage(1000);
						// show_type must be an integer string. Indexes that showStubView does not
						// recognise leave the sections as they are.
						showStubView(Integer.parseInt(detailModel.getShow_type()));
						titleText.setText(detailModel.getProduct_name());
						// Related products replace the grid contents. An empty or null list clears
						// the list without setting a new adapter.
						List<ProductDetailMoreModel> more = detailModel.getRelate_product();
						moreProducts.clear();
						if (more != null && more.size() > 0) {
							moreProducts.addAll(more);
							gridView.setAdapter(new ProductTypeAdapter());
						}

						// Insurance data decides which info layout is shown. Message 1000 may
						// re-parse insurance for category "4".
						insurance = ApiConverter
								.ConverInsurance(detailModel.getBjson());

						if (insurance != null) {
							showContainerLayoutTwo(insurance);
						} else {
							contentLayout.setVisibility(View.VISIBLE);
							infoLayoutThree.setVisibility(View.VISIBLE);
						}
						// Image type "1106" or categories "1" and "2" show the earning picture
						// panel even without a revenue image.
						if ("1106".equals(detailModel.getImage_Type())
								|| ("2".equals(detailModel.getProduct_category()))
								|| ("1".equals(detailModel.getProduct_category()))) {
							earningPictureLayout.setVisibility(View.VISIBLE);
						}
						// The button text and tip override the labels only when non-empty. The
						// empty-string test runs first and is false for null, so the null test
						// decides that case.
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
					// A failed RPC result goes to the base class's error handling.
					RpcError error = ApiConverter.getRpcError(result);
					onInternetError(error);
				}
			}
		});
	}

	

	/** 保险产品：显示内容区与第二个信息栏. */
	private void showContainerLayoutTwo(InsuranceModel insurance) {
		// Shows the content area and the second info layout. The insurance argument is not read
		// here.
		contentLayout.setVisibility(View.VISIBLE);
		infoLayoutTwo.setVisibility(View.VISIBLE);
	}

	/** 底部栏是否显示. */
	public void showBottomPanel(boolean flag){
		// Only shows the panel. Passing false leaves its visibility unchanged.
		if(flag){
			bottomPanel2.setVisibility(View.VISIBLE);
		}
	}
	/** 是否是数字字符串. */
	public boolean isNumeric(String str) {
		// "[0-9]*" matches whole strings of digits, including the empty string: "10086" matches,
		// "+86" does not.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	@Override
	public void onViewClicked(int id) {
		// Clicks registered through bindClickListener arrive here by view id.
		switch (id) {
		case R.id.product_about:
			// Screen size, so the rate-history dialog can size itself to the display.
			int width =  this.getWindowManager().getDefaultDisplay().getWidth();
			int height = this.getWindowManager().getDefaultDisplay().getHeight();
			// Insurance products pass their history benefit rate. Other products pass an empty
			// string.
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
			// Without a URL the tap does nothing, even though the panel may be visible.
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
			// Opens the fund manager page only after message 1000 has parsed the banner.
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
		// Shows exactly one of the eight sections for a recognised index: 1 and 2 are the first
		// two templates, 31 to 35 are the rate layouts with one to five items, and 4 is the fourth
		// template. Any other index changes nothing.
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

		} else if (index == STUB_TAG_ONE) {
			sectionViewOne.setVisibility(View.GONE);
			sectionViewTwo.setVisibility(View.GONE);
			sectionViewThree.setVisibility(View.VISIBLE);
			sectionViewFour.setVisibility(View.GONE);
			sectionViewFive.setVisibility(View.GONE);
			sectionViewSix.setVisibility(View.GONE);
			sectionViewSeven.setVisibility(View.GONE);
			sectionViewEight.setVisibility(View.GONE);

		} else if (index == STUB_TAG_TWO) {
			sectionViewOne.setVisibility(View.GONE);
			sectionViewTwo.setVisibility(View.GONE);
			sectionViewThree.setVisibility(View.GONE);
			sectionViewFour.setVisibility(View.VISIBLE);
			sectionViewFive.setVisibility(View.GONE);
			sectionViewSix.setVisibility(View.GONE);
			sectionViewSeven.setVisibility(View.GONE);
			sectionViewEight.setVisibility(View.GONE);

		} else if (index == STUB_TAG_THREE) {
			sectionViewOne.setVisibility(View.GONE);
			sectionViewTwo.setVisibility(View.GONE);
			sectionViewThree.setVisibility(View.GONE);
			sectionViewFour.setVisibility(View.GONE);
			sectionViewFive.setVisibility(View.VISIBLE);
			sectionViewSix.setVisibility(View.GONE);
			sectionViewSeven.setVisibility(View.GONE);
			sectionViewEight.setVisibility(View.GONE);
		} else if (index == STUB_TAG_FOUR) {
			sectionViewOne.setVisibility(View.GONE);
			sectionViewTwo.setVisibility(View.GONE);
			sectionViewThree.setVisibility(View.GONE);
			sectionViewFour.setVisibility(View.GONE);
			sectionViewFive.setVisibility(View.GONE);
			sectionViewSix.setVisibility(View.VISIBLE);
			sectionViewSeven.setVisibility(View.GONE);
			sectionViewEight.setVisibility(View.GONE);
		} else if (index == STUB_TAG_FIVE) {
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
		// Reloads the same product by productId. Unlike loadProductDetail, it does not touch the
		// stub section, the related products or the button texts.
		showProgressDialog();

		Map<String, String> map = new HashMap<String, String>(1);

		// productId comes from the intent or from the last related-product tap.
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
				if (show) {
					// Any error shows a fixed failure string and not the server's message.
					showShortToast(getString(R.string.get_failure_tips));
				}
			}

			@Override
			public void processResult(String result) {
				if (ApiConverter.isSuccess(result)) {
					List<ProductDetailNewModel> model = new ArrayList<ProductDetailNewModel>();
					model = ApiConverter.ConverProductDetail(result);
					if (model != null && model.size() > 0) {
						// detailModel is set before message 1000 is sent, as in loadProductDetail.
						detailModel = model.get(0);
						sendEmptyMessage(1000);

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
		// Pending 4000 messages are dropped as the page closes.
		super.finish();
		removeMessages(4000);
	}
	
	/** 拨打电话.  */
	public void callPhone() {
		// ACTION_DIAL opens the dialer with the number filled in and does not place the call
		// itself. Any exception, such as no dialer app, is printed.
		Intent intent = null;
		try {
			// The number is the advisor phone from the session, which the panel click handlers
			// have already checked.
			intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:"+UserSession.userInfo.faPhone));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Binds the views that message 1000 and the purchase flow use. No detail is loaded here.
		super.onCreate(savedInstanceState);

		setTitleText("产品详情");
		// All eight section views are bound first, because showStubView changes the visibility of
		// every one of them.
		sectionViewOne = findViewById(R.id.stub_first);
		sectionViewTwo = findViewById(R.id.stub_second);
		sectionViewThree = findViewById(R.id.stub_third_1);
		sectionViewFour = findViewById(R.id.stub_third_2);
		sectionViewFive = findViewById(R.id.stub_third_3);
		sectionViewSix = findViewById(R.id.stub_third_4);
		sectionViewSeven = findViewById(R.id.stub_third_5);
		sectionViewEight = findViewById(R.id.stub_fourth);

		// The product id to show comes from the "id" extra and can be null when the extra is
		// missing.
		productId = this.getIntent().getStringExtra("id");
		// "isscheme" marks a launch from outside the app's normal navigation, so back leads to the
		// main page.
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
		// Taps on the history-rate panel reach onViewClicked.
		bindClickListener(R.id.product_history_rates);
		agreementLayout = (LinearLayout) this
				.findViewById(R.id.product_agreement);
		expandLayout = (LinearLayout) this
				.findViewById(R.id.link_panel);
		linkView = this
				.findViewById(R.id.lingk_view);
		bannerLayout = (RelativeLayout) this
				.findViewById(R.id.product_fund_mangers);
		bindClickListener(R.id.product_fund_mangers);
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

		// The related-product grid. Taps reload the page for the tapped product.
		gridView = (MyGridView) findViewById(R.id.Product_type);

		gridView.setOnItemClickListener(new MoreProductClickListener());

		// Replaces the header's back action so that the same MainActivity redirect applies as for
		// the back key.
		backListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While the flag is set, back opens the main page on its product tab before
				// closing. Otherwise it just closes.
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
		// Also drops pending 4000 messages in case the page is destroyed without going through
		// finish.
		removeMessages(4000);
	}

	/** 产品类型的适配器.
	 */
	private class ProductTypeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One cell per related product in moreProducts.
			return moreProducts.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position and not the product. Callers read moreProducts directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProductTypeViewHolder viewHolder = null;
			// New cells get a holder stored in the view tag. Recycled cells read it back.
			if (convertView == null) {
				viewHolder = new ProductTypeViewHolder();
				convertView = createItemView(viewHolder);
			} else {
				Object obj = convertView.getTag();
				if (obj instanceof ProductTypeViewHolder)
					viewHolder = (ProductTypeViewHolder) obj;
			}
			viewHolder.nameText
					.setText(moreProducts.get(position).getName());
			// The selected product gets light text on a red background. The others get dark text
			// on a pale background.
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
			// The holder is stored as the tag so that getView can reuse the looked-up views.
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
		// The new intent replaces the old one so that later getIntent calls see its extras.
		super.onNewIntent(intent);
		this.setIntent(intent);
		// Only productId changes. The page is not reloaded here.
		productId=this.getIntent().getStringExtra("id");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Reports the page label to the analytics facade when the page is left.
		AnalyticsFacade.setUserId("产品详情");
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsFacade.setChannel("产品详情");
		// Refreshes user info when the preferences ask for it or when the photo-selection flag is
		// 1001. loadUserInfo resets that flag.
		if(AppPrefs.isNeedUserInfoAndStatus(this)||PhotoSelectionState.selectedIndex==1001)
			loadUserInfo();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    // Only the back key is intercepted, and only while expanded is set.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {  
				 // Same redirect as the header back listener: main page, product tab, then close.
				 if (expanded) {
					Intent intent = new Intent();
					intent.setClass(ProductDetailNewActivity.this, MainActivity.class);
					intent.putExtra("loginWayFlag", "autologin");
					intent.putExtra("pageFlag", "product");
					startActivity(intent);
					expanded = false;
					finish();
					// Returning true consumes the key so the default back handling does not finish
					// the page a second time.
					return true;
				 }
	    }  
	    return super.onKeyDown(keyCode, event);  
	}

	@Override
	public void scrollIng(int top, boolean isDown) {
		// Scrolling down runs slideInBottomPanel. Scrolling up hides the bottom panel, but only once the
		// content is past the top (top > 0).
		if (isDown) {
			slideInBottomPanel();
		} else {
			// A small upward scroll at the very top (top of 0 or less) keeps the panel visible.
			if (top > 0) {
				bottomPanel2.setVisibility(View.GONE);
			}
		}
	}
}
