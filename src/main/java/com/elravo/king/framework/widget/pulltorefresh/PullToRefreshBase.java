/*
 * Vertical container holding a header label, a scrollable view made by the subclass that takes the
 * remaining height, and a footer label. onInterceptTouchEvent takes over a vertical drag once it
 * passes the touch slop while the child reports being at its top or bottom, and onTouchEvent then
 * grows the matching label by half the finger travel. Releasing at or past the trigger distance
 * starts the refreshing state, holds the label at that height and notifies the listeners. The
 * caller must call onRefreshComplete to collapse the label, and until then no touches are
 * intercepted.
 */
package com.elravo.king.framework.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新 / 上拉加载：头部、可刷新的视图、底部竖排。
 * 视图到顶（或到底）时继续拖动，松手时超过触发距离即回调监听，刷新完成后调用 onRefreshComplete()。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Which ends may be pulled; DISABLED turns off interception entirely.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean canPullStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean canPullEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Gets separate calls for the start and the end; it can be set alongside OnRefreshListener,
     * and both are notified.
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Finger travel is divided by this, so a 240 px pull shows as a 120 px label.
     */
    private static final float FRICTION = 2.0f;

    private T refreshableView;
    private TextView headerView;
    private TextView footerView;
    /**
     * False while the constructor adds the three fixed children, so they go into this layout;
     * after that, addView routes children into the refreshable view.
     */
    private boolean initialized;

    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    private boolean refreshing;
    private boolean dragging;
    /**
     * Which end the current or last drag used; it picks the header or footer in setPullDistance
     * and the listener method in startRefresh.
     */
    private boolean pullingStart;
    private float initialY;
    private int pullDistance;
    private final int touchSlop;
    /**
     * 60 dp in pixels, e.g. 120 px at density 2, so with the friction of 2 the finger must travel
     * 240 px from the down point.
     */
    private final int triggerDistance;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (60 * context.getResources().getDisplayMetrics().density);

        headerView = createLabel(context);
        footerView = createLabel(context);
        refreshableView = createRefreshableView(context, attrs);
        // attrs are also passed to the inner view, so it would otherwise take this layout's id
        // from them; clearing it leaves that id on this view alone.
        refreshableView.setId(View.NO_ID);
        // Header and footer start at zero height, and weight 1 gives the inner view all the
        // remaining space; super.addView bypasses the routing override below.
        super.addView(headerView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        super.addView(footerView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        initialized = true;
    }

    /**
     * 创建可刷新的视图（ListView、ScrollView ...）
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * 视图已到顶，可以下拉
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * 视图已到底，可以上拉
     */
    protected abstract boolean isReadyForPullEnd();

    private TextView createLabel(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(0xff999999);
        label.setTextSize(13);
        return label;
    }

    /**
     * 布局中写在本视图内的子视图放进可刷新的视图（如 ScrollView 的内容）
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Before initialization, or when the inner view is not a ViewGroup, children go into this
        // layout; when routing into the inner view, index is ignored.
        if (initialized && refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.onRefreshListener2 = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * 刷新结束，收起头部 / 底部
     */
    public void onRefreshComplete() {
        // Also sets pullDistance to 0 and collapses the label of the last drag; when no refresh is
        // running it simply hides the labels.
        refreshing = false;
        dragging = false;
        setPullDistance(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // During a refresh every touch goes to the inner view, so a second pull cannot start
        // before onRefreshComplete.
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // dy is measured from the down point: a downward drag past the slop at the top
                // starts a start pull, an upward drag past the slop at the bottom starts an end
                // pull, and a move that meets neither leaves dragging unchanged.
                float dy = event.getY() - initialY;
                if (dy > touchSlop && mode.canPullStart() && isReadyForPullStart()) {
                    dragging = true;
                    pullingStart = true;
                } else if (dy < -touchSlop && mode.canPullEnd() && isReadyForPullEnd()) {
                    dragging = true;
                    pullingStart = false;
                }
                break;
            default:
                break;
        }
        // Returning true takes the gesture from the inner view, which receives a cancel, and later
        // events go to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events while not dragging, such as a down on empty space, go to the normal LinearLayout
        // handling.
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - initialY;
                // Moving back past the start point clamps to 0 instead of going negative; e.g. dy
                // = 150 on a start pull gives a 75 px label.
                int distance = (int) (Math.max(0, pullingStart ? dy : -dy) / FRICTION);
                setPullDistance(distance);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Below the trigger distance the label closes at once, with no animation.
                if (pullDistance >= triggerDistance) {
                    startRefresh();
                } else {
                    setPullDistance(0);
                }
                return true;
            default:
                return true;
        }
    }

    private void setPullDistance(int distance) {
        pullDistance = distance;
        // Only the label for the current direction grows; the other is forced to zero height so
        // the two never show together.
        TextView label = pullingStart ? headerView : footerView;
        TextView other = pullingStart ? footerView : headerView;
        if (refreshing) {
            label.setText("正在加载...");
        } else if (distance >= triggerDistance) {
            label.setText(pullingStart ? "松开刷新" : "松开加载更多");
        } else {
            label.setText(pullingStart ? "下拉刷新" : "上拉加载更多");
        }
        // The height is written into the label's existing layout params and applied by
        // requestLayout, so the label height equals the pull distance in pixels.
        label.getLayoutParams().height = distance;
        label.requestLayout();
        if (other.getLayoutParams().height != 0) {
            other.getLayoutParams().height = 0;
            other.requestLayout();
        }
    }

    private void startRefresh() {
        refreshing = true;
        // refreshing is set before resizing so the label shows the loading text, held at exactly
        // the trigger height.
        setPullDistance(triggerDistance);
        // If both listeners are set, both fire, the plain one first.
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
        if (onRefreshListener2 != null) {
            if (pullingStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }
}
