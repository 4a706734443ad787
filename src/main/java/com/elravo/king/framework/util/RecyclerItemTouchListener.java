/*
 * Turns taps and long presses on RecyclerView rows into item callbacks that receive the row view
 * and its position from getChildPosition. onInterceptTouchEvent feeds each event to a
 * GestureDetector and records the row under the touch and the RecyclerView. The gesture callbacks
 * then read those fields.
 */
package com.elravo.king.framework.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener{

    public interface OnItemClickListener{

        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    GestureDetector gestureDetector;
    private View childView;
    private RecyclerView recyclerView;


    public RecyclerItemTouchListener(Context context, final OnItemClickListener listener){
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (childView != null && listener != null){
                    // childView is still the row found for the previous event, because the
                    // detector runs before childView is reassigned; over empty space it is null
                    // and nothing is reported.
                    listener.onItemClick(childView,recyclerView.getChildPosition(childView));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {

                if (childView != null && listener != null){
                    listener.onItemLongClick(childView, recyclerView.getChildPosition(childView));
                }
            }
        });
    }
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        childView = rv.findChildViewUnder(e.getX(), e.getY());
        recyclerView = rv;
        // Returning false leaves the events with RecyclerView, so scrolling and child clicks keep
        // working while taps are only observed.
        return false;//这里一定要return false
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
