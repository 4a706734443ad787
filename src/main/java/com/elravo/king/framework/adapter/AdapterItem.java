package com.elravo.king.framework.adapter;

import android.view.View;

/**
 * PagedAdapter 的一行视图
 *
 * @param <T> 数据类型
 */
public interface AdapterItem<T> {

	/** 行布局 */
	int getLayoutResId();

	/** 查找控件（每个视图只调用一次） */
	void bindViews(View root);

	/** 设置控件（每个视图只调用一次） */
	void setViews();

	/** 绑定数据 */
	void handleData(T item, int position);
}
