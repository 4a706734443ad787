/*
 * Fills the fragment's tabs list from the category request and tells the fragment by message
 * whether to use those tabs or its fallback.
 */
package com.elravo.ifa.app.standard.ui.product;

import com.elravo.ifa.app.standard.model.TabModel;
import com.elravo.king.framework.app.BaseFragment;
import com.elravo.king.framework.util.JsonUtils;

import java.util.List;
import java.util.Map;

/**
 * 取产品分类tab（product.product_display_category_list_for_app_user_index）：
 * 有数据发4001，没有数据或出错发4002用内置的四个tab
 */
class CategoryListCallback extends BaseFragment.MapRequestTask {

    private final NewAllProductFragment fragment;

    CategoryListCallback(NewAllProductFragment fragment, String url, boolean showProgress) {
        fragment.super(url, showProgress);
        this.fragment = fragment;
    }

    @Override
    protected void onResult(Map<?, ?> json) {
        List<TabModel> list = JsonUtils.fromJsonList(json.get("result"), TabModel.class);
        // An empty or unparsable result counts as a failure: tabs is left as it was and 4002 is
        // sent.
        if (list != null && list.size() > 0) {
            // Clearing and adding keeps the same list object, so anything holding a reference to
            // tabs sees the new entries.
            fragment.tabs.clear();
            fragment.tabs.addAll(list);
            fragment.sendEmptyMessage(4001);
        } else {
            fragment.sendEmptyMessage(4002);
        }
    }

    @Override
    protected void onError(Map<?, ?> json) {
        // The base error handling runs before the fallback message is sent.
        super.onError(json);
        fragment.sendEmptyMessage(4002);
    }
}
