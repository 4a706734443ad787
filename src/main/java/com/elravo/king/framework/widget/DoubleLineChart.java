/*
 * Draws two polylines over a five-row grid, with y labels on the left and up to three x labels
 * below, and reveals the lines from left to right as an animation. setData, or the pre-draw pass
 * in the XML constructor, parses the first and fifth y labels as the top and bottom of the value
 * range and maps each value to pixel points. onDraw draws every segment that ends at or before
 * animX, adds an interpolated partial segment up to animX, then advances animX by animStep and
 * redraws until it reaches the right edge. The geometry fields come from the pre-draw listener,
 * and setData builds no points while chartBottom is still 0.
 */
package com.elravo.king.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.elravo.ifa.app.standard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义双折线图
 */
public class DoubleLineChart extends View {

    private List<String> xLabels; //X座标点
    private List<String> yLabels; // Y座标点
    /**
     * Values are in the same units as the y labels after their percent signs are removed.
     */
    private List<Float> values1; // 第一条折线的值
    private List<Float> values2; // 第二条折线的值

    private Paint textPaint;// 文字画笔
    private Paint redPaint; // 红色画笔
    private Paint bluePaint;// 蓝色画笔
    private int textSize = 0; // 字体大小
    private int padding = 0;  // 间隔
    /**
     * Left edge of the plot, just right of the y-label column; it is also where the first point
     * and the first x label sit.
     */
    private int labelStartX = 0; // 写点开始X座标
    private int viewWidth = 0; // 图表宽度
    /**
     * Pixel y of the bottom grid line; values equal to the range minimum land here.
     */
    private int chartBottom = 0; // Y轴底座标
    private int viewHeight = 0; // 图表高度

    private float xStep1 = 0; // X轴相差值
    private float xStep2 = 0; // X轴相隔值
    /**
     * Current right edge of the reveal; segments past it are not drawn yet.
     */
    private int animX = 0; // 动画X点位置
    private int animStep = 0; // 动画差值
    private int margin = 0; // 边距

    /**
     * Makes the XML constructor's pre-draw build points only once, even if parsing fails.
     */
    private boolean initialized = false; // 是否初始化
    private List<ChartPoint> points1 = new ArrayList<ChartPoint>(); // 折线1的全部直角坐标点
    private List<ChartPoint> points2 = new ArrayList<ChartPoint>(); // 折线2的全部直角坐标点
    /**
     * Scratch lists, refilled from animX and cleared on every onDraw.
     */
    private List<ChartPoint> drawnPoints1 = new ArrayList<ChartPoint>(); // 绘制的折现点
    private List<ChartPoint> drawnPoints2 = new ArrayList<ChartPoint>(); // 绘制的折线点

    private Context context;

    /**
     * Holds one point's pixel coordinates, with y growing downward.
     */
    private class ChartPoint {
        float pointX;
        float pointY;
    }

