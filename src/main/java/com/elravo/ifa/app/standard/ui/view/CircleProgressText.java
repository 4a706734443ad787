/*
 * Draws a grey ring with a line of text centred inside it, with no progress arc. setProgress only
 * replaces the text, and a null value becomes empty. The colour setters and setProgress each call
 * invalidate, so onDraw repaints with the current paint colours and text.
 */
package com.elravo.ifa.app.standard.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环中间显示一段文字（如"已结束"、"无限量"）
 */
public class CircleProgressText extends View {

    private Paint circlePaint;
    private Paint textPaint;
    private String text = "";

    public CircleProgressText(Context context) {
        this(context, null);
    }

    public CircleProgressText(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(3 * density);
        circlePaint.setColor(Color.parseColor("#e8e8e8"));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * density);
        textPaint.setColor(Color.parseColor("#999999"));
    }

    public void setCricleColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setProgress(String text) {
        // Null is stored as "" so that drawText never receives null.
        this.text = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = circlePaint.getStrokeWidth();
        // Example: a 100x100 view with a 6px stroke gets radius 47, so the outer stroke edge
        // reaches exactly 50.
        float radius = (Math.min(getWidth(), getHeight()) - stroke) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, circlePaint);
        // The baseline offset is the same vertical-centring formula used by CircleProgress.
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
