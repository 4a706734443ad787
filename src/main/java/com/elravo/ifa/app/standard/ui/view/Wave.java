/*
 * Draws two filled sine waves, a back one and a front one, and animates them by shifting their
 * phase. setWaveParams turns levels 1 to 3 into a scale, a height and a speed, and applyPaints
 * copies the chosen colours into the paints. Geometry is measured on the first window focus. While
 * the window is not GONE, a RedrawTask loop advances both phases, rebuilds the paths and
 * invalidates about every 24 ms, and onDraw then paints the back path under the front path.
 */
package com.elravo.ifa.app.standard.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.elravo.ifa.app.standard.R;

class Wave extends View {
	private final int frontSpacing = 12; //前景波浪间隔
	private final int backSpacing = 12;// 背景波浪间隔
	private final float amplitudeLarge = 1.5f;
	private final float amplitudeMedium = 1f;
	private final float amplitudeSmall = 0.5f;
	private final float speedSlow = 0.2f;
	private final float speedMedium = 0.2f;
	private final float speedFast = 0.2f;
	private final int sampleCount = 24;  //重绘间隔(毫秒)
	private final float stepWidth = 50f;  //采样步长
	private float speed;   //速率
	private int right;
	private int left;
	private int bottom;
	private int amplitude; // 振幅
	private float backPhase;  //背景相移
	private float frontPhase;  //前景相移
	private float endX;
	private float waveScale;
	private float pixelWidth;
	private double omega; //角频率
	private final double fullCycle = 4.71238898038469;
	private Path frontPath = new Path();
	private Path backPath = new Path();
	private Paint frontPaint = new Paint();
	private Paint backPaint = new Paint();
	private int frontColor;
	private int backColor;
	private RedrawTask redrawTask;

	/**
	 * 设置波纹参数,各参数范围1-3
	 * @param amplitude 波长比例
	 * @param spacing 振幅
	 * @param speed 速率
	 */
	public void setWaveParams(int amplitude ,int spacing,int speed){
		// Levels map as follows: amplitude 1, 2 or 3 gives a scale of 1.5, 1 or 0.5; spacing 1 or
		// 2 gives a 12 px amplitude and spacing 3 gives 24; speeds 1 to 3 all give 0.2. Any other
		// value yields 0.
		waveScale = amplitudeFor(amplitude);
		this.amplitude = spacingFor(spacing);
		this.speed = speedFor(speed);
		// Starts the back wave ahead of the front by amplitude * 0.4 radians, for example 4.8 for
		// a 12 px amplitude. Both phases then grow by the same speed, so the gap stays fixed.
		backPhase = this.amplitude *0.4f;
		// The height is twice the amplitude because each wave's y runs from 0 to 2 * amplitude;
		// for example, spacing 1 gives 24 px.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.amplitude * 2));
	}

	public void setFrontColor(int color){
		this.frontColor = color;
	}

	public void setBackColor(int color){
		this.backColor = color;
	}

	public Paint getFrontPaint() {
		return frontPaint;
	}

	public Paint getBackPaint() {
		return backPaint;
	}

	private float amplitudeFor(int size){
		switch (size){
			case 1:
				return amplitudeLarge;
			case 2:
				return amplitudeMedium;
			case 3:
				return amplitudeSmall;
			default:
				return 0f;
		}
	}

	private int spacingFor(int size){
		switch (size){
			case 1:
			case 2:
				return frontSpacing;
			case 3:
				return backSpacing * 2;
			default:
				return 0;
		}
	}

	private float speedFor(int speed){
		switch (speed){
			case 1:
			case 2:
			case 3:
				return speedMedium;
			default:
				return 0f;
		}
	}

	public Wave(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.waveViewStyle);
	}

	public Wave(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Must run after setFrontColor and setBackColor, because the paints only take the colours when
	 * this is called.
	 */
	public void applyPaints(){
		frontPaint.setColor(frontColor);
		frontPaint.setStyle(Paint.Style.FILL);   //画笔设为填充模式
		frontPaint.setAntiAlias(true);
		backPaint.setColor(backColor);
		backPaint.setStyle(Paint.Style.FILL);
		backPaint.setAntiAlias(true);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(backPath, backPaint);
		canvas.drawPath(frontPath, frontPaint);
	}

	private void updatePaths(){
		frontPath.reset();
		backPath.reset();
		advancePhase();
		int sampleWidth;
		frontPath.moveTo(left, bottom);
		sampleWidth = 0;
		float y;
		while (true) {
			if (sampleWidth > endX)
				break;
			// y = amplitude * (1 + sin(...)) stays between 0 and 2 * amplitude. x steps by 50 up
			// to endX, which is one step past the right edge, so the last point lies beyond that
			// edge.
			y = (float) (amplitude + amplitude * Math.sin(omega * sampleWidth + frontPhase));
			frontPath.lineTo(sampleWidth, y);

			sampleWidth += 50;
		}
		// Dropping the shape to the bottom corners closes it, so FILL paints the area under the
		// wave.
		frontPath.lineTo(right, bottom);

		backPath.moveTo(left, bottom);
		sampleWidth = 0;
		while (true) {
			if (sampleWidth > endX)
				break;
			y = (float) (amplitude + amplitude * Math.sin(omega * sampleWidth + backPhase));
			backPath.lineTo(sampleWidth, y);
			sampleWidth += 50;
		}
		backPath.lineTo(right, bottom);
	}

	private void updateGeometry() {
		if(getWidth() == 0){
			return;
		}
		pixelWidth = getWidth() * waveScale;
		left = getLeft();
		right = getRight();
		bottom = getBottom() + 2;
		endX = right + stepWidth;
		// Spreads fullCycle radians over pixelWidth pixels; for example, a 1080 px view at scale
		// 1.5 gives pixelWidth 1620. Until this runs, omega and endX are 0, so each path has only
		// one sample, at x = 0.
		omega = fullCycle / pixelWidth;
	}

	private void advancePhase(){
		if (backPhase > Float.MAX_VALUE)
			backPhase = 0;
		else
			backPhase += speed;

		if (frontPhase > Float.MAX_VALUE)
			frontPhase = 0;
		else
			frontPhase += speed;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus && pixelWidth==0) {
			updateGeometry();
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (View.GONE != visibility) {
			// Removing the old task first keeps a single redraw loop alive across repeated
			// visibility changes.
			removeCallbacks(redrawTask);
			redrawTask = new RedrawTask();
			post(redrawTask);
		} else {
			removeCallbacks(redrawTask);
		}
	}

	private class RedrawTask implements Runnable {
		@Override
		public void run() {
			long startTime;
			long useTime;
			long sleepTime;
			synchronized (Wave.this) {
				startTime = System.currentTimeMillis();
				updatePaths();
				invalidate();
				useTime = System.currentTimeMillis() - startTime;
				// Subtracts the time spent building paths from the 24 ms target and clamps at 0,
				// so a slow frame reposts at once.
				sleepTime = sampleCount - useTime;
				postDelayed(this, sleepTime >= 0? sleepTime : 0);
			}
		}
	}

}
