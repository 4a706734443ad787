/*
 * A ListView that reports downward drags made while the list is at its top. While the finger pulls
 * down from the top, each move is passed to OnMoveListener.show and consumed so the list does not
 * scroll. On release, hide is called. OnRefreshListener fires only when the finger is lifted more
 * than 60dp below where it went down. downY and pulling carry state from one touch event to the
 * next and are reset when the gesture ends.
 */
package com.elravo.ifa.app.standard.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 在顶部下拉时通知手指位置(OnMoveListener)，拉过一定距离松手后回调OnRefreshListener
 */
public class PullZoomListView extends ListView {

    private static final int REFRESH_DISTANCE_DP = 60;

    /**
     * -1 means no gesture start is recorded.
     */
    private float downY = -1;
    private boolean pulling = false;
    private int refreshDistance;
    private OnRefreshListener onRefreshListener;
    private OnMoveListener onMoveListener;

    public PullZoomListView(Context context) {
        super(context);
        init(context);
    }

    public PullZoomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullZoomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // 60dp in pixels; at density 2 this is 120px.
        refreshDistance = (int) (REFRESH_DISTANCE_DP * context.getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void setOnMoveListener(OnMoveListener listener) {
        this.onMoveListener = listener;
    }

    private boolean isAtTop() {
        // The list counts as at the top only when item 0 is first and its top has not scrolled
        // above the top padding. An empty list also counts.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // If DOWN never arrived here, the first MOVE becomes the start point.
                if (downY == -1) {
                    downY = ev.getY();
                }
                if (isAtTop() && ev.getY() - downY > 0) {
                    pulling = true;
                    if (onMoveListener != null) {
                        onMoveListener.show((int) ev.getY());
                    }
                    // Consuming the event stops ListView from scrolling while the pull is shown.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    if (onMoveListener != null) {
                        onMoveListener.hide();
                    }
                    // CANCEL only hides. Example: DOWN at 100px and UP at 250px moves 150px, which
                    // is more than 120px at density 2, so refresh fires.
                    if (ev.getAction() == MotionEvent.ACTION_UP && ev.getY() - downY > refreshDistance
                            && onRefreshListener != null) {
                        onRefreshListener.onRefresh();
                    }
                    downY = -1;
                    return true;
                }
                // Resetting here as well makes the next gesture record a new start.
                downY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnMoveListener {
        /** @param y 手指当前位置 */
        void show(int y);

        void hide();
    }
}
