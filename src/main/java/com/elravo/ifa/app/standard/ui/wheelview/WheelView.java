/*
 * Draws a vertical wheel of text rows from a WheelAdapter, with the current row centred between
 * two divider lines and the label appended to it. Drags build up a pixel offset, and each time it
 * passes half a row the index steps by one; release snaps the offset back to zero. setCurrentItem
 * pushes changes synchronously to every registered listener, while setAdapter clamps the index
 * silently.
 */
package com.elravo.ifa.app.standard.ui.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.elravo.ifa.app.standard.ui.wheelviewtwo.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：上下拖动选择，中间一行为当前项
 */
public class WheelView extends View {

    /** 显示的行数 */
    private int visibleItems = 5;

    /** 文字大小(px)，为0时用默认的18sp */
    public int textSize;
    /** 行高(px)，为0时按文字大小计算 */
    public int itemHeight;

    private WheelAdapter adapter;
    private int currentItem = 0;
    private String label;
    private boolean drawCenterRect = true;
    /** 测量出行高后通知（弹窗据此摆放中间的分割线） */
    private Handler handler;
    private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private Paint itemPaint;
    private Paint valuePaint;
    private Paint linePaint;
    private float scrollOffset = 0;
    private float lastY;

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        itemPaint.setColor(Color.parseColor("#999999"));
        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setColor(Color.parseColor("#333333"));
        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#e8e8e8"));
    }

    private float getTextSizePx() {
        if (textSize > 0) {
            return textSize;
        }
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
    }

    public int getItemHeight() {
        if (itemHeight > 0) {
            return itemHeight;
        }
        // The default is 2.2 text heights: when 18sp converts to 54 px, this gives (int) 118.8 =
        // 118 px.
        return (int) (getTextSizePx() * 2.2f);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // 新数据比原来少时，当前项落到最后一项
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (currentItem >= count) {
            // The index is assigned directly, so no listener hears of the clamp: index 7 with a
            // new count of 3 becomes 2 silently, and an empty adapter gives 0.
            currentItem = Math.max(0, count - 1);
        }
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // With no adapter or no rows the index stays as it is; otherwise it is clamped to
        // 0..count-1 before the comparison.
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        if (index < 0) {
            index = 0;
        }
        if (index >= adapter.getItemsCount()) {
            index = adapter.getItemsCount() - 1;
        }
        // Listeners run only on a real change, and the new index is stored before they run, so a
        // listener that rebuilds another wheel already sees it.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, currentItem);
            invalidate();
        }
    }

    public void setVisibleItems(int count) {
        this.visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setCanDrawCenterRect(boolean drawCenterRect) {
        this.drawCenterRect = drawCenterRect;
        invalidate();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always visibleItems rows plus vertical padding: 5 rows of 118 px give 590
        // px, which resolveSize then fits to the parent's spec.
        int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Only an unspecified width is computed, as the text size times the adapter's maximum
        // length plus two: 54 px text with length 8 gives 540 px, and 4 is used when there is no
        // adapter.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            int maxLength = adapter == null ? 4 : Math.max(adapter.getMaximumLength(), 1);
            width = (int) (getTextSizePx() * (maxLength + 2)) + getPaddingLeft() + getPaddingRight();
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getItemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        itemPaint.setTextSize(getTextSizePx());
        valuePaint.setTextSize(getTextSizePx());
        if (drawCenterRect) {
            canvas.drawLine(0, centerY - h / 2f, getWidth(), centerY - h / 2f, linePaint);
            canvas.drawLine(0, centerY + h / 2f, getWidth(), centerY + h / 2f, linePaint);
        }
        if (adapter == null) {
            return;
        }
        // One row beyond each visible half is drawn, so partial rows show while dragging: 5
        // visible rows give half = 3, which draws i = -3..3.
        int half = visibleItems / 2 + 1;
        // Half the sum of ascent and descent moves the baseline so the text is centred vertically
        // on each row's middle.
        float baseline = -(valuePaint.descent() + valuePaint.ascent()) / 2;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= adapter.getItemsCount()) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            float y = centerY + i * h + scrollOffset + baseline;
            if (i == 0 && label != null) {
                text = text + label;
            }
            canvas.drawText(text, centerX, y, i == 0 ? valuePaint : itemPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are still consumed when the wheel is disabled or empty, so they never pass to
        // views underneath.
        if (!isEnabled() || adapter == null || adapter.getItemsCount() == 0) {
            return true;
        }
        int h = getItemHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                if (getParent() != null) {
                    // This keeps a scrolling parent from taking over the vertical drag once it has
                    // started.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                // 拖过半行就换到相邻一项
                while (scrollOffset > h / 2f && currentItem > 0) {
                    scrollOffset -= h;
                    setCurrentItem(currentItem - 1);
                }
                while (scrollOffset < -h / 2f && currentItem < adapter.getItemsCount() - 1) {
                    scrollOffset += h;
                    setCurrentItem(currentItem + 1);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The index already changed during the move, so release only snaps the rows back
                // to centre, without animation.
                scrollOffset = 0;
                invalidate();
                break;
        }
        return true;
    }
}
