/*
 * Adds nothing to ExceptionListAdapter; the constructor only narrows the fragment type, so the row
 * layout, appendData and setData behave identically.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.content.Context;

import com.elravo.ifa.app.standard.model.ProductListNewModel;
import com.elravo.king.framework.adapter.ListItemCallback;

import java.util.List;

/**
 * 保险理财产品列表的Adapter，与私募股权列表的相同
 */
class InsuranceListAdapter extends ExceptionListAdapter {

    InsuranceListAdapter(ProductInsuranceFragment fragment, Context context, List<ProductListNewModel> items,
                    ListItemCallback<ProductListNewModel> callback) {
        super(fragment, context, items, callback);
    }
}
