package com.elravo.ifa.app.standard.ui.product;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.ADModel;
import com.elravo.ifa.app.standard.model.BookingModel;
import com.elravo.ifa.app.standard.model.UserProductListModel;
import com.elravo.ifa.app.standard.model.YellowTips;
import com.elravo.ifa.app.standard.photo.util.PhotoHelper;
import com.elravo.ifa.app.standard.stats.AnalyticsFacade;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.elravo.ifa.app.standard.ui.account.BindCardActivity;
import com.elravo.ifa.app.standard.ui.account.PrivateIndexActivity;
import com.elravo.ifa.app.standard.ui.account.PrivateReviewActivity;
import com.elravo.ifa.app.standard.ui.account.RegistProtocalActivity;
import com.elravo.ifa.app.standard.ui.account.TradePasswordActivity;
import com.elravo.ifa.app.standard.ui.invest.CashPurseDetailsActivity;
import com.elravo.ifa.app.standard.ui.invest.TradeDetailActivity;
import com.elravo.ifa.app.standard.ui.invest.TradeRecordActivity;
import com.elravo.ifa.app.standard.ui.setting.SettingFinancialActivity;
import com.elravo.ifa.app.standard.ui.view.AlwaysMarqueeTextView;
import com.elravo.ifa.app.standard.ui.view.BannerView;
import com.elravo.ifa.app.standard.ui.view.ListViewInScrollView;
import com.elravo.ifa.app.standard.ui.view.RoundImageView;
import com.elravo.ifa.app.standard.model.UserInfoModel;
import com.elravo.ifa.app.standard.model.UserStatusModel;
import com.elravo.king.framework.adapter.SimpleListAdapter;
import com.elravo.king.framework.adapter.ViewHolder;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.adapter.AdapterCallback;
import com.elravo.king.framework.adapter.BaseListAdapter;
import com.elravo.king.framework.app.BaseFragment;
import com.elravo.king.framework.config.AppConfig;
import com.elravo.king.framework.image.ImageUtils;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.widget.pulltorefresh.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view fields below are looked up once, in the first onCreateView call. They stay null until
 * then, and the cached rootView keeps them in use on later onCreateView calls.
 */
