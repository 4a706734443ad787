/*
 * Shows the user's investment summary as a total, a profit figure and a pull-to-refresh list of
 * asset category rows. onCreateView builds the view once, wires the adapter and listeners,
 * registers with InvestEventDispatcher and starts the first load with code 2000. loadInvestData
 * sends a JSON-RPC request, stores the parsed InvestRatioModel and posts its code back to
 * onMessage, which clears the loading indicators and calls showAssets to rebuild the rows. Reloads
 * use code 2003 and come from a pull gesture, from onResume when the static needRefresh flag is
 * set, or from a broadcast with refreshAction. The RotateModel from onEvent drives the tips badge
 * and the tab chosen in openTradeRecord.
 */
package com.elravo.ifa.app.standard.ui.invest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.stats.AnalyticsFacade;
import com.elravo.ifa.app.standard.model.InvestPieModel;
import com.elravo.ifa.app.standard.model.InvestRatioModel;
import com.elravo.ifa.app.standard.model.ProductCategoryModel;
import com.elravo.ifa.app.standard.model.RotateModel;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.ui.policy.securitypolicy.MySecurityPolicyActivity;
import com.elravo.ifa.app.standard.ui.setting.PersonalCenterActivity;
import com.elravo.ifa.app.standard.ui.view.PullZoomListView;
import com.elravo.king.framework.adapter.MultiItemTypeSupport;
import com.elravo.king.framework.adapter.SimpleListAdapter;
import com.elravo.king.framework.adapter.ViewHolder;
import com.elravo.king.framework.app.BaseFragment;
import com.elravo.king.framework.util.ResourceUtils;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.util.IntentUtil;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.JsonRpc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的投资
 */
public class InvestListFragment extends BaseFragment implements View.OnClickListener, InvestEventListener {
    /**
     * Static so any code can request a reload; onResume reads it and resets it to false, so each
     * set causes one reload.
     */
    public static boolean needRefresh = false;
    /**
     * Broadcast action that RefreshReceiver matches before reloading.
     */
    public static String refreshAction = "refreshInvest";
    private View rootView;
    /**
     * onDestroyView unregisters this inside a try, so a failure there is only printed.
     */
    private RefreshReceiver refreshReceiver;
    private TextView profitText;
    private PullZoomListView listView;
    private ImageButton personalCenterButton;
    private ImageButton tradeDetailButton;
    private TextView personalCenterText;
    /**
     * Its visibility also acts as the in-flight flag: a pull refresh only starts a request while
     * it is not VISIBLE.
     */
    ProgressBar progressBar;
    private SimpleListAdapter<InvestPieModel> adapter;
    /**
     * Written by the request callback; onMessage only rebuilds the list when it is non-null.
     */
    InvestRatioModel ratioModel;
    private View waveView;
    private TextView tipsPoint;
    private TextView sumText;
    /**
     * Backing list for the adapter; showAssets and isNetworkConnected replace its contents and
     * push them with replaceAll.
     */
    private ArrayList<InvestPieModel> models = new ArrayList<InvestPieModel>();
    /**
     * Null until the first onEvent; openTradeRecord reads it to choose a tab.
     */
    private RotateModel rotateModel = null;

