package com.elravo.ifa.app.standard.ui.product;

import android.view.View;

/**
 * 点击产品列表的tab，切换到对应的页
 */
class TabClickListener implements View.OnClickListener {

    private final AllProductFragment fragment;

    TabClickListener(AllProductFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int index = 0;
        if (v == fragment.fixedIncomeTab) {
            index = 1;
        } else if (v == fragment.otherInvestTab) {
            index = 2;
        } else if (v == fragment.insuranceTab) {
            index = 3;
        }
        fragment.viewPager.setCurrentItem(index);
        fragment.selectTab(index);
    }
}
