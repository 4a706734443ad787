/*
 * Draws a pie chart of InvestPieModel slices inside a colored ring and reports which slice the
 * user taps. onLayout derives the center, radius and pie bounds from the measured size. onDraw
 * paints the ring, a white disc and the slices clockwise from twelve o'clock. onTouch turns a
 * short tap inside the disc into an angle on the same clockwise-from-top scale, and
 * dispatchSliceClick matches that angle to the cumulative slice sweeps and calls the listener
 * given to setOnPieClickListener. setData replaces the models and highlight color and triggers a
 * redraw.
 */
package com.elravo.ifa.app.standard.ui.invest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.InvestPieModel;

public class PinChart extends View implements View.OnTouchListener {
	/**
	 * Default data until setData is called: two models constructed with 0 and 360.
	 */
	InvestPieModel pieModels[] = new InvestPieModel[] {
			new InvestPieModel(0), new InvestPieModel(360) };
	private int radius;
	/**
	 * Gap in pixels between the pie edge and the outer ring; it is also subtracted from half the
	 * width to get the radius.
	 */
	private int padding = 12;
	private int centerX;
	private int centerY;
	private RectF pieBounds;
	private Paint[] slicePaints;
	private int viewHeight;
	private int viewWidth;
	private OnPieClickListener pieClickListener;
	private int downX;
	private int downY;
	private int upX;
	private int upY;
	private int absDownDx;
	private int absDownDy;
	private int touchAbsDx;
	private int touchAbsDy;
	private int touchDx;
	private int touchDy;
	/**
	 * This is a color resource id, not a color value; onDraw resolves it through
	 * getResources().getColor.
	 */
	private int highlightColor=R.color.main_color_lightblue;
	public PinChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this constructor registers the view as its own touch listener; the one-argument
		// constructor does not.
		setOnTouchListener(this);
	}

	/**
	 * 计算用户按下位置的角度
	 * 
	 * @param touchAbsDx
	 *            点击位置相对于圆心X坐标的偏移绝对值
	 * @param touchAbsDy
	 *            点击位置相对于圆心Y坐标的偏移绝对值
	 * @param touchDx
	 *            点击位置相对于圆心X坐标的偏移
	 * @param touchDy
	 *            点击位置相对于圆心Y坐标的偏移
	 * @return 点击位置的角度
	 */
	protected double computeTouchAngle(int touchAbsDx, int touchAbsDy,
			int touchDx, int touchDy) {
		// The angle runs clockwise from straight up, with touchDy positive above the center:
		// straight up gives 0, right gives 90 (atan of x/0), down gives 180 and left gives 270.
		// Example: 30 px right and 30 px below gives dx=30, dy=-30, so 90 + atan(30/30) = 135. A
		// touch exactly at the center computes 0/0, so the result is NaN and no slice matches.
		double slicePosAngle = 0;
		if (touchDx > 0 && touchDy < 0)
			slicePosAngle = 90 + Math.toDegrees(Math.atan(touchAbsDy
					/ (double) touchAbsDx));
		else if (touchDx <= 0 && touchDy <= 0)
			slicePosAngle = 180 + Math.toDegrees(Math.atan(touchAbsDx
					/ (double) touchAbsDy));
		else if (touchDx < 0 && touchDy >= 0)
			slicePosAngle = 270 + Math.toDegrees(Math.atan(touchAbsDy
					/ (double) touchAbsDx));
		else
			slicePosAngle = Math.toDegrees(Math.atan(touchAbsDx
					/ (double) touchAbsDy));
		return slicePosAngle;
	}

	/***
	 * 根据点击位置的角度判断用户点击了哪个扇形部分
	 * 
	 * @param touchSliceAngle
	 *            用户点击位置的角度
	 */
	protected void dispatchSliceClick(double touchSliceAngle) {
		float angle = (float) touchSliceAngle;
		// Each slice owns the open range (start, start+sweep) of the cumulative sweeps. With
		// sweeps 90 and 270 the ranges are (0,90) and (90,360), so 135 selects the second model.
		// An angle exactly on a boundary matches no slice because both comparisons are strict.
		float startAngle = 0;
		float endAngle = pieModels[0].investSweepAngle;
		for (int i = 0; i < pieModels.length; i++) {
			if (angle > startAngle
					&& angle < endAngle) {// 找到点击区域
				pieClickListener.onPieClick(pieModels[i]);
				break;
			}
			startAngle += pieModels[i].investSweepAngle;
			// Keeps the look-ahead index inside the array on the last pass.
			if (i + 1 < pieModels.length) {
				endAngle = startAngle + pieModels[i + 1].investSweepAngle;
			}
		}
	}

	
	public PinChart(Context context) {
		super(context);
		// Fixed 280x280 bounds, used until onLayout replaces them with bounds from the real size.
		pieBounds=new RectF(0, 0, 280, 280);
	}

	public void setData(InvestPieModel[] pieModels,int highlightColor){
		this.pieModels=pieModels;
		this.highlightColor=highlightColor;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);
		
		//根据实际数据源格式化画笔颜色
		slicePaints = new Paint[pieModels.length];
		for (int i = 0; i < pieModels.length; ++i) {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.parseColor(pieModels[i].color));
			slicePaints[i] = paint;
		}
		
		//画高亮外圈
		Paint highlightPaint = new Paint();
		highlightPaint.setAntiAlias(true);
		highlightPaint.setStyle(Paint.Style.FILL);
		highlightPaint.setColor(getResources().getColor(highlightColor));
		// The outer ring is a full circle padding px wider than the pie; the white disc drawn next
		// covers all of it except that border.
		canvas.drawCircle(centerX, centerY, radius + (padding), highlightPaint);
		
		//画中心白色圆
		highlightPaint.setColor(getResources().getColor(R.color.main_color_white));
		canvas.drawCircle(centerX, centerY, radius, highlightPaint);
		
		//画饼
		float start = 270;//起始点是在270度的位置，也就是圆的正上方
		float totalSweepAngle=0;
		for (int i = 0; i < pieModels.length; i++) {
			InvestPieModel ppm = pieModels[i];
			canvas.drawArc(pieBounds, start, ppm.investSweepAngle, true,
					slicePaints[i]);
			totalSweepAngle+=ppm.investSweepAngle;
			// The next start is (270 + total) mod 360. With sweeps 90 and 270 the first arc starts
			// at 270, and then a total of 90 gives a start of 0.
			if(totalSweepAngle<90){
				start=270+totalSweepAngle;
			}else{
				start=totalSweepAngle-90;
			}
		}
		
		//当饼为0时，画竖线
		if(pieModels[0].investSweepAngle==0){
			highlightPaint.setStrokeWidth(3f);
			highlightPaint.setColor(Color.parseColor(pieModels[0].color));
			canvas.drawLine(centerX, centerY, centerX, padding, highlightPaint);
		}
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Geometry is recomputed only when the layout changes, and the radius comes from the width
		// alone. Example: width 300 gives centerX 150 and radius 138, so the ring reaches 150.
		if (changed) {
			viewHeight = getMeasuredHeight();// 控件的高度
			viewWidth = getMeasuredWidth();// 控件的宽度
			centerX = viewWidth / 2;// 饼状图的中心点X坐标
			radius = viewWidth / 2 - padding;// 饼状图的半径
			centerY = viewHeight / 2;// 饼状图的中心点Y坐标
			pieBounds = new RectF(centerX - radius, centerY - radius, centerX + radius,
					centerY + radius);// 设置饼状图的内接矩形
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:// 从按下到抬起是个连贯的过程
			downX = (int) event.getX();
			downY = (int) event.getY();
			absDownDx = Math.abs(downX - centerX);
			absDownDy = Math.abs(downY - centerY);
			touchAbsDx = Math.abs(downX - centerX);
			touchAbsDy = Math.abs(downY - centerY);
			touchDx = downX - centerX;
			// Y is flipped so that touchDy is positive above the center, as computeTouchAngle
			// expects.
			touchDy = centerY - downY;
			break;
		case MotionEvent.ACTION_UP:
			upX = (int) event.getX();// 获取用户在控件上触屏的横坐标
			upY = (int) event.getY();// 获取用户在控件上触屏的纵坐标
			boolean isClick = false;// 判断用户的点击是否是click类型
			// A squared distance under 25 means the finger moved less than 5 px between down and
			// up.
			if ((upX - downX) * (upX - downX) + (upY - downY) * (upY - downY) < 25) {
				isClick = true;
			}
			// Uses the down point, which must lie strictly inside the pie radius; taps on the ring
			// or outside it are ignored.
			if (absDownDx * absDownDx + absDownDy * absDownDy < radius * radius) {// 按下的点在饼图圈内
				if (isClick) {
					double touchSliceAngle = computeTouchAngle(touchAbsDx,
							touchAbsDy, touchDx, touchDy);
					dispatchSliceClick(touchSliceAngle);
				}
			}
			break;
		}
		// Returning true for every event keeps the view receiving the ACTION_UP that follows its
		// ACTION_DOWN.
		return true;
	}

	public void setOnPieClickListener(OnPieClickListener pieClickListener) {
		this.pieClickListener = pieClickListener;
	}
	
}
