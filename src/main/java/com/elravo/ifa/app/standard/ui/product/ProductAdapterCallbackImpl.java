package com.elravo.ifa.app.standard.ui.product;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.UserProductListModel;
import com.elravo.king.framework.adapter.AdapterCallback;
import com.elravo.king.framework.adapter.ViewHolder;

/**
 * 首页配置产品列表的一行：名称、左侧收益、右侧两项说明
 */
class ProductAdapterCallbackImpl implements AdapterCallback<UserProductListModel> {

    private final FirstFragment fragment;

    ProductAdapterCallbackImpl(FirstFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void convert(ViewHolder holder, UserProductListModel item, int position) {
        holder.setText2(R.id.product_item_name, item.getProductListName());
        holder.setText2(R.id.product_item_first, item.getLeft());
        holder.setText2(R.id.product_number, item.getRightTwo());
        holder.setText2(R.id.product_number_desc, item.getRightThree());
    }
}
