/*
 * Pull-to-refresh layout that hands a gesture over to its children once the gesture turns mostly
 * horizontal. onInterceptTouchEvent records the down point and checks each move against the touch
 * slop. Once the gesture is judged horizontal, it sets a flag and keeps returning false until up
 * or cancel. In every other case the normal refresh handling decides.
 */
package com.elravo.ifa.app.standard.ui.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class MySwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * True from the moment a gesture is judged horizontal until up or cancel resets it.
     */
    private boolean mIsVpDragger;

    private final int mTouchSlop;

    private float startY;

    private float startX;

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The slop is the platform's scaled minimum distance a touch must travel to count as a
        // drag.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                startX = ev.getX();
                mIsVpDragger = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // horizontal drag in progress: leave the event to the child
                if (mIsVpDragger) {
                    return false;
                }

                float endY = ev.getY();
                float endX = ev.getX();
                float distanceX = Math.abs(endX - startX);
                // The vertical distance keeps its sign, so any upward move counts as smaller: dx
                // 20 and dy -30 with a slop of 16 mark the gesture as horizontal.
                float distanceY = endY - startY;

                if (distanceX > mTouchSlop && distanceX > distanceY) {
                    mIsVpDragger = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsVpDragger = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