    public DoubleLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
        // Runs before every draw; returning true lets each draw proceed.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                viewWidth = getWidth();
                if (viewWidth > 0) {
                    viewHeight = getHeight();
                    // Leaves 8dp plus one text line under the plot for the x labels, which are
                    // drawn at viewHeight - 4.
                    chartBottom = viewHeight
                            - dpToPx(context, 8)
                            - textHeight(textSize);// 减去底部标签文字的高度
                    if (viewWidth > 0 && chartBottom > 0 && !initialized) {
                        // The reveal takes about 59 frames; at a width of 1080 and a margin of 45,
                        // the step is (1080 - 90) / 59 = 16 px, using integer division.
                        animStep = (viewWidth - (margin * 2)) / 59; // 折线动态移动，60个点的步长
                        // The y-label column is 2 * padding plus the width of "99%   ", so labels
                        // up to that width fit; the plot starts after it and the margin.
                        labelStartX = (int) (margin + (padding * 2) + textPaint
                                .measureText("99%" + "   ")); // 实际经过换算的X座标值
                        animX = labelStartX;
                        int pointX1 = labelStartX;
                        float pointY1 = 0;
                        int pointX2 = labelStartX;
                        float pointY2 = 0;

                        float min = 0;
                        float max = 0;
                        float range = 0;
                        int i;

                        // The margin terms cancel, so this equals chartBottom.
                        int bottomPointY = margin + chartBottom
                                - margin; // Y座标底部的值
                        try {
                            if (null != yLabels && yLabels.size() > 0) {
                                // yLabels runs from top to bottom: entry 0 is the maximum and
                                // entry 4 the minimum, so at least five entries are needed;
                                // "12.5%" parses as 12.5.
                                max = Float.parseFloat(yLabels.get(0).replaceAll("%", ""));
                                min = Float.parseFloat(yLabels.get(4).replaceAll("%", ""));
                                range = max - min; // 求出Y轴差值


                                if (null != values1 //创建折线1的点
                                        && values1.size() > 1) {

                                    // The plot width, viewWidth - margin - labelStartX, is split
                                    // into size - 1 gaps so the last point lands at the right
                                    // edge; with a width of 800 and 5 values, the step is 200.
                                    xStep1 = ((viewWidth - (margin * 2))
                                            - (padding * 2 + textPaint
                                            .measureText("99%" + "   ")))
                                            * 1.0f
                                            / ((values1.size() - 1) * 1.0f);

                                    for (i = 0; i < values1.size(); i++) {
                                        ChartPoint cp = new ChartPoint();

                                        cp.pointX = pointX1;
                                        // The value is mapped linearly: with min 0, max 10,
                                        // chartBottom 400 and margin 45, the value 5 gives 400 -
                                        // 0.5 * 355 = 222.5, and the value max gives the top line
                                        // at margin.
                                        pointY1 = bottomPointY - ((values1
                                                .get(i) - min) / range)
                                                * (chartBottom - (margin));
                                        cp.pointY = pointY1;
                                        points1.add(cp);

                                        // pointX1 is an int, so this compound assignment drops
                                        // each step's fraction and later points can fall slightly
                                        // left of their exact x.
                                        pointX1 += xStep1;

                                    }
                                }
                                if (null != values2 && //创建折线2点
                                        values2.size() > 1) {
                                    xStep2 = ((viewWidth - (margin * 2))
                                            - (padding * 2 + textPaint
                                            .measureText("99%" + "   ")))
                                            * 1.0f
                                            / ((values2.size() - 1) * 1.0f);

                                    for (i = 0; i < values2.size(); i++) {
                                        ChartPoint cp = new ChartPoint();

                                        cp.pointX = pointX2;
                                        pointY2 = bottomPointY - ((values2
                                                .get(i) - min) / range)
                                                * (chartBottom - (margin));
                                        cp.pointY = pointY2;

                                        points2.add(cp);

                                        pointX2 += xStep2;

                                    }
                                }

                                invalidate();// 重绘
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        // Set even when yLabels was empty or parsing failed, so the listener does
                        // not retry; a later setData rebuilds the points.
                        initialized = true;
                    }
                }
                return true;
            }
        });
        setWillNotDraw(false);
    }

    /**
     * Code-only constructor. Its listener records the size, the animation step and sets chartBottom
     * to the full height. It never sets labelStartX or builds points; points appear only when setData runs
     * after layout.
     */
    public DoubleLineChart(Context context) {
        super(context);
        this.context = context;
        initPaints();
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                viewWidth = getWidth();
                if (viewWidth > 0) {
                    viewHeight = getHeight();
                    chartBottom = getHeight();
                    animStep = (viewWidth - (margin * 2)) / 59; // 折线动态移动，60个点的步长
                    invalidate();// 重绘
                }
                return true;
            }
        });
        setWillNotDraw(false);
    }

    /**
     * 计算中间的坐标点
     */
    private float interpolate(ChartPoint m, ChartPoint n, int sx) {
        // This is the line through m and n evaluated at sx: y = y2 + slope * (sx - x2). For m =
        // (100, 200), n = (200, 100) and sx = 150, the slope is -1 and the result is 150.
        float x1 = m.pointX, x2 = n.pointX, y1 = m.pointY, y2 = n.pointY;

        // onDraw only calls this with sx below n.pointX, so that branch does not return 0 there.
        if (sx > x2) {
            return 0;
        } else {
            return (n.pointY - m.pointY) * 1.0f
                    / ((n.pointX - m.pointX) * 1.0f) * (sx - x2) + n.pointY;
        }
    }

    private int textHeight(float size) {
        Paint paint = new Paint();
        paint.setTextSize(size);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // The ascent is negative, so descent - ascent is the full line height, rounded up to whole
        // pixels.
        return (int) Math.ceil(fontMetrics.descent
                - fontMetrics.ascent);
    }

    /**
     * 文字居中显示时的起始X坐标
     */
    private int centerTextX(int centerX, String text) {
        int result = 0;
        Paint paint = new Paint();
        paint.setTextSize(this.textSize);
        int startX = centerX;

        // The new paint uses the same textSize as textPaint, so the measured width matches the
        // drawn label.
        result = (int) paint.measureText(text);
        startX -= result / 2;

        return startX;

    }

    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Runs in both constructors before the pre-draw listener, whose arithmetic depends on margin,
     * padding and textSize.
     */
    private void initPaints() {

        this.margin = dpToPx(context, 15); // 边距
        this.padding = dpToPx(context, 3); // y轴文字距离左边线的距离
        this.textSize = dpToPx(context, 9); // y轴坐标点大小
        this.textPaint = new Paint();
        this.textPaint.setAntiAlias(true);
        this.textPaint.setColor(context.getResources().getColor(
                R.color.common_black_666));
        this.textPaint.setTextSize(this.textSize);

        this.redPaint = new Paint();
        this.redPaint.setStrokeWidth(4.0f);
        this.redPaint.setStrokeJoin(Paint.Join.BEVEL);
        this.redPaint.setAntiAlias(true);
        this.redPaint.setColor(context.getResources().getColor(
                R.color.red_line_new));

        this.bluePaint = new Paint();
        this.bluePaint.setStrokeWidth(4.0f);
        this.bluePaint.setStrokeJoin(Paint.Join.BEVEL);
        this.bluePaint.setAntiAlias(true);
        this.bluePaint.setColor(context.getResources().getColor(
                R.color.blue_line_new));

    }

    private void drawXLabels(Canvas canvas) {
        // Only entries 0 to 2 are drawn, all on the baseline viewHeight - 4; any further entries
        // are ignored.
        for (int i = 0; i < xLabels.size(); i++) {
            if (i == 0) {
                // The first label is left-aligned with the first point.
                canvas.drawText(xLabels.get(i), labelStartX, viewHeight - 4,
                        textPaint);
            }
            if (i == 1) {
                String label = xLabels.get(i);
                // Half the plot width, so labelStartX + halfPlotWidth is the plot midpoint.
                int halfPlotWidth = (viewWidth - margin - labelStartX) / 2;
                canvas.drawText(label,
                        centerTextX(labelStartX + halfPlotWidth, xLabels.get(i)), viewHeight - 4,
                        textPaint);
            }
            if (i == 2) {
                // The third label is right-aligned to the plot's right edge, viewWidth - margin.
                canvas.drawText(xLabels.get(i), viewWidth - margin
                        - textPaint.measureText(xLabels.get(i)), viewHeight - 4,
                        textPaint);
            }
        }


    }

    private void drawGrid(Canvas canvas) {
        Paint paint = new Paint();
        Paint tickPaint = new Paint();
        int pointY = margin;
        int pointX = margin;
        paint.setStrokeWidth(1.0f);
        tickPaint.setStrokeWidth(1.0f);
        paint.setStrokeJoin(Paint.Join.BEVEL);
        tickPaint.setStrokeJoin(Paint.Join.BEVEL);
        paint.setAntiAlias(true);
        tickPaint.setAntiAlias(true);
        paint.setColor(context.getResources().getColor(R.color.grid_line_new));
        tickPaint.setColor(context.getResources().getColor(R.color.common_bottom_smallline));
        // The lines start at margin and step (chartBottom - margin) / 4 with integer division;
        // with chartBottom 400 and margin 45 they fall at 45, 133, 221, 309 and 397, so the last
        // can sit up to 3 px above chartBottom.
        for (int i = 0; i < 5; i++) { //画5条横线
            canvas.drawLine(labelStartX, pointY, this.viewWidth - margin, pointY, paint);
            pointY = pointY
                    + ((this.chartBottom - margin) / 4);
        }
        // The tick marks are 12 px tall and rise from chartBottom at the plot's left and right
        // ends.
        canvas.drawLine(labelStartX + 5, this.chartBottom, labelStartX + 5, this.chartBottom
                - 12, tickPaint); // 左侧刻度
        canvas.drawLine(this.viewWidth - margin, this.chartBottom,
                this.viewWidth - margin, this.chartBottom - 12, tickPaint); // 右侧刻度
    }

    private void drawYLabels(Canvas canvas) {
        int pointY = margin;
        // Uses the same spacing as drawGrid, so label i lines up with grid line i; every entry is
        // drawn, not only the first five.
        for (int i = 0; i < yLabels.size(); i++) {
            // The baseline is lowered by a third of the text height so the text sits roughly
            // centred on its grid line.
            canvas.drawText(yLabels.get(i), padding, textHeight(textSize)
                    / 3 + pointY, textPaint);
            pointY = pointY
                    + ((this.chartBottom - this.margin) / 4);
        }
    }

    public void setData(List<Float> value1, List<Float> value2,
                        List<String> labels, List<String> yLabelsList) {

        try {
            this.xLabels = labels;
            this.values1 = value1;
            this.values2 = value2;
            this.yLabels = yLabelsList;

            float min = 0;
            float max = 0;
            float range = 0;
            int i;
            float pointX1 = 0;
            float pointY1 = 0;
            float pointX2 = 0;
            float pointY2 = 0;
            // New lists replace the old ones, and animX is reset below, so each call restarts the
            // reveal animation.
            this.points1 = new ArrayList<ChartPoint>(); // 折线1的全部直角坐标点
            this.points2 = new ArrayList<ChartPoint>(); // 折线2的全部直角坐标点
            this.drawnPoints1 = new ArrayList<ChartPoint>(); // 绘制的折现点1
            this.drawnPoints2 = new ArrayList<ChartPoint>(); // 绘制的折线点2
            // value2 may be null; only labels and value1 gate the build, but yLabelsList then
            // needs at least five entries.
            if ((labels != null) && (value1 != null)) {
                max = Float.parseFloat(yLabelsList.get(0).replaceAll("%", ""));
                min = Float.parseFloat(yLabelsList.get(4).replaceAll("%", ""));
                range = max - min;
                // Before layout chartBottom is 0 and the lists stay empty; in the XML constructor
                // the pre-draw pass then builds the points from the stored fields.
                if (this.chartBottom > 0) {
                    this.animX = labelStartX;
                    pointX1 = labelStartX;
                    pointX2 = labelStartX;
                    // This equals chartBottom, as the margin terms cancel.
                    int minValueY = margin + (this.chartBottom - this.margin);
                    if (value1 != null && value1.size() > 1) {
                        this.xStep1 = ((this.viewWidth - this.margin * 2)
                                - (this.padding * 2 + this.textPaint
                                .measureText("99%" + "   ")))
                                * 1.0F
                                / ((value1.size() - 1) * 1.0F);
                        for (i = 0; i < value1.size(); i++) {
                            ChartPoint cp = new ChartPoint();
                            // pointX1 is a float here, so steps accumulate without truncation,
                            // unlike the pre-draw pass.
                            cp.pointX = pointX1;

                            pointY1 = minValueY - (value1.get(i) - min) / range
                                    * (this.chartBottom - this.margin);
                            cp.pointY = pointY1;
                            this.points1.add(cp);
                            pointX1 += xStep1;
                        }
                    }
                    if (value2 != null && value2.size() > 1) {
                        this.xStep2 = ((this.viewWidth - this.margin * 2)
                                - (this.padding * 2 + this.textPaint
                                .measureText("99%" + "   ")))
                                * 1.0F
                                / ((value2.size() - 1) * 1.0F);
                        for (i = 0; i < value2.size(); i++) {
                            ChartPoint cp = new ChartPoint();
                            cp.pointX = pointX2;

                            pointY2 = minValueY - (value2.get(i) - min) / range
                                    * (this.chartBottom - this.margin);
                            cp.pointY = pointY2;
                            this.points2.add(cp);
                            pointX2 += xStep2;
                        }
                    }
                    invalidate();
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.points1.size() < 2) {
            return;
        }
        drawGrid(canvas);
        float cursorY1 = 0;
        float cursorY2 = 0;
        int i;


        // Collects the points from index 1 onward whose x has been reached, then interpolates on
        // the first segment still crossing animX. With x values 100, 300 and 500 and animX 350,
        // only 300 is collected and the cursor lies on the 300–500 segment.
        for (i = 1; i < this.points2.size(); i++) {
            if (this.animX >= this.points2.get(i).pointX) {
                this.drawnPoints2.add(this.points2.get(i));
            } else {
                cursorY2 = interpolate(this.points2.get(i - 1), this.points2.get(i), this.animX);
                break;
            }
        }
        for (i = 0; i < this.drawnPoints2.size(); i++) {
            // The first full segment starts at point 0, which is never added to the drawn list.
            if (i == 0) {
                canvas.drawLine(this.points2.get(0).pointX,
                        this.points2.get(0).pointY,
                        this.drawnPoints2.get(0).pointX,
                        this.drawnPoints2.get(0).pointY, this.bluePaint);
            } else {
                canvas.drawLine(this.drawnPoints2.get(i - 1).pointX,
                        this.drawnPoints2.get(i - 1).pointY,
                        this.drawnPoints2.get(i).pointX,
                        this.drawnPoints2.get(i).pointY, this.bluePaint);
            }
        }
        int size = this.drawnPoints2.size();
        if (this.points2.size() > 1) {
            // The partial segment runs from the last reached point, or from point 0 if none has
            // been reached, to (animX, cursorY2).
            if (this.drawnPoints2.size() == 0) {
                canvas.drawLine(this.points2.get(0).pointX,
                        this.points2.get(0).pointY, this.animX, cursorY2,
                        this.bluePaint);
            } else if (this.drawnPoints2.size() < this.points2.size() - 1) {
                canvas.drawLine(this.drawnPoints2.get(size - 1).pointX,
                        this.drawnPoints2.get(size - 1).pointY, this.animX, cursorY2,
                        this.bluePaint);
            }
        }
        for (i = 1; i < this.points1.size(); i++) {
            if (this.animX >= this.points1.get(i).pointX) {
                this.drawnPoints1.add(this.points1.get(i));
            } else {
                cursorY1 = interpolate(this.points1.get(i - 1), this.points1.get(i), this.animX);
                break;
            }
        }
        for (i = 0; i < this.drawnPoints1.size(); i++) {
            if (i == 0) {
                canvas.drawLine(this.points1.get(0).pointX,
                        this.points1.get(0).pointY,
                        this.drawnPoints1.get(0).pointX,
                        this.drawnPoints1.get(0).pointY, this.redPaint);
            } else {
                canvas.drawLine(this.drawnPoints1.get(i - 1).pointX,
                        this.drawnPoints1.get(i - 1).pointY,
                        this.drawnPoints1.get(i).pointX,
                        this.drawnPoints1.get(i).pointY, this.redPaint);
            }
        }
        if (this.points1.size() > 1) {
            size = this.drawnPoints1.size();
            if (this.drawnPoints1.size() == 0) {
                canvas.drawLine(this.points1.get(0).pointX,
                        this.points1.get(0).pointY, this.animX, cursorY1,
                        this.redPaint);
            } else if (this.drawnPoints1.size() < this.points1.size() - 1) {
                canvas.drawLine(this.drawnPoints1.get(size - 1).pointX,
                        this.drawnPoints1.get(size - 1).pointY, this.animX,
                        cursorY1, this.redPaint);
            }
        }
        drawXLabels(canvas);
        drawYLabels(canvas);
        // Redraws continue until animX reaches the right edge; the frame drawn at the clamped edge
        // requests no further frame.
        if (this.animX < this.viewWidth - margin) // 动画效果
            invalidate();
        this.animX += this.animStep;
        // Clamping keeps the final frame's cursor on the plot's right edge.
        if (this.animX > this.viewWidth - margin) {
            this.animX = (this.viewWidth - margin);
        }

        // Cleared because the next frame rebuilds them from the new animX.
        drawnPoints1.clear();
        drawnPoints2.clear();
    }

    public void setLine1Color(String line1Color) {
        if (this.redPaint != null) {
            // Expects hex digits without '#', such as "FF0000"; the colour shows on the next draw,
            // since no invalidate is requested here.
            this.redPaint.setColor(Color.parseColor("#" + line1Color));
        }
    }

    public void setLine2Color(String line2Color) {
        if (this.bluePaint != null) {
            this.bluePaint.setColor(Color.parseColor("#" + line2Color));
        }
    }

}
