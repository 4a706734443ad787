/*
 * Demonstrates two ways to build a SimpleListAdapter. The first binds Item.text into a single
 * layout. The second uses a MultiItemTypeSupport that picks a layout per item from its expanded
 * flag. The second assignment replaces the first, and onCreate attaches neither adapter to a list
 * view.
 */
package com.elravo.king.framework.adapter;

import android.app.Activity;
import android.os.Bundle;

import com.elravo.ifa.app.standard.R;

import java.util.ArrayList;

public class DemoActivity extends Activity {

    private ArrayList<Item> items = new ArrayList<Item>();
    private SimpleListAdapter<Item> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new SimpleListAdapter<Item>(this, R.layout.projectdetaillist1, items) {
            @Override
            protected void convert(ViewHolder holder, Item detail) {
                holder.setText2(R.id.allText, detail.text);
                holder.findView(R.id.allText).setOnClickListener(null);
            }
        };

        MultiItemTypeSupport<Item> ts = new MultiItemTypeSupport<Item>() {
            @Override
            public int getItemViewType(int position, Item source) {
                // Types are 1 and 2 because the base adapter reserves type 0 for its loading row
                // and reports getTypeCount plus one, here 3, as the type count.
                return source.expanded ? 1 : 2;
            }

            @Override
            public int getItemLayoutId(int position, Item source) {
                return source.expanded ? R.layout.projectdetaillist1 : R.layout.projectdetaillist2;
            }

            @Override
            public int getTypeCount() {
                return 2;
            }
        };
        adapter = new SimpleListAdapter<Item>(this, items, ts) {
            @Override
            protected void convert(ViewHolder holder, Item data) {
                // The holder's layoutId records which layout was inflated for this row, so binding
                // can differ per layout.
                switch (holder.layoutId) {
                    case R.layout.projectdetaillist1:
                        holder.setText2(R.id.name, data.text);
                        break;
                    case R.layout.projectdetaillist2:
                        holder.setText2(R.id.name, data.text);
                        break;
                }
            }
        };

    }


    class Item {
        public String text;
        public boolean expanded;
    }
}
