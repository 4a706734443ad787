/*
 * Shows a full-screen dialog with three buttons, take, choose and cancel, which all share the one
 * click listener given at construction, so that listener must tell them apart by view id. None of
 * the buttons dismisses the dialog in this class, so the listener has to close it, cancel
 * included.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;

public class PrivatePhotoDialog extends Dialog{
	
	private Context context;
    private TextView takeButton;
    private TextView chooseButton;
    private TextView cancelButton;
    private View.OnClickListener clickListener;

	public PrivatePhotoDialog(Context context,View.OnClickListener clickListener) {
		super(context, R.style.privatedialog);	
		this.context = context;
        this.clickListener = clickListener;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privatephotodialog);
		
		this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		// Keeps the soft keyboard hidden when the dialog opens and lets the window resize if the
		// keyboard appears.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		takeButton   = (TextView) findViewById(R.id.btn_take);
		chooseButton = (TextView) findViewById(R.id.btn_choose);
		cancelButton = (TextView) findViewById(R.id.btn_cancel);

        takeButton.setOnClickListener(this.clickListener);
        chooseButton.setOnClickListener(this.clickListener);
        cancelButton.setOnClickListener(this.clickListener);
	}
}
