package com.elravo.king.framework.adapter;

/**
 * 分页列表的数据计数
 *
 * @param <T> 数据类型
 */
public interface PagedAdapterCallback<T> {

	/** 数据总数 */
	int getDataCount();

	void setDataCount(int count);

	/** 当前页的起始行 */
	int getRowOffset();

	void setRowOffset(int offset);

	/** 已加载的行数 */
	int getLoadedDataCount();

	/** 每页行数 */
	int getMaxRowPerPage();
}
