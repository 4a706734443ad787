/*
 * Shows the signed-in user's investment summary: a total amount, a list of asset categories, and a
 * badge count for new trade records. onCreateView builds the view once, caches it and starts
 * loadInvestAsset. The asset request's callback stores the parsed model in investAsset and posts a
 * message code; onMessage then stops the pull-to-refresh spinner and redraws. The eye button hides
 * or shows all amounts and saves that choice per user. onResume reloads user info and status when
 * certain saved flags ask for it, and onEvent updates the badge from RotateModel events.
 */
package com.elravo.ifa.app.standard.ui.invest_wm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.InvestAssetModel;
import com.elravo.ifa.app.standard.model.RotateModel;
import com.elravo.ifa.app.standard.model.UserInfoModel;
import com.elravo.ifa.app.standard.model.UserStatusModel;
import com.elravo.ifa.app.standard.photo.image.PhotoSelectionState;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.ui.account.IdCardConfirmActivity;
import com.elravo.ifa.app.standard.ui.invest.InvestEventDispatcher;
import com.elravo.ifa.app.standard.ui.invest.InvestEventListener;
import com.elravo.ifa.app.standard.ui.invest.TradeRecordActivity;
import com.elravo.ifa.app.standard.ui.invest_wm.investdetail_public.PublicInvestmentListActivity;
import com.elravo.ifa.app.standard.ui.policy.securitypolicy.MySecurityPolicyActivity;
import com.elravo.ifa.app.standard.ui.setting.PersonalCenterActivity;
import com.elravo.king.framework.app.BaseFragment;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.AppLauncher;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.GsonUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import android.support.v7.widget.LinearLayoutManager;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.util.SwipeRefreshStyler;
import com.elravo.king.framework.util.ToastUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @ClassName: MyInvestFragment.java
 * @Description: 投资界面
 */
public class MyInvestFragment extends BaseFragment implements View.OnClickListener, InvestEventListener {

    /**
     * Cached root view: it is inflated once and then returned again on later onCreateView calls,
     * so every field below outlives the view being recreated.
     */
    private View rootView;
    private TextView recordText, settingText, redPointText;
    private ImageView eyeImage;

    private LinearLayout assetLayout, investListLayout;
    private TextView amountsText;
    private RelativeLayout headLayout, overseasLayout;
    private RecyclerView investRecyclerView;
    private TextView percentWhitePointText;

    /**
     * When false, the total and every row amount show a placeholder string instead of the real
     * sum; rows read this flag each time they are bound.
     */
    private boolean amountsVisible;

    /**
     * Last badge data from onEvent; the trade-record click reads its purchase and redemption
     * counts to choose a tab.
     */
    private RotateModel rotateModel = null;

    private CommonAdapter<InvestAssetModel.DetailBean> investAdapter;
    /**
     * The adapter is built over this list; refreshAssetView refills it in place and then notifies
     * the adapter, rather than replacing the reference.
     */
    private List<InvestAssetModel.DetailBean> investDetails = new ArrayList<>();

    /**
     * Preference key for amountsVisible; onCreateView appends the uid when one is known, so each
     * user keeps their own hide/show choice.
     */
    private String amountsFlagKey = "flag_show_amounts";

    private SwipeRefreshLayout swipeRefresh;

    /**
     * Codes posted from the asset request callback and handled in onMessage; the cancelled code
     * only stops the spinner and shows no toast.
     */
    private static final int MSG_LOAD_SUCCESS = 1000;
    private static final int MSG_LOAD_FAILED = 1001;
    private static final int MSG_LOAD_CANCELLED = 1002;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view only on the first call; later calls skip straight to detaching the
        // cached view from its old parent.
        if (rootView == null) {
            // With uid "123" the key becomes "flag_show_amounts123"; with an empty uid the shared
            // default key stays in use.
            if (StringUtils.isNotEmpty(UserSession.userInfo.uid)) {
                amountsFlagKey = "flag_show_amounts" + UserSession.userInfo.uid;
            }


            // Defaults to true, so amounts are shown until the user has hidden them at least once.
            amountsVisible = AppPrefs.getBoolean2(getActivity(), amountsFlagKey, true);
            rootView = inflater.inflate(R.layout.myinvestfragment, container, false);
            recordText = (TextView) rootView.findViewById(R.id.txt_invest_record);
            settingText = (TextView) rootView.findViewById(R.id.txt_setting);
            redPointText = (TextView) rootView.findViewById(R.id.txt_red_point);
            eyeImage = (ImageView) rootView.findViewById(R.id.img_invest_eye);
            assetLayout = (LinearLayout) rootView.findViewById(R.id.ll_invest_asset);
            amountsText = (TextView) rootView.findViewById(R.id.txt_invest_amounts);
            headLayout = (RelativeLayout) rootView.findViewById(R.id.rl_head);
            investRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_invest);
            percentWhitePointText = (TextView) rootView.findViewById(R.id.percent_white_point);
            overseasLayout = (RelativeLayout) rootView.findViewById(R.id.rl_overseas_assets);
            investListLayout = (LinearLayout) rootView.findViewById(R.id.ll_invest_list);

