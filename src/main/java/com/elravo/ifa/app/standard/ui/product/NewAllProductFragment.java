/*
 * Hosts the product tabs: a strip of text tabs on an Indicator above a ViewPager that holds one
 * child fragment per tab. onCreateView asks the server for the tab categories. onMessage then
 * builds the pages either from the tabs list as it stands (4001) or from four built-in tabs
 * (4002), and setupTabs creates the fragments, then the indicator, then the pager. currentTab
 * keeps the tab highlight and the pager page together, and pendingTab holds a tab index requested
 * by MainActivity until the pager has an adapter to apply it to.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.TagAliasCallback;

import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.AppState;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.stats.AnalyticsFacade;
import com.elravo.ifa.app.standard.model.TabModel;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.elravo.king.framework.app.BaseFragment;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.widget.Indicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewAllProductFragment extends BaseFragment implements View.OnClickListener {

    ViewPager viewPager;
    Indicator indicator;
    ArrayList<Fragment> fragments = new ArrayList<Fragment>(1);
    private ProductFragmentPagerAdapter pagerAdapter;
    List<TabModel> tabs = new ArrayList<TabModel>(1);
    private LayoutInflater inflater;
    private LinearLayout retryLayout;
    private Fragment currentFragment;

    /**
     * Names for the four built-in tabs made in the 4002 branch of onMessage, taken in order for
     * the keys 2, 1, 3, 4.
     */
    private String[] tabNames = new String[]{"二级市场", "类固定收益", "另类投资", "保险理财"};
    int currentTab= 0;
    /**
     * Gates the user info and status requests in onCreateView; while it is false, every view
     * creation sends both.
     */
    boolean dataLoaded = false;
    private View rootView;
    /**
     * Tab index from MainActivity, as a decimal string, waiting for the pager to get an adapter;
     * empty means nothing is pending.
     */
    private String pendingTab = "";

    /**
     * Rebuilds the pager over the current fragments list and reopens it at currentTab. An
     * offscreen limit of 5 keeps up to five pages on each side alive, so with four tabs every
     * child fragment stays created while the user switches.
     */
    private void setupViewPager() {
        viewPager.removeAllViews();
        pagerAdapter = new ProductFragmentPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(currentTab);
    }

    /**
     * Adds one equally weighted TextView per tab. Each view's id is its tab index, which
     * TabClickListener reads back as the page to show, and only the view at currentTab starts
     * selected.
     */
    private void setupIndicator() {
        indicator.removeAllViews();
        int count = tabs.size();
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            TextView tab = new TextView(getActivity());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(5, 28, 5, 17);
            tab.setId(i);
            tab.setTextSize(13f);
            tab.setText(tabs.get(i).getName());
            tab.setTextColor(getResources().getColorStateList(R.color.theme_level_2));
            if (currentTab == i) {
                tab.setSelected(true);
            }
            tab.setOnClickListener(new TabClickListener());
            indicator.addView(tab, i, layoutParams);
            indicator.setVisibility(View.VISIBLE);
            LogUtil.debug("indicator", "product_indicator+test=" + indicator.getChildCount());
        }
    }


    /**
     * 从后台 get tab
     */
    private void loadProductCategories() {
        // The progress dialog shown here is hidden at the end of onMessage, whatever code arrives;
        // CategoryListCallback handles the reply.
        showProgressDialog();
        HashMap<String, String> queryMap = new HashMap<String, String>(2);
        queryMap.put("financial_id", "");
        queryMap.put("company_id", "");
        queryMap.put("shop_id", "");
        String postData = JsonRpc.buildRequest("1", "product.product_display_category_list_for_app_user_index", queryMap);
        execute(new CategoryListCallback(NewAllProductFragment.this, postData, false));
    }

    /**
     * 查询用户信息
     */
    private void loadUserInfo() {
        // Nothing is sent when no user is logged in.
        if (UserSession.isLoggedIn) {
            String postData = JsonRpc.buildRequest("1", "user.get_user_info", new HashMap<String, String>(1));
            execute(new UserInfoCallback(NewAllProductFragment.this, postData, false, false));
        }
    }

    /**
     * Empty or null text posts nothing; otherwise the text is the payload of message 6001 on this
     * fragment's handler.
     */
    void sendStatusMessage(String statusMsg) {
        if (!TextUtils.isEmpty(statusMsg)) {
            handler.sendMessage(handler.obtainMessage(6001, statusMsg));
        }
    }

    /**
     * 此处别分不同标签，初始化不同标签对应的frament
     */
    private void setupTabs(List<TabModel> tabs2) {
        // Recreates every child fragment, then builds the indicator before the pager so both
        // reflect the same tabs list.
        fragments.clear();
        int count = tabs2.size();
        for (int i = 0; i < count; i++) {
            fragments.add(createFragment(tabs2.get(i)));
        }
        setupIndicator();
        setupViewPager();
        // A tab requested before the pager existed is applied here and cleared so it is not
        // applied twice. It must be a decimal index, because Integer.valueOf throws
        // NumberFormatException on anything else.
        if (!TextUtils.isEmpty(pendingTab)) {
            viewPager.setCurrentItem(Integer.valueOf(pendingTab));
            selectTab(Integer.valueOf(pendingTab));
            pendingTab = "";
        }
    }

    /*
     * Tab选中时响应
     */
    void selectTab(int index) {
        // Highlights only the indicator child at index; an index outside the children leaves none
        // selected.
        currentTab = index;
        for (int i = 0; i < indicator.getChildCount(); i++) {
            indicator.getChildAt(i).setSelected(i == index);
        }
    }

    /**
     * Picks the page class from the tab key and separator style. Style "0" always gives
     * ProductListSeparatorFragment, whatever the key. Otherwise key 2 gives
     * ProductListExceptionFragment, 3 ProductListSecondaryFragment, 4 ProductInsuranceFragment and
     * 6 ProductSecurityFragment; 1, 999 or any other key gives ProductListNewFragment. Example:
     * key "4" with style "1" yields a ProductInsuranceFragment for category 4. currentFragment is
     * overwritten on each call, so after setupTabs it holds the last tab's fragment.
     */
    public Fragment createFragment(TabModel tab) {
        if ("1".equals(tab.getKey())) {
            if ("0".equals(tab.getSeparatorStyle())) {
                currentFragment = new ProductListSeparatorFragment(tab.getKey());
            } else {
                currentFragment = new ProductListNewFragment(tab.getKey());
            }
        } else if ("2".equals(tab.getKey())) {
            if ("0".equals(tab.getSeparatorStyle())) {
                currentFragment = new ProductListSeparatorFragment(tab.getKey());
            } else {
                currentFragment = new ProductListExceptionFragment(tab.getKey());
            }
        } else if ("3".equals(tab.getKey())) {
            if ("0".equals(tab.getSeparatorStyle())) {
                currentFragment = new ProductListSeparatorFragment(tab.getKey());
            } else {
                currentFragment = new ProductListSecondaryFragment(tab.getKey());
            }
        } else if ("4".equals(tab.getKey())) {
            if ("0".equals(tab.getSeparatorStyle())) {
                currentFragment = new ProductListSeparatorFragment(tab.getKey());
            } else {
                currentFragment = new ProductInsuranceFragment(tab.getKey());
            }
        } else if ("999".equals(tab.getKey())) {
            if ("0".equals(tab.getSeparatorStyle())) {
                currentFragment = new ProductListSeparatorFragment(tab.getKey());
            } else {
                currentFragment = new ProductListNewFragment(tab.getKey());
            }
        }else if ("6".equals(tab.getKey())) {
            if ("0".equals(tab.getSeparatorStyle())) {
                currentFragment = new ProductListSeparatorFragment(tab.getKey());
            } else {
                currentFragment = new ProductSecurityFragment(tab.getKey());
            }

        }  else {
            if ("0".equals(tab.getSeparatorStyle())) {
                currentFragment = new ProductListSeparatorFragment(tab.getKey());
            } else {
                currentFragment = new ProductListNewFragment(tab.getKey());
            }
        }
        return currentFragment;
    }

    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The view id is the tab index assigned in setupIndicator, so it doubles as the page
            // position.
            int id = v.getId();
            viewPager.setCurrentItem(id);
            selectTab(id);
        }
    }

    public ViewPager.OnPageChangeListener pageChangeListener = new TabPageChangeListener(this);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built once and cached in rootView, so returning to this fragment reuses its
        // views and the pages already set up.
        if (rootView == null) {
            this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.fragment_new_all_product, container, false);
            indicator = (Indicator) rootView.findViewById(R.id.product_indicator);
            viewPager = (ViewPager) rootView.findViewById(R.id.product_viewpager);
            retryLayout = (LinearLayout) rootView.findViewById(R.id.load_failed_retry_layout);
            retryLayout.setOnClickListener(new RetryClickListener());
        }
        //缓存的rootView需要判断是否已经被加过parent，
        //如果有parent需要从parent删除，
        //要不然会发生这个rootView已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // 拉取tabs
        if (tabs.size() <= 0) {
            loadProductCategories();
        }

        if (!dataLoaded){
            loadUserInfo();
            loadUserStatus();
        }
        return rootView;
    }

    /**
     * 查询用户状态
     */
    public void loadUserStatus() {
        // Sent whether or not a user is logged in, unlike loadUserInfo; UserStatusCallback handles
        // the reply.
        String postData = JsonRpc.buildRequest("1", "user.get_user_status", new HashMap<String, String>(1));
        NewAllProductFragment.this.execute(new UserStatusCallback(NewAllProductFragment.this, postData, false));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onMessage(Message msg) {
        // 4001 rebuilds the pages from the tabs list as it stands.
        if(msg.what == 4001)
        {
            indicator.setChildCount(tabs.size());
            setupTabs(tabs);
            LogUtil.debug("indicator", "MSG_GETDATA_SUCESS=initFragmentData4001");

        }if(msg.what == 4002)
        {
            // 4002 replaces the tabs with four built-in ones: keys 2, 1, 3, 4, named from tabNames
            // in order, all with separator style 1. createFragment therefore yields an exception
            // list, a new-product list, a secondary list and an insurance list.
            if (tabs != null) {
                tabs.clear();
            }else{
                tabs = new ArrayList<TabModel>(1);
            };
            for(int n=0;n<4;n++){
                TabModel model = new TabModel();
                if (n==0) {
                    model.setKey("2");
                } else if (n==1) {
                    model.setKey("1");
                } else if (n==2) {
                    model.setKey(n+1+"");
                } else {
                    model.setKey(n+1+"");
                };
                model.setName(tabNames[n]);
                if (n==3) {
                    model.setSeparatorStyle("1");
                } else {
                    model.setSeparatorStyle("1");
                }
                tabs.add(model);
            };
            indicator.setChildCount(tabs.size());
            setupTabs(tabs);
        }
        // Reached for every message, so the dialog from loadProductCategories is dismissed even
        // for codes this method ignores.
        hideProgressDialog();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkUpdate();

        // If the pager already has an adapter, the requested tab is applied at once; otherwise it
        // stays in pendingTab for setupTabs to apply once the tabs arrive.
        pendingTab = ((MainActivity) getActivity()).getProductTabIndex();
        if (!TextUtils.isEmpty(pendingTab) && viewPager.getAdapter() != null) {
            viewPager.setCurrentItem(Integer.valueOf(pendingTab));
            selectTab(Integer.valueOf(pendingTab));
            pendingTab = "";
        }

        // The shared flag is cleared before reloading, so one request causes one refresh.
        if (UserSession.needRefresh) {
            UserSession.needRefresh = false;
            loadUserInfo();
        }
        // Any non-empty stored flag causes one tab reload; the flag is then reset to empty so
        // later resumes do not reload again.
        if (!"".equals(AppPrefs.getString2(getActivity(), "product_refresh_flag", ""))) {
            loadProductCategories();
            AppPrefs.setString(getActivity(), "product_refresh_flag", "");
        }
        AnalyticsFacade.onPageStart("产品列表");
    }

    //不在最前端界面显示
    @Override
    public void onPause() {
        super.onPause();
        AnalyticsFacade.onPageEnd("产品列表");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class RetryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Retries the tab and user info requests, then hides the retry layout.
            loadProductCategories();
            loadUserInfo();
            retryLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Handler that sendStatusMessage posts to, built with this fragment.
     */
    private final Handler handler = new MainHandler(this);

    // 极光推送设置别名后的回调
    final TagAliasCallback tagAliasCallback = new TagAliasListener(this);
}
