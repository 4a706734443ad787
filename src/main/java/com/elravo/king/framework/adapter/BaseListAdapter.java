package com.elravo.king.framework.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for list adapters using either one row layout or several through MultiItemTypeSupport; view
 * type 0 is kept for the loading row.
 */
public abstract class BaseListAdapter<T, H extends ViewHolder> extends BaseAdapter {
    protected static final String TAG = BaseListAdapter.class.getSimpleName();
    protected final Context context;
    protected final List<T> items;
    protected boolean hasHeader = false;
    protected int layoutId;
    protected MultiItemTypeSupport<T> typeSupport;

    /**
     * 单 ListItem
     */
    public BaseListAdapter(Context context, int layoutId, List<T> items) {
        // The list is copied, so later changes to the caller's list do not show; use addAll or
        // replaceAll.
        this.items = items == null ? new ArrayList<T>() : new ArrayList<T>(items);
        this.context = context;
        this.layoutId = layoutId;
    }

    /**
     * 多 ListItem
     */
    public BaseListAdapter(Context context, ArrayList<T> items, MultiItemTypeSupport<T> typeSupport) {
        // layoutId stays 0 in this mode; every row layout comes from typeSupport.
        this.typeSupport = typeSupport;
        this.items = items == null ? new ArrayList<T>() : new ArrayList<T>(items);
        this.context = context;
    }


    private View createLoadingView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            FrameLayout fl = new FrameLayout(context);
            fl.setForegroundGravity(Gravity.CENTER);
            fl.addView(new ProgressBar(context));
            convertView = fl;
        }
        return convertView;
    }

    /**
     * Returns the ViewHolder for the item at the given position
     *
     * @param position    The position of the item within the adapter's data set of the item whose view we want.
     * @param convertView The old view to reuse, if possible.
     * @param parent      The parent that this view will eventually be attached to
     * @return an instance of ViewHolder
     */
    protected abstract H newViewHolder(int position, View convertView, ViewGroup parent);


    /**
     * Create or update an existing view for a specific position
     *
     * @param helper The ViewHolder of the item
     * @param item   The data at the specified position.
     */
    protected abstract void convert(H helper, T item);

    public void addAll(List<T> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void replaceAll(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With hasHeader, one extra row follows the items at position items.size(): 5 items give 6
        // rows, the last being the loading row.
        return (hasHeader ? 1 : 0) + items.size();
    }

    @Override
    public T getItem(int position) {
        // Returns null for the extra row.
        return position >= items.size() ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if(hasHeader) {
            if(typeSupport != null) {
                return position >= items.size() ? 0 : typeSupport.getItemViewType(position, items.get(position));
            }
        } else {
            if(typeSupport != null) {
                // Without hasHeader every position is an item, so no bounds check is made.
                return typeSupport.getItemViewType(position, items.get(position));
            }
        }
        // Single-layout mode: 0 for the extra row, 1 for items.
        return position >= items.size() ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // One more than the item types for the loading row; a typeSupport count of 2 gives 3, and
        // every returned type must stay below this count.
        return typeSupport != null ? typeSupport.getTypeCount() + 1 : 2;
    }

    @Override
    public boolean isEnabled(int position) {
        // The extra row cannot be clicked.
        return position < items.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 类型 0 显示加载中的视图
        if (getItemViewType(position) == 0) {
            // The loading view is built once and then reused through convertView.
            return createLoadingView(convertView, parent);
        }

        H holder = newViewHolder(position, convertView, parent);
        T item = getItem(position);
        // The item is stored as the tag before convert() runs.
        holder.setTag(item);
        convert(holder, item);
        return holder.getConvertView();
    }
}
