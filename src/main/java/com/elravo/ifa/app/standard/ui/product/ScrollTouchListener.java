package com.elravo.ifa.app.standard.ui.product;

import android.view.MotionEvent;
import android.view.View;

/**
 * 记录按下时的滚动位置，事件仍交给ScrollView处理
 */
class ScrollTouchListener implements View.OnTouchListener {

    private final ProductDetailActivity activity;

    ScrollTouchListener(ProductDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.scrollOffset = v.getScrollY();
        }
        return false;
    }
}
