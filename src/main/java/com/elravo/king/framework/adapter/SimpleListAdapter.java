/*
 * Supplies the ViewHolder creation step that BaseListAdapter leaves abstract, so subclasses only
 * implement convert. With type support, the layout is looked up per row from the item at that
 * position. Otherwise the constructor's single layoutId is used. ViewHolder.get reuses convertView
 * when its layout matches.
 */
package com.elravo.king.framework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class SimpleListAdapter<T> extends BaseListAdapter<T, ViewHolder> {

    public SimpleListAdapter(Context context, int layoutId, List<T> items) {
        super(context, layoutId, items);
    }

    public SimpleListAdapter(Context context, ArrayList<T> items, MultiItemTypeSupport<T> typeSupport) {
        super(context, items, typeSupport);
    }

    @Override
    protected ViewHolder newViewHolder(int position, View convertView, ViewGroup parent) {
        return typeSupport != null ?
                ViewHolder.get(context, convertView, parent, typeSupport.getItemLayoutId(position, items.get(position)), position)
                : ViewHolder.get(context, convertView, parent, layoutId, position);
    }
}
