/*
 * One name/value row for a fee attribute, fixed at 250 dp wide converted to pixels for the current
 * screen, with a height that wraps its content.
 */
package com.elravo.ifa.app.standard.ui.invest;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.ProjectAttribute;
import com.elravo.king.framework.util.CommonUtil;

public class RedemptionFeeItemView extends LinearLayout {
	
	private ProjectAttribute attribute;
	private Context context;
	public RedemptionFeeItemView(Context context,ProjectAttribute attribute) {
		super(context);
		this.attribute = attribute;
		this.context = context;
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(context).inflate(R.layout.redemption_fee_item, this, true);
		// The pixel width depends on screen density, so the same 250 dp yields more pixels on
		// denser screens.
		int width=CommonUtil.dip2px(context,250.0F);
		setLayoutParams(new LayoutParams(width, LayoutParams.WRAP_CONTENT));
		TextView c_name=((TextView)findViewById(R.id.c_name));
		TextView c_value=((TextView)findViewById(R.id.c_value));
		// The attribute must be non-null, and the row is filled only once, at construction.
		c_name.setText(attribute.getName());
		c_value.setText(attribute.getValue());
		
		
	}
	
}
