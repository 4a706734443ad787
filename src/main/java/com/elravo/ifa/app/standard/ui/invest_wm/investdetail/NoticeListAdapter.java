/*
 * Adapts a list of notices to a RecyclerView with one row layout per notice, showing its type
 * name, date and title. onCreateViewHolder delegates to inflateHolder and onBindViewHolder
 * delegates to bindHolder, so every row is a NoticeViewHolder. An optional NoticeItemListener
 * receives taps and long presses. It must be set before rows are bound, because click handlers are
 * attached during binding only while the listener is non-null.
 */
package com.elravo.ifa.app.standard.ui.invest_wm.investdetail;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.NoticeListModel;

import java.util.ArrayList;
import java.util.List;

public class NoticeListAdapter extends RecyclerView.Adapter {
    /**
     * When the caller passes a list, the adapter keeps that list itself, so the caller's later
     * changes show up after a notify call. A null argument becomes an empty list, so getItemCount
     * returns 0.
     */
    public List<NoticeListModel> notices;
    private LayoutInflater inflater;
    private Activity activity;
    private NoticeItemListener listener;


    public NoticeListAdapter(Activity activity, List<NoticeListModel> listModels) {
        this.activity = activity;
        if (listModels == null) {
            notices = new ArrayList<>();
        } else {
            notices = listModels;
        }
        inflater = LayoutInflater.from(activity);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    private void bindClickListener(final RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not captured at bind time, so it
                // follows the row's current place in the layout after inserts or removals.
                int position = holder.getLayoutPosition();
                listener.onItemClick(holder.itemView, position);
            }
        });
    }

    private void bindLongClickListener(final RecyclerView.ViewHolder holder) {
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getLayoutPosition();
                listener.onItemLongClick(holder.itemView, position);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }

    public NoticeViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.invest_product_daynamic_list_item, parent, false);
        NoticeViewHolder holder = new NoticeViewHolder(v);
        return holder;
    }

    class NoticeViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView dataView;
        private TextView subTitleView;

        public NoticeViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            dataView = (TextView) itemView.findViewById(R.id.tv_data);
            subTitleView = (TextView) itemView.findViewById(R.id.tv_sub_title);

        }
    }

    public interface NoticeItemListener {

        void onItemClick(View itemView, int position);

        void onItemLongClick(View itemView, int position);

    }
    public void setListener(NoticeItemListener listener) {
        this.listener = listener;
    }

    /**
     * Binding repeats as rows are recycled, so the handlers are set again on each bind, and each
     * one replaces the handler a previous bind left on the same item view.
     */
    public void bindHolder(NoticeViewHolder holder, int position) {
        NoticeListModel noticeItem = notices.get(position);
        holder.titleView.setText(noticeItem.getTypeName());
        holder.dataView.setText(noticeItem.getDate());
        holder.subTitleView.setText(noticeItem.getTitle());

        //bind标题的长按点击实现
        if (listener != null) {
            bindClickListener(holder);
            bindLongClickListener(holder);
        }

    }

    @Override
    public int getItemCount() {
        return notices.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because inflateHolder is the only place this adapter creates holders.
        NoticeViewHolder firstHolder = (NoticeViewHolder) holder;
        bindHolder(firstHolder, position);

    }
}
