/*
 * Scroll view that runs the normal scroll handling first, then forwards each change to an optional
 * ScrollListener. The listener gets the vertical offset and a flag that marks either edge of the
 * content.
 */
package com.elravo.ifa.app.standard.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
	
	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MyScrollView(Context context) {
		super(context);
	}
	
	@Override
	public int computeVerticalScrollRange() {
		return super.computeVerticalScrollRange();
	}
	
	private ScrollListener scrollListener;
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			// The flag is true at offset 0 or when view height plus offset reaches the scroll
			// range; for example, height 600, range 1000 and offset 300 give 900, so the flag is
			// false.
			if (getHeight() + t < computeVerticalScrollRange() && t != 0) {
				scrollListener.scrollIng(t, false);
			} else {
				scrollListener.scrollIng(t, true);
			}
		}
	}
	
	/**
	 * Passing null stops the callbacks.
	 */
	public void setScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}
	
	public interface ScrollListener {
		public void scrollIng(int y, boolean isEnd);
	}
	
}
