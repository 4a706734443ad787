package com.elravo.ifa.app.standard.ui.product;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 产品列表的Adapter，行视图由ProductListFragment.getItemView绑定
 */
class ProductListAdapter extends BaseAdapter {

    private final ProductListFragment fragment;

    ProductListAdapter(ProductListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return fragment.products.size();
    }

    @Override
    public Object getItem(int position) {
        return fragment.products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return fragment.getItemView(position, convertView, parent);
    }
}
