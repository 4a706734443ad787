/*
 * Shows a simple no-fee notice with a close button; the text passed in replaces the layout's
 * content only when it is non-empty, otherwise the layout's own text stays.
 */
package com.elravo.ifa.app.standard.ui.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;

/**
 * 无费率的提示框
 *
 */
public class NoFeeTipsDialog extends AlertDialog{
    Activity activity;
    private String feeTipText;
    public NoFeeTipsDialog(Activity activity, String feeTipText){
        super(activity);
        this.activity = activity;
        this.feeTipText = feeTipText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_nofee_tips_dialog_empty);
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first call, so feeTipContent and btn_close exist
        // before they are looked up.
        super.show();

        TextView textView = (TextView) findViewById(R.id.feeTipContent);
        if(!TextUtils.isEmpty(feeTipText))
            textView.setText(feeTipText);

        Button btnClose = (Button) findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
