package com.elravo.ifa.app.standard.ui.product;

import android.support.v4.view.ViewPager;

/**
 * 产品分类翻页：指示条跟随滑动，选中页的tab高亮
 */
class TabPageChangeListener implements ViewPager.OnPageChangeListener {

    private final NewAllProductFragment fragment;

    TabPageChangeListener(NewAllProductFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        fragment.indicator.setScrollPosition(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        fragment.selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
