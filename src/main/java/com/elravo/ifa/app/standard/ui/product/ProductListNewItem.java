package com.elravo.ifa.app.standard.ui.product;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.ProductListNewModel;
import com.elravo.king.framework.adapter.AdapterItem;

/**
 * 新产品列表的一行：名称和前三项说明
 */
class ProductListNewItem implements AdapterItem<ProductListNewModel> {

    private final Context context;
    private TextView nameView;
    private TextView firstView;
    private TextView numberView;
    private TextView numberDescView;

    ProductListNewItem(Context context) {
        this.context = context;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.product_list_item;
    }

    @Override
    public void bindViews(View root) {
        nameView = (TextView) root.findViewById(R.id.product_item_name);
        firstView = (TextView) root.findViewById(R.id.product_item_first);
        numberView = (TextView) root.findViewById(R.id.product_number);
        numberDescView = (TextView) root.findViewById(R.id.product_number_desc);
    }

    @Override
    public void setViews() {
    }

    @Override
    public void handleData(ProductListNewModel item, int position) {
        nameView.setText(item.getProduct_list_name());
        firstView.setText(item.getSec_one());
        numberView.setText(item.getSec_two());
        numberDescView.setText(item.getSec_three());
    }
}