@TargetApi(11)
public class FirstFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Advisor card, shown by updateFaView when UserSession.userInfo has an faId. faCallButton
     * dials the advisor through callFa.
     */
    private LinearLayout faLayout;
    private TextView faNameText;
    private ImageView faCallButton;

    /**
     * Wraps the configurable product list; the 2505 branch of onMessage hides it when
     * userProductList is null or empty.
     */
    private LinearLayout userProductLayout;

    /**
     * The two booking rows take the first two entries of bookingList in updateBooking. The
     * matching detail links in onClick read bookingList.get(0) and get(1), so those indexes must
     * stay in step with updateBooking.
     */
    private RelativeLayout bookingItemLayout1;
    private TextView bookingNameText1;
    private TextView bookingAmountText1;
    private TextView tradeDetailLinkText1;
    private View bookingDivider;
    private RelativeLayout bookingItemLayout2;
    private TextView bookingNameText2;
    private TextView bookingAmountText2;
    private TextView tradeDetailLinkText2;
    /**
     * Tapping this sets noticeDismissed, which stops later notice display and notice requests for
     * the life of this fragment instance.
     */
    private ImageView noticeCloseButton;
    private AlwaysMarqueeTextView noticeText;
    private LinearLayout noticeLayout;
    private ImageView logoImage;
    private LinearLayout tradeRecordLayout;
    private RoundImageView faAvatar;
    private RelativeLayout faBindLayout;
    private LinearLayout settingFinancialLayout;
    private RoundImageView settingFinancialIcon;
    private LinearLayout financialSettingLayout;
    private ImageView financialSettingIcon;
    private ListViewInScrollView productListView;
    private BannerView banner;
    private View bannerLayout;
    private LinearLayout bookingLayout;
    private TextView titleText;
    private LinearLayout bankCardLayout;
    private ImageView bankCardIcon;
    private View bankCardDivider;
    /**
     * Accredited-investor row; showInvestorViews sets its visibility, status text, badge and apply
     * icon from UserSession.userStatus.
     */
    private LinearLayout investorLayout;
    private ImageView investorApplyIcon;
    private ImageView investorBadgeIcon;
    private TextView investorStatusText;
    /**
     * Tip bar shown by updateTipView; closing it stores "tip_closed" in AppPrefs so it stays
     * hidden across launches.
     */
    private LinearLayout tipLayout;
    private ImageView tipCloseButton;
    /**
     * Risk-test prompt, visible while userInfo reports isTestRisk "0"; tapping it opens the risk
     * evaluation page.
     */
    LinearLayout riskTestLayout;
    private ImageView riskTestIcon;
    private View riskTestDivider;

    private View rootView;

    LayoutInflater mInflater;
    /** PullToRefresh下拉刷新组件 **/
    private PullToRefreshScrollView gridViewLayout;
    /** 广告对象 **/
    List<ADModel> adList = new ArrayList<ADModel>();
    /** 预约的单子列表 **/
    List<BookingModel> bookingList = new ArrayList<BookingModel>();
    /** 用户配置的产品列表 **/
    List<UserProductListModel> userProductList = new ArrayList<UserProductListModel>();

    /**
     * Rebuilt on every 2505 message by initAdapter and attached again to productListView.
     */
    private BaseListAdapter<UserProductListModel, ?> mAdapter;// /产品列表Adapter

    /**
     * Initial backing list handed to the adapter; replaceAll then loads userProductList into the
     * adapter.
     */
    private ArrayList<UserProductListModel> mList = new ArrayList<UserProductListModel>(1);

    /** 公告是否已被用户关闭 **/
    private boolean noticeDismissed = false;

    /**
     * Public no-argument constructor so the system can recreate the fragment; the lint check is
     * suppressed on it.
     */
    @SuppressLint("ValidFragment")
    public FirstFragment() {
        super();
    }

	/**
	 * 公告栏
	 */
    List<YellowTips> yellowTipsList = new ArrayList<YellowTips>();

    /**
     * Passed to both AnalyticsFacade.onPageStart and onPageEnd, so the start and end events share
     * one page name.
     */
    private final String pageName = "用户端首页";

    /** 请求预约中的产品列表 **/
    private void requestBooking() {
        // A single call with request id "1", the session attached and empty params; false means no
        // progress dialog for this task.
        String mUrl = JsonRpc.buildRequestWithSession("1", "product.booking_product_list", new HashMap<String, Object>());
        execute(new BookingProductRequest(this, mUrl, false));
    }

    private void requestUser() {
        // Resets the flag that the risk-test click sets to 1001. Once a reload has started, a
        // later onResume without a stored session does not request the user again.
        PhotoHelper.requestCode = -1;

        execute(new UserInfoRequest(this, getUserRequest(), false));
    }

    /**
     * Batch of two calls. Ids, method names and param maps are paired by list position: 2402 with
     * user.get_user_info and 2403 with user.get_user_status. UserInfoRequest.onResult dispatches
     * on these same ids.
     */
    private String getUserRequest() {
        ArrayList<String> order = new ArrayList<String>();
        order.add("2402");
        order.add("2403");
        ArrayList<String> list = new ArrayList<String>();
        list.add("user.get_user_info");
        list.add("user.get_user_status");

        // The 3 is only an initial capacity; the list ends up with the two empty param maps.
        List<Map<String, Object>> params = new ArrayList<Map<String, Object>>(3);
        Map<String, Object> params1 = new HashMap<String, Object>();
        Map<String, Object> params2 = new HashMap<String, Object>();

        params.add(params1);
        params.add(params2);
        return JsonRpc.buildBatchRequest(order, list, params);
    }

    /**
     * 私有函数：构造首页数据的批量请求参数。
     *
     * @return {@link String}
     */
    private String getRequest() {
        // The three lists are matched by index, so an id, method and params map must be added at
        // the same position. For example, index 1 pairs id 2401 with common.ad_list and
        // {position=USER_INDEX}.
        ArrayList<String> order = new ArrayList<String>();
        order.add("2400");
        order.add("2401");
        order.add("2402");
        order.add("2403");
        order.add("2404");
        order.add("2405");

        ArrayList<String> list = new ArrayList<String>();
        list.add("common.notice_list");// 2400
        list.add("common.ad_list");// 2401

        list.add("user.get_user_info");// 2402
        list.add("user.get_user_status");// 2403

        list.add("product.booking_product_list");// 2404
        list.add("product.user_app_product_list");// 2405

        // Grows past the initial capacity of 3 to hold all six maps; only the first two carry
        // parameters.
        List<Map<String, Object>> params = new ArrayList<Map<String, Object>>(3);
        Map<String, Object> params1 = new HashMap<String, Object>();
        Map<String, Object> params2 = new HashMap<String, Object>();
        Map<String, Object> params3 = new HashMap<String, Object>();
        Map<String, Object> params4 = new HashMap<String, Object>();
        Map<String, Object> params5 = new HashMap<String, Object>();
        Map<String, Object> params6 = new HashMap<String, Object>();
        // Notice type "2", the same value loadNoticeList sends when it refreshes the notice list
        // alone.
        params1.put("type", "2");
        params2.put("position", "USER_INDEX");

        params.add(params1);
        params.add(params2);
        params.add(params3);
        params.add(params4);
        params.add(params5);
        params.add(params6);

        return JsonRpc.buildBatchRequest(order, list, params);
    }

    /**
     * 判断user_status中三个参数的值，选择不同的提示
     */
    private void showInvestorViews() {
        //首页风险测试
        if ("0".equals(UserSession.userInfo.getIsTestRisk())) {
            // Reads both UserSession.userInfo and UserSession.userStatus, so both must be set
            // before code 2503 is handled. The risk prompt shows only for isTestRisk exactly "0";
            // any other value, null included, hides it.
            riskTestLayout.setVisibility(View.VISIBLE);
        } else {
            riskTestLayout.setVisibility(View.GONE);
        }

        //首页绑定银行卡
        if (!"0".equals(UserSession.userStatus.getIsSetTradePassword()) && "1".equals(UserSession.userStatus.getIsBindBank())) {
            // The bank card prompt hides only when isSetTradePassword is not "0" and isBindBank is
            // "1". For example, a set password with isBindBank "5" keeps the prompt visible.
            bankCardLayout.setVisibility(View.GONE);
        } else {
            bankCardLayout.setVisibility(View.VISIBLE);
        }

        //首页私募投资者认证
        if ("0".equals(UserSession.userStatus
                .getAccreditedInvestorStatus()) || "2".equals(UserSession.userStatus.getAccreditedInvestorStatus())) {
            // Reached only for investor status "0" or "2". An enable flag of "1" shows the row,
            // with the server's apply-status name for status 0 or the expired label for status 2.
            if ("1".equals(UserSession.userStatus
                    .getIsEnableAccreditedInvestor())) {
                investorLayout.setVisibility(View.VISIBLE);
                if ("0".equals(UserSession.userStatus
                        .getAccreditedInvestorStatus())) {
                    investorStatusText.setText(UserSession.userStatus
                            .getAccreditedInvestorApplyStatusName());
                } else {
                    investorStatusText.setText("已过期");
                }
                // The badge needs status "0" together with apply status "12". It must be decided
                // before the apply-icon check below, which reads the badge's visibility.
                if ("0".equals(UserSession.userStatus
                        .getAccreditedInvestorStatus())
                        && "12".equals(UserSession.userStatus
                        .getAccreditedInvestorApplyStatus())) {
                    investorBadgeIcon.setVisibility(View.VISIBLE);
                } else {
                    investorBadgeIcon.setVisibility(View.GONE);
                }
            } else if ("0".equals(UserSession.userStatus
                    .getIsEnableAccreditedInvestor())) {
                // If the enable flag is neither "1" nor "0", investorLayout keeps whatever
                // visibility it had before.
                investorLayout.setVisibility(View.GONE);
            }
            // The apply icon shows only if the user never tapped the investor row (that tap stores
            // "1" in this pref), the badge is hidden, status is "0", and the apply status is
            // neither "11" nor "12".
            if ("".equals(AppPrefs.getInvestorSelfForPhone(getActivity()))
                    && investorBadgeIcon.getVisibility() != View.VISIBLE
                    && "0".equals(UserSession.userStatus
                    .getAccreditedInvestorStatus())
                    && !"12".equals(UserSession.userStatus
                    .getAccreditedInvestorApplyStatus())
                    && !"11".equals(UserSession.userStatus
                    .getAccreditedInvestorApplyStatus())) {
                investorApplyIcon.setVisibility(View.VISIBLE);
            } else {
                investorApplyIcon.setVisibility(View.GONE);
            }
        } else {
            investorLayout.setVisibility(View.GONE);
        }


        // Divider rules depend on the visibilities set above, so they must run last. The risk
        // divider needs the risk row plus at least one row below it; the bank divider needs both
        // the bank and investor rows.
        if (riskTestLayout.getVisibility() == View.VISIBLE
                && (bankCardLayout.getVisibility() == View.VISIBLE || investorLayout
                .getVisibility() == View.VISIBLE)) {
            riskTestDivider.setVisibility(View.VISIBLE);
        } else {
            riskTestDivider.setVisibility(View.GONE);
        }
        if (bankCardLayout.getVisibility() == View.VISIBLE
                && investorLayout.getVisibility() == View.VISIBLE) {
            bankCardDivider.setVisibility(View.VISIBLE);
        } else {
            bankCardDivider.setVisibility(View.GONE);
        }

        // The tip bar is considered only when the investor feature is enabled and status is "1";
        // updateTipView then checks whether the user closed it before.
        if ("1".equals(UserSession.userStatus
                .getIsEnableAccreditedInvestor())
                && "1".equals(UserSession.userStatus
                .getAccreditedInvestorStatus())) {
            updateTipView();
        }

    }

    /**
     * 改变基金顾问显示
     */
    private void updateFaView() {
        // Three cases. applyFa "0" with no faId shows the bind prompt and the first setting entry.
        // Any faId shows the advisor card. Otherwise the bind layout is shown with the second
        // setting entry, and faLayout keeps its previous visibility.
        if ("0".equals(UserSession.userInfo.applyFa)
                && StringUtils.isEmpty(UserSession.userInfo.faId)) {
            faLayout.setVisibility(View.GONE);
            faBindLayout.setVisibility(View.VISIBLE);
            settingFinancialLayout.setVisibility(View.VISIBLE);
            financialSettingLayout.setVisibility(View.GONE);

        } else {
            if (!StringUtils.isEmpty(UserSession.userInfo.faId)) {
                faLayout.setVisibility(View.VISIBLE);
                faBindLayout.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(UserSession.userInfo.getFaName())) {
                    faNameText.setText(UserSession.userInfo.getFaName());
                }
                if (!TextUtils.isEmpty(UserSession.userInfo.faAvatar)) {
                    // faAvatar is a JSON string whose "raw" field holds the image URL; an empty
                    // result skips the load, leaving the current image in place.
                    String mUrl = parseRawValue(UserSession.userInfo.faAvatar);
                    if (!TextUtils.isEmpty(mUrl)) {
                        ImageUtils.loadImage(faAvatar, mUrl, R.drawable.normal_user_icon);
                    }
                }
            } else {
                faBindLayout.setVisibility(View.VISIBLE);
                settingFinancialLayout.setVisibility(View.GONE);
                financialSettingLayout.setVisibility(View.VISIBLE);
            }

        }
    }
    /**
     * Returns the "raw" string from a JSON object, e.g. {"raw":"a.jpg"} gives "a.jpg". Empty
     * input, invalid JSON or a missing "raw" key (getString throws JSONException) all return "".
     */
    private String parseRawValue(String faAvatar1) {
        String mUrl = "";
        if (!TextUtils.isEmpty(faAvatar1)) {
            org.json.JSONObject object;
            try {
                object = new JSONObject(faAvatar1);
                mUrl = object.getString("raw");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return mUrl;
    }
    /**
     * 交易列表最多显示两个
     */
    private void updateBooking(List<BookingModel> bookingModels) {
        if (bookingModels != null) {
            // More than two bookings still shows only entries 0 and 1, and adds the trade-record
            // link. For example, five entries show the first two plus the link to the full list.
            if (bookingModels.size() > 2) {
                bookingLayout.setVisibility(View.VISIBLE);
                bookingItemLayout1.setVisibility(View.VISIBLE);
                bookingDivider.setVisibility(View.VISIBLE);
                bookingItemLayout2.setVisibility(View.VISIBLE);
                tradeRecordLayout.setVisibility(View.VISIBLE);
                bookingNameText1
                        .setText(bookingModels.get(0).getProductListName());
                bookingAmountText1.setText(bookingModels.get(0).getAmountVal());
                bookingNameText2
                        .setText(bookingModels.get(1).getProductListName());
                bookingAmountText2.setText(bookingModels.get(1).getAmountVal());
                return;
            }
            // Exactly two entries fill both rows and hide the trade-record link.
            if (bookingModels.size() == 2) {
                bookingLayout.setVisibility(View.VISIBLE);
                bookingItemLayout1.setVisibility(View.VISIBLE);
                bookingDivider.setVisibility(View.VISIBLE);
                bookingItemLayout2.setVisibility(View.VISIBLE);
                tradeRecordLayout.setVisibility(View.GONE);
                bookingNameText1
                        .setText(bookingModels.get(0).getProductListName());
                bookingAmountText1.setText(bookingModels.get(0).getAmountVal());
                bookingNameText2
                        .setText(bookingModels.get(1).getProductListName());
                bookingAmountText2.setText(bookingModels.get(1).getAmountVal());
                return;
            }
            // One entry hides the second row and its divider, so tradeDetailLinkText2 cannot be
            // tapped.
            if (bookingModels.size() == 1) {
                bookingLayout.setVisibility(View.VISIBLE);
                bookingItemLayout1.setVisibility(View.VISIBLE);
                bookingDivider.setVisibility(View.GONE);
                bookingItemLayout2.setVisibility(View.GONE);
                tradeRecordLayout.setVisibility(View.GONE);
                bookingNameText1
                        .setText(bookingModels.get(0).getProductListName());
                bookingAmountText1.setText(bookingModels.get(0).getAmountVal());
                return;
            }
            // Reached only for an empty list, which hides the whole section; a null list leaves
            // every view as it was.
            bookingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                  @Nullable Bundle savedInstanceState) {

        // Setup and the first data load happen only once per instance. Later calls reuse the
        // cached tree and its field references without requesting data again.
        if (rootView == null) {
            mInflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.fragment_first, container,
                    false);
            gridViewLayout = (PullToRefreshScrollView) rootView
                    .findViewById(R.id.product_sv);
            // The pull gesture goes to RefreshListener; the 2506 and 2507 branches of onMessage
            // and isNetworkConnected end the refresh animation.
            gridViewLayout.setOnRefreshListener(new RefreshListener(this));
            productListView = (ListViewInScrollView) rootView
                    .findViewById(R.id.product_user_lv);// 配置好的
            banner = (BannerView) rootView.findViewById(R.id.product_iv);
            bannerLayout = rootView.findViewById(R.id.banner_layout);
            logoImage = (ImageView) rootView.findViewById(R.id.first_fm_logo);
            titleText = (TextView) rootView.findViewById(R.id.first_fm_title);
            noticeLayout = (LinearLayout) rootView
                    .findViewById(R.id.notice_layout);
            noticeText = (AlwaysMarqueeTextView) rootView
                    .findViewById(R.id.first_activity);
            noticeCloseButton = (ImageView) rootView
                    .findViewById(R.id.notice_close_button);
            noticeCloseButton.setOnClickListener(this);
            faLayout = (LinearLayout) rootView.findViewById(R.id.fm_linearLayout);
            faAvatar = (RoundImageView) rootView.findViewById(R.id.fm__header);
            faNameText = (TextView) rootView.findViewById(R.id.fm_name);
            faCallButton = (ImageView) rootView
                    .findViewById(R.id.call_financial_manager);
            faCallButton.setOnClickListener(this);
            // 首次绑定FA-->
            faBindLayout = (RelativeLayout) rootView
                    .findViewById(R.id.bind_financial_layout);

            settingFinancialLayout = (LinearLayout) rootView
                    .findViewById(R.id.layout_setting);
            settingFinancialIcon = (RoundImageView) rootView.findViewById(R.id.first_tagg);
            settingFinancialLayout.setOnClickListener(this);
            financialSettingLayout = (LinearLayout) rootView
                    .findViewById(R.id.layout_setting2);
            financialSettingLayout.setOnClickListener(this);
            financialSettingIcon = (RoundImageView) rootView.findViewById(R.id.first_tagg2);

            // <-- 首次绑定FA
            // --> 交易状况
            bookingLayout = (LinearLayout) rootView
                    .findViewById(R.id.booking_layout);
            bookingItemLayout1 = (RelativeLayout) rootView
                    .findViewById(R.id.booking_item_layout1);
            bookingNameText1 = (TextView) rootView
                    .findViewById(R.id.booking_name_text1);
            bookingAmountText1 = (TextView) rootView
                    .findViewById(R.id.booking_amount_text1);
            tradeDetailLinkText1 = (TextView) rootView
                    .findViewById(R.id.view_trade_detail_link_text1);
            tradeDetailLinkText1.setOnClickListener(this);
            bookingDivider = rootView.findViewById(R.id.booking_divider);
            bookingItemLayout2 = (RelativeLayout) rootView
                    .findViewById(R.id.booking_item_layout2);
            bookingNameText2 = (TextView) rootView
                    .findViewById(R.id.booking_name_text2);
            bookingAmountText2 = (TextView) rootView
                    .findViewById(R.id.booking_amount_text2);
            tradeDetailLinkText2 = (TextView) rootView
                    .findViewById(R.id.view_trade_detail_link_text2);
            tradeDetailLinkText2.setOnClickListener(this);
            tradeRecordLayout = (LinearLayout) rootView.findViewById(R.id.trade_layout);
            tradeRecordLayout.setOnClickListener(this);

            riskTestLayout = (LinearLayout) rootView.findViewById(R.id.risk_test_layout);
            riskTestIcon = (ImageView) rootView.findViewById(R.id.risk_test_icon);
            riskTestDivider = rootView.findViewById(R.id.layout_riskk);
            riskTestLayout.setOnClickListener(this);
            bankCardLayout = (LinearLayout) rootView
                    .findViewById(R.id.bank_card_layout);
            bankCardIcon = (ImageView) rootView
                    .findViewById(R.id.bank_card_icon);
            bankCardLayout.setOnClickListener(this);
            bankCardDivider = rootView.findViewById(R.id.layout_divider);
            investorLayout = (LinearLayout) rootView
                    .findViewById(R.id.investor_layout);
            investorApplyIcon = (ImageView) rootView
                    .findViewById(R.id.investor_apply_icon);
            investorBadgeIcon = (ImageView) rootView
                    .findViewById(R.id.investor_badge_icon);
            investorStatusText = (TextView) rootView
                    .findViewById(R.id.investor_status_text);

            tipLayout = (LinearLayout) rootView
                    .findViewById(R.id.tip_layout);
            tipCloseButton = (ImageView) rootView
                    .findViewById(R.id.tip_close_button);
            tipCloseButton.setOnClickListener(this);

            investorLayout.setOnClickListener(this);
            // <-- 交易状况
            userProductLayout = (LinearLayout) rootView
                    .findViewById(R.id.product_user_layout);
            WindowManager wm = (WindowManager) getActivity().getSystemService(
                    Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            /** 将轮播图片的高度设置为屏幕宽度的1/3.75f **/
            float bannerHeight = (float) width / 3.75f;
            // Banner height is screen width divided by 3.75; for example, a width of 1080 gives
            // 288.0, which intValue truncates to 288 pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    Float.valueOf(bannerHeight).intValue());
            banner.setLayoutParams(params);

            // Code 450 shows the progress dialog before the six-call home request; onMessage hides
            // it after handling any message code.
            refreshList(450);

        }

        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，
        // 要不然会发生这个rootView已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Binds each product row; replaced on each initAdapter call together with mAdapter.
     */
    private AdapterCallback<UserProductListModel> productAdapterlistener;

    /**
     * Called for every 2505 message, so each product-list update creates a fresh callback and
     * adapter over mList.
     */
    public void initAdapter() {
        productAdapterlistener = new ProductAdapterCallbackImpl(this);

        mAdapter = new ProductListAdapter(this, getActivity(), mList,
                productAdapterlistener);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Receives the outcome of the JPush alias call made in the 6001 branch of onMessage.
     */
    private final TagAliasCallback aliasCallback = new AliasCallback(this);
    /**
     * Posted on handler 10 seconds after onResume while the notice is not dismissed, and removed
     * in onPause.
     */
    Runnable autoRunTask = new AutoRunTask(this);
    Handler handler = new MessageHandler(this);

    /**
     * Routes each message code to its view update. 2500 handles notices, 2501 ads, 2502 user info,
     * 2503 user status, 2504 bookings, 2505 products, 2506 and 2507 end the refresh, 2508 handles
     * the investor flow and 6001 sets the push alias. hideProgressDialog runs after every code,
     * including unknown ones.
     */
    @Override
    protected void onMessage(Message msg) {

        // Any non-empty userProductList rebuilds the adapter, attaches it and replaces the rows;
        // null or empty hides the section.
        if (msg.what == 2505) {
            // 配置化产品列表
            if (userProductList != null && userProductList.size() > 0) {
                userProductLayout.setVisibility(View.VISIBLE);
                initAdapter();
                productListView
                        .setOverScrollMode(View.OVER_SCROLL_NEVER);
                productListView.setAdapter(mAdapter);

                productListView.setOnItemClickListener(new ProductItemClickListener(this));

                // Loads the current userProductList into the adapter; the adapter's own list is
                // mList, not userProductList.
                mAdapter.replaceAll(userProductList);
            } else {
                userProductLayout.setVisibility(View.GONE);

            }
        }
        /** 处理检查user_status请求的handler **/
        else if (msg.what == 2503) {
            // userStatus has just been replaced by UserInfoRequest or the home request, so all
            // onboarding prompts are recomputed.
            showInvestorViews();
        }
        /** 处理请求广告成功的handler **/
        else if (msg.what == 2501) {
            // Old banner bitmaps are recycled before the page count is set, and then one image URL
            // is set for each ad by index.
            if (adList != null && adList.size() > 0) {
                banner.setVisibility(View.VISIBLE);
                bannerLayout.setVisibility(View.VISIBLE);
                banner.recycledBannerBitmap();
                banner.setPagerLayout(adList.size());
                for (int i = 0; i < adList.size(); i++) {
                    banner.setBannerImage(i, adList.get(i).getImageUrl());
                    banner.setBannerClickListener(new BannerClickListener(
                            this));
                }
            }
            // 如果返回的轮播图数据为空，则不显示轮播图
            else {
                banner.setVisibility(View.GONE);
                bannerLayout.setVisibility(View.GONE);
            }
        }
        /** 处理获取个人信息成功的handler **/
        else if (msg.what == 2502) {
            // A non-blank medium logo replaces the title text; otherwise the plain title is shown.
            // updateFaView then updates the advisor card.
            if (UserSession.userInfo != null) {
                if (!StringUtils
                        .isBlank(UserSession.userInfo
                                .getLogoMedium())) {
                    logoImage.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.GONE);
                    ImageUtils
                            .loadImage(logoImage,
                                    UserSession.userInfo.getLogoMedium());
                } else {
                    logoImage.setVisibility(View.GONE);
                    titleText.setVisibility(View.VISIBLE);
                    titleText.setText("首页");
                }

                // 判断Fa
                updateFaView();
            }

        } else if (msg.what == 3004) {
            // Code 3004 only writes a debug log line.
            LogUtil.debug("productSecurityFragment", "走到MSG_REFRESH_LISTINIT");
        } else if (msg.what == 2500) {
            // 滚动公告栏
            if (!noticeDismissed) {
                // Titles are joined with a tab plus two spaces between them and nothing after the
                // last one, so ["A","B"] becomes "A\t  B". Nothing happens once the user has
                // dismissed the notice.
                StringBuffer notice = new StringBuffer();
                if (yellowTipsList != null && yellowTipsList.size() > 0) {
                    for (int i = 0; i < yellowTipsList.size(); i++) {
                        notice.append(yellowTipsList.get(i).getTitle());
                        if (i < yellowTipsList.size() - 1) {
                            notice.append("	  ");
                        }
                    }
                }
                if (!TextUtils.isEmpty(notice)) {
                    // Text is assigned only in the call that makes the layout visible; while it is
                    // already visible, this branch leaves the displayed text as it is.
                    if (noticeLayout.getVisibility() != View.VISIBLE) {
                        noticeLayout
                                .setVisibility(View.VISIBLE);
                        if (!notice.
                                equals(noticeText.getText().toString())) {
                            noticeText.setText(notice);
                        }
                    }
                } else {
                    noticeLayout.setVisibility(View.GONE);
                }

            }
        } else if (msg.what == 2504) {
            // Applies the current bookingList; updateBooking leaves the views untouched when the
            // list is null.
            updateBooking(bookingList);
        }
        //配置别名
        else if (msg.what == 2506) {
            // The push alias is "test_user_<uid>" in the test environment and "user_<uid>"
            // otherwise. It is sent as a 6001 message, and the pull-to-refresh animation ends
            // either way.
            if (UserSession.userInfo != null) {


                if (AppConfig.isTestEnv) {
                    postMessage(6001, "test_user_" + UserSession.userInfo.uid);
                } else {
                    postMessage(6001, "user_" + UserSession.userInfo.uid);
                }

            }
            gridViewLayout.onRefreshComplete();
        } else if (msg.what == 2507) {
            // Ends the refresh animation without touching the push alias.
            gridViewLayout.onRefreshComplete();
        } else if (msg.what == 2508) {
            // 申请合格投资者认证
            if ("0".equals(UserSession.userInfo.applyFa)
                    && StringUtils.isEmpty(UserSession.userInfo.faId)) {
                // Gates are checked in order: bind an advisor, take the risk test, set a trade
                // password, then the bank-binding states "0", "5"/"6"/"7" and "-1". Only a user
                // who passes every gate reaches the accredited-investor screens.
                showDialog("提示", "请先绑定理财师", "去绑定", "取消", new BindFaDialogListener(this));
            } else {
                if ("0".equals(UserSession.userInfo.getIsTestRisk())) {
                    showDialog("提示", "如需进行私募合格投资者认定，请先进行风险测试，并绑定银行卡",
                            "风险测试", "取消",
                            new RiskTestDialogListener(this));
                } else {
                    if ("0".equals(UserSession.userStatus
                            .getIsSetTradePassword())) {
                        showDialog("提示", "如需进行私募合格投资者认定，请先绑定银行卡", "绑定银行卡", "取消", new BindBankDialogListener(this));
                    } else if ("0".equals(UserSession.userStatus.getIsBindBank())) {
                        showDialog(
                                "提示",
                                "如需进行私募合格投资者认定，请先绑定银行卡",
                                "绑定银行卡", "取消",
                                new BindBankPromptListener(this));
                    } else if ("5".equals(UserSession.userStatus
                            .getIsBindBank())
                            || "6".equals(UserSession.userStatus
                            .getIsBindBank())
                            || "7".equals(UserSession.userStatus
                            .getIsBindBank())) {
                        showDialog(
                                "提示",
                                "如需进行私募合格投资者认定，请先绑定银行卡",
                                "绑定银行卡", "取消",
                                new BindCardDialogListener(this));
                    } else if ("-1"
                            .equals(UserSession.userStatus
                                    .getIsBindBank())) {
                        // Shows the last four digits, e.g. "6222001234" gives "1234". If
                        // bankCardNo is null or shorter than four characters, substring throws and
                        // the "xxxx" placeholder stays.
                        String cardnum = "xxxx";
                        try {
                            cardnum = UserSession.userInfo.bankCardNo.substring(UserSession.userInfo.bankCardNo.length() - 4, UserSession.userInfo.bankCardNo.length());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showTitledMessage(
                                "提示",
                                "您更换的银行卡（尾号"
                                        + cardnum
                                        + "）未验证通过，"
                                        + "如需进行私募合格投资者认定，"
                                        + "请先联系您的理财师线下换卡。", "联系理财师");
                    } else {
                        Intent intent = new Intent();
                        // Users whose self-declaration flag is not "1" go to the protocol screen
                        // with isNeedUpload 1001. Otherwise apply status "11" opens the review
                        // page and any other status opens the application index.
                        if (!"1".equals(UserSession.userInfo.getAccountStatusModel().getAccreditInverstorSelf())) {
                            intent.putExtra("isNeedUpload",1001);
                            intent.setClass(getActivity(), RegistProtocalActivity.class);
                        }else {
                            if("11".equals(UserSession.userStatus.getAccreditedInvestorApplyStatus())){
                                intent.setClass(getActivity(), PrivateReviewActivity.class);
                            }else {
                                intent.setClass(getActivity(), PrivateIndexActivity.class);
                            }
                        }
                        startActivity(intent);
                    }
                }
            }
            // The apply icon is hidden after any 2508 message, whichever dialog or screen was
            // chosen above.
            investorApplyIcon.setVisibility(View.GONE);
        } else if (msg.what == 6001) {
            LogUtil.debug("FirstFragment", "JPUSH==MSG_SET_ALISA!!!!!" + (String) msg.obj);
            // Sets the alias carried in msg.obj on the application context with no tags;
            // aliasCallback receives the result.
            JPushInterface.setAliasAndTags(getActivity().getApplicationContext(), (String) msg.obj, null, aliasCallback);
        } else if (msg.what == 6002) {

        }
        // Closes the dialog opened by refreshList(450); this runs for every message code.
        hideProgressDialog();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Banner auto-scroll runs only between onStart and onStop.
        banner.startBannerAutoRun();
    }

    @Override
    public void onStop() {
        super.onStop();
        banner.stopBannerAutoRun();
    }

    @Override
    protected boolean isNetworkConnected() {
        // Stops the pull-to-refresh animation so it does not keep spinning, then returns false.
        gridViewLayout.onRefreshComplete();
        return false;
    }

    /**
     * 获取公告列表
     */
    final void loadNoticeList() {
        // Skipped once the notice is dismissed. It sends the same type "2" parameter used by the
        // 2400 entry of the home batch.
        if (!noticeDismissed) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("type", "2");
            String url = JsonRpc.buildRequestWithSession("1",
                    "common.notice_list", params);
            execute(new NoticeListRequest(this, url, false));
        }
    }

    private void updateTipView() {
        // The tip shows while "tip_closed" still has its "" default; the close button stores "1",
        // which hides it from then on.
        if ("".equals(AppPrefs.getString2(getActivity(), "tip_closed", ""))) {
            tipLayout.setVisibility(View.VISIBLE);
        } else {
            tipLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Every onPageStart here is paired with the onPageEnd in onPause under the same pageName.
        AnalyticsFacade.onPageStart(pageName);
        // User data is reloaded when a session value is stored, or when the risk-test click set
        // the 1001 flag before leaving this screen.
        if (!StringUtils.isBlank(AppPrefs
                .getSd(getActivity()))) {
            requestUser();
        } else if (PhotoHelper.requestCode == 1001) {
            requestUser();
        }
        // 请求预约的列表
        if (!StringUtils.isBlank(AppPrefs
                .getLoginPhone(getActivity()))) {
            // Bookings are requested only when a login phone is stored in preferences.
            requestBooking();
        }
        if (!noticeDismissed) {
            // Schedules autoRunTask on handler after 10 seconds, unless the notice has been
            // dismissed.
            handler.postDelayed(autoRunTask, 10000);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsFacade.onPageEnd(pageName);
        // Removes any pending autoRunTask so it does not run while the fragment is paused.
        handler.removeCallbacks(autoRunTask);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public static void handleSchemeUrl(Context context, String url) {
        if (url.startsWith("ifastd://")) {
            LogUtil.debug("FirstFragment", "start" + url);
            DeepLinkParams scheme = new DeepLinkParams();
            scheme.parse(Uri.parse(url));
            // url = ifastd://home/qwe，按qwe切换到对应的页面
            if ("home".equals(scheme.host)) {
                LogUtil.debug("FirstFragment", "home=" + scheme.getValue());
                // Home links cast context to MainActivity, so they must come from that activity.
                // "product" selects tab 1, "invest" selects tab 2, and any other value does
                // nothing.
                if ("product".equals(scheme.getValue())) {
                    ((MainActivity) context).selectTab(1);
                } else if ("invest".equals(scheme.getValue())) {
                    ((MainActivity) context).selectTab(2);
                }
            }
            // url = ifastd://prddetail/qwe,参数要求qwe是id
            else if ("prddetail".equals(scheme.host)) {
                Intent intent = new Intent();
                intent.setClass(context, ProductDetailNewActivity.class);
                intent.putExtra("id", scheme.value);
                context.startActivity(intent);
            }
            // url = ifastd://secdetai/qwe,参数要求qwe是url
            else if ("secdetai".equals(scheme.host)) {
                Intent intent = new Intent();
                intent.setClass(context, ProductDetailWebActivity.class);
                intent.putExtra("productweburl", scheme.value);
                context.startActivity(intent);
            }
            // ifastd://web/http://www.baidu.com
            else if ("web".equals(scheme.host)) {
                Intent intent = new Intent();
                intent.setClass(context, CommonWebActivity.class);
                intent.putExtra("url", scheme.value);
                context.startActivity(intent);
            } else if ("cashtreasure".equals(scheme.host)) {
                Intent intent = new Intent();
                intent.setClass(context, CashPurseDetailsActivity.class);
                intent.putExtra("productId", scheme.value);
                context.startActivity(intent);
            }
        }
    }

    // 拨打理财师电话
    public void callFa() {
        // Opens the dialer with the advisor's number prefilled. Any exception, for example from a
        // null userInfo or no dialer app, is caught and printed.
        try {
            startActivity(new Intent("android.intent.action.DIAL",
                    Uri.parse("tel:" + UserSession.userInfo
                            .getFaPhone())));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /** 450：首次加载，显示加载框；451：下拉刷新，清空产品列表 **/
    void refreshList(int type) {
        // Type 450 shows the progress dialog. Type 451 clears userProductList before the request.
        // Either way the full six-call home request is sent without its own progress dialog.
        if (type == 450) {
            showProgressDialog();
        }

        if (type == 451) {
            if (userProductList != null) {
                userProductList.clear();
            }
        }

        // 请求数据
        execute(new HomeDataRequest(this, getRequest(), false));

    }

    /**
     * 点击每个View的监听
     */
    @Override
    public void onClick(View v) {
        final int vid = v.getId();
        switch (vid) {
            // --> 首次绑定FA事件
            case R.id.layout_setting2:
            // Both setting entries open the same screen with the same flag; updateFaView decides
            // which entry is visible.
            case R.id.layout_setting: {
                Intent intent = new Intent(getActivity(), SettingFinancialActivity.class);
                intent.putExtra("new_regisier_agoactivity", true);
                startActivity(intent);
                break;
            }
            // <-- 首次绑定FA
            case R.id.bank_card_layout: {
                // Nothing happens while userStatus is still null. The risk test is checked first,
                // then the trade password, then the bank-binding states. A bound card ("1") or an
                // unknown state falls through with no action.
                if (UserSession.userStatus != null) {

                    if ("0".equals(UserSession.userInfo.getIsTestRisk())) {
                        showDialog("提示", "绑定银行卡，请先完成风险测试", "风险测试", "取消", new RiskTestPromptListener(this));
                    } else if ("0".equals(UserSession.userStatus
                            .getIsSetTradePassword())) {
                        Intent i = new Intent(getActivity(),TradePasswordActivity.class);
                        startActivity(i);
                    } else if ("0".equals(UserSession.userStatus
                            .getIsBindBank())) {
                        // 绑定银行卡
                        Intent intentS = new Intent(getActivity(),
                                BindCardActivity.class);
                        intentS.putExtra("pageStyleTag", 2);
                        startActivity(intentS);
                    } else if ("5".equals(UserSession.userStatus
                            .getIsBindBank())
                            || "6".equals(UserSession.userStatus
                            .getIsBindBank())
                            || "7".equals(UserSession.userStatus
                            .getIsBindBank())) {
                        // 绑定银行卡
                        Intent intentS = new Intent(getActivity(),
                                BindCardActivity.class);
                        intentS.putExtra("pageStyleTag", 2);
                        startActivity(intentS);
                    } else if ("-1".equals(UserSession.userStatus
                            .getIsBindBank())) {
                        String cardnum = "xxxx";
                        try {
                            cardnum = UserSession.userInfo.bankCardNo.substring(UserSession.userInfo.bankCardNo.length() - 4, UserSession.userInfo.bankCardNo.length());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showTitledMessage(
                                "提示",
                                "您更换的银行卡（尾号"
                                        + cardnum
                                        + "）未验证通过，"
                                        + "请与理财师联系。", "我知道了");
                    }
                }
                break;
            }
            // <-- 绑定银行卡
            case R.id.investor_layout: {
                // Storing "1" here keeps investorApplyIcon hidden on later showInvestorViews runs;
                // the gating itself runs in the 2508 branch of onMessage.
                AppPrefs.setInvestorSelfForPhone(getActivity(),
                        "1");
                sendEmptyMessage(2508);
                break;
            }
            // <-- 申请合格投资者认证

            case R.id.tip_close_button: {
                tipLayout.setVisibility(View.GONE);
                // The close state is persisted, unlike the notice dismissal, which lives only in a
                // field.
                AppPrefs.setString(getActivity(), "tip_closed",
                        "1");
                break;
            }
            // <-- 提示栏

            case R.id.call_financial_manager: {
                callFa();
                break;
            }
            // <-- 基金顾问
            // --> 风险测试提示框
            case R.id.risk_test_layout: {
                // Flag 1001 makes onResume reload the user after returning from the evaluation
                // page, so the risk prompt can disappear.
                PhotoHelper.requestCode = 1001;
                Intent mIntent = new Intent(getActivity(),
                        CommonWebActivity.class);
                // An empty configured URL falls back to the built-in evaluation page.
                if ("".equals(com.elravo.ifa.app.standard.AppConfig.riskEvaluationUrl)) {
                    mIntent.putExtra("url",
                            "https://static.finance-app.example/appview/riskevaluation/index.html");
                } else {
                    mIntent.putExtra("url", com.elravo.ifa.app.standard.AppConfig.riskEvaluationUrl);
                }
                mIntent.putExtra("title", "风险评测");
                mIntent.putExtra("wherefrom", "first");
                startActivity(mIntent);
                break;
            }

            case R.id.notice_close_button: {
                // Only in memory: a new fragment instance shows the notice again.
                noticeDismissed = true;
                noticeLayout.setVisibility(View.GONE);
                break;
            }
            // <-- 关闭公告
            case R.id.view_trade_detail_link_text1: {
                // Uses entry 0 of bookingList, the same entry updateBooking shows in row one.
                Intent intent = new Intent(getActivity(),
                        TradeDetailActivity.class);
                intent.putExtra("transactionId",
                        bookingList.get(0).getTransactionId());
                startActivity(intent);
                break;
            }
            case R.id.view_trade_detail_link_text2: {
                Intent intent = new Intent(getActivity(),
                        TradeDetailActivity.class);
                intent.putExtra("transactionId",
                        bookingList.get(1).getTransactionId());
                startActivity(intent);
                break;
            }
            // Opens the trade records screen on tab index 1.
            case R.id.trade_layout: {
                Intent intent = new Intent(getActivity(),
                        TradeRecordActivity.class);
                intent.putExtra("tabindex", 1);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 请求用户信息和用户状态（2402/2403）
     */
    private class UserInfoRequest extends JsonRequestTask {

        /**
         * The fragment argument is not stored; the task reaches this fragment through the
         * inner-class reference.
         */
        UserInfoRequest(FirstFragment fragment, String url, boolean showProgress) {
            super(url, showProgress);
        }

        @Override
        protected void onResult(List<JSONObject> rpcs) {
            // Entries with a missing or JSON-null result are skipped. For the rest, the id decides
            // whether userInfo or userStatus is replaced, and then the matching 2502 or 2503
            // message is sent.
            for (JSONObject rpc : rpcs) {
                Object result = rpc.opt("result");
                if (result == null || result == JSONObject.NULL) {
                    continue;
                }
                if ("2402".equals(rpc.optString("id"))) {
                    UserSession.userInfo = JsonUtils.fromJson(result.toString(), UserInfoModel.class);
                    sendEmptyMessage(2502);
                } else if ("2403".equals(rpc.optString("id"))) {
                    UserSession.userStatus = JsonUtils.fromJson(result.toString(), UserStatusModel.class);
                    sendEmptyMessage(2503);
                }
            }
        }
    }

    /**
     * 配置化产品列表的Adapter，每一行由AdapterCallback绑定
     */
    private class ProductListAdapter extends SimpleListAdapter<UserProductListModel> {

        /**
         * Fills each row; this adapter only delegates to it.
         */
        private final AdapterCallback<UserProductListModel> callback;

        ProductListAdapter(FirstFragment fragment, Context context, List<UserProductListModel> items,
                           AdapterCallback<UserProductListModel> callback) {
            super(context, R.layout.product_list_item, items);
            this.callback = callback;
        }

        @Override
        protected void convert(ViewHolder holder, UserProductListModel item) {
            // Passes the holder's position so the callback can vary a row's binding by index.
            callback.convert(holder, item, holder.getPosition());
        }
    }

    /**
     * 点击配置化产品：保险产品打开详情网页，其余打开产品详情
     */
    private class ProductItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * The argument is unused; getActivity and startActivity resolve through the enclosing
         * fragment.
         */
        ProductItemClickListener(FirstFragment fragment) {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A non-empty insurance detail URL opens the web detail page; otherwise the native
            // detail page opens with the product id.
            UserProductListModel product = (UserProductListModel) parent.getItemAtPosition(position);
            Intent intent = new Intent();
            if (!TextUtils.isEmpty(product.getInsuranceProDetUrl())) {
                intent.setClass(getActivity(), ProductDetailWebActivity.class);
                intent.putExtra("productweburl", product.getInsuranceProDetUrl());
            } else {
                intent.setClass(getActivity(), ProductDetailNewActivity.class);
                intent.putExtra("id", product.getProductId());
            }
            startActivity(intent);
        }
    }

}
