package com.elravo.ifa.app.standard.ui.product;

import com.elravo.ifa.app.standard.model.ProductListModel;
import com.elravo.king.framework.app.BaseFragment;
import com.elravo.king.framework.util.JsonUtils;

import java.util.List;
import java.util.Map;

/**
 * 请求产品列表（product.product_list）。2000/2001 替换列表，2002 追加下一页
 */
class ProductListRequest extends BaseFragment.MapRequestTask {

    private final ProductListFragment fragment;
    private final int type;

    ProductListRequest(ProductListFragment outer, ProductListFragment fragment, String url,
                       boolean showProgress, boolean showError, int type) {
        outer.super(url, showProgress, showError);
        this.fragment = fragment;
        this.type = type;
    }

    @Override
    protected void onResult(Map<?, ?> json) {
        List<ProductListModel> list = JsonUtils.fromJsonList(json.get("result"), ProductListModel.class);
        if (list == null) {
            fragment.sendEmptyMessage(3002);
            return;
        }
        if (type != 2002) {
            fragment.products.clear();
        }
        fragment.products.addAll(list);
        fragment.lastLoadCount = list.size();
        if (type == 2000) {
            // 首次加载后开始每秒刷新倒计时
            fragment.sendEmptyMessage(4000);
        }
        // 不足一页说明没有更多数据
        fragment.sendEmptyMessage(list.size() < fragment.pageSize ? 3001 : 3000);
    }

    @Override
    protected void onError(Map<?, ?> json) {
        super.onError(json);
        fragment.sendEmptyMessage(3002);
    }
}
