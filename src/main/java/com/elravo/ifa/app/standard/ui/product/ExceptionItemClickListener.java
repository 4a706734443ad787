/*
 * Opens ProductDetailNewActivity with the tapped product's id as the "id" extra.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.elravo.ifa.app.standard.model.ProductListNewModel;

/**
 * 点击私募股权（及保险理财）产品，进入产品详情（列表第一行是下拉刷新的表头）
 */
class ExceptionItemClickListener implements AdapterView.OnItemClickListener {

    private final Fragment fragment;

    ExceptionItemClickListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition goes through the list's own adapter, which accounts for header rows. A
        // header yields something other than a ProductListNewModel, so the instanceof check skips
        // it.
        Object item = parent.getItemAtPosition(position);
        if (item instanceof ProductListNewModel) {
            ProductListNewModel model = (ProductListNewModel) item;
            Intent intent = new Intent(fragment.getActivity(), ProductDetailNewActivity.class);
            intent.putExtra("id", model.getProduct_id());
            fragment.startActivity(intent);
        }
    }
}
