package com.elravo.ifa.app.standard.ui.product;

import android.support.v4.view.ViewPager;

/**
 * 产品列表翻页：指示条跟随滑动，选中页的tab高亮
 */
class ProductPageChangeListener implements ViewPager.OnPageChangeListener {

    private final AllProductFragment fragment;

    ProductPageChangeListener(AllProductFragment fragment) {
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
