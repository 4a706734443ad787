/*
 * Builds the product screen: a header with four tab labels and a ViewPager holding one
 * ProductListFragment per tab title, each bound to a category code. On each view creation the
 * cached root view is detached from any old parent, the child fragment list and pager adapter are
 * rebuilt, a push tag may be queued to the handler as message 6001, and user info and status
 * requests are sent while loaded is false. The inherited onMessage shows an update dialog for
 * message 6000, and onResume runs the update check and the analytics page timer.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jpush.android.api.TagAliasCallback;

import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.AppState;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.UpdateModel;
import com.elravo.ifa.app.standard.stats.AnalyticsFacade;
import com.elravo.ifa.app.standard.ui.update.UpdateDialog;
import com.elravo.king.framework.app.BaseFragment;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.widget.Indicator;

import java.util.ArrayList;
import java.util.HashMap;

public class AllProductFragment extends BaseFragment {
    private LayoutInflater layoutInflater;
    private View rootView;              // 当前主视图

    Indicator indicator;
    ViewPager viewPager;
    TextView secondaryMarketTab;
    TextView fixedIncomeTab;
    TextView otherInvestTab;
    TextView insuranceTab;
    private TextView titleView;

    /**
     * While false, each onCreateView sends both user requests again; requestUserInfo also checks
     * it on its own.
     */
    boolean loaded = false;

    private boolean initialized = false;

    /**
     * Order sets the page index: position 0 to 3 here matches the index that selectTab colours.
     * Each title must also match a string in createFragment, or that tab receives whatever
     * fragment the previous call produced.
     */
    private String[] tabTitles = {"二级市场", "类固定收益", "另类投资", "保险理财"};
    ArrayList<Fragment> fragments;
    private Fragment currentFragment;
    private ProductFragmentPagerAdapter pagerAdapter;

    public ViewPager.OnPageChangeListener pageChangeListener = new ProductPageChangeListener(this);

    private void setupViewPager() {
        // Uses the child fragment manager, so the tab pages live inside this fragment's lifecycle
        // rather than the activity's.
        pagerAdapter = new ProductFragmentPagerAdapter(getChildFragmentManager(), fragments);
        // Keeps one page on each side of the current one alive, so swiping between neighbours does
        // not recreate their list views.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    /*
     * 初始化tab页
     */
    private void initFragments() {
        // onCreateView already assigns a new empty list before calling here; clearing also keeps a
        // repeat call from adding a second set of four.
        this.fragments.clear();

        int nTab = tabTitles.length;
        for (int i = 0; i < nTab; i++) {
            String title = tabTitles[i];
            fragments.add(createFragment(title));
        }

        setupViewPager();

        // Only recolours the labels. The pager itself is not moved, so after a rebuild it shows
        // whichever page the new adapter starts on.
        selectTab(0);
    }

    /*
     * 获取用户信息
     */
    private void requestUserInfo() {
        // Skipped when the user is logged out or loaded is already true.
        if (!loaded && UserSession.isLoggedIn) {
            // 获取数据
            String token = "1";
            String service = "user.get_user_info";
            HashMap<String, String> paramsMap = new HashMap<String, String>(1);

            String url = JsonRpc.buildRequest(token, service, paramsMap);
            // The fragment is passed twice to the request. The two false flags are kept exactly as
            // the request class expects them.
            UserInfoRequest req = new UserInfoRequest(this, this, url, false, false);

            execute(req);
        }
    }

    final TagAliasCallback tagAliasCallback = new TagAliasCallbackImpl(this);

    private final Handler handler = new ProductHandler(this);

    /*
     * 获取用户状态
     */
    public void requestUserStatus() {
        // 获取数据
        String token = "1";
        String service = "user.get_user_status";
        HashMap<String, String> paramsMap = new HashMap<String, String>(1);

        String url = JsonRpc.buildRequest(token, service, paramsMap);
        UserStatusRequest req = new UserStatusRequest(this, this, url);

        execute(req);
    }

    void setPushTag(String tag) {

        // An empty or null tag posts nothing. Otherwise message 6001 carries the tag string as its
        // obj to the handler.
        if (!TextUtils.isEmpty(tag)) {
            handler.sendMessage(handler.obtainMessage(6001, tag));
        }
    }


    private View.OnClickListener tabClickListener = new TabClickListener(this);

    /**
     * Any index outside 0 to 3 leaves all four colours as they were. The selected label is blue
     * and the other three are grey.
     */
    void selectTab(int index) {
        if (index == 0) {
            secondaryMarketTab.setTextColor(Color.parseColor("#1972f6"));
            fixedIncomeTab.setTextColor(Color.parseColor("#666666"));
            otherInvestTab.setTextColor(Color.parseColor("#666666"));
            insuranceTab.setTextColor(Color.parseColor("#666666"));

        } else if (index == 1) {
            fixedIncomeTab.setTextColor(Color.parseColor("#1972f6"));
            secondaryMarketTab.setTextColor(Color.parseColor("#666666"));
            otherInvestTab.setTextColor(Color.parseColor("#666666"));
            insuranceTab.setTextColor(Color.parseColor("#666666"));
        } else if (index == 2) {
            otherInvestTab.setTextColor(Color.parseColor("#1972f6"));
            secondaryMarketTab.setTextColor(Color.parseColor("#666666"));
            fixedIncomeTab.setTextColor(Color.parseColor("#666666"));
            insuranceTab.setTextColor(Color.parseColor("#666666"));
        } else if (index == 3) {
            insuranceTab.setTextColor(Color.parseColor("#1972f6"));
            secondaryMarketTab.setTextColor(Color.parseColor("#666666"));
            fixedIncomeTab.setTextColor(Color.parseColor("#666666"));
            otherInvestTab.setTextColor(Color.parseColor("#666666"));
        }
    }

    /**
     * Maps a title to a category code: 二级市场 to "2", 类固定收益 to "1", 另类投资 to "3", 保险理财 to "4". Each
     * matched call creates a new fragment. An unknown title returns the fragment kept from the
     * previous call, or null before any match.
     */
    public Fragment createFragment(String tabTitles) {
        if (tabTitles.equals("二级市场")) {
            currentFragment = new ProductListFragment("2");
        } else if (tabTitles.equals("类固定收益")) {
            currentFragment = new ProductListFragment("1");
        } else if (tabTitles.equals("另类投资")) {
            currentFragment = new ProductListFragment("3");
        } else if (tabTitles.equals("保险理财")) {
            currentFragment = new ProductListFragment("4");
        }
        return currentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        // 获取当前主视图
        if (rootView == null) {
            layoutInflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.in_tab_product, container,
                    false);

            indicator = (Indicator) rootView
                    .findViewById(R.id.indicator_in_tab_product);

            viewPager = (ViewPager) rootView
                    .findViewById(R.id.view_pager_in_tab_product);

            // tab绑定点击事件
            secondaryMarketTab = (TextView) rootView
                    .findViewById(R.id.second_market_tv_in_tab_product);
            fixedIncomeTab = (TextView) rootView
                    .findViewById(R.id.fixed_income_tv_in_tab_product);
            otherInvestTab = (TextView) rootView
                    .findViewById(R.id.other_invest_tv_in_tab_product);
            insuranceTab = (TextView) rootView
                    .findViewById(R.id.insurance_tv_in_tab_product);
            secondaryMarketTab.setOnClickListener(tabClickListener);
            fixedIncomeTab.setOnClickListener(tabClickListener);
            otherInvestTab.setOnClickListener(tabClickListener);
            insuranceTab.setOnClickListener(tabClickListener);

            titleView = (TextView) rootView.findViewById(R.id.title_tv);
            titleView.setText("产品列表");
        }

        // 从原父视图中移除
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // Tagged only while AppState.jpushAliasSet is false.
        if (!AppState.jpushAliasSet) {
            // The tag is built from the logged-in uid. For uid 42 it is "test_user_42" in the test
            // environment and "user_42" otherwise.
            if (com.elravo.king.framework.config.AppConfig.isTestEnv) {
                setPushTag("test_user_" + UserSession.userInfo.uid); // 推送标签
            } else {
                setPushTag("user_" + UserSession.userInfo.uid); // 推送标签
            }
        }

        // A new list is created on every view creation, so each time the screen builds four new
        // child fragments and a new adapter.
        this.fragments = new ArrayList<Fragment>();
        initFragments();

        if (!loaded) {
            // 请求用户信息
            requestUserInfo();

            requestUserStatus();
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onMessage(Message msg) {
        if (6000 == msg.what) {// 更新
            UpdateModel model = (UpdateModel) msg.obj;
            // Only the exact string "1" makes the update mandatory; any other value, including
            // null, gives an optional dialog.
            boolean isForced = "1".equals(model.isForced);
            // The offered version code is stored before the dialog is shown, whatever the user
            // then chooses.
            AppPrefs.setUpdateVersion(getActivity(), model.versionCode);

            UpdateDialog dialog = new UpdateDialog(getActivity(), "有版本更新"
                    + "(" + model.version + ")", model.message, model.url,
                    isForced);
            dialog.show();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkUpdate();
        AnalyticsFacade.onPageStart("产品列表");
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsFacade.onPageEnd("产品列表");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending message 4000 from the inherited handler once the fragment is
        // destroyed.
        mHandler.removeMessages(4000);
    }
}
