package com.elravo.ifa.app.standard.ui.product;

import android.view.View;

/**
 * 还有机会：联系理财师
 */
class ReservationClickListener implements View.OnClickListener {

    private final ProductDetailActivity activity;

    ReservationClickListener(ProductDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialPhone();
    }
}