            // Sets the eye icon to match the saved flag before any data arrives.
            if (amountsVisible) {
                eyeImage.setImageResource(R.drawable.ic_white_eye_open);
            } else {
                eyeImage.setImageResource(R.drawable.ic_white_eye_close);
            }


            swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipRefresh);
            SwipeRefreshStyler.applyStyle(swipeRefresh);
            // 下拉刷新
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadInvestAsset();
                }
            });

            recordText.setOnClickListener(this);
            settingText.setOnClickListener(this);
            eyeImage.setOnClickListener(this);
            overseasLayout.setOnClickListener(this);

            // Nested scrolling is turned off, so the list scrolls with its parent rather than on
            // its own.
            investRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            investRecyclerView.setNestedScrollingEnabled(false);
            investAdapter = new CommonAdapter<InvestAssetModel.DetailBean>(getActivity(), R.layout.item_invest_asset, investDetails) {
                @Override
                protected void convert(ViewHolder viewHolder, final InvestAssetModel.DetailBean item, int position) {

                    viewHolder.setText(R.id.txt_name, item.getName());
                    // Hides the divider under the last row only; with three items, position 2 has
                    // no line.
                    if (position == investDetails.size() - 1) {
                        viewHolder.setVisible(R.id.line, false);
                    } else {
                        viewHolder.setVisible(R.id.line, true);
                    }

                    // Each known category code picks an icon, a tracking label and a target
                    // screen. Codes other than "1", "2", "3" and "6" only get the name set in this
                    // method. In every branch the amount is masked when amountsVisible is false,
                    // and customer type "9" gets the identity prompt instead of the detail screen.
                    switch (item.getDisplayCategoryOne()) {
                        case "1":
                            if (amountsVisible) {
                                viewHolder.setText(R.id.txt_account, item.getSum());
                            } else {
                                viewHolder.setText(R.id.txt_account, getString(R.string.invest_hide_asset_amounts));
                            }

                            viewHolder.setImageResource(R.id.img_icon, R.drawable.ic_public_offering);
                            viewHolder.setOnClickListener(R.id.ll_item, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PiwikTracking.trackEvent("mine", "pubsub");
                                    // Customers of type "9" must complete their identity details
                                    // before they can open any category's details.
                                    if (UserSession.userInfo.getNoahCustomerType().equals("9")) {
                                        showIdentityPrompt();
                                    } else {
                                        // Public-offering rows open their own list screen and pass
                                        // the category code and name as extras.
                                        Intent intent = new Intent(getActivity(), PublicInvestmentListActivity.class);
                                        intent.putExtra("display_category", item.getDisplayCategoryOne());
                                        intent.putExtra("display_categoryname", item.getName());
                                        startActivity(intent);
                                    }
                                }
                            });
                            break;
                        case "2":
                            if (amountsVisible) {
                                viewHolder.setText(R.id.txt_account, item.getSum());
                            } else {
                                viewHolder.setText(R.id.txt_account, getString(R.string.invest_hide_asset_amounts));
                            }

                            viewHolder.setImageResource(R.id.img_icon, R.drawable.ic_private_placement);
                            viewHolder.setOnClickListener(R.id.ll_item, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PiwikTracking.trackEvent("mine", "prisub");
                                    if (UserSession.userInfo.getNoahCustomerType().equals("9")) {
                                        showIdentityPrompt();
                                    } else {
                                        // Categories "2" and "3" both open MyInvestmentActivity,
                                        // which tells them apart by the display_category extra.
                                        Intent intent = new Intent(getActivity(), MyInvestmentActivity.class);

                                        intent.putExtra("display_category", item.getDisplayCategoryOne());
                                        intent.putExtra("display_categoryname", item.getName());
                                        startActivity(intent);
                                    }
                                }
                            });
                            break;
                        case "3":
                            if (amountsVisible) {
                                viewHolder.setText(R.id.txt_account, item.getSum());
                            } else {
                                viewHolder.setText(R.id.txt_account, getString(R.string.invest_hide_asset_amounts));
                            }
                            viewHolder.setImageResource(R.id.img_icon, R.drawable.ic_manage_finances);
                            viewHolder.setOnClickListener(R.id.ll_item, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PiwikTracking.trackEvent("mine", "finansub");
                                    if (UserSession.userInfo.getNoahCustomerType().equals("9")) {
                                        showIdentityPrompt();
                                    } else {
                                        Intent intent = new Intent(getActivity(), MyInvestmentActivity.class);
                                        intent.putExtra("display_category", item.getDisplayCategoryOne());
                                        intent.putExtra("display_categoryname", item.getName());
                                        startActivity(intent);
                                    }
                                }
                            });
                            break;
                        case "6":
                            if (amountsVisible) {
                                viewHolder.setText(R.id.txt_account, item.getSum());
                            } else {
                                viewHolder.setText(R.id.txt_account, getString(R.string.invest_hide_asset_amounts));
                            }
                            viewHolder.setImageResource(R.id.img_icon, R.drawable.ic_insurance);
                            viewHolder.setOnClickListener(R.id.ll_item, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PiwikTracking.trackEvent("mine", "insursub");
                                    if (UserSession.userInfo.getNoahCustomerType().equals("9")) {
                                        showIdentityPrompt();
                                    } else {
                                        // Insurance rows open the policy screen without passing
                                        // any category extras.
                                        Intent intent = new Intent(getActivity(), MySecurityPolicyActivity.class);
                                        startActivity(intent);
                                    }
                                }
                            });
                            break;
                    }

                }
            };
            investRecyclerView.setAdapter(investAdapter);

            // Adds 20 pixels of top padding to the header.
            headLayout = (RelativeLayout) rootView.findViewById(R.id.rl_head);
            headLayout.setPadding(0, 20, 0, 0);


            // Registers for badge events, which arrive in onEvent.
            InvestEventDispatcher.getInstance().addListener(this);

            // Measuring before setRefreshing(true) lets the indicator show during this first load,
            // before the layout has been drawn.
            swipeRefresh.measure(0, 0);
            swipeRefresh.setRefreshing(true);

            loadInvestAsset();

        }
        // A cached view may still be attached to the container from an earlier call, and a view
        // cannot be added to a second parent. Detaching it here lets it be returned again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    /**
     * 加载理财账户信息
     */
    private void loadInvestAsset() {
        // Sends uid and account_id as empty strings; the request carries no user identifier.
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("uid", "");
        requestParams.put("account_id", "");
        final String request = JsonRpc.buildRequest("1", "wna.asset_sum", requestParams);
        // Callbacks do not touch views directly. They store the result and post a message code,
        // and onMessage does the UI work.
        execute(new MapRequestTask(request, false) {
            @Override
            protected void onResult(Map<?, ?> result) {
                try {
                    // A missing "result" key throws on toString(), and the catch below turns that
                    // into MSG_LOAD_FAILED.
                    investAsset = GsonUtil.fromJson2(result.get("result").toString(), InvestAssetModel.class);
                    if (investAsset != null) {
                        sendEmptyMessage(MSG_LOAD_SUCCESS);
                    } else {
                        sendEmptyMessage(MSG_LOAD_FAILED);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendEmptyMessage(MSG_LOAD_FAILED);
                }

            }

            @Override
            protected void onError(Map<?, ?> map) {
                // Errors post the cancelled code, which stops the spinner with no toast, before
                // the base class handles the error.
                sendEmptyMessage(MSG_LOAD_CANCELLED);
                super.onError(map);
            }
        });
    }

    /**
     * Last successfully parsed summary. It stays null until the first success, so onClick checks
     * for null before using it.
     */
    InvestAssetModel investAsset;

    /**
     * Called only on MSG_LOAD_SUCCESS, after investAsset was set to a non-null model. An empty sum
     * leaves the previous total text in place.
     */
    private void refreshAssetView() {
        if (StringUtils.isNotEmpty(investAsset.getSum())) {
            if (amountsVisible) {
                amountsText.setText(investAsset.getSum());
            } else {
                amountsText.setText(getString(R.string.invest_hide_asset_amounts));
            }
        }

        // A null or empty detail list hides the whole list section but keeps the old rows in
        // investDetails.
        if (investAsset.getDetail() != null && investAsset.getDetail().size() > 0) {
            investDetails.clear();
            investDetails.addAll(investAsset.getDetail());
            investAdapter.notifyDataSetChanged();
            investListLayout.setVisibility(View.VISIBLE);
        } else {
            investListLayout.setVisibility(View.GONE);
        }


    }

    @Override
    protected void onMessage(Message msg) {
        // Every message stops the spinner, whether the load succeeded, failed or was cancelled.
        swipeRefresh.setRefreshing(false);
        switch (msg.what) {
            case MSG_LOAD_SUCCESS:
                refreshAssetView();
                break;
            // Only a parse failure or a null model shows the network-error toast.
            case MSG_LOAD_FAILED:
                ToastUtils.showToastText(getActivity(), getString(R.string.msg_network_error));
                break;
        }
    }

    @Override
    protected boolean isNetworkConnected() {

        // Clears the refresh indicator on every connectivity check, whatever the result, then
        // returns the base class's answer.
        swipeRefresh.setRefreshing(false);

        return super.isNetworkConnected();
    }

    @Override
    public void onEvent(final Object event) {


        // The cast throws for events that are not RotateModel; the catch only logs them and leaves
        // the badge as it was.
        try {
            if (redPointText != null) {
                rotateModel = (RotateModel) event;
                if (rotateModel != null) {
                    // The badge shows only a count that is non-empty and not "0". For example, "3"
                    // shows "3", while "0" or "" hides the badge.
                    if (StringUtils.isNotEmpty(rotateModel.getCount()) && !"0".equals(rotateModel.getCount())) {


                        redPointText.setText(rotateModel.getCount());
                        redPointText.setVisibility(View.VISIBLE);
                    } else {
                        redPointText.setVisibility(View.GONE);
                    }
                } else {
                    redPointText.setVisibility(View.GONE);
                }

            } else {
                // Reached only when redPointText is null, so this call throws and lands in the
                // catch below.
                redPointText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The displayed text and icon change first. Then the flag is flipped and saved, and
            // the adapter is refreshed so every row's amount is masked or unmasked to match.
            case R.id.img_invest_eye://点击眼睛按钮
                PiwikTracking.trackEvent("mine", "hide");
                if (amountsVisible) {
                    amountsText.setText(getString(R.string.invest_hide_asset_amounts));
                    eyeImage.setImageResource(R.drawable.ic_white_eye_close);
                } else {
                    // Shows "--" when the total has not loaded yet or came back empty.
                    if (investAsset != null && StringUtils.isNotEmpty(investAsset.getSum())) {
                        amountsText.setText(investAsset.getSum());
                    } else {
                        amountsText.setText("--");
                    }

                    eyeImage.setImageResource(R.drawable.ic_white_eye_open);
                }
                amountsVisible = !amountsVisible;

                AppPrefs.setBoolean(getActivity(), amountsFlagKey, amountsVisible);
                investAdapter.notifyDataSetChanged();
                break;
            case R.id.txt_setting://点击个人中心
                PiwikTracking.trackEvent("mine", "pcenter");
                startActivity(new Intent(getActivity(), PersonalCenterActivity.class));
                break;
            case R.id.txt_invest_record://点击交易记录
                PiwikTracking.trackEvent("mine", "mytrade");
                Intent intentrecord = new Intent(getActivity(), TradeRecordActivity.class);
                // A visible badge means onEvent has set rotateModel with a non-zero count.
                // Purchases take priority: purchase "2" opens tab 1, purchase "0" with redemption
                // "1" opens tab 2, and anything else opens tab 0.
                if (redPointText.getVisibility() == View.VISIBLE) {
                    if (StringUtils.isNotEmpty(rotateModel.getPurchase()) && !"0".equals(rotateModel.getPurchase())) {
                        intentrecord.putExtra("tabindex", 1);
                    } else if (StringUtils.isNotEmpty(rotateModel.getRedemption()) && !"0".equals(rotateModel.getRedemption())) {
                        intentrecord.putExtra("tabindex", 2);
                    } else {
                        intentrecord.putExtra("tabindex", 0);
                    }
                } else {
                    intentrecord.putExtra("tabindex", 0);
                }
                startActivity(intentrecord);
                break;
            case R.id.rl_overseas_assets://点击海外资产
                PiwikTracking.trackEvent("mine", "oversea");

                // Overseas assets are shown by launching the main app instead of a screen inside
                // this fragment.
                AppLauncher.launchMainApp(getActivity());

                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String status = AppPrefs.getStatusForPhone(getActivity());
        // Refreshes user data when any trigger is set: a saved phone status, photo selection index
        // 1001, or the saved need-refresh flag. refreshUserInfo clears each trigger, so the
        // refresh is not repeated on later resumes.
        if (!StringUtils.isEmpty(status) || PhotoSelectionState.selectedIndex == 1001 || AppPrefs.isNeedUserInfoAndStatus(getActivity())) {
            refreshUserInfo();
        }
        // The request just started returns later through a callback, so this check reads the
        // status UserSession already holds. The dot shows only when the trade-password flag is "0"
        // and the bind-bank flag is "6".
        if (UserSession.userStatus != null) {
            if (("0".equals(UserSession.userStatus.getIsSetTradePassword())) && ("6".equals(UserSession.userStatus.getIsBindBank()))) {
                percentWhitePointText.setVisibility(View.VISIBLE);
            } else {
                percentWhitePointText.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 刷新用户信息和用户状态信息
     */
    private void refreshUserInfo() {
        //刷新账户状态
        PhotoSelectionState.selectedIndex = -1;
        // Sends two calls in one batch, built by buildUserInfoRequest. The response items are
        // matched back to their call by id: "2402" for user info and "2403" for status.
        execute(new JsonRequestTask(buildUserInfoRequest(), false) {
            @Override
            protected void onFailure() {
                super.onFailure();
            }

            @Override
            protected void onResult(List<JSONObject> result) {
                super.onResult(result);
                // Clears the phone-status and need-refresh triggers as soon as any response
                // arrives, even if it carries an error.
                AppPrefs.setStatusForPhone(getActivity(), "");
                if (AppPrefs.isNeedUserInfoAndStatus(getActivity())) {
                    AppPrefs.setNeedUserInfoAndStatus(getActivity(), false);
                }
                // parseResult returns three values: index 0 is checked for an expired login, index
                // 1 is an error message, and index 2 is the code passed with that message. Items
                // are parsed only when there is no message.
                String[] errors = CommonUtil.parseResult(result);
                if (!handleLoginExpired(errors[0])) {
                    if (!StringUtils.isEmpty(errors[1])) {
                        String errorMsg = errors[1];
                        showMessageByCode(errors[2], errorMsg);
                    } else {
                        for (JSONObject jsonObject : result) {
                            String userInfoKey = jsonObject.optString("id");
                            String userInfoValue = jsonObject.optString("result");
                            if ("2402".equals(userInfoKey)) {
                                UserInfoModel userModel = JsonUtils.fromJson(userInfoValue, UserInfoModel.class);

                                LogUtil.debug("FirstFragment", "用户信息=" + userInfoValue);

                                // userInfo is replaced and written to preferences only when
                                // parsing returns non-null.
                                if (userModel != null) {
                                    UserSession.userInfo = userModel;
                                }

                                // Message 2503 is posted even when parsing failed. The 2504 status
                                // message below is posted only when the status parsed.
                                sendEmptyMessage(2503);
                                if (userModel != null) {
                                    AppPrefs.setUserInfo(getActivity(), userInfoValue);
                                }
                            } else if ("2403".equals(userInfoKey)) {
                                try {
                                    UserStatusModel userStateModel = JsonUtils.fromJson(userInfoValue, UserStatusModel.class);
                                    if (userStateModel != null) {
                                        UserSession.userStatus = userStateModel;
                                        sendEmptyMessage(2504);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    LogUtil.debug("FirstFragment", "用户状态=" + e.toString());
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The three lists are paired by index. Id "2402" goes with user.get_user_info and the first
     * empty parameter map, and "2403" with user.get_user_status and the second.
     */
    private String buildUserInfoRequest() {
        List<String> ids = new ArrayList<>();
        ids.add("2402");
        ids.add("2403");

        List<String> methods = new ArrayList<>();
        methods.add("user.get_user_info");
        methods.add("user.get_user_status");

        List<Map<String, ?>> params = new ArrayList<>(3);
        params.add(new HashMap<String, Object>());
        params.add(new HashMap<String, Object>());

        return JsonRpc.buildBatchRequest(ids, methods, params);
    }

    /**
     * 提示要先完善身份信息
     */
    public void showIdentityPrompt() {

        // Only the confirm listener is supplied, and it opens the ID-card confirmation screen; the
        // title is empty.
        showOptionDialog("", "请先完善身份信息", "取消", "去完善", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), IdCardConfirmActivity.class);
                startActivity(intent);
            }
        });
    }
}
