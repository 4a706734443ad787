/*
 * Adapts a list of trade records to a RecyclerView with one row layout, showing each record's
 * time, type, quantity, share text and order status. onCreateViewHolder goes through inflateHolder
 * and onBindViewHolder goes through bindHolder. appendTrades adds more records to the same list.
 * The share section and its divider appear only when the record has share text.
 */
package com.elravo.ifa.app.standard.ui.invest_wm.investdetail;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.TradeListModel;
import com.elravo.king.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TradeListAdapter extends RecyclerView.Adapter {
    /**
     * A null argument becomes an empty list. Otherwise the adapter keeps the caller's list, and
     * appendTrades later extends it in place.
     */
    public List<TradeListModel> trades;
    private LayoutInflater inflater;
    private Activity activity;
    private TradeItemListener listener;


    public TradeListAdapter(Activity activity, List<TradeListModel> listModels) {
        this.activity = activity;
        if (listModels == null) {
            trades = new ArrayList<>();
        } else {
            trades = listModels;
        }
        inflater = LayoutInflater.from(activity);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }


    public TradeViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.invest_transcation_detail_list_item_new, parent, false);
        TradeViewHolder holder = new TradeViewHolder(v);
        return holder;
    }

    class TradeViewHolder extends RecyclerView.ViewHolder {
        private TextView dataView;
        private TextView titleView;
        private TextView sumView;
        private TextView shareView;
        private View dividerView;
        private LinearLayout shareLayout;
        private TextView normalView;
        private TextView notView;

        public TradeViewHolder(View itemView) {
            super(itemView);
            dataView = (TextView) itemView.findViewById(R.id.tv_data);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            sumView = (TextView) itemView.findViewById(R.id.tv_sum);
            shareView = (TextView) itemView.findViewById(R.id.tv_share);
            dividerView = itemView.findViewById(R.id.view_line);
            shareLayout = (LinearLayout) itemView.findViewById(R.id.ll_share);
            normalView = (TextView) itemView.findViewById(R.id.tv_normal);
            notView = (TextView) itemView.findViewById(R.id.tv_not);
        }
    }

    public interface TradeItemListener {

    }

    public void setListener(TradeItemListener listener) {
        this.listener = listener;
    }



    public void bindHolder(TradeViewHolder holder, int position) {
        TradeListModel tradeItem = trades.get(position);
        holder.dataView.setText(tradeItem.getTransactionTime());
        holder.titleView.setText(tradeItem.getTransactionTypeName());
        holder.sumView.setText(tradeItem.getQuantityDesc());
        holder.shareView.setText(tradeItem.getShareDesc());
        // The same order-status text goes into both normalView and notView.
        holder.normalView.setText(tradeItem.getOrderStatusDesc());
        holder.notView.setText(tradeItem.getOrderStatusDesc());
        // Rows are recycled, so both branches set the share views' visibility explicitly. Only the
        // non-empty branch sets normalView visible, and neither branch touches notView, so its
        // visibility stays as the layout defines it.
        if (StringUtils.isEmpty(tradeItem.getShareDesc())) {
            holder.shareLayout.setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.shareLayout.setVisibility(View.VISIBLE);
            holder.dividerView.setVisibility(View.VISIBLE);
            holder.normalView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * addTrades must not be null, since addAll throws on null. Example: 10 rows plus 5 appended
     * gives a getItemCount of 15, and notifyDataSetChanged rebinds all 15 rows, not just the new
     * ones.
     */
    public void appendTrades(List<TradeListModel> addTrades) {

        trades.addAll(addTrades);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return trades.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because inflateHolder creates every holder this adapter returns.
        TradeViewHolder firstHolder = (TradeViewHolder) holder;
        bindHolder(firstHolder, position);


    }
}
