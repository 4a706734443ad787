/*
 * Lists redemption fee attributes, one RedemptionFeeItemView row per entry, in a dialog that
 * cannot be cancelled by the back key or an outside tap. Closing it depends on the confirm button.
 */
package com.elravo.ifa.app.standard.ui.invest;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.ProjectAttribute;

import java.util.ArrayList;

/**
 * 赎回费率dialog
 *
 */
public class RedemptionFeeDialog extends AlertDialog{
	
	private ArrayList<ProjectAttribute> attributes;
	private Context context;
	private LinearLayout contentLayout;
	
	/**
	 * Protected, so only classes in this package or subclasses can create it. The list is held by
	 * reference and read when onCreate runs.
	 */
	protected RedemptionFeeDialog(Context context,ArrayList<ProjectAttribute> attributes) {
		super(context);
		this.attributes = attributes;
		this.context = context;
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redemption_fee_dialog);
		contentLayout = (LinearLayout)findViewById(R.id.content);
		// Clears anything the layout placed in the container before rows are added; a null or
		// empty list leaves the container empty.
		contentLayout.removeAllViews();
		if(attributes!=null&&attributes.size()>0){
			for(ProjectAttribute attribute:attributes){
				RedemptionFeeItemView view=new RedemptionFeeItemView(context, attribute);
				contentLayout.addView(view);
			}
		}
		
		((Button)findViewById(R.id.btn_confirm)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
