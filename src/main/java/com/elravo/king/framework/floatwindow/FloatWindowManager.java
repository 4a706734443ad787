/*
 * Static holder for at most one small DragView and one big EnvSwitchView, both added to and
 * removed from a single lazily fetched WindowManager. Show creates and adds a window only when
 * none is current, and hide removes it and clears the reference, so repeating either call does
 * nothing. Layout params are built once and reused. Because DragView edits the same params object,
 * the small window keeps its dragged position across hide and show.
 */
package com.elravo.king.framework.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

public class FloatWindowManager {
    /**
     * 用于控制在屏幕上添加或移除悬浮窗
     */
    private static WindowManager windowManager;

    private static DragView smallWindow;
    private static LayoutParams smallParams;

    private static EnvSwitchView bigWindow;
    private static LayoutParams bigParams;

    /**
     * 创建一个小悬浮窗。初始位置为屏幕的右部中间位置。
     */
    public static void showSmallWindow(Context context) {
        WindowManager windowManager = getWindowManager(context);
        // Screen size is read on every call but used only the first time the params are built.
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        if (smallWindow == null) {
            smallWindow = new DragView(context);
            if (smallParams == null) {
                smallParams = new LayoutParams();
                smallParams.type = LayoutParams.TYPE_PHONE;
                smallParams.format = PixelFormat.RGBA_8888;
                // FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCH_MODAL let key input, and touches outside
                // the window, pass to whatever lies behind it.
                smallParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
                        | LayoutParams.FLAG_NOT_TOUCH_MODAL;
                smallParams.gravity = Gravity.TOP | Gravity.LEFT;
                smallParams.width = DragView.viewWidth;
                smallParams.height = DragView.viewHeight;
                // Starts at the right edge, vertically centred: on a 1080x1920 screen, x=1080 and
                // y=960.
                smallParams.x = screenWidth;
                smallParams.y = screenHeight / 2;
            }
            // The view needs the params before it is added, so its drag handler can update them.
            smallWindow.setParams(smallParams);
            windowManager.addView(smallWindow, smallParams);
        }
    }

    /**
     * 将小悬浮窗从屏幕上移除。
     *
     * @param context
     *            必须为应用程序的Context.
     */
    public static void hideSmallWindow(Context context) {
        if (smallWindow != null) {
            WindowManager windowManager = getWindowManager(context);
            // Removing and then nulling means a following show builds a new view but reuses
            // smallParams with their last x/y.
            windowManager.removeView(smallWindow);
            smallWindow = null;
        }
    }

    /**
     * 创建一个大悬浮窗。位置为屏幕水平居中、偏上的位置。
     *
     * @param context
     *            必须为应用程序的Context.
     */
    public static void showBigWindow(Context context) {
        WindowManager windowManager = getWindowManager(context);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        if (bigWindow == null) {
            bigWindow = new EnvSwitchView(context);
            if (bigParams == null) {
                bigParams = new LayoutParams();
                // Centres the panel horizontally and around a quarter of the screen height. On a
                // 1080x1920 screen with a 600x800 panel: x=540-300=240, y=480-400=80.
                bigParams.x = screenWidth / 2 - EnvSwitchView.viewWidth / 2;
                bigParams.y = screenHeight / 4 - EnvSwitchView.viewHeight / 2;
                bigParams.type = LayoutParams.TYPE_PHONE;
                bigParams.format = PixelFormat.RGBA_8888;
                bigParams.gravity = Gravity.TOP | Gravity.LEFT;
                bigParams.width = EnvSwitchView.viewWidth;
                bigParams.height = EnvSwitchView.viewHeight;
            }
            windowManager.addView(bigWindow, bigParams);
        }
    }

    /**
     * 将大悬浮窗从屏幕上移除。
     *
     * @param context
     *            必须为应用程序的Context.
     */
    public static void hideBigWindow(Context context) {
        if (bigWindow != null) {
            WindowManager windowManager = getWindowManager(context);
            windowManager.removeView(bigWindow);
            bigWindow = null;
        }
    }

    /**
     * 如果WindowManager还未创建，则创建一个新的WindowManager返回。否则返回当前已创建的WindowManager。
     * @return 返回WindowManager
     */
    private static WindowManager getWindowManager(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }
}
