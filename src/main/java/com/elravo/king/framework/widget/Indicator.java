/*
 * Draws a coloured bar one child wide (measured width divided by child count) in extra space below
 * its children, sliding it as setScrollPosition reports scroll progress.
 */
package com.elravo.king.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.elravo.ifa.app.standard.R;

public class Indicator extends LinearLayout {
    private Paint paint;
    private int color;
    /**
     * Taken from the inflated children or from setChildCount; it must be non-zero before
     * measuring, because itemWidth divides by it.
     */
    private int childCount;
    private int offsetX;
    private int itemWidth;
    private int top;
    private int barHeight = 5;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.childCount = getChildCount();
    }

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setBackgroundColor(Color.WHITE);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Indicator, 0, 0);
        // Colour from attribute index 0 of the Indicator styleable, defaulting to com_main_A.
        this.color = ta.getColor(0, context.getResources().getColor(R.color.com_main_A));
        ta.recycle();
        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
    }

    public void setScrollPosition(int position, float positionOffset) {
        // The bar's left edge in pixels, e.g. position 1 with offset 0.5 and itemWidth 120 gives
        // 180.
        offsetX = (int)((position + positionOffset) * itemWidth);
        this.invalidate();
    }

    /** 子项由代码添加时（XML里没有子项），在添加前先设好个数 */
    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn at top, so it fills the strip that onMeasure adds below the children.
        Rect rect = new Rect(offsetX, top, offsetX + itemWidth, top + barHeight);
        canvas.drawRect(rect, paint);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        top = this.getMeasuredHeight();
        int width = this.getMeasuredWidth();
        // extra height below the children holds the indicator bar
        int height = top + barHeight;
        itemWidth = width / childCount;
        this.setMeasuredDimension(width, height);
    }

}
