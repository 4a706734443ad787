/*
 * Small read-only 3×3 preview. setPath stores a dot string and asks for a redraw, and onDraw fills
 * the dots whose numbers '1' to '9' appear in it and outlines the rest. The order of the string
 * does not matter, and no lines are drawn.
 */
package com.elravo.king.framework.widget.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 手势设置页顶部的小九宫格，高亮已设置的点（点号 1-9）
 */
public class LockIndicator extends View {

    private String path = "";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockIndicator(Context context) {
        super(context);
    }

    public LockIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPath(String path) {
        // null becomes empty, which shows all nine dots as outlines.
        this.path = path == null ? "" : path;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The grid starts at the top-left corner and is not centered; e.g. 90×120 gives 30 px
        // cells and 7.5 px radii.
        float cell = Math.min(getWidth(), getHeight()) / 3f;
        float radius = cell / 4;
        for (int i = 0; i < 9; i++) {
            float cx = cell * (i % 3) + cell / 2;
            float cy = cell * (i / 3) + cell / 2;
            boolean selected = path.indexOf((char) ('1' + i)) >= 0;
            paint.setStyle(selected ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(selected ? Color.parseColor("#ffb44c") : Color.WHITE);
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }
}
