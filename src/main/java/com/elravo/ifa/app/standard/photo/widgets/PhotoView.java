/*
 * Shows an image that can be pinch-zoomed between 1x and 3x and dragged while zoomed. Three
 * matrices work together: baseMatrix fits and centers the drawable in the view, suppMatrix
 * accumulates the user's zoom and pan, and drawMatrix is their product, the one set on the
 * ImageView. TouchGestureHandler turns touch events into onScale2 and onScroll calls, each of
 * which edits suppMatrix and then runs applyMatrix to pull the image back into the view. A new
 * drawable or a size change clears the user's zoom through resetMatrix.
 */
package com.elravo.ifa.app.standard.photo.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可双指缩放、拖动的图片控件（大图浏览）
 */
public class PhotoView extends ImageView implements TouchGestureHandler.GestureListener {

    /**
     * These limits apply to suppMatrix only, on top of the fit scale in baseMatrix: 1.0 is the
     * fitted image and 3.0 is three times that.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 3.0f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * Scratch array reused by getScale so no array is allocated on each touch event.
     */
    private final float[] values = new float[9];
    private final TouchGestureHandler gestureHandler;

    public PhotoView(Context context) {
        super(context);
        // setImageMatrix only takes effect with ScaleType.MATRIX, so it is fixed here once.
        super.setScaleType(ScaleType.MATRIX);
        gestureHandler = TouchGestureHandler.create(context, this);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image always starts refitted, with any earlier zoom and pan cleared.
        resetMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before the first layout width and height are 0 and resetMatrix leaves baseMatrix as
        // identity, so the real fit is computed here once the view has a size.
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureHandler.onTouchEvent(event);
        // 放大后拖动图片时不让 ViewPager 翻页
        if (getParent() != null) {
            // Recomputed on every event: while zoomed above 1x or mid-pinch the parent may not
            // intercept, and once back at 1x with no pinch it may take swipes again.
            getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE || gestureHandler.isScaleInProgress());
        }
        return handled;
    }

    /**
     * Example: scale 2.8 and factor 1.2 give target min(3.0, 3.36) = 3.0, so suppMatrix is scaled
     * by 3.0/2.8, about 1.07, around the focus point. The outer test skips growing at the upper
     * limit and shrinking at the lower one, so repeated pinches cannot pass either bound.
     */
    @Override
    public void onScale2(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        if ((scale < MAX_SCALE || scaleFactor < 1f) && (scale > MIN_SCALE || scaleFactor > 1f)) {
            float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * scaleFactor));
            suppMatrix.postScale(target / scale, target / scale, focusX, focusY);
            applyMatrix();
        }
    }

    @Override
    public void onScroll(float distanceX, float distanceY) {
        // Dragging is ignored at the fitted scale; when zoomed, applyMatrix pulls back any
        // overshoot so the image edges stay inside the view.
        if (getScale() > MIN_SCALE) {
            suppMatrix.postTranslate(distanceX, distanceY);
            applyMatrix();
        }
    }

    @Override
    public void onFling(float lastX, float lastY, float velocityX, float velocityY) {
    }

    /**
     * Reads only suppMatrix's x scale, so the value is the user's zoom relative to the fit, not
     * the on-screen scale; it assumes uniform scaling with no rotation.
     */
    private float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** 图片居中适应控件大小 */
    private void resetMatrix() {
        // Both matrices are cleared first, so even when the fit cannot be computed yet a stale
        // zoom never carries over to a new image or size.
        baseMatrix.reset();
        suppMatrix.reset();
        Drawable d = getDrawable();
        int w = getWidth(), h = getHeight();
        // Skipped when there is no drawable, the view is not laid out, or the drawable reports no
        // intrinsic size (a ColorDrawable reports -1); baseMatrix then stays identity.
        if (d != null && w > 0 && h > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, w, h);
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /** 限制拖动范围，图片边缘不离开控件 */
    private void applyMatrix() {
        // drawMatrix is rebuilt from scratch each time as base followed by supp, so it never
        // drifts from the other two.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        Drawable d = getDrawable();
        if (d != null) {
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float dx = 0, dy = 0;
            int w = getWidth(), h = getHeight();
            // Per axis, content narrower than the view is centered, otherwise a gap at either edge
            // is closed. Example: view width 1000 and image width 800 at left 50 give dx = 100 -
            // 50 = 50; image width 1500 at left 30 gives dx = -30.
            if (rect.width() <= w) {
                dx = (w - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < w) {
                dx = w - rect.right;
            }
            if (rect.height() <= h) {
                dy = (h - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < h) {
                dy = h - rect.bottom;
            }
            // The correction is also written into suppMatrix, so the next gesture starts from the
            // clamped position rather than the raw one.
            suppMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
    }
}
