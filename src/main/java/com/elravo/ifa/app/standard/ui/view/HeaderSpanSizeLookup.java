/*
 * Tells a GridLayoutManager how many spans each position takes: header and footer positions of the
 * wrapped adapter take the given span size, and every other position takes one.
 */
package com.elravo.ifa.app.standard.ui.view;

import android.support.v7.widget.GridLayoutManager;

/**
 * 头部和尾部占满整行，其余item占一格
 */

public class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private HeaderAndFooterRecyclerViewAdapter adapter;
    private int mSpanSize = 1;

    /**
     * Pass the grid's span count, for example 3, so a header or footer fills its whole row.
     */
    public HeaderSpanSizeLookup(HeaderAndFooterRecyclerViewAdapter adapter, int spanSize) {
        this.adapter = adapter;
        this.mSpanSize = spanSize;
    }

    @Override
    public int getSpanSize(int position) {
        boolean isHeaderOrFooter = adapter.isHeader(position) || adapter.isFooter(position);
        return isHeaderOrFooter ? mSpanSize : 1;
    }
}
