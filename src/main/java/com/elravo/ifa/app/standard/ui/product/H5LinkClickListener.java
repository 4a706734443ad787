/*
 * Opens CommonWebActivity with the URL and title fixed at construction, the same extras
 * BannerClickListener uses for non-scheme links, rather than AccessDataActivity as
 * ContractLinkClickListener does.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.content.Intent;
import android.view.View;

import com.elravo.ifa.app.standard.ui.CommonWebActivity;

/**
 * 项目介绍、风险介绍等H5页面
 */
class H5LinkClickListener implements View.OnClickListener {

    private final ProductDetailActivity activity;
    private final String url;
    private final String name;

    H5LinkClickListener(ProductDetailActivity activity, String url, String name) {
        this.activity = activity;
        this.url = url;
        this.name = name;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, CommonWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", name);
        activity.startActivity(intent);
    }
}
