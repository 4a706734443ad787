/*
 * A freehand drawing view: touch events add line segments to one shared Path, and onDraw paints an
 * optional centered text and then that path with the same Paint. onTouchEvent builds a dirty
 * rectangle from the previous point, the batched historical points and the current point, then
 * invalidates only that area plus a margin. setLayout must be called before any text is drawn,
 * because text placement is measured against the parent view's size.
 */
package com.bellenia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class PaintView  extends View  {

	/**
	 * Shared by text and strokes: black, 10px round-joined stroke, 180px text, with a
	 * zero-saturation color filter so any color set later is drawn in gray.
	 */
	private Paint paint = new Paint();
    
    private Path path = new Path();
    
    private float lastX;
    private float lastY;
    
    /**
     * Bounding box of the current move batch; resetRect rebuilds it on each move or up event and
     * expandRect widens it.
     */
    private final RectF dirtyRect = new RectF();
    
    private ViewGroup parentView;
    private TouchListener listener;
    
    private String text;
    private String saveDir = Environment.getExternalStorageDirectory() + "/nyf_plugin/";;
    
	public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(10f);
        paint.setTextSize(180f);
        
        ColorMatrix cm = new ColorMatrix();   
        cm.setSaturation(0);   
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);   
        paint.setColorFilter(filter);  
    }
    
    /**
     * Only one side per axis can move, because resetRect already made left ≤ right and top ≤
     * bottom, so a point can't be both left of left and right of right.
     */
    private void expandRect(float eventX, float eventY) {
    	if (eventX < dirtyRect.left) {
    		dirtyRect.left = eventX;
    	} else if (eventX > dirtyRect.right) {
    		dirtyRect.right = eventX;
    	}
    	
    	if (eventY < dirtyRect.top) {
    		dirtyRect.top = eventY;
    	} else if (eventY > dirtyRect.bottom) {
    		dirtyRect.bottom = eventY;
    	}
    }
    
    private void drawText(Canvas canvas) {
    	if (null != text) {
    		float strokeWidth = paint.getStrokeWidth();
    		paint.setStrokeWidth(strokeWidth);
    		
    		Rect rect = new Rect();
    		paint.getTextBounds(text, 0, text.length(), rect);
    		
    		float x = 0f;
    		// Text wider than the parent starts at x = 0 rather than at a negative offset; the
    		// subtraction is done in ints, so an odd gap rounds down.
    		if (rect.width() < parentView.getWidth()) {
    			x = (parentView.getWidth() - rect.width()) / 2;
    		}
    		// y is the text baseline: e.g. parent height 1000 and text bounds height 200 give 1000
    		// - 400 = 600, which places the text near the vertical middle.
    		float y = parentView.getHeight() - (parentView.getHeight() - rect.height()) / 2;
    		canvas.drawText(this.text, x, y, paint);
    		
    		paint.setStrokeWidth(strokeWidth);
    	}
    }
    
    private void log(String msg) {
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	// Text is drawn first, so strokes are painted over it.
    	drawText(canvas);
        canvas.drawPath(this.path, this.paint);
    }

    /**
     * 重置脏区域。
     */
    private void resetRect(float eventX, float eventY) {
        dirtyRect.left = Math.min(this.lastX, eventX);
        dirtyRect.right = Math.max(this.lastX, eventX);
        dirtyRect.top = Math.min(this.lastY, eventY);
        dirtyRect.bottom = Math.max(this.lastY, eventY);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
    	float eventX = event.getX();
        float eventY = event.getY();
        // The listener fires for every event, including ones this view then ignores.
        if (null != listener) {
        	listener.onTouched();
        }
        
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
	        // Each down starts a new subpath; earlier strokes stay in path and keep being redrawn.
	        this.path.moveTo(eventX, eventY);
	        this.lastX = eventX;
	        this.lastY = eventY;
	        break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_MOVE:
        	resetRect(eventX, eventY);
            // Historical points are the samples batched between this event and the previous one;
            // adding them keeps fast strokes smooth and inside the invalidated area.
            for (int i = 0; i < event.getHistorySize(); i++) {
            	float historicalX = event.getHistoricalX(i);
            	float historicalY = event.getHistoricalY(i);
            	expandRect(historicalX,historicalY);
            	this.path.lineTo(historicalX, historicalY);
            }
            this.path.lineTo(eventX, eventY);
            
            // 在脏区域四周多刷新5像素
            invalidate(
                    (int) (dirtyRect.left - 5),
                    (int) (dirtyRect.top - 5),
                    (int) (dirtyRect.right + 5),
                    (int) (dirtyRect.bottom + 5));
            this.lastX = eventX;
            this.lastY = eventY;
            break;
        default:
            log("Ignored touch event: " + event.toString());
            // Returning false for other actions, such as cancel, tells the framework this view did
            // not consume them.
            result = false;
            break;
        }
        return result;
    }
    
    public void setLayout(ViewGroup parentView) {
    	this.parentView = parentView;
    }
    
    public void setListener(TouchListener listener) {
    	this.listener = listener;
    }
}
