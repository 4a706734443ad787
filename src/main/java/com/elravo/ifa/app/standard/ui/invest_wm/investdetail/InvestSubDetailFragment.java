/*
 * Turns a JSON array string into rows, one per element, each showing a name and its value with the
 * unit appended. The rows are built once in onCreateView and cached in rootView, so later calls
 * return the same view. Missing, unparseable or empty input hides the whole fragment.
 */
package com.elravo.ifa.app.standard.ui.invest_wm.investdetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.king.framework.app.BaseFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存续详情的子详情：subDetail 中的每一项（name/value/unit）显示为一行
 */
public class InvestSubDetailFragment extends BaseFragment {

    /**
     * Stays null when the constructor input is not a valid JSON array or when the no-argument
     * constructor was used.
     */
    private JSONArray items;
    /**
     * Cached view: when the fragment's view is requested again, the existing rows are returned and
     * not rebuilt.
     */
    private View rootView;

    public InvestSubDetailFragment() {
    }

    /**
     * code（公募 fundCode / 私募 assetId）与 isPublic 由两个存续详情页传入；子详情只显示 items
     */
    public InvestSubDetailFragment(String items, String code, boolean isPublic) {
        try {
            // A null or malformed string is swallowed here, leaving items null instead of
            // throwing.
            this.items = new JSONArray(items);
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.invest_sub_detail_fragment, container, false);
            LinearLayout content = (LinearLayout) rootView.findViewById(R.id.ll_sub_detail);
            if (items == null || items.length() == 0) {
                // A hidden root is returned rather than null, so the container holds a view that
                // takes no space.
                rootView.setVisibility(View.GONE);
                return rootView;
            }
            for (int i = 0; i < items.length(); i++) {
                View row = inflater.inflate(R.layout.pay_product_detail_item, content, false);
                TextView name = (TextView) row.findViewById(R.id.name);
                TextView value = (TextView) row.findViewById(R.id.value);
                try {
                    JSONObject sub = items.getJSONObject(i);
                    // A missing or null name shows "--", and a missing value shows only the unit.
                    // Example: {"name":"期限","value":12,"unit":"月"} gives "期限" / "12月";
                    // {"name":"x","unit":"%"} gives "x" / "%".
                    name.setText(sub.isNull("name") ? "--" : sub.get("name").toString());
                    String unit = sub.isNull("unit") ? "" : sub.get("unit").toString();
                    value.setText((sub.isNull("value") ? "" : sub.get("value").toString()) + unit);
                } catch (JSONException e) {
                    name.setText("--");
                    value.setText("--");
                }
                content.addView(row);
            }
        }
        return rootView;
    }
}
