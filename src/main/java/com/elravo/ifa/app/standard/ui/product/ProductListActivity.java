/*
 * Lists the products of the category passed in the "home_display" extra, keeping a tab row and a
 * swipeable pager in step. onCreate picks five analytics tags from the category name, logs an
 * entry event, sets the title, parses the type list and posts message 4001. That message shows the
 * pager, sizes the indicator and rebuilds every ProductListWmFragment, tab and pager adapter. A
 * tab tap moves the pager, a swipe re-selects the tab, and onResume rebuilds everything once when
 * a stored phone-investor value is non-empty.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.HomeDisplayModel;
import com.elravo.ifa.app.standard.model.TabNewModel;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.stats.AnalyticsFacade;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.widget.Indicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Product list for one category: a custom Indicator row holds one TextView per type above a
 * ViewPager.
 */
public class ProductListActivity extends BaseHeadActivity {
    private ViewPager viewPager;
    private Fragment currentFragment;
    private ProductFragmentPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>(1);
    private int currentIndex = 0;
    private LinearLayout tabContainer;
    private HomeDisplayModel categoryModel = null;
    private List<TabNewModel> tabModels = new ArrayList<>(1);
    private Indicator indicator;
    /**
     * Slot 0 goes to search as the "action" extra and slot 1 is logged on finish. Slot 2 is logged
     * when a page is selected. Slot 4 is the event category and the search "page" extra, and slots
     * 3 and 4 are passed to each fragment.
     */
    private String[] actionTags = new String[5];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setPageName("产品列表");
        if (getIntent() != null) {
            categoryModel = (HomeDisplayModel) getIntent().getSerializableExtra("home_display");
        }
        indicator = (Indicator) findViewById(R.id.product_indicator);
        viewPager = (ViewPager) findViewById(R.id.product_container);
        tabContainer = (LinearLayout) findViewById(R.id.product_linear);
        bindClickListener(R.id.common_head_back_panel);
        bindClickListener(R.id.common_head_right_image);

        if (categoryModel != null) {
            if (!TextUtils.isEmpty(categoryModel.getCategoryName())) {
                // Only four category names fill the tags. An empty or unmatched name keeps the
                // initial array of five nulls, so every later tag lookup yields null.
                switch (categoryModel.getCategoryName()){
                    case "私募":
                        actionTags = new String[]{"search", "back", "pritab", "prilist", "prilist"};
                        break;
                    case "公募":
                        actionTags = new String[]{"search", "back", "pubtab", "publist", "publist"};
                        break;
                    case "保险":
                        actionTags = new String[]{"search", "back", "", "insurlist", "insurlist"};
                        break;
                    case "理财":
                        actionTags = new String[]{"search", "back", "finantab", "finanlist", "finanlist"};
                        break;
                    default:
                        break;
                }
            }

            PiwikTracking.trackEvent(actionTags[4], "prirecomdm");
            updateTitle(categoryModel.getCategoryName());
            tabModels = JsonUtils.fromJsonList(categoryModel.getTypeList(), TabNewModel.class);
            sendEmptyMessage(4001);
        }
    }

    /**
     * fragments is emptied and refilled in type order, so page i always belongs to tabModels entry
     * i. The tab row is then built before the pager gets its adapter.
     */
    private void addTabs(List<TabNewModel> tabModels) {
        fragments.clear();
        int size = tabModels.size();
        for (int i = 0; i < size; i++) {
            fragments.add(createFragment(tabModels.get(i)));
        }
        this.setupTabs();
        this.setupViewPager();
    }

    /**
     * 更新指示器中各标签的选中状态
     *
     * @param index 选中的标签位置
     */
    private void setSelectedTab(final int index) {
        // currentIndex is kept so that a later rebuild via setupTabs and setupViewPager reopens
        // and highlights the same tab.
        this.currentIndex = index;
        for (int i = 0; i < indicator.getChildCount(); i++) {
            View view = indicator.getChildAt(i);
            view.setSelected(i == index);
        }
    }

    private void setupViewPager() {
        viewPager.removeAllViews();
        // A new adapter is made on each rebuild over the same fragments list that addTabs has just
        // refilled.
        pagerAdapter = new ProductFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(currentIndex);
    }

    private void setupTabs() {
        indicator.removeAllViews();
        final int topBtnCount = tabModels.size();

        // The tab row is shown only for two or more types and never hidden here, so with one type
        // it keeps its layout visibility.
        if (topBtnCount > 1) {
            tabContainer.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < topBtnCount; i++) {
            // Every tab gets the same layout weight of 1, so none takes more of the row than
            // another.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            TextView tv = new TextView(this);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(5, 28, 5, 17);
            // The view id is the tab index, so ids run from 0 to the type count minus one.
            tv.setId(i);
            tv.setTextSize(13);
            tv.setText(tabModels.get(i).getTypeName());
            tv.setTextColor(getResources().getColorStateList(R.color.product_tab_text_color));

            // Restores the highlight on currentIndex, so after a rebuild the last selected tab
            // stays marked.
            if (currentIndex == i) {
                tv.setSelected(true);
            }

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The loop finds the clicked view's index among the indicator's children by
                    // identity and uses it, not the view id, to move the pager. Moving the pager
                    // to a new page then fires onPageSelected.
                    for (int i = 0; i < indicator.getChildCount(); i++) {
                        View view = indicator.getChildAt(i);
                        if (view != v) {
                            view.setSelected(false);
                        } else {
                            view.setSelected(true);
                            viewPager.setCurrentItem(i);
                        }
                    }

                }
            });
            indicator.addView(tv, i, lp);
        }
    }

    /**
     * Both swipes and tab taps reach onPageSelected, which logs the tab event with slots 4 and 2
     * and moves the highlight via setSelectedTab.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            PiwikTracking.trackEvent(actionTags[4], actionTags[2]);
            viewPager.setCurrentItem(position);
            setSelectedTab(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Forwards the position and fractional offset, so halfway from tab 1 to tab 2 gives 1
            // and 0.5. Positions beyond the fragment list are ignored.
            if (position < fragments.size()) {
                indicator.setScrollPosition(position, positionOffset);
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
                // The pager is made visible only when there is at least one type. The indicator is
                // told the child count before the tabs are added to it.
                if (tabModels.size() > 0) {
                    viewPager.setVisibility(View.VISIBLE);
                }
                indicator.setChildCount(tabModels.size());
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
                toSearch.putExtra("page", actionTags[4]);
                toSearch.putExtra("action",actionTags[0]);
                startActivity(toSearch);
                break;
        }
    }

    public Fragment createFragment(TabNewModel model) {
        // Each fragment receives the category id, its own type id, then slot 4 and slot 3 of the
        // tags.
        currentFragment = new ProductListWmFragment(categoryModel.getCategoryId(), model.getTypeId(), actionTags[4], actionTags[3]);
        return currentFragment;
    }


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

        // A non-empty stored value is used up: it is cleared to "", UserSession.needRefresh is set
        // and message 4001 rebuilds the tabs and pages. A later resume therefore does not rebuild
        // again until a new value is stored.
        if(!"".equals(AppPrefs.getInvestorSelfForPhone(this))) {
            UserSession.needRefresh = true;
            AppPrefs.setInvestorSelfForPhone(this, "");
            sendEmptyMessage(4001);
        }
    }

    @Override
    public void finish() {
        // The back event is logged with the page tag before closing. This runs for the header back
        // panel and for any other call to finish.
        PiwikTracking.trackEvent(actionTags[4], actionTags[1]);
        super.finish();
    }

}
