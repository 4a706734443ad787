/*
 * Its onClick is empty, so a tap on any view it is set on has no effect.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.view.View;

/**
 * 已结束：底部栏置灰，点击不做处理
 */
class EndedClickListener implements View.OnClickListener {

    private final ProductDetailActivity activity;

    EndedClickListener(ProductDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // 已结束
    }
}
