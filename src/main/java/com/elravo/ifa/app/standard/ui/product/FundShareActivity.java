/*
 * Hosts two swipeable pages for one fund, a money view and a number view, behind a pair of tab
 * labels. onCreate reads the fund code and starting tab from the intent; initFragments then builds
 * both fragments, and setupViewPager attaches them and moves to that tab. Tab clicks and swipes
 * both go through selectTab, which keeps currentTab, the pager position and the tab styling in
 * step.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.stats.AnalyticsFacade;
import com.elravo.king.framework.app.BaseHeadActivity;

import java.util.ArrayList;

public class FundShareActivity extends BaseHeadActivity {

    private String fundCode;
    
    /**
     * Index of the page being shown: 0 for the money tab, 1 for the number tab. It starts from the
     * tab_index extra, which defaults to 0.
     */
    private int currentTab = 0;
    
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>(1);
    
    private ViewPager pager;
    
    private ProductFragmentPagerAdapter pagerAdapter;
    
    private TextView moneyTab;
    
    private TextView numberTab;
    
    private void selectTab(int tabIndex){
        // The equality guard ends the loop between selectTab and onPageSelected. A tab click moves
        // the pager, the pager reports the same index back, and that second call does nothing.
        if(tabIndex != currentTab){
            currentTab = tabIndex;
            pager.setCurrentItem(currentTab);
            switch(currentTab){
            case 0:
                moneyTab.setBackgroundResource(R.drawable.txt_left_selected);
                moneyTab.setTextColor(Color.parseColor(""));
                numberTab.setBackgroundResource(R.drawable.txt_right);
                numberTab.setTextColor(Color.parseColor(""));
                break;
            case 1:
                moneyTab.setBackgroundResource(R.drawable.txt_left);
                moneyTab.setTextColor(Color.parseColor(""));
                numberTab.setBackgroundResource(R.drawable.txt_right_selected);
                numberTab.setTextColor(Color.parseColor(""));
                break;
            }
        }
    }
    
    @Override
    public void onViewClicked(int viewId) {
        switch(viewId){
        // The header back panel closes the screen; the two tab labels switch pages.
        case R.id.common_head_back_panel:
            this.finish();
            break;
        case R.id.txt_left:
            selectTab(0);
            break;
        case R.id.txt_right:
            selectTab(1);
            break;
        }
    }
    
    @Override
    public void finish() {
        super.finish();
    }
    
    private void setupViewPager(){
        pager.removeAllViews();
        pagerAdapter = new ProductFragmentPagerAdapter(FundShareActivity.
	            this.getSupportFragmentManager(), fragments);
        // A limit above the two pages keeps both fragments alive while switching, so neither is
        // rebuilt.
        pager.setOffscreenPageLimit(5);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(pageChangeListener);
        // Opens on the tab chosen from the intent.
        pager.setCurrentItem(currentTab);
    }
    
    private void initFragments() {
        // Clearing first keeps the list at exactly two fragments if this is called again.
        fragments.clear();
        FundShareMoneyFragment fg0 = new FundShareMoneyFragment(fundCode);
        FundShareNumberFragment fg1 = new FundShareNumberFragment(fundCode);
        fragments.add(fg0);
        fragments.add(fg1);
        setupViewPager();
    }
    	
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int index) {
			// Called after a swipe or after setCurrentItem; selectTab then updates currentTab and
			// the tab styling.
			pager.setCurrentItem(index);
			selectTab(index);
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			if (position < fragments.size()) {
			}
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	};
    
    @Override
    protected void handleOtherMessage(Message msg) {
        
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("");
        if(getIntent() != null){
            fundCode = getIntent().getStringExtra("fund_code");
            currentTab = getIntent().getIntExtra("tab_index", 0);
        }
		pager = (ViewPager)findViewById(R.id.share_container);
		moneyTab = (TextView)findViewById(R.id.txt_left);
		numberTab = (TextView)findViewById(R.id.txt_right);
		bindClickListener(R.id.common_head_back_panel);
		bindClickListener(R.id.txt_left);
		bindClickListener(R.id.txt_right);
        initFragments();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsFacade.setChannel("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsFacade.setChannel("");
    }

}
