/*
 * Adds a fixed-size coloured gap after each RecyclerView item. getItemOffsets reserves the gap,
 * and onDraw paints it in the same place: below each item for HORIZONTAL, or to its right for any
 * other value. dividerHeight is in pixels.
 */
package com.elravo.ifa.app.standard.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView分割线：orientation取LinearLayoutManager.HORIZONTAL/VERTICAL，给定高度(px)和颜色
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {

    private Paint paint;
    private int dividerHeight;
    private int orientation;

    public RecyclerViewDivider(Context context, int orientation, int dividerHeight, int dividerColor) {
        this.orientation = orientation;
        this.dividerHeight = dividerHeight;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(dividerColor);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // HORIZONTAL：每项下面画一条横线；VERTICAL：每项右边画一条竖线
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            // Any orientation other than HORIZONTAL takes the right-hand branch, in both this
            // method and onDraw.
            outRect.set(0, 0, 0, dividerHeight);
        } else {
            outRect.set(0, 0, dividerHeight, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                // The bar starts below the child's bottom margin, which is where the reserved gap
                // begins, and spans the parent's width inside its padding.
                int top = child.getBottom() + params.bottomMargin;
                c.drawRect(parent.getPaddingLeft(), top, parent.getMeasuredWidth() - parent.getPaddingRight(),
                        top + dividerHeight, paint);
            } else {
                // The vertical bar starts after the right margin and spans the parent's height
                // inside its padding.
                int left = child.getRight() + params.rightMargin;
                c.drawRect(left, parent.getPaddingTop(), left + dividerHeight,
                        parent.getMeasuredHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
