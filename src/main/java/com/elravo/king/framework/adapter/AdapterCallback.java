package com.elravo.king.framework.adapter;

/**
 * 列表行绑定回调
 *
 * @param <T> 数据类型
 */
public interface AdapterCallback<T> {

	void convert(ViewHolder holder, T item, int position);
}
