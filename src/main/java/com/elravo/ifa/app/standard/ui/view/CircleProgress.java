/*
 * Draws a ring-shaped progress view: a full background circle, a coloured arc for the fraction in
 * progress, and a percentage label in the centre. The arc fraction and the label are separate
 * state. setProgress(float) moves only the arc. setProgress(int, boolean) always sets the label
 * and moves the arc only when not animated. Each setter calls invalidate so onDraw repaints from
 * the current fields.
 */
package com.elravo.ifa.app.standard.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度：灰色底环、彩色进度弧，中间显示百分比
 */
public class CircleProgress extends View {

    private Paint circlePaint;
    private Paint progressPaint;
    private Paint textPaint;
    private RectF oval = new RectF();
    /** 0 ~ 1，供属性动画 "progress" 使用 */
    private float progress = 0f;
    /**
     * Label shown in the centre; it changes only through setProgress(int, boolean).
     */
    private String text = "0%";

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(3 * density);
        circlePaint.setColor(Color.parseColor("#e8e8e8"));
        // Copies the ring paint's stroke style and width, so only the colour differs between ring
        // and arc.
        progressPaint = new Paint(circlePaint);
        progressPaint.setColor(Color.parseColor("#4791ff"));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * density);
        textPaint.setColor(Color.parseColor("#1972f6"));
    }

    public void setCricleColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    public void setCricleProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /**
     * getProgress and setProgress(float) form the getter/setter pair that an ObjectAnimator on
     * "progress" reads and writes.
     */
    public float getProgress() {
        return progress;
    }

    /** 进度弧，0 ~ 1 */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * 百分比文字；animated为false时进度弧也直接设到该值，为true时进度弧由属性动画推进
     */
    public void setProgress(int percent, boolean animated) {
        this.text = percent + "%";
        if (!animated) {
            // Example: 45 becomes 0.45, which onDraw turns into a 162-degree arc.
            this.progress = percent / 100f;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = circlePaint.getStrokeWidth();
        // Subtracting the stroke width keeps half of the stroke from being clipped on each side.
        // Example: 100x80 with a 6px stroke gives size 74, left 13, top 3.
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        oval.set(left, top, left + size, top + size);
        canvas.drawArc(oval, 0, 360, false, circlePaint);
        // Starting at -90 degrees puts the arc's start at twelve o'clock, and it sweeps clockwise.
        canvas.drawArc(oval, -90, 360 * progress, false, progressPaint);
        // ascent is negative, so subtracting half of (descent + ascent) moves the baseline down
        // until the text is vertically centred.
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
