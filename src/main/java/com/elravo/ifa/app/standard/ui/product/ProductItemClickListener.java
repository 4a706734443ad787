package com.elravo.ifa.app.standard.ui.product;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.elravo.ifa.app.standard.model.ProductListModel;

/**
 * 点击产品列表的一行，进入产品详情
 */
class ProductItemClickListener implements AdapterView.OnItemClickListener {

    private final ProductListFragment fragment;

    ProductItemClickListener(ProductListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 下拉刷新列表的第一行是表头
        Object item = parent.getItemAtPosition(position);
        if (item instanceof ProductListModel) {
            Intent intent = new Intent(fragment.getActivity(), ProductDetailNewActivity.class);
            intent.putExtra("id", ((ProductListModel) item).product_id);
            fragment.startActivity(intent);
        }
    }
}
