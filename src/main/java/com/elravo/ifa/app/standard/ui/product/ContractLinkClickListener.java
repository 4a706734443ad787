/*
 * Opens AccessDataActivity with the document URL and display name, passed as data_url and
 * data_name. Both are fixed when the listener is built, so each link needs its own listener.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.content.Intent;
import android.view.View;

/**
 * 主要条款或合同文件
 */
class ContractLinkClickListener implements View.OnClickListener {

    private final ProductDetailActivity activity;
    private final String url;
    private final String name;

    ContractLinkClickListener(ProductDetailActivity activity, String url, String name) {
        this.activity = activity;
        this.url = url;
        this.name = name;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, AccessDataActivity.class);
        intent.putExtra("data_url", url);
        intent.putExtra("data_name", name);
        activity.startActivity(intent);
    }
}
