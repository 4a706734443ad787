/*
 * Measures the list at the full height of all its rows rather than as a scrollable viewport, so
 * the enclosing container does the scrolling.
 */
package com.elravo.ifa.app.standard.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 在ScrollView中完整展开的listview
 */
public class ListViewInScrollView extends ListView {
	
	public ListViewInScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ListViewInScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ListViewInScrollView(Context context) {
		super(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is shifted right by two because a measure spec keeps its mode in the top two
		// bits; AT_MOST lets the list take only the height its rows need.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