    /**
     * 展示资产数据
     */
    private void showAssets() {
        // This method shows the loaded assets. models is replaced by the parsed
        // detail list, then framed with a type 1 header row at index 0 and a type 3 insurance row
        // (category "6") at the end.
        sumText.setText(ratioModel.sum);
        profitText.setText(ratioModel.profit);
        // The reference is replaced by the parsed list, so rows added earlier, such as the header
        // from onCreateView, are dropped here and re-added below.
        models = (ArrayList<InvestPieModel>) JsonUtils.fromJsonList(ratioModel.detail,
                InvestPieModel.class);

        InvestPieModel model0 = new InvestPieModel();
        model0.name = "资产配置";
        model0.sum = "点击查看详情";
        model0.type = 1;
        // Index 0 keeps the header first, above every category parsed from the detail list.
        models.add(0, model0);

        InvestPieModel model = new InvestPieModel();
        model.name = "保障险";
        model.sum = "";
        model.type = 3;
        model.displayCategory = "6";
        // Because displayCategory is "6", convert shows a fixed slogan in gray at size 15 instead
        // of a sum, and a click opens MySecurityPolicyActivity.
        models.add(model);
        adapter.replaceAll(models);
    }
    /**
     * 个人中心
     */
    private void openPersonalCenter() {
        PiwikTracking.trackEvent("mine", "pcenter");
        IntentUtil.startActivity(getActivity(), PersonalCenterActivity.class);
    }
    /**
     * 打开我的交易
     */
    private void openTradeRecord() {
        PiwikTracking.trackEvent("mine", "mytrade");
        Intent i = new Intent(getActivity(), TradeRecordActivity.class);
        // Sent as it is, so the extra is null if no event has arrived yet.
        i.putExtra("unpaid", rotateModel);
        // Purchase wins over redemption: purchase "2" gives tab 1; purchase "0" with redemption
        // "3" gives tab 2; both empty or "0" adds no tabindex extra.
        if(rotateModel != null) {
            if(StringUtils.isNotEmpty(rotateModel.getPurchase()) && !"0".equals(rotateModel.getPurchase())) {
                i.putExtra("tabindex", 1);
            }else if(StringUtils.isNotEmpty(rotateModel.getRedemption()) && !"0".equals(rotateModel.getRedemption())) {
                i.putExtra("tabindex", 2);
            }
        }
        startActivity(i);
    }

    private void openInvestRatio(boolean isInvest) {
        Intent intent = new Intent(getActivity(), InvestRatioActivity.class);
        // true opens the invested-assets view and false the profit view; onClick passes false only
        // for the profit text.
        intent.putExtra("isInvest", isInvest);
        startActivity(intent);
    }
    /**
     * 加载投资资产数据
     */
    private void loadInvestData(final int what) {
        // Only the first load (2000) shows the blocking dialog; reloads (2003) show the progress
        // bar instead.
        if (2000 == what) {
            showProgressDialog();
        }
        HashMap<String, Object> m = new HashMap<>(2);
        m.put("category", "0");
        m.put("filter", "0");
        m.put("display_category", "0");
        String request = JsonRpc.buildRequestWithSession("order.asset_sum_category",
                "order.asset_sum_category", m);
        // The second argument to MapRequestTask is passed as false.
        execute(new MapRequestTask(request, false) {
            @Override
            protected void onResult(Map<?, ?> result) {
                ratioModel = JsonUtils.fromJson(result.get("result"), InvestRatioModel.class);
                // Sends the caller's code back through onMessage, where the list is updated.
                sendEmptyMessage(what);
            }

            @Override
            protected void onError(Map<?, ?> result) {
                // Hiding the bar on failure lets a later pull refresh start again, since onRefresh
                // skips while it is visible.
                progressBar.setVisibility(View.INVISIBLE);
                super.onError(result);
            }
        });

    }

    /**
     * Puts the list in the offline state: the header plus one type 2 row, which uses the
     * invest_network layout and does nothing when clicked; returns false.
     */
    @Override
    protected boolean isNetworkConnected() {
        progressBar.setVisibility(View.INVISIBLE);
        models.clear();
        InvestPieModel model0 = new InvestPieModel();
        model0.name = "资产配置";
        model0.sum = "点击查看详情";
        model0.type = 1;
        models.add(model0);

        InvestPieModel model = new InvestPieModel();
        model.type = 2;
        models.add(model);
        adapter.replaceAll(models);
        return false;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built and the first request sent only once; later calls reuse the cached
        // rootView.
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.investlistfragment, null);
            listView = (PullZoomListView) rootView.findViewById(R.id.list_view);
            tipsPoint = (TextView) rootView.findViewById(R.id.tips_point);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

            sumText = (TextView) rootView.findViewById(R.id.sum);
            profitText = (TextView) rootView.findViewById(R.id.profit);
            waveView = rootView.findViewById(R.id.wave_view);
            personalCenterButton = (ImageButton) rootView.findViewById(R.id.imgbtn_personal_center);
            personalCenterText = (TextView) rootView.findViewById(R.id.tv_personal_center);
            tradeDetailButton = (ImageButton) rootView.findViewById(R.id.imgbtn_trade_detail);

