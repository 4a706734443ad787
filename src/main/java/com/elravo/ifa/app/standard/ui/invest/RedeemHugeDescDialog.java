/*
 * Full-screen dialog that shows a fixed description layout; its confirm button dismisses it.
 */
package com.elravo.ifa.app.standard.ui.invest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elravo.ifa.app.standard.R;

/**
 * app专用提示dialog
 *
 */
public class RedeemHugeDescDialog extends AlertDialog{
	private LinearLayout mainLayout;
	private int width;
	private int height;
	private Button confirmButton;
	
	public RedeemHugeDescDialog(Context context) {
		super(context,R.style.Dialog_Fullscreen);
		// The context must be an Activity; the cast throws for any other context.
		setOwnerActivity((Activity)context);
		// Zero for both dimensions keeps the main container at the size its layout defines when
		// onCreate runs.
		width = 0;
		height = 0;
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set first; otherwise the findViewById calls below find nothing.
		setContentView(R.layout.redeemhugedescdialog);
		confirmButton = (Button) findViewById(R.id.confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mainLayout = (LinearLayout) findViewById(R.id.main);
		if(width!=0&&height!=0){
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();
			params.height =height;
			params.width = width;
			mainLayout.setLayoutParams(params);
		}
	}
}
