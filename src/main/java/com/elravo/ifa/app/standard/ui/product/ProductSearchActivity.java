/*
 * Search screen that keeps references to an expandable list and a history list, found by id in
 * initLayout after the base class's own layout step. onCreate adds nothing beyond the base class.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.elravo.ifa.app.standard.R;
import com.elravo.king.framework.app.BaseActivity;

public class ProductSearchActivity extends BaseActivity {
    private ExpandableListView expandableList;
    private ListView historyList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        expandableList = (ExpandableListView) findViewById(R.id.expandableListView);
        historyList = (ListView) findViewById(R.id.list_history);
    }


}
