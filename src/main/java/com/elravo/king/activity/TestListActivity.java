/*
 * Shows the BaseAdapterActivity list pattern. onCreate registers this activity as the app context
 * and sets the layout. onReload fetches a map in the background, replaces the items list with the
 * parsed data entries, then sends empty message 3. getItemView returns convertView unchanged, and
 * prepareItems does nothing.
 */
package com.elravo.king.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.elravo.ifa.app.standard.R;
import com.elravo.king.framework.app.BaseAdapterActivity;
import com.elravo.king.framework.util.AppContextHolder;
import com.elravo.king.framework.util.JsonUtils;

import java.util.ArrayList;
import java.util.Map;

public class TestListActivity extends BaseAdapterActivity {
    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }

    @Override
    protected void onReload() {
        runInBackground(new MapRequestTask("url") {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                items.clear();
                // The field is reassigned to the newly parsed list, so the clear above only
                // empties the previous list object.
                items = (ArrayList) JsonUtils.fromJsonList(map.get("data"), ListItem.class);

                sendEmptyMessage(3);
            }
        });
    }

    @Override
    protected void onMessageReady() {
        super.onMessageReady();
    }

    public static class ListItem {

    }

    @Override
    protected void prepareItems() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContextHolder.setAppContext(this);
        setContentView(R.layout.activity_main);


    }
}
