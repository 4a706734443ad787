/*
 * Shows the explanation the server sends when it stops this version. The text comes from the
 * intent's "message" extra and is placed in the message view when the screen is created.
 */
package com.elravo.ifa.app.standard.ui.update;

import android.os.Bundle;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.king.framework.app.BaseActivity;

/**
 * 服务端要求停用当前版本(错误码99990)时显示服务端给出的说明
 */
public class StopForUpdateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView messageView = (TextView) findViewById(R.id.stop_update_message);
        // A missing extra gives null, which the TextView shows as empty text.
        messageView.setText(getIntent().getStringExtra("message"));
    }
}
