/*
 * Runs as one of the fragment's map request tasks. It replaces the fragment's bookingList with the
 * parsed result, then sends message 2504, the same message HomeDataRequest sends after filling
 * bookingList.
 */
package com.elravo.ifa.app.standard.ui.product;

import com.elravo.ifa.app.standard.model.BookingModel;
import com.elravo.king.framework.app.BaseFragment;
import com.elravo.king.framework.util.JsonUtils;

import java.util.List;
import java.util.Map;

/**
 * 请求预约中的产品列表（product.booking_product_list）
 */
class BookingProductRequest extends BaseFragment.MapRequestTask {

    private final FirstFragment fragment;

    BookingProductRequest(FirstFragment fragment, String url, boolean showProgress) {
        // MapRequestTask is an inner class of BaseFragment, so the fragment must be given as its
        // enclosing instance.
        fragment.super(url, showProgress);
        this.fragment = fragment;
    }

    @Override
    protected void onResult(Map<?, ?> json) {
        List<BookingModel> list = JsonUtils.fromJsonList(json.get("result"), BookingModel.class);
        // The list is cleared even when parsing yields null, so a failed parse leaves an empty
        // list rather than stale bookings.
        fragment.bookingList.clear();
        if (list != null) {
            fragment.bookingList.addAll(list);
        }
        fragment.sendEmptyMessage(2504);
    }
}
