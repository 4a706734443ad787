/*
 * Nine-dot pattern lock. Touches append the numbers of the dots passed over, 1 to 9 in row order,
 * to a string such as "1235", and each dot is used at most once. When the finger lifts, set mode
 * hands the string to the callback, and verify mode compares md5 of md5 of the string with
 * savedPattern and reports success or failure. The caller then calls clearPattern, either at once
 * or after a delay during which the pattern shows in the error color, and onPatternCleared fires
 * when it is wiped. A new touch cancels any pending clear.
 */
package com.elravo.king.framework.widget.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elravo.king.framework.util.Md5Util;

/**
 * 手势密码九宫格。点依次编号 1-9，绘制结果为经过的点号串（如 "1235"）。
 * 设置模式：回调 onPatternDrawn(串)；验证模式：与保存的 md5(md5(串)) 比较，回调 onVerifySuccess / onVerifyFailure。
 */
public class GestureView extends View {

    /**
     * The callback is called without a null check, so the constructor must get a non-null one.
     */
    public interface Callback {
        void onPatternDrawn(String pattern);

        void onVerifySuccess();

        void onVerifyFailure();

        void onPatternCleared();
    }

    private final boolean verifyMode;
    /**
     * Expected value is md5 of md5 of the dot string, compared with equals, so its case and format
     * must match what Md5Util.md5 returns.
     */
    private final String savedPattern;
    private final Callback callback;

    /**
     * Dot centers indexed 0 to 8, where index i is dot number i + 1; they are set in onSizeChanged
     * and stay zero until the first layout.
     */
    private final float[] centerX = new float[9];
    private final float[] centerY = new float[9];
    private float radius;
    /**
     * Dots hit so far, as the characters '1' to '9' in the order they were touched.
     */
    private final StringBuilder pattern = new StringBuilder();
    private float touchX, touchY;
    private boolean drawing;
    /**
     * Set while a delayed clear is pending; it switches both the lines and the dot fills to the
     * error color.
     */
    private boolean error;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Wipes the pattern and the error flag, redraws, then notifies the callback; run directly for
     * an immediate clear or posted for a delayed one.
     */
    private final Runnable clearTask = new Runnable() {
        @Override
        public void run() {
            pattern.setLength(0);
            error = false;
            invalidate();
            callback.onPatternCleared();
        }
    };

    public GestureView(Context context, boolean verifyMode, String savedPattern, Callback callback) {
        super(context);
        this.verifyMode = verifyMode;
        this.savedPattern = savedPattern;
        this.callback = callback;
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(3);
        circlePaint.setColor(Color.WHITE);
        selectedPaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(6);
    }

    /**
     * 放入容器并铺满
     */
    public void setParentView(FrameLayout parent) {
        parent.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * delayTime 毫秒后清除已绘制的手势
     */
    public void clearPattern(long delayTime) {
        // Any earlier pending clear is dropped first, so only the latest request fires.
        removeCallbacks(clearTask);
        if (delayTime <= 0) {
            clearTask.run();
        } else {
            // A delayed clear keeps the drawn pattern on screen in the error color until the task
            // runs.
            error = true;
            invalidate();
            postDelayed(clearTask, delayTime);
        }
    }

    /**
     * 从容器中移除
     */
    public void release() {
        // Cancelling the pending clear keeps onPatternCleared from firing after the view has been
        // removed.
        removeCallbacks(clearTask);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The grid is the largest centered square; e.g. 900×1200 gives 300 px cells, left 0, top
        // 150, radius 75, and dot 5 (index 4) centered at (450, 600).
        float size = Math.min(w, h);
        float cell = size / 3;
        float left = (w - size) / 2;
        float top = (h - size) / 2;
        radius = cell / 4;
        for (int i = 0; i < 9; i++) {
            centerX[i] = left + cell * (i % 3) + cell / 2;
            centerY[i] = top + cell * (i / 3) + cell / 2;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A finger down during the error delay cancels the clear and starts drawing again
                // at once on an empty pattern.
                removeCallbacks(clearTask);
                pattern.setLength(0);
                error = false;
                drawing = true;
                hit();
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    hit();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (drawing) {
                    drawing = false;
                    finishPattern();
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Adds every dot not yet used whose center is within the square root of 2 times the radius of
     * the touch point, so the hit zone is larger than the drawn circle.
     */
    private void hit() {
        for (int i = 0; i < 9; i++) {
            char c = (char) ('1' + i);
            float dx = touchX - centerX[i];
            float dy = touchY - centerY[i];
            if (dx * dx + dy * dy <= radius * radius * 2 && pattern.indexOf(String.valueOf(c)) < 0) {
                pattern.append(c);
            }
        }
    }

    private void finishPattern() {
        // A lift that touched no dot reports nothing to the callback.
        if (pattern.length() == 0) {
            return;
        }
        String drawn = pattern.toString();
        // No minimum length is applied here; set mode passes the string through as drawn.
        if (!verifyMode) {
            callback.onPatternDrawn(drawn);
        } else if (Md5Util.md5(Md5Util.md5(drawn)).equals(savedPattern)) {
            callback.onVerifySuccess();
        } else {
            callback.onVerifyFailure();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Error color while a delayed clear is pending, normal color otherwise, shared by the
        // lines and the dot fills.
        int color = error ? Color.parseColor("#ff4c4c") : Color.parseColor("#ffb44c");
        selectedPaint.setColor(color);
        linePaint.setColor(color);
        for (int i = 1; i < pattern.length(); i++) {
            // Characters '1' to '9' map back to array indices 0 to 8.
            int a = pattern.charAt(i - 1) - '1';
            int b = pattern.charAt(i) - '1';
            canvas.drawLine(centerX[a], centerY[a], centerX[b], centerY[b], linePaint);
        }
        // While the finger is down, a line follows it from the last dot hit.
        if (drawing && pattern.length() > 0) {
            int last = pattern.charAt(pattern.length() - 1) - '1';
            canvas.drawLine(centerX[last], centerY[last], touchX, touchY, linePaint);
        }
        // Outline circles are drawn after the lines, and dots that were hit get a filled center
        // one third of the radius.
        for (int i = 0; i < 9; i++) {
            canvas.drawCircle(centerX[i], centerY[i], radius, circlePaint);
            if (pattern.indexOf(String.valueOf((char) ('1' + i))) >= 0) {
                canvas.drawCircle(centerX[i], centerY[i], radius / 3, selectedPaint);
            }
        }
    }
}
