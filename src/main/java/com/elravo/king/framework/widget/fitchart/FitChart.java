/*
 * Draws a ring chart. setValues copies the list and asks for a redraw, and onDraw sums the
 * positive values and paints one stroked arc per positive value, starting at the top and going
 * clockwise. Each arc's sweep is its share of that sum times 360 degrees, so the segments close
 * the ring whatever the absolute values are.
 */
package com.elravo.king.framework.widget.fitchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.elravo.king.framework.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 环形图：从顶部起顺时针，每段按其值占总和的比例画一段弧
 */
public class FitChart extends View {

    private List<ChartValue> values = new ArrayList<ChartValue>();
    private Paint paint;
    private RectF rect = new RectF();
    /** 环的宽度(px) */
    private int strokeWidth;

    public FitChart(Context context) {
        this(context, null);
    }

    public FitChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Ring thickness comes from CommonUtil.dip2px(context, 16) and is set once as the paint's
        // stroke width.
        strokeWidth = CommonUtil.dip2px(context, 16);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    public void setValues(List<ChartValue> values) {
        // The list is copied, so later changes to the caller's list show only after another
        // setValues call; null becomes an empty list, which draws nothing.
        this.values = values == null ? new ArrayList<ChartValue>() : new ArrayList<ChartValue>(values);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = 0;
        for (ChartValue cv : values) {
            if (cv.value > 0) {
                total += cv.value;
            }
        }
        // An empty list, or one whose values are all zero or negative, draws no ring at all.
        if (total <= 0) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The stroke is centered on the arc bounds, so the square is shrunk by one stroke width to
        // keep the outer edge inside the padded area; e.g. 200 px of content with a 32 px stroke
        // gives a 168 px square.
        float size = Math.min(width, height) - strokeWidth;
        if (size <= 0) {
            return;
        }
        float left = getPaddingLeft() + (width - size) / 2f;
        float top = getPaddingTop() + (height - size) / 2f;
        rect.set(left, top, left + size, top + size);
        float startAngle = -90;
        for (ChartValue cv : values) {
            if (cv.value <= 0) {
                continue;
            }
            // e.g. values 30 and 10 give sweeps of 270 and 90 degrees, and the second arc starts
            // at 180.
            float sweep = cv.value / total * 360f;
            paint.setColor(cv.color);
            canvas.drawArc(rect, startAngle, sweep, false, paint);
            startAngle += sweep;
        }
    }
}
