/*
 * Fills the four text views of a product_list_item row from a ProductListNewModel: the list name
 * and the three sec_* fields.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.support.v4.app.Fragment;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.ProductListNewModel;
import com.elravo.king.framework.adapter.ListItemCallback;
import com.elravo.king.framework.adapter.ViewHolder;

/**
 * 私募股权（及保险理财）产品列表的一行：名称和前三项说明
 */
class ExceptionAdapterCallback implements ListItemCallback<ProductListNewModel> {

    ExceptionAdapterCallback(Fragment fragment) {
    }

    @Override
    public void convert(ViewHolder holder, ProductListNewModel item, int position) {
        holder.setText2(R.id.product_item_name, item.getProduct_list_name());
        // sec_two and sec_three go to the number view and its description view, not to further
        // text lines.
        holder.setText2(R.id.product_item_first, item.getSec_one());
        holder.setText2(R.id.product_number, item.getSec_two());
        holder.setText2(R.id.product_number_desc, item.getSec_three());
    }
}
