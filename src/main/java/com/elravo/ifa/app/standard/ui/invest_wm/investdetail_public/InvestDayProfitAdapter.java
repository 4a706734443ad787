/*
 * Shows each InvestYieldListBean as one RecyclerView row with a date and a signed, colored income
 * amount. onCreateViewHolder and onBindViewHolder pass straight to createHolder and bindHolder.
 * bindHolder formats the date, hands the income string to showProfit to choose sign, format and
 * color, and hides the separator on the last row. The items list is public and is kept by
 * reference, so the caller and the adapter share it.
 */
package com.elravo.ifa.app.standard.ui.invest_wm.investdetail_public;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.InvestYieldListBean;
import com.elravo.king.framework.util.DateUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 收益明细适配器
 */
public class InvestDayProfitAdapter extends RecyclerView.Adapter {
	public List<InvestYieldListBean> items;
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * Gives thousands separators and exactly two decimals, e.g. 12345.6 becomes "12,345.60" and
	 * -1234.5 becomes "-1,234.50".
	 */
	private DecimalFormat amountFormat = new DecimalFormat("###,##0.00");



	public InvestDayProfitAdapter(FragmentActivity activity, List<InvestYieldListBean> items) {
		this.activity = activity;
		// A null list becomes an empty list, so getItemCount returns 0 instead of failing.
		if (items == null) {
			this.items = new ArrayList<InvestYieldListBean>();
		} else {
			this.items = items;
		}
		this.inflater = LayoutInflater.from(activity);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((DayProfitHolder) holder, position);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	class DayProfitHolder extends RecyclerView.ViewHolder {
		private TextView dateText;
		private TextView profitText;
		private View strokeView;


		public DayProfitHolder(View itemView) {
			super(itemView);
			dateText = (TextView) itemView.findViewById(R.id.tv_data);
			profitText = (TextView) itemView.findViewById(R.id.tv_profit);
			strokeView=itemView.findViewById(R.id.view_stroke);
			// Set once when the holder is created; recycled holders keep this software layer for
			// the stroke view.
			strokeView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
		}
	}

	/**
	 * Strips commas before parsing, so "1,234.5" reads as 1234.5; a string that will not parse
	 * leaves profit at 0, shown as "0.00" in the neutral color.
	 */
	private void showProfit(TextView textView, String profitStr) {
		double profit = 0;
		try {
			profit = Double.parseDouble(profitStr.replaceAll(",", ""));
		} catch (NumberFormatException e) {
		}

		if (profit > 0) {
			// DecimalFormat adds only a minus sign, so positive amounts get an explicit "+", e.g.
			// 50 becomes "+50.00".
			textView.setText("+" + this.amountFormat.format(profit));
			textView.setTextColor(activity.getResources().getColor(R.color.com_font_D));
		} else if (profit < 0) {
			textView.setText(this.amountFormat.format(profit));
			textView.setTextColor(activity.getResources().getColor(R.color.com_assist_B));
		} else {
			textView.setText(this.amountFormat.format(profit));
			textView.setTextColor(activity.getResources().getColor(R.color.com_font_A));
		}
	}

	public DayProfitHolder createHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.invest_day_profit_list_item, parent, false);
		return new DayProfitHolder(view);
	}

	public void bindHolder(DayProfitHolder holder, int position) {
		InvestYieldListBean item = items.get(position);
		Date date = DateUtils.parseDate(item.getStatisticalDate());
		holder.dateText.setText(DateUtils.formatDate(date, "yyyy-MM-dd"));
		holder.profitText.setText(item.getIncome());
		showProfit(holder.profitText, item.getIncome());
		// INVISIBLE hides the last row's separator but keeps its space. The else branch is needed
		// because recycled holders may come from a former last row.
		if (position == items.size() - 1) {
			holder.strokeView.setVisibility(View.INVISIBLE);
		} else {
			holder.strokeView.setVisibility(View.VISIBLE);
		}
	}
}
