/*
 * Shows a full-screen dialog whose only button, confirm, dismisses it. Title and content come from
 * the constructor, and width and height can resize the main layout. onCreate reads these fields,
 * so they must be set before the dialog is shown.
 */
package com.elravo.ifa.app.standard.ui.cash;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;

public class CashOutDialog extends AlertDialog {
	
    private Button confirmButton;
    private LinearLayout mainLayout;
    /**
     * A zero in either dimension keeps the layout's own size; both must be non-zero for the resize
     * in onCreate.
     */
    private int width, height;
    private String title, content;
 
    public CashOutDialog(Activity activity, int width, int height, String title, String content) {
        super(activity, R.style.Dialog_Fullscreen);
        setOwnerActivity(activity);
        this.width = width;
        this.height = height;
        this.title = title;
        this.content = content;
    }
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cash_out_dialog);

        confirmButton = (Button) findViewById(R.id.confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
        });
        
        // Both strings must be non-empty. Otherwise the layout's default title and both content
        // lines stay; content2 is hidden only when the replacement text is used.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
        	((TextView) findViewById(R.id.title)).setText(title);
        	((TextView) findViewById(R.id.content1)).setText(content);
        	((TextView) findViewById(R.id.content2)).setVisibility(View.GONE);
        }
        
        mainLayout = (LinearLayout) findViewById(R.id.main);
        
        if (width != 0 && height != 0) {
	        // The cast requires the main view's parent to be a LinearLayout, or it throws
	        // ClassCastException.
	        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();
	        params.height = height;
	        params.width = width;
	        mainLayout.setLayoutParams(params);
        }
    }
}
