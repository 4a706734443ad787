package com.elravo.ifa.app.standard.ui.product;

import com.elravo.ifa.app.standard.model.ProductDetailModel;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.util.JsonUtils;

import java.util.Map;

/**
 * 产品详情（product.product_detail）：解析后发1000显示页面，并开始每秒倒计时(4000)
 */
class ProductDetailTask extends BaseActivity.MapRequestTask {

    private final ProductDetailActivity activity;

    ProductDetailTask(ProductDetailActivity outer, ProductDetailActivity activity, String url) {
        outer.super(url);
        this.activity = activity;
    }

    @Override
    protected void onSuccess(Map<?, ?> map) {
        activity.hideLoading();
        ProductDetailModel model = JsonUtils.fromJson(map.get("result"), ProductDetailModel.class);
        if (model != null) {
            activity.productModel = model;
            activity.sendEmptyMessage(1000);
            activity.removeMessages(4000);
            activity.sendDelayedMessage(4000, 1000L);
        }
    }
}
