package com.elravo.ifa.app.standard.ui.product;

import android.view.View;

/**
 * 超级预约（未开始）：联系理财师预约
 */
class SuperAppointmentClickListener implements View.OnClickListener {

    private final ProductDetailActivity activity;

    SuperAppointmentClickListener(ProductDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialPhone();
    }
}
