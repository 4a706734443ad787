/*
 * Displays a model's name as a tappable row that opens the model's URL in the shared web screen,
 * titled with the same name.
 */
package com.elravo.ifa.app.standard.ui.invest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.CashIntroduceModel;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;

public class CashIntroduceView extends LinearLayout {
	
	private TextView nameView;
	private LinearLayout itemLayout;
	private CashIntroduceModel model;
	
	private Activity activity;
	
	public CashIntroduceView(Context context,CashIntroduceModel model) {
		super(context);
		// The context must be an Activity, because it is later used to start the web screen; any
		// other context fails this cast.
		activity = (Activity) context;
		this.model = model;
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(activity).inflate(R.layout.cash_introduce_view, this, true);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		itemLayout = (LinearLayout) findViewById(R.id.item);
		itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The URL is read at tap time rather than at construction; a null or empty URL
				// makes the tap do nothing.
				if(!TextUtils.isEmpty(model.getUrl())){
					Intent intent = new Intent(activity,CommonWebActivity.class);
					intent.putExtra("url", model.getUrl());
					intent.putExtra("title", model.getName());
					activity.startActivity(intent);
				}
			}
		});
		
		nameView = (TextView) findViewById(R.id.name);
		// The label is set only once, so a later change to the model's name updates the web
		// screen's title but not this text.
		nameView.setText(model.getName());
		
	}
	
}
