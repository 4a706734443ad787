/*
 * List adapter with product_list_item rows whose binding is delegated to the callback given at
 * construction. appendData and setData change the adapter's items list and refresh the view.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.ProductListNewModel;
import com.elravo.king.framework.adapter.ListItemCallback;
import com.elravo.king.framework.adapter.SimpleListAdapter;
import com.elravo.king.framework.adapter.ViewHolder;

import java.util.List;

/**
 * 私募股权（及保险理财）产品列表的Adapter，每一行由ListItemCallback绑定
 */
class ExceptionListAdapter extends SimpleListAdapter<ProductListNewModel> {

    private final ListItemCallback<ProductListNewModel> callback;

    ExceptionListAdapter(Fragment fragment, Context context, List<ProductListNewModel> items,
                    ListItemCallback<ProductListNewModel> callback) {
        super(context, R.layout.product_list_item, items);
        this.callback = callback;
    }

    @Override
    protected void convert(ViewHolder holder, ProductListNewModel item) {
        // holder.getPosition() supplies the row index, because SimpleListAdapter's convert does
        // not pass one.
        callback.convert(holder, item, holder.getPosition());
    }

    /** 追加一页 */
    void appendData(List<ProductListNewModel> list) {
        if (list != null) {
            // A null page is ignored; otherwise the base adapter's addAll appends the rows.
            addAll(list);
        }
    }

    /** 换成新的数据；传入的就是当前列表时只刷新 */
    void setData(List<ProductListNewModel> list) {
        // The reference check matters: if list were the adapter's own items, clearing first would
        // empty it before addAll and lose every row. list must not be null.
        if (list != items) {
            items.clear();
            items.addAll(list);
        }
        notifyDataSetChanged();
    }
}
