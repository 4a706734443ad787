package com.elravo.ifa.app.standard.ui.product;

import android.view.View;

/**
 * 已售完：底部栏置灰，点击不做处理
 */
class SoldOutClickListener implements View.OnClickListener {

    private final ProductDetailActivity activity;

    SoldOutClickListener(ProductDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // 已售完
    }
}
