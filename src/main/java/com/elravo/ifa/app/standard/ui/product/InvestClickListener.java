/*
 * On click, calls the activity's dialPhone with no request or check first.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.view.View;

/**
 * 超级预约（进行中）：联系理财师预约
 */
class InvestClickListener implements View.OnClickListener {

    private final ProductDetailActivity activity;

    InvestClickListener(ProductDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialPhone();
    }
}
