package com.elravo.ifa.app.standard.ui.product;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.ProductListNewModel;
import com.elravo.king.framework.adapter.ListItemCallback;
import com.elravo.king.framework.adapter.ViewHolder;

/**
 * 保险理财产品列表的一行：名称和前三项说明
 */
class InsuranceAdapterCallback implements ListItemCallback<ProductListNewModel> {

    InsuranceAdapterCallback(ProductInsuranceFragment fragment) {
    }

    @Override
    public void convert(ViewHolder holder, ProductListNewModel item, int position) {
        holder.setText2(R.id.product_item_name, item.getProduct_list_name());
        holder.setText2(R.id.product_item_first, item.getSec_one());
        holder.setText2(R.id.product_number, item.getSec_two());
        holder.setText2(R.id.product_number_desc, item.getSec_three());
    }
}
