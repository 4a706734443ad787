package com.elravo.ifa.app.standard.ui.view;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class EmptyRecyclerView extends RecyclerView {
    private static final String TAG = "EmptyRecyclerView";
    private View emptyView;

    /**
     * Only onChanged, range inserts and range removes trigger a recheck; other notifications keep
     * the current visibility.
     */
    private final AdapterDataObserver observer =
            new AdapterDataObserver() {

                @Override
                public void onChanged() {
                    checkIfEmpty();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                	checkIfEmpty();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                	checkIfEmpty();
                }
            };

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Does nothing until both an empty view and an adapter are set. The empty view and this list
     * are always given opposite visibility.
     */
    private void checkIfEmpty() {
        Adapter adapter = getAdapter();
        if (emptyView != null && getAdapter() != null) {
            if (adapter != null && adapter instanceof HeaderAndFooterRecyclerViewAdapter) {
            	int footerViewNum = ((HeaderAndFooterRecyclerViewAdapter) adapter).getFooterViewsCount();
            	if(((HeaderAndFooterRecyclerViewAdapter) adapter).getFooterViewsCount() > 0){
	                // Footer views are subtracted but headers are not, e.g. 1 footer and an item
	                // count of 1 shows the empty view and hides the list.
	                final boolean emptyViewVisible =
	                        getAdapter().getItemCount() == footerViewNum;
	                emptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
	                setVisibility(emptyViewVisible ? GONE : VISIBLE);
	                return ;
            	}
        	}
            final boolean emptyViewVisible =
                    getAdapter().getItemCount() == 0;
            emptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
            setVisibility(emptyViewVisible ? GONE : VISIBLE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Below API 22, every touch asks the parent not to intercept, so the list keeps gestures
        // when it sits inside another scrolling view.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            this.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }
    @Override
    public void setAdapter(Adapter adapter) {
        // The observer moves from the old adapter to the new one, so changes to a replaced adapter
        // no longer toggle the empty view.
        final Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }

        checkIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }
}
