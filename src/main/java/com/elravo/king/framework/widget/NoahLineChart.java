/*
 * Draws an animated line chart with a filled area under the line. setData stores values, x labels
 * and tooltips, chooses a scale mode, computes three y-axis label values and, once the view has a
 * plot height, maps each value to a pixel point. A pre-draw listener sets the geometry fields on
 * the first layout and maps the points too if data arrived before layout. onDraw then paints the
 * grid, filled area, line, markers and labels up to a sweep position that grows by one step per
 * frame, invalidating itself until the sweep reaches the right margin.
 */
package com.elravo.king.framework.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.elravo.ifa.app.standard.R;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.CommonUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class NoahLineChart extends View {
    private List<String> labels;
    private List<Float> values;
    private List<String> tooltips;
    private Paint fillPaint;
    private Paint linePaint;
    private Paint textPaint;
    private Paint pointPaint;
    private int textSize = 0;
    private int smallPadding = 0;
    /**
     * 998 when the non-negative values span a range, 999 when the maximum equals the smallest
     * non-negative value; set by setData and read by both point mappings.
     */
    private int scaleMode = 0;
    private int width = 0;
    /**
     * Bottom of the plot area, which is the view height minus 8dp and one line of text; the band
     * below it holds the x labels at viewHeight - 2.
     */
    private int height = 0;
    private int viewHeight = 0;
    /**
     * Horizontal distance between consecutive points: one sixth of the span between the margins,
     * so seven points reach from the left margin to the right margin.
     */
    private int xStep = 0;
    /**
     * Current x of the animated sweep; runs from margin up to width - margin, where it is clamped.
     */
    private int progressX = 0;
    private int animStep = 0;
    private Bitmap background;
    private Context context;
    private Bitmap dialogBitmap;
    private int margin = 0;
    /**
     * Keeps the pre-draw setup from running more than once, so points are not appended on every
     * later pre-draw pass.
     */
    private boolean initialized = false;
    private List<Point> points = new ArrayList();
    /**
     * Points after the first that the sweep has passed; rebuilt and cleared on every onDraw call.
     */
    private List<Point> visiblePoints = new ArrayList();
    private List<Float> axisValues = new ArrayList();

    public NoahLineChart(Context context) {
        this(context, null);
    }

    public NoahLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Pre-draw runs before each frame, but getWidth() stays 0 until layout, so the setup waits
        // for the first pass with a real size.
        this.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int index = 0;
            

                NoahLineChart.this.width = NoahLineChart.this.getWidth();
                if (NoahLineChart.this.width > 0) {
                    NoahLineChart.this.viewHeight = NoahLineChart.this.getHeight();
                    NoahLineChart.this.textSize = CommonUtil.dip2px(NoahLineChart.this.context, 8.0F);
                    NoahLineChart.this.height = NoahLineChart.this.viewHeight - CommonUtil.dip2px(NoahLineChart.this.context, 8.0F) - NoahLineChart.this.getTextHeight(NoahLineChart.this.textSize);
                    if (NoahLineChart.this.width > 0 && NoahLineChart.this.height > 0 && !NoahLineChart.this.initialized) {
                        NoahLineChart.this.margin = CommonUtil.dip2px(NoahLineChart.this.context, 15.0F);
                        NoahLineChart.this.smallPadding = CommonUtil.dip2px(NoahLineChart.this.context, 3.0F);
                        // Sweep step per frame: for a 990px span, 990 / 59 = 16px, so the sweep
                        // needs about 62 frames, the last step clamped to the end.
                        NoahLineChart.this.animStep = (NoahLineChart.this.width - NoahLineChart.this.margin * 2) / 59;
                        NoahLineChart.this.xStep = (NoahLineChart.this.width - NoahLineChart.this.margin * 2) / 6;
                        if (NoahLineChart.this.values != null && NoahLineChart.this.values.size() > 0) {
                            // The maximum starts at 0, so it never goes below 0; the minimum
                            // ignores negative values and stays Float.MAX_VALUE if none is
                            // non-negative.
                            Float maxInCome = 0.0F;
                            Float minIncome = Float.MAX_VALUE;

                            int fixY1;
                            int pointX;
                            Float income1;
                            for(fixY1 = 0; fixY1 < NoahLineChart.this.values.size(); ++fixY1) {
                                if (maxInCome < NoahLineChart.this.values.get(fixY1)) {
                                    maxInCome = NoahLineChart.this.values.get(fixY1);
                                }

                                if (minIncome > NoahLineChart.this.values.get(fixY1) && NoahLineChart.this.values.get(fixY1) >= 0.0F) {
                                    minIncome = NoahLineChart.this.values.get(fixY1);
                                }
                            }

                            // Y of the maximum value: one eighth of the plot height below the top
                            // margin.
                            fixY1 = NoahLineChart.this.margin + (NoahLineChart.this.height - NoahLineChart.this.margin) / 8;
                            pointX = NoahLineChart.this.margin;

                            for(index = 0; index < NoahLineChart.this.values.size(); ++index) {
                                Point p = new Point();
                                p.x = pointX;
                                income1 = Float.valueOf(0.0F);
                                // Negative values are plotted as if they were 0.
                                if (NoahLineChart.this.values.get(index) >= 0.0F) {
                                    income1 = maxInCome - NoahLineChart.this.values.get(index);
                                } else {
                                    income1 = maxInCome - 0.0F;
                                }

                                // Maps a value so the maximum sits at fixY1 and the minimum two
                                // eighths lower; e.g. max 10, min 4, eighth 50, fixY1 80: value 7
                                // gives 3 / 3 * 50 + 80 = 130.
                                if (NoahLineChart.this.scaleMode == 998) {
                                    p.y = (int)(income1 / ((maxInCome - minIncome) / 2.0F) * ((NoahLineChart.this.height - NoahLineChart.this.margin) / 8) + fixY1);
                                } else {
                                    // In the flat mode a value equal to the maximum lands on the
                                    // plot bottom; only a value below it (a negative when the
                                    // maximum is positive) rises to the first quarter line.
                                    if (income1 > 0.0F) {
                                        p.y = NoahLineChart.this.margin + (NoahLineChart.this.height - NoahLineChart.this.margin) / 4;
                                    } else {
                                        p.y = NoahLineChart.this.height;
                                    }
                                }

                                pointX += NoahLineChart.this.xStep;
                                NoahLineChart.this.points.add(p);
                            }

                            NoahLineChart.this.invalidate();
                        }

                        // Restarts the sweep at the left margin; onDraw advances it from here.
                        NoahLineChart.this.progressX = NoahLineChart.this.margin;
                        NoahLineChart.this.initPaints();
                        NoahLineChart.this.initialized = true;
                    }
                }


                // Returning true lets the current drawing pass go ahead.
                return true;
            }
        });
        this.setWillNotDraw(false);
    }

    private int getTextHeight(float size) {
        Paint paint = new Paint();
        paint.setTextSize(size);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Full line height from ascent to descent, rounded up to whole pixels.
        return (int)Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    }

    private int centerTextX(int x, String text) {
        Paint paint = new Paint();
        paint.setTextSize(this.textSize);
        int textWidth = (int)paint.measureText(text);
        // Left x that centres the text on x: a label 40px wide centred on 200 starts at 180.
        return x - textWidth / 2;
    }

    // Y on the line through start and end at the given x; 0 when x lies beyond end
    private int interpolateY(Point start, Point end, int x) {
        int startX = start.x;
        int startY = start.y;
        int endX = end.x;
        int endY = end.y;
        if (x <= end.x) {
            float deltaY = end.y - start.y;
            float factorY = 1.0F;
            float deltaX = end.x - start.x;
            float factorX = 1.0F;
            float offsetX = x - end.x;
            float slope = factorY * deltaY / (factorX * deltaX);
            // Example: start (30,100), end (80,200), x 55 gives slope 2, offset -25, y 150.
            float y = end.y + slope * offsetX;
            return (int)y;
        } else {
            return 0;
        }
    }

    private void initPaints() {
        this.fillPaint = new Paint();
        this.textPaint = new Paint();
        this.textPaint.setAntiAlias(true);
        this.textPaint.setColor(this.context.getResources().getColor(R.color.common_black_666));
        this.textPaint.setTextSize(this.textSize);
        this.linePaint = new Paint();
        this.linePaint.setStrokeWidth(4.0F);
        this.linePaint.setStrokeJoin(Paint.Join.BEVEL);
        this.linePaint.setAntiAlias(true);
        this.linePaint.setColor(this.context.getResources().getColor(R.color.red_line));
        this.pointPaint = new Paint();
        this.pointPaint.setAntiAlias(true);
        this.pointPaint.setColor(this.context.getResources().getColor(R.color.cicle));
        Bitmap chartBg = BitmapFactory.decodeResource(this.getResources(), R.drawable.chart_bg);
        Bitmap dialogBg = BitmapFactory.decodeResource(this.getResources(), R.drawable.chart_dialog);
        // Scaled to the plot size so the shader covers the filled area with one copy of the image;
        // CLAMP extends its edge pixels past that.
        this.background = Bitmap.createScaledBitmap(chartBg, this.width, this.height, true);
        this.dialogBitmap = Bitmap.createScaledBitmap(dialogBg, CommonUtil.dip2px(this.context, 52.0F), CommonUtil.dip2px(this.context, 26.0F), true);
        chartBg.recycle();
        dialogBg.recycle();
        BitmapShader shader = new BitmapShader(this.background, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        this.fillPaint.setAntiAlias(true);
        // Alpha 150 of 255 leaves the fill partly transparent over the grid.
        this.fillPaint.setAlpha(150);
        this.fillPaint.setShader(shader);
    }

    private void drawXLabels(Canvas canvas) {
        int x = this.margin;

        for(int i = 0; i < this.labels.size(); ++i) {
            // Labels follow the point columns: the first starts at the left margin, the seventh
            // ends at the right margin, the others are centred on their column.
            if (i == 0) {
                canvas.drawText(this.labels.get(i), x, this.viewHeight - 2, this.textPaint);
            } else if (i == 6) {
                canvas.drawText(this.labels.get(i), this.width - this.margin - this.textPaint.measureText(this.labels.get(i)), this.viewHeight - 2, this.textPaint);
            } else {
                int centerX = this.centerTextX(x, this.labels.get(i));
                canvas.drawText(this.labels.get(i), centerX, this.viewHeight - 2, this.textPaint);
            }

            x += this.xStep;
        }

    }

    private void drawGrid(Canvas canvas) {
        Paint gridPaint = new Paint();
        int lineY = this.margin;
        int columnX = this.margin;
        gridPaint.setStrokeWidth(1.0F);
        gridPaint.setStrokeJoin(Paint.Join.BEVEL);
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(this.context.getResources().getColor(R.color.grid_line));

        int i;
        // Eight horizontal lines, one every eighth of the plot height below the top margin, the
        // last at the plot bottom.
        for(i = 0; i < 8; ++i) {
            lineY += (this.height - this.margin) / 8;
            // Lines for i = 1, 3 and 5 are the quarter lines where drawYLabels writes its values,
            // so they start further right to leave room for that text.
            if (i % 2 != 0 && i != 7) {
                float x = this.margin + this.smallPadding * 2;
                canvas.drawLine(this.textPaint.measureText("") + x, lineY, this.width - this.margin, lineY, gridPaint);
            } else {
                canvas.drawLine(this.margin, lineY, this.width - this.margin, lineY, gridPaint);
            }
        }

        // Only the five inner columns get vertical lines; the outer two lie on the margins.
        for(i = 0; i < 5; ++i) {
            columnX += (this.width - this.margin * 2) / 6;
            canvas.drawLine(columnX, this.margin, columnX, this.height, gridPaint);
        }

    }

    private void drawYLabels(Canvas canvas) {
        int top = this.margin;
        int y = top + (this.height - this.margin) / 4;
        DecimalFormat format = new DecimalFormat("");

        // y moves down one quarter of the plot height per label, so the three values sit on the
        // first, second and third quarter lines.
        for(int i = 0; i < this.axisValues.size(); y += (this.height - this.margin) / 4) {
            String text = format.format(this.axisValues.get(i));
            // Adding a third of the text height to the baseline moves the text down so it sits on
            // its grid line.
            canvas.drawText(text, this.margin + this.smallPadding, this.getTextHeight(this.textSize) / 3 + y,
                    this.textPaint);
            ++i;
        }

    }

    public void setData(List<Float> values, List<String> labels, List<String> tooltips) {
        this.labels = labels;
        this.values = values;
        this.tooltips = tooltips;
        Float maxInCome = 0.0F;
        Float minIncome = Float.MAX_VALUE;
        this.points = new ArrayList();
        this.visiblePoints = new ArrayList();
        this.axisValues = new ArrayList();
        // With null labels or values the lists stay empty and onDraw, which needs at least two
        // points, draws nothing.
        if (labels != null && values != null) {
            int startY;
            int startX;
            for(startY = 0; startY < this.values.size(); ++startY) {
                if (maxInCome < values.get(startY)) {
                    maxInCome = values.get(startY);
                }

                if (minIncome > values.get(startY) && values.get(startY) >= 0.0F) {
                    minIncome = values.get(startY);
                }
            }

            // 999: all values equal (flat line), 998: scaled between min and max
            if (maxInCome.floatValue() == minIncome.floatValue()) {
                this.scaleMode = 999;
            } else {
                this.scaleMode = 998;
            }

            // The labels follow the scaled mapping, where each quarter line is one half-range
            // further down; e.g. max 10, min 4 give 7, 1 and -5.
            if (this.scaleMode == 998) {
                this.axisValues.add(maxInCome - (maxInCome - minIncome) / 2.0F);
                this.axisValues.add(maxInCome - (maxInCome - minIncome) / 2.0F * 3.0F);
                this.axisValues.add(maxInCome - (maxInCome - minIncome) / 2.0F * 5.0F);
            } else {
                // Flat mode labels the quarter lines as fractions of the maximum: 12 gives 12, 10
                // and 8.
                this.axisValues.add(maxInCome);
                this.axisValues.add(maxInCome - maxInCome / 6.0F);
                this.axisValues.add(maxInCome - maxInCome / 3.0F);
            }

            // Height is set only by the pre-draw listener, so before layout the points are left
            // for that listener to build.
            if (this.height > 0) {
                this.progressX = this.margin;
                int fixY1 = this.margin + (this.height - this.margin) / 8;
                startY = this.margin;

                for(startX = 0; startX < values.size(); ++startX) {
                    Point p = new Point();
                    p.x = startY;
                    Float income = Float.valueOf(0.0F);
                    if (values.get(startX) >= 0.0F) {
                        income = maxInCome - values.get(startX);
                    } else {
                        income = maxInCome - 0.0F;
                    }
                    if (this.scaleMode == 998) {
                        p.y = (int)(income / ((maxInCome - minIncome) / 2.0F) * ((this.height - this.margin) / 8) + fixY1);
                        LogUtil.debug("", p.y + "");
                    } else {
                        if (income > 0.0F) {
                            p.y = this.margin + (this.height - this.margin) / 4;
                        } else {
                            p.y = this.height;
                        }
                    }

                    startY += this.xStep;
                    this.points.add(p);
                }

                this.invalidate();
            }

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int lineEndY = 0;
        // At least two points are needed, since the sweep interpolates between a point and the one
        // before it.
        if (this.points.size() >= 2) {
            this.drawGrid(canvas);
            Path path = new Path();
            path.moveTo(this.points.get(0).x, this.points.get(0).y);

            // collect the points already passed by the animated sweep
            for(int i = 1; i < this.points.size(); ++i) {
                // The first point whose x is beyond the sweep stops the scan; the line ends at the
                // sweep's y on the segment leading to that point, e.g. sweep 55 between (30,100)
                // and (80,200) ends at y 150.
                if (this.progressX < this.points.get(i).x) {
                    lineEndY = this.interpolateY(this.points.get(i - 1), this.points.get(i), this.progressX);
                    break;
                }

                this.visiblePoints.add(this.points.get(i));
            }

            int index;
            for(index = 0; index < this.visiblePoints.size(); ++index) {
                path.lineTo(this.visiblePoints.get(index).x, this.visiblePoints.get(index).y);
            }

            // Fewer visible points than points after the first means the sweep is mid-chart, so
            // the area is cut off vertically at the sweep instead of at the right margin.
            if (this.visiblePoints.size() < this.points.size() - 1) {
                path.lineTo(this.progressX, lineEndY);
                path.lineTo(this.progressX, this.height);
            } else {
                path.lineTo(this.width - this.margin, this.height);
            }

            // The outline runs back along the plot bottom to the left margin and up to the top
            // margin before closing at the first point.
            path.lineTo(this.margin, this.height);
            path.lineTo(this.margin, this.margin);
            path.close();
            canvas.drawPath(path, this.fillPaint);

            for(index = 0; index < this.visiblePoints.size(); ++index) {
                if (index == 0) {
                    // The first visible segment starts at the first point, which is never in
                    // visiblePoints.
                    canvas.drawLine(this.points.get(0).x, this.points.get(0).y, this.visiblePoints.get(0).x, this.visiblePoints.get(0).y, this.linePaint);
                } else {
                    canvas.drawLine(this.visiblePoints.get(index - 1).x, this.visiblePoints.get(index - 1).y, this.visiblePoints.get(index).x, this.visiblePoints.get(index).y, this.linePaint);
                }
            }

            index = this.visiblePoints.size();
            if (this.visiblePoints.size() == 0) {
                // Before the sweep passes the second point, the only line is the partial segment
                // from the first point.
                canvas.drawLine(this.points.get(0).x, this.points.get(0).y, this.progressX, lineEndY, this.linePaint);
            } else if (this.visiblePoints.size() < this.points.size() - 1) {
                canvas.drawLine(this.visiblePoints.get(index - 1).x, this.visiblePoints.get(index - 1).y, this.progressX, lineEndY, this.linePaint);
            }

            this.pointPaint.setColor(this.context.getResources().getColor(R.color.red_line));
            canvas.drawCircle(this.points.get(0).x, this.points.get(0).y, CommonUtil.dip2px(this.context, 3.0F), this.pointPaint);

            for(int i = 0; i < this.visiblePoints.size(); ++i) {
                // Index size - 2 of visiblePoints is the last point of the chart, which gets a
                // ringed marker, the dialog image and the last tooltip.
                if (i == this.points.size() - 2) {
                    this.pointPaint.setColor(this.context.getResources().getColor(R.color.red_line));
                    canvas.drawCircle(this.visiblePoints.get(i).x, this.visiblePoints.get(i).y, CommonUtil.dip2px(this.context, 4.0F), this.pointPaint);
                    this.pointPaint.setColor(this.context.getResources().getColor(R.color.white));
                    canvas.drawCircle(this.visiblePoints.get(i).x, this.visiblePoints.get(i).y, CommonUtil.dip2px(this.context, 2.0F), this.pointPaint);
                    // The dialog's right edge sits at the point and its bottom 14dp above it.
                    canvas.drawBitmap(this.dialogBitmap, this.visiblePoints.get(i).x - this.dialogBitmap.getWidth(), this.visiblePoints.get(i).y - CommonUtil.dip2px(this.context, 14.0F) - this.dialogBitmap.getHeight(), new Paint());
                    Paint tooltipPaint = new Paint();
                    tooltipPaint.setAntiAlias(true);
                    tooltipPaint.setTextSize(CommonUtil.dip2px(this.context, 12.0F));
                    tooltipPaint.setColor(this.context.getResources().getColor(R.color.white));
                    float textWidth = tooltipPaint.measureText("");
                    // The text starts at the dialog's left edge plus half of what the dialog width
                    // leaves after the measured text width, with its baseline 26dp above the
                    // point.
                    int textX = (int)(this.visiblePoints.get(i).x - this.dialogBitmap.getWidth() + (this.dialogBitmap.getWidth() - textWidth) / 2.0F);
                    int textY = this.visiblePoints.get(i).y - CommonUtil.dip2px(this.context, 26.0F);
                    canvas.drawText(this.tooltips.get(this.tooltips.size() - 1), textX, textY, tooltipPaint);
                } else {
                    this.pointPaint.setColor(this.context.getResources().getColor(R.color.red_line));
                    canvas.drawCircle(this.visiblePoints.get(i).x, this.visiblePoints.get(i).y, CommonUtil.dip2px(this.context, 3.0F), this.pointPaint);
                }
            }

            this.drawXLabels(canvas);
            this.drawYLabels(canvas);
            // Requests the next frame only while the sweep is short of the right margin; the frame
            // drawn at the clamped end makes no request, which ends the animation.
            if (this.progressX < this.width - this.margin) {
                this.invalidate();
            }

            this.progressX += this.animStep;
            if (this.progressX > this.width - this.margin) {
                this.progressX = this.width - this.margin;
            }

            // Cleared so the next frame rebuilds the visible points for the new sweep position.
            this.visiblePoints.clear();
        }

    }
}
