/*
 * Builds a four-column grid of home-page shortcut entries from a JSON array string and opens an
 * entry's target when it is tapped. The entries list is the one data source shared by MenuAdapter
 * and the click listener, so grid positions index straight into it. Data may arrive through the
 * constructor or updateEntries before or after the view exists; onCreateView builds the grid only
 * once and reuses it, and visibility follows whether any entries are present.
 */
package com.elravo.ifa.app.standard.ui.Index;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;
import com.elravo.ifa.app.standard.ui.view.IndexMenuItemView;
import com.elravo.ifa.app.standard.ui.view.MyGridView;
import com.elravo.king.framework.app.BaseFragment;
import com.elravo.king.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页快捷入口（common.fast_entry_list 的 items：title、imageUrl、targetUrl）
 */
public class IndexMenuFragment extends BaseFragment {

    private MyGridView gridView;
    private MenuAdapter menuAdapter;
    /**
     * Refilled in place rather than reassigned, because the adapter and click listener read this
     * same list object.
     */
    private List<JSONObject> entries = new ArrayList<>();

    public IndexMenuFragment() {
    }

    /**
     * Parses up front so the grid already has data when onCreateView first runs.
     */
    public IndexMenuFragment(String items) {
        entries.addAll(parseEntries(items));
    }

    /**
     * Malformed JSON is only logged: objects read before a failing element stay in the result, so
     * a broken array can yield a partial list, and an invalid string yields an empty one.
     */
    private List<JSONObject> parseEntries(String items) {
        List<JSONObject> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(items);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 刷新入口；视图未建时只更新数据
     */
    public void updateEntries(String items) {
        // Before onCreateView the adapter is null and only the data changes; onCreateView then
        // sets visibility from the new entries.
        entries.clear();
        entries.addAll(parseEntries(items));
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
            gridView.setVisibility(entries.size() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The view is built on the first call and cached in gridView, so later calls return the same
     * instance with its adapter and listener intact.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (gridView == null) {
            gridView = new MyGridView(getActivity());
            // Four equal columns whose widths stretch to fill the row.
            gridView.setNumColumns(4);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            menuAdapter = new MenuAdapter();
            gridView.setAdapter(menuAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    JSONObject entry = entries.get(position);
                    String url = entry.optString("targetUrl");
                    // Tracked before the URL check, so taps on entries without a target are still
                    // counted.
                    PiwikTracking.trackEvent("home", "fastentry");
                    if (StringUtils.isEmpty(url)) {
                        return;
                    }
                    // Targets starting with ifastd go to IndexBinnerFragment.openBannerTarget for
                    // in-app routing; every other non-empty URL opens in CommonWebActivity.
                    if (url.startsWith("ifastd")) {
                        IndexBinnerFragment.openBannerTarget(getActivity(), url);
                    } else {
                        Intent intent = new Intent(getActivity(), CommonWebActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                }
            });
            // Hidden when empty so an empty grid takes no space; updateEntries repeats this after
            // later changes.
            gridView.setVisibility(entries.size() > 0 ? View.VISIBLE : View.GONE);
        }
        return gridView;
    }

    private class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids since entries carry no stable id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only when it is an IndexMenuItemView; missing title or
            // imageUrl keys become empty strings through optString.
            IndexMenuItemView itemView = convertView instanceof IndexMenuItemView
                    ? (IndexMenuItemView) convertView : new IndexMenuItemView(getActivity());
            JSONObject entry = entries.get(position);
            itemView.setData(entry.optString("title"), entry.optString("imageUrl"));
            return itemView;
        }
    }
}
