/*
 * Shows one or two name/value pairs side by side, filled once at construction from two models. A
 * value's text turns orange when its model's style is "positive" and gray otherwise. The first
 * model is required and the second may be null. Each half's container can be given its own click
 * listener after construction.
 */
package com.elravo.ifa.app.standard.ui.invest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.CashIncomeItemModel;

/**
 * 显示两组名称和数值的现金收益条目
 *
 */
public class CashIncomeItemView extends LinearLayout {
	
	private Context context;
	private TextView nameView1;
	private TextView valueView1;
	private TextView nameView2;
	private TextView valueView2;
	private CashIncomeItemModel item1;
	private CashIncomeItemModel item2;
	
	private LinearLayout layout1;
	private LinearLayout layout2;
	
	public CashIncomeItemView(Context context, CashIncomeItemModel item1,CashIncomeItemModel item2) {
		super(context);
		this.context = context;
		this.item1 = item1;
		this.item2 = item2;
		initViews();
	}

	/**
	 * Runs once from the constructor. item1 is dereferenced without a check, so a null first model
	 * fails here.
	 */
	private void initViews() {
		LayoutInflater.from(context).inflate(R.layout.cash_income_view, this, true);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		nameView1 = (TextView) findViewById(R.id.name1);
		valueView1 = (TextView) findViewById(R.id.value1);
		nameView2 = (TextView) findViewById(R.id.name2);
		valueView2 = (TextView) findViewById(R.id.value2);
		
		layout1 = (LinearLayout) findViewById(R.id.ll_1);
		layout2 = (LinearLayout) findViewById(R.id.ll_2);
		
		nameView1.setText(item1.getName());
		valueView1.setText(item1.getValue());
		// The match ignores case, and a null style falls to the gray branch: "POSITIVE" gives
		// orange, while null or "negative" gives gray.
		if ("positive".equalsIgnoreCase(item1.getStyle())){
			valueView1.setTextColor(context.getResources().getColor(R.color.common_orange));
		}else{
			valueView1.setTextColor(context.getResources().getColor(R.color.common_black_666));
		}
		// With no second model, the second name and value keep whatever text and color the layout
		// defines.
		if(item2!=null){
			nameView2.setText(item2.getName());
			valueView2.setText(item2.getValue());
			if ("positive".equalsIgnoreCase(item2.getStyle())){
				valueView2.setTextColor(context.getResources().getColor(R.color.common_orange));
			}else{
				valueView2.setTextColor(context.getResources().getColor(R.color.common_black_666));
			}
		}
	}
	
	/**
	 * A null listener is ignored, so passing null cannot clear a listener set earlier on either
	 * container.
	 */
	public void setOnLL_1Listener(View.OnClickListener listener){
		if(layout1!=null && listener!=null){
			layout1.setOnClickListener(listener);
		}
	}
	public void setOnLL_2Listener(View.OnClickListener listener){
		if(layout2!=null && listener!=null){
			layout2.setOnClickListener(listener);
		}
	}
}
