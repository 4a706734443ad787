/*
 * Shows the BaseActivity reload pattern: onReload runs a map request in the background, parses the
 * map's data entry into Payload, then signals completion by sending empty message 3.
 */
package com.elravo.king.activity;

import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.util.JsonUtils;

import java.util.Map;

public class TestBaseActivity extends BaseActivity {
    @Override
    protected void onReload() {
        runInBackground(new MapRequestTask("url") {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                Payload data = JsonUtils.fromJson(map.get("data"), Payload.class);



                sendEmptyMessage(3);
            }
        });
    }

    @Override
    protected void onMessageReady() {
        super.onMessageReady();
    }


    class Payload {

    }
}
