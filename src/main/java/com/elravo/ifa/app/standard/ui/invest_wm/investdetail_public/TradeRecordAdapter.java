/*
 * Shows each TradePublicListModel as one RecyclerView row with creation time, buy-flag
 * description, amount, status description and shouFlag text; the share block and its line are
 * hidden on every row. onCreateViewHolder and onBindViewHolder pass straight to createHolder and
 * bindHolder. bindHolder attaches click and long-click handlers only when a TradeItemListener is
 * present. The items list is public and kept by reference.
 */
package com.elravo.ifa.app.standard.ui.invest_wm.investdetail_public;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.TradePublicListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易明细适配器
 */
public class TradeRecordAdapter extends RecyclerView.Adapter {
	private Activity activity;
	public List<TradePublicListModel> items;
	private LayoutInflater inflater;
	/**
	 * While null, bindHolder attaches no click handlers, so rows do not react to taps.
	 */
	private TradeItemListener listener;

	/**
	 * A null list becomes an empty list, so getItemCount returns 0 instead of failing.
	 */
	public TradeRecordAdapter(Activity activity, List<TradePublicListModel> items) {
		this.activity = activity;
		if (items == null) {
			this.items = new ArrayList<TradePublicListModel>();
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
		bindHolder((TradeRecordHolder) holder, position);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * 持有者
	 */
	class TradeRecordHolder extends RecyclerView.ViewHolder {
		//投资时间
		private TextView dateText;
		//购买
		private TextView titleText;
		//投资金额
		private TextView sumText;
		//投资共
		private TextView shareText;
		//投资总份额线
		private View lineView;
		//投资总份额布局
		private LinearLayout shareLayout;
		//正常
		private TextView normalText;
		//未确认
		private TextView notText;
		private TextView nameText;

		public TradeRecordHolder(View itemView) {
			super(itemView);
			dateText = (TextView) itemView.findViewById(R.id.tv_data);
			titleText = (TextView) itemView.findViewById(R.id.tv_title);
			sumText = (TextView) itemView.findViewById(R.id.tv_sum);
			shareText = (TextView) itemView.findViewById(R.id.tv_share);

			lineView = itemView.findViewById(R.id.view_line);
			shareLayout = (LinearLayout) itemView.findViewById(R.id.ll_share);

			normalText = (TextView) itemView.findViewById(R.id.tv_normal);
			notText = (TextView) itemView.findViewById(R.id.tv_not);
			nameText = (TextView) itemView.findViewById(R.id.tv_name);
		}
	}

	/**
	 * item监听接口
	 */
	public interface TradeItemListener {
		/**
		 * Both callbacks receive the row's layout position at the moment of the gesture, not the
		 * position it had when it was bound.
		 */
		public void onItemClick(View view, int position);

		public void onItemLongClick(View view, int position);
	}

	/**
	 * 为每一个item设置监听
	 *
	 * @param holder
	 */
	private void attachClickListener(final RecyclerView.ViewHolder holder) {
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = holder.getLayoutPosition();
				listener.onItemClick(holder.itemView, position);
			}
		});
	}

	/**
	 * 为每一个item设置长摁
	 *
	 * @param holder
	 */
	private void attachLongClickListener(final RecyclerView.ViewHolder holder) {
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so no ordinary click follows it.
				int position = holder.getLayoutPosition();
				listener.onItemLongClick(holder.itemView, position);
				return true;
			}
		});
	}

	public TradeRecordHolder createHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.invest_transcation_detail_list_item_new, parent, false);
		return new TradeRecordHolder(view);
	}

	public void bindHolder(TradeRecordHolder holder, int position) {

		TradePublicListModel item = null;

		// An index outside the list is logged, and the method returns before touching the holder's
		// views.
		try {
			item = items.get(position);

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		holder.dateText.setText(item.getCreatedTime());
		holder.titleText.setText(item.getBuyFlagDesc());
		holder.sumText.setText(item.getAmount());

		holder.normalText.setText(item.getTradeStatusDesc());
		// Hidden on every bind, so recycled rows never show the share block or its line.
		holder.shareLayout.setVisibility(View.GONE);
		holder.lineView.setVisibility(View.GONE);
		holder.nameText.setText(item.getShouFlag());

		if (listener != null) {
			attachClickListener(holder);
			attachLongClickListener(holder);
		}
	}
}
