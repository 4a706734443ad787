/*
 * A list footer with four states that sets its own text and visibility. Normal hides the whole
 * footer. Loading, TheEnd and NetWorkError each set a fixed message and show it. Layout params and
 * padding are set in code, so it can be created without a layout file.
 */
package com.elravo.ifa.app.standard.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * RecyclerView列表底部：加载中 / 已经到底 / 加载失败
 */
public class RecyclerLoadingFooter extends LinearLayout {

    private State mState = State.Normal;
    private TextView textView;

    public RecyclerLoadingFooter(Context context) {
        super(context);
        init(context);
    }

    public RecyclerLoadingFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setGravity(Gravity.CENTER);
        // Full width lets the centred text span the whole list row.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        textView = new TextView(context);
        textView.setPadding(0, padding, 0, padding);
        addView(textView);
        // Starts hidden in the Normal state.
        setState(State.Normal);
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        mState = state;
        switch (state) {
            case Normal:
                // Normal keeps the previous text and only hides the footer.
                setVisibility(GONE);
                break;
            case Loading:
                textView.setText("正在加载...");
                setVisibility(VISIBLE);
                break;
            case TheEnd:
                textView.setText("已经到底了");
                setVisibility(VISIBLE);
                break;
            case NetWorkError:
                textView.setText("网络不给力，点击重试");
                setVisibility(VISIBLE);
                break;
        }
    }

    public enum State {
        Normal, TheEnd, Loading, NetWorkError
    }
}
