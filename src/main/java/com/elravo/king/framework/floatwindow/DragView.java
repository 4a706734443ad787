/*
 * A draggable small floating view. FloatWindowManager adds it to the window manager, and must hand
 * it its LayoutParams through setParams before touches arrive. On touch it records where the
 * finger sits inside the view and on screen, with y reduced by the status bar height. Each move
 * repositions the window so the grabbed point stays under the finger. A release within 15 pixels
 * of the press on both axes counts as a tap, which swaps to the big window.
 */
package com.elravo.king.framework.floatwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.elravo.ifa.app.standard.R;

import java.lang.reflect.Field;

public class DragView extends LinearLayout {

    /**
     * 记录小悬浮窗的宽度
     */
    public static int viewWidth;

    /**
     * 记录小悬浮窗的高度
     */
    public static int viewHeight;

    /**
     * 记录系统状态栏的高度
     */
    private static int statusBarHeight;

    /**
     * 用于更新小悬浮窗的位置
     */
    private WindowManager windowManager;

    /**
     * 小悬浮窗的参数
     */
    private WindowManager.LayoutParams layoutParams;

    /**
     * 记录当前手指位置在屏幕上的横坐标值
     */
    private float xInScreen;

    /**
     * 记录当前手指位置在屏幕上的纵坐标值
     */
    private float yInScreen;

    /**
     * 记录手指按下时在屏幕上的横坐标的值
     */
    private float xDownInScreen;

    /**
     * 记录手指按下时在屏幕上的纵坐标的值
     */
    private float yDownInScreen;

    /**
     * 记录手指按下时在小悬浮窗的View上的横坐标的值
     */
    private float xInView;

    /**
     * 记录手指按下时在小悬浮窗的View上的纵坐标的值
     */
    private float yInView;

    public DragView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.float_window_small, this);
        View view = findViewById(R.id.small_window_layout);
        // The layout's declared sizes are stored statically so FloatWindowManager can read them
        // right after construction to size the window.
        viewWidth = view.getLayoutParams().width;
        viewHeight = view.getLayoutParams().height;
    }

    private void updateWindowPosition() {
        // Window x/y count from the top-left, because the manager uses TOP|LEFT gravity.
        // Subtracting the in-view offset keeps the touched point fixed: a finger at adjusted
        // screen point (300, 500), pressed 20, 10 into the view, gives x=280, y=490.
        layoutParams.x = (int) (xInScreen - xInView);
        layoutParams.y = (int) (yInScreen - yInView);
        windowManager.updateViewLayout(this, layoutParams);
    }

    private void switchToBigWindow() {
        // Shows the big window before removing this one. hideSmallWindow clears the manager's
        // reference to this view.
        FloatWindowManager.showBigWindow(getContext());
        FloatWindowManager.hideSmallWindow(getContext());
    }

    private int getStatusBarHeight() {
        // Zero means not yet looked up; once found, the value is cached for all instances. If
        // reflection fails, the field stays zero, so the lookup is retried on the next call and y
        // values go unadjusted.
        if (statusBarHeight == 0) {
            try {
                // Reads the platform-internal dimen id by reflection and converts it to pixels
                // with this view's resources.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                statusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 手指按下时记录必要数据,纵坐标的值要减去状态栏高度
                xInView = event.getX();
                yInView = event.getY();
                xDownInScreen = event.getRawX();
                yDownInScreen = event.getRawY() - getStatusBarHeight();
                // The current point starts equal to the press point, so a release with no move in
                // between counts as a tap.
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - getStatusBarHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - getStatusBarHeight();
                // 手指移动的时候更新小悬浮窗的位置
                updateWindowPosition();
                break;
            case MotionEvent.ACTION_UP:
                // 如果手指离开屏幕时，横纵方向的移动距离都小于15，则视为触发了单击事件。
                if (Math.abs(xDownInScreen - xInScreen) < 15.0F && Math.abs(yDownInScreen - yInScreen) < 15.0F) {
                    switchToBigWindow();
                }
                break;
            default:
                break;
        }
        // Returning true consumes every event, so this view keeps receiving the MOVE and UP of its
        // gesture.
        return true;
    }

    /**
     * 将小悬浮窗的参数传入，用于更新小悬浮窗的位置。
     *
     * @param params 小悬浮窗的参数
     */
    public void setParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }
}
