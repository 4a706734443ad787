/*
 * Builds a two-column grid of label and value cells from a JSON array handed to the constructor,
 * where each element is an object with name, value, unit and style fields. onCreate records the
 * screen width, and onCreateView, which needs that width, builds the whole layout once and returns
 * the same container on later calls. bindItem fills each cell, falls back to "--" when a field
 * cannot be read, and colours the value through setValueColor. Cells are paired into white
 * horizontal rows, and one-pixel divider lines separate the rows and the two columns.
 */
package com.elravo.ifa.app.standard.ui.invest_wm.investdetail;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.app.BaseFragment;

import me.grantland.widget.AutofitTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvestDetailFragment extends BaseFragment {
    /**
     * Stays an empty array when no items are given, so onCreateView then builds only the padded,
     * empty container.
     */
    JSONArray items = new JSONArray();
    private LinearLayout container;
    /**
     * Pixel width of the display, read in onCreate; the width of every cell is derived from it.
     */
    private int screenWidth;

    public InvestDetailFragment() {
    }

    /**
     * If the string does not parse as a JSON array, the exception is swallowed and items stays
     * empty.
     */
    public InvestDetailFragment(String items) {
        try {
            this.items = new JSONArray(items);
            System.out.println();
        } catch (JSONException e) {
        }

    }

    /**
     * Maps a style keyword to a text colour: "zero", "positive" and "negative" each have their own
     * colour resource, and any other keyword leaves the colour as it was.
     */
    private void setValueColor(TextView view, String value) {
        switch (value) {
            case "zero":
                view.setTextColor(getResources().getColor(R.color.com_font_A));
                break;
            case "positive":
                view.setTextColor(getResources().getColor(R.color.com_font_D));
                break;
            case "negative":
                view.setTextColor(getResources().getColor(R.color.common_59b07e));
                break;
        }
    }

    /**
     * Each field is read in its own try block, so a failure on one field does not skip the others.
     */
    private void bindItem(TextView name, AutofitTextView value, JSONObject sub) {
        try {
            // A missing name key throws JSONException, and the name then shows "--".
            name.setText(sub.get("name").toString());
        } catch (JSONException e2) {
            name.setText("--");
        }
        try {
            // isNull is true both for an absent key and for JSON null, so either case yields an
            // empty part; for example, value 3.5 with unit "%" shows "3.5%", and a missing value
            // with unit "%" shows just "%".
            String unit = sub.isNull("unit") ? "" : sub.get("unit").toString();
            value.setText((sub.isNull("value") ? "" : sub.get("value").toString()) + unit);
        } catch (JSONException e2) {
            value.setText("--");
        }
        try {
            // Without a style key the value keeps the default colour from the layout.
            if (!sub.isNull("style")) {
                setValueColor(value, sub.get("style").toString());
            }
        } catch (JSONException e) {
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The container is built only once per fragment instance; when the view is created again,
        // the existing container, already holding its rows, is returned as it is.
        if (container == null) {
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            container = new LinearLayout(getActivity());
            container.setGravity(Gravity.CENTER_HORIZONTAL);
            container.setLayoutParams(llp);
            container.setBackgroundResource(R.color.com_wm_bg);
            container.setOrientation(LinearLayout.VERTICAL);
            container.setPadding(0, CommonUtil.dip2px(getActivity(), 10), 0, 0);
            for (int i = 0; i < items.length(); i++) {
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.invest_auto_layout, null);
                // Each cell is half of screenWidth so that two fit in a row. screenWidth is set in
                // onCreate, before the view is built.
                v.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2, LinearLayout.LayoutParams.WRAP_CONTENT));
                final TextView name = (TextView) v.findViewById(R.id.tv_name);
                final AutofitTextView value = (AutofitTextView) v.findViewById(R.id.tv_value);
                // An element that is not an object throws before bindItem runs, so that cell keeps
                // the text from its layout.
                try {
                    bindItem(name, value, items.getJSONObject(i));
                } catch (JSONException e) {

                }
                // two items per row: even items start a new row, odd items join the previous one
                if (i % 2 == 0) {
                    LinearLayout ll_container = new LinearLayout(getActivity());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    ll_container.setLayoutParams(params);
                    ll_container.setPadding(0, CommonUtil.dip2px(getActivity(), 20), 0, CommonUtil.dip2px(getActivity(), 20));
                    ll_container.setOrientation(LinearLayout.HORIZONTAL);
                    ll_container.setBackgroundColor(getResources().getColor(R.color.white));
                    // The row id is the index of its first item, and that is how the odd item at i
                    // finds its row at i - 1 below.
                    ll_container.setId(i);
                    ll_container.addView(v);
                    // Every row but the first gets a full-width one-pixel divider above it,
                    // indented 15dp; five items give row [0,1], divider, row [2,3], divider, row
                    // [4].
                    if (i != 0) {
                        LinearLayout ll = new LinearLayout(getActivity());
                        ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        ll.setBackgroundColor(getResources().getColor(R.color.white));
                        ll.setPadding(CommonUtil.dip2px(getActivity(), 15), 0, 0, 0);
                        View lineH = new View(getActivity());
                        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                        lineH.setBackgroundColor(getResources().getColor(R.color.com_space_line));
                        lineH.setLayoutParams(lineParams);
                        ll.addView(lineH);
                        container.addView(ll);
                    }
                    container.addView(ll_container);

                } else {
                    // Looks up the row that item i - 1 opened; a vertical one-pixel line is added
                    // before the cell to separate the two columns.
                    LinearLayout ll_temp = (LinearLayout) container.findViewById(i - 1);
                    try {
                        View line = new View(getActivity());
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
                        line.setBackgroundColor(getResources().getColor(R.color.com_space_line));
                        line.setLayoutParams(lp);
                        ll_temp.addView(line);
                        ll_temp.addView(v);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        return container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        // widthPixels is the full display width, so each cell is half the display whatever width
        // the parent has.
        screenWidth = metrics.widthPixels;
    }
}
