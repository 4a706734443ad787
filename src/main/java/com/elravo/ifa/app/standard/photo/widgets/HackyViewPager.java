/*
 * ViewPager whose touch interception swallows IllegalArgumentException and reports the event as
 * not intercepted, so a zoomable child can run multi-touch gestures without the pager crashing.
 */
package com.elravo.ifa.app.standard.photo.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * 与 PhotoView 一起使用的 ViewPager：多指缩放时 ViewPager 可能抛出 IllegalArgumentException（pointerIndex out of range），此处忽略。
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves the event with the child view, so the pinch continues there.
            return false;
        }
    }
}