            sumText.setOnClickListener(this);
            profitText.setOnClickListener(this);
            personalCenterButton.setOnClickListener(this);
            personalCenterText.setOnClickListener(this);
            tradeDetailButton.setOnClickListener(this);

            listView.setSelector(R.drawable.item_press);
            MultiItemTypeSupport<InvestPieModel> typeSupport = new MultiItemTypeSupport<InvestPieModel>() {

                @Override public int getTypeCount() {
                    return 4;
                }

                @Override public int getItemLayoutId(int position, InvestPieModel item) {
                    return layoutFor(position, item);
                }

                @Override public int getItemViewType(int position, InvestPieModel item) {
                    return typeOf(position, item);
                }

                // The model's own type is both the view type and the key to its layout: 1 is the
                // header, 2 the offline row, 3 a category row.
                public int typeOf(int position, InvestPieModel model) {
                    return model.type;
                }

                public int layoutFor(int position, InvestPieModel model) {
                    int layoutId = 0;
                    // Any other type leaves the layout id at 0.
                    switch (model.type) {
                        case 1:
                            layoutId = R.layout.invest_list_item0;
                            break;
                        case 2:
                            layoutId = R.layout.invest_network;
                            break;
                        case 3:
                            layoutId = R.layout.invest_list_item;
                            break;
                    }
                    return layoutId;
                }
            };

