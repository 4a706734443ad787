/*
 * Backs a list view with a growable ArrayList and builds each row through an AdapterItem that the
 * subclass supplies in creatItem. addData appends a page and setData replaces the list; both
 * report the loaded row count to the callback as the next offset and then refresh.
 */
package com.elravo.king.framework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表Adapter：每行由 creatItem 创建的 AdapterItem 绘制
 *
 * @param <T> 数据类型
 */
public abstract class PagedAdapter<T> extends BaseAdapter {

	protected final Context context;
	protected ArrayList<T> items;
	protected final PagedAdapterCallback<T> callback;

	public PagedAdapter(Context context, ArrayList<T> items, PagedAdapterCallback<T> callback) {
		this.context = context;
		this.items = items != null ? items : new ArrayList<T>();
		this.callback = callback;
	}

	/**
	 * 创建一行视图
	 *
	 * @param type 行类型
	 */
	protected abstract AdapterItem<T> creatItem(int type);

	/**
	 * 追加一页数据
	 */
	public void addData(List<T> data) {
		if (data != null) {
			items.addAll(data);
		}
		// 下一页从已加载的行数开始
		if (callback != null) {
			// For example, 20 loaded rows plus a page of 20 give an offset of 40, and a null page
			// sends the current count again.
			callback.setRowOffset(items.size());
		}
		notifyDataSetChanged();
	}

	/**
	 * 替换数据
	 */
	public void setData(ArrayList<T> data) {
		// The given list is kept by reference; passing the same list again skips the swap but
		// still refreshes, so a caller can edit it in place first.
		if (data != items) {
			items = data != null ? data : new ArrayList<T>();
		}
		if (callback != null) {
			callback.setRowOffset(items.size());
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AdapterItem<T> item;
		if (convertView == null) {
			// A new view gets its own AdapterItem, stored as the view's tag, and bindViews and
			// setViews run only here. handleData runs on every bind, recycled views included.
			item = creatItem(getItemViewType(position));
			convertView = LayoutInflater.from(context).inflate(item.getLayoutResId(), parent, false);
			item.bindViews(convertView);
			item.setViews();
			convertView.setTag(item);
		} else {
			item = (AdapterItem<T>) convertView.getTag();
		}
		item.handleData(items.get(position), position);
		return convertView;
	}
}
