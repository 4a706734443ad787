/*
 * Full-screen dialog that shows a fixed notice about historical settlement rates, an optional
 * underlined link and a confirm button. The link is wired only when a url was given; tapping it
 * opens that url in CommonWebActivity and closes the dialog, while confirm just closes it. Width
 * and height, when both are nonzero, override the size of the main layout.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;
import com.elravo.king.framework.util.StringUtils;

public class RateHistoryDialog extends AlertDialog {
    private LinearLayout mainLayout;
    
    private Context context;
    
    private Button confirmButton;
    
    private TextView rateButton;
    
    private TextView rateSign;
    
    private String url = "";

    private int width;
    private int height;
    
    /**
     * Takes an Activity so it can be the owner, and it is also the context used later to start the
     * web screen.
     */
    public RateHistoryDialog(Activity context, int width, int height, String url) {
        super(context, R.style.Dialog_Fullscreen);
        this.setOwnerActivity(context);
        this.context = context;
        this.url = url;
        this.width = width;
        this.height = height;
    }
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate_alert_dialog);
        
        confirmButton = (Button) findViewById(R.id.confirm);
        rateSign = (TextView) findViewById(R.id.rate_sign);
        rateButton = (TextView) findViewById(R.id.rate_button);

        rateSign.setText("产品历史结算利率仅为过往情况，不代表未来收益情况");
        // With an empty url the link view keeps its layout text and gets no click listener.
        if (!StringUtils.isEmpty(url)) {
            rateButton.setText(Html.fromHtml("<u>查看产品过往利率</u>"));
            rateButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent rateInfo = new Intent(context, CommonWebActivity.class);
                    rateInfo.putExtra("url", url);
                    context.startActivity(rateInfo);
                    // The web screen is started first and the dialog is dismissed afterwards, so
                    // the dialog does not stay on top of it.
                    RateHistoryDialog.this.dismiss();
                }
            });
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                RateHistoryDialog.this.dismiss();
            }
        });

        mainLayout = (LinearLayout) findViewById(R.id.main);
        // Zero in either dimension keeps the layout's own size. The cast requires the main view's
        // parent to be a LinearLayout.
        if (width != 0 && height != 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();
            layoutParams.height = height;
            layoutParams.width = width;
            mainLayout.setLayoutParams(layoutParams);
        }
    }
}