            // Lets the header row show before any data arrives; showAssets later rebuilds the list
            // around it.
            InvestPieModel model0 = new InvestPieModel();
            model0.name = "资产配置";
            model0.sum = "点击查看详情";
            model0.type = 1;
            models.add(0, model0);
            adapter = new SimpleListAdapter<InvestPieModel>(getActivity(), models, typeSupport) {

                @Override protected void convert(ViewHolder holder, InvestPieModel model) {
                    try {
                        // Rows are told apart by their inflated layout; the offline layout has no
                        // case and keeps its inflated content.
                        switch (holder.layoutId) {
                            case R.layout.invest_list_item:
                                holder.setText2(R.id.name, model.name);
                                holder.setText2(R.id.money, model.sum);
                                holder.setVisible(R.id.img, true);
                                // The icon is looked up by name, e.g. displayCategory "2" asks for
                                // "display_category_2" and the insurance row for
                                // "display_category_6".
                                holder.setImageDrawable2(R.id.img, InvestListFragment.this.getResources().getDrawable(
                                        ResourceUtils.getDrawableId(InvestListFragment.this.getActivity(),
                                        "display_category_" + model.displayCategory)));
                                // Color is reset to black first so a recycled view that last
                                // showed the insurance row loses its gray.
                                holder.setTextColorRes(R.id.money, R.color.common_black);
                                if(model.displayCategory.equals("6")) {
                                    holder.setText2(R.id.money, "有保障，更安心");
                                    holder.setTextColorRes(R.id.money, R.color.common_gray_999);
                                    holder.setTextSize2(R.id.money, 15);
                                }
                                break;
                            case R.layout.invest_list_item0:
                                holder.setText2(R.id.name, model.name);
                                holder.setText2(R.id.money, model.sum);
                                break;

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };


            listView.setOnRefreshListener(new PullZoomListView.OnRefreshListener() {
                @Override public void onRefresh() {
                    // Skips the pull when a load is already running, so requests do not overlap.
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        loadInvestData(2003);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            });

            listView.setOnMoveListener(new PullZoomListView.OnMoveListener() {
                @Override public void show(int y) {
                    // While pulling, the row press highlight is hidden; hide() restores the normal
                    // selector.
                    listView.setSelector(android.R.color.transparent);
                    // -2 is WRAP_CONTENT for the width; the height keeps the wave view's current
                    // height.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            -2, waveView.getHeight());
                    // Places the wave so four fifths of it lie above the pull position: height 100
                    // and y 300 give a top margin of 220. Multiplying before dividing keeps small
                    // heights from rounding to 0.
                    layoutParams.setMargins(0
                            , y - waveView.getHeight() * 4 / 5, 0, 0);
                    waveView.setLayoutParams(layoutParams);
                    waveView.setVisibility(View.VISIBLE);
                }

                @Override public void hide() {
                    listView.setSelector(R.drawable.item_press);
                    waveView.setVisibility(View.GONE);
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                        long id) {
                    try {
                        // Clicks are ignored while the wave shows, that is during a pull.
                        if (waveView.getVisibility() == View.VISIBLE) {
                            return;
                        }
                        InvestPieModel model = (InvestPieModel) parent.getAdapter().getItem(
                                position);
                        if(model != null) {
                            // Type 2 rows and null items open nothing.
                            switch (model.type) {
                                case 1:
                                    openInvestRatio(true);
                                    break;
                                case 3:
                                    // The insurance row opens the policy screen; every other
                                    // category row opens StockAssetActivity for that category.
                                    if("6".equals(model.displayCategory)) {
                                        PiwikTracking.trackEvent("mine", "insursub");
                                        Intent intent = new Intent(getActivity(), MySecurityPolicyActivity.class);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(getActivity(), StockAssetActivity.class);
                                        // Row name and displayCategory become the category name
                                        // and id passed on.
                                        ProductCategoryModel c = new ProductCategoryModel();
                                        c.categoryName = model.name;
                                        c.categoryId = model.displayCategory;
                                        intent.putExtra("category", c);
                                        startActivity(intent);
                                    }
                                    break;
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            listView.setAdapter(adapter);

            // Removed again in onDestroy rather than onDestroyView, so events still arrive while
            // the view is detached.
            InvestEventDispatcher.getInstance().addListener(this);
            // 请求我的投资
            loadInvestData(2000);
        }
        // A reused rootView may still be attached to an earlier container; it is removed so the
        // caller can attach it again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }



    @Override
    protected void onMessage(Message msg) {
        // Both indicators are cleared for every message, whatever its code.
        hideProgressDialog();
        progressBar.setVisibility(View.INVISIBLE);
        switch (msg.what) {
            case 2000:
            case 2003:    // 刷新数据
                // If the result did not parse into a model, the list keeps its current rows.
                if(ratioModel != null) {
                    showAssets();
                }
                break;
        }
    }

    private class RefreshReceiver extends BroadcastReceiver {
        InvestListFragment fragment;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action triggers a reload; the bar is shown first so pull refreshes are
            // held off until the result arrives.
            if (intent.getAction().equals(refreshAction)) {
                fragment.progressBar.setVisibility(View.VISIBLE);
                fragment.loadInvestData(2003);
            }
        }
    }

    @Override
    public void onEvent(Object o) {
        try{
            if(tipsPoint != null){
                // The cast fails for any other object type; the exception is printed and the badge
                // stays as it was.
                rotateModel = (RotateModel) o;
                // The badge shows the purchase count only when it is non-empty and not "0", the
                // same test openTradeRecord uses for tab 1.
                if(StringUtils.isNotEmpty(rotateModel.getPurchase()) && !"0".equals(rotateModel.getPurchase())) {
                    tipsPoint.setText(rotateModel.getPurchase());
                    tipsPoint.setVisibility(View.VISIBLE);
                }else{
                    tipsPoint.setVisibility(View.INVISIBLE);
                }
            }else{
                tipsPoint.setVisibility(View.INVISIBLE);
            }

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    @Override public void onDestroyView() {
        try {
            // Wrapped in try because unregistering can fail and the failure must not stop
            // super.onDestroyView.
            getActivity().unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override public void onClick(View v) {
        // The total opens the invested view and the profit opens the profit view; the
        // personal-center button and its label share one action.
        switch (v.getId()) {
            case R.id.sum:
                openInvestRatio(true);
                break;
            case R.id.profit:
                openInvestRatio(false);
                break;
            case R.id.imgbtn_personal_center:
            case R.id.tv_personal_center:
                openPersonalCenter();
                break;
            case R.id.imgbtn_trade_detail:
                openTradeRecord();
                break;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, before the refresh check.
        checkUpdate();

        AnalyticsFacade.setChannel("我的投资");
        // 刷新页面
        if(needRefresh){
            needRefresh = false;
            progressBar.setVisibility(View.VISIBLE);
            loadInvestData(2003);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsFacade.setUserId("我的投资");
    }

    @Override public void onDestroy() {
        super.onDestroy();
        InvestEventDispatcher.getInstance().removeListener(this);
    }
}
