/*
 * Screen listing public fund products for one category, with one tab per product type. onCreate
 * reads the HomeDisplayModel from the "home_display" extra, sets the title from it, parses its
 * type list into tabModels and posts message 4001. The handler then builds one
 * ProductListFundFragment per type, names the tabs after the types, and links a
 * ProductFundFragmentPagerAdapter to both the ViewPager and the TabLayout. The header back panel
 * closes the screen and the right header image opens product search.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.HomeDisplayModel;
import com.elravo.ifa.app.standard.model.TabNewModel;
import com.elravo.ifa.app.standard.stats.AnalyticsFacade;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductFundListActivity extends BaseHeadActivity {

    private ViewPager viewPager;
    private Fragment currentFragment;
    private ProductFundFragmentPagerAdapter pagerAdapter;

    private ArrayList<Fragment> fragments = new ArrayList<Fragment>(1);
    private int currentIndex = 0;
    private LinearLayout tabContainer;
    /**
     * Stays null when the intent has no "home_display" extra; no tabs are built in that case.
     */
    private HomeDisplayModel categoryModel = null;
    private List<TabNewModel> tabModels = new ArrayList<>(1);
    private TabLayout tabLayout;
    private List<String> tabNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setPageName("公募产品列表");
        if (getIntent() != null) {
            categoryModel = (HomeDisplayModel) getIntent().getSerializableExtra("home_display");
        }

        tabLayout = (TabLayout) findViewById(R.id.product_fund_tab);
        viewPager = (ViewPager) findViewById(R.id.product_container);
        tabContainer = (LinearLayout) findViewById(R.id.product_linear);
        bindClickListener(R.id.common_head_back_panel);
        bindClickListener(R.id.common_head_right_image);



        // The tabs are built by handleOtherMessage after message 4001, not here.
        if (categoryModel != null) {
            updateTitle(categoryModel.getCategoryName());
            tabModels = JsonUtils.fromJsonList(categoryModel.getTypeList(), TabNewModel.class);
            sendEmptyMessage(4001);
        }
    }

    private void addTabs(List<TabNewModel> tabModels) {
        fragments.clear();
        int size = tabModels.size();
        // Fragment i and tab name i come from the same type, so each tab title matches its page.
        for (int i = 0; i < size; i++) {
            tabNames.add(tabModels.get(i).getTypeName());
            fragments.add(createFragment(tabModels.get(i)));
        }
        this.setupViewPager();
    }

    /**
     * Each call creates a new adapter over the shared fragments and tabNames lists. The offscreen
     * limit of 5 keeps up to five pages on each side of the current one alive. The TabLayout is
     * linked last so it builds its tabs from the adapter's titles.
     */
    private void setupViewPager() {
        viewPager.removeAllViews();
        pagerAdapter = new ProductFundFragmentPagerAdapter(getSupportFragmentManager(), fragments, tabNames);
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
        // currentIndex is never changed in this class, so the pager always opens on the first tab.
        viewPager.setCurrentItem(currentIndex);
        tabLayout.setupWithViewPager(viewPager);
    }


    /**
     * This listener only sets the selected item again; the TabLayout tracks selection through its
     * own link to the pager.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            viewPager.setCurrentItem(position);

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (position < fragments.size()) {

            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    protected void handleOtherMessage(Message msg) {
        switch (msg.what) {
            case 4001:
                addTabs(tabModels);
                break;
        }
    }

    @Override
    public void onViewClicked(int viewId) {
        switch (viewId) {
            case R.id.common_head_back_panel:
                finish();
                break;
            case R.id.common_head_right_image:
                Intent toSearch = new Intent(this, SearchProductActivity.class);
                startActivity(toSearch);
                break;
        }
    }

    /**
     * Reads categoryModel without a null check. In this class it is reached only through message
     * 4001, which onCreate posts only after categoryModel has been set.
     */
    public Fragment createFragment(TabNewModel model) {
        LogUtil.debug("productlistactivity", "getModel.getCategoryId()=" + categoryModel.getCategoryId());
        currentFragment = new ProductListFundFragment(categoryModel.getCategoryId(), model.getTypeId());
        return currentFragment;
    }


    /**
     * onPause and onResume both set the same analytics channel label.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsFacade.setChannel("产品列表");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsFacade.setChannel("产品列表");
    }

    @Override
    public void finish() {
        super.finish();
    }

}
