/*
 * Runs one countdown at a time on a TextView. start disables the view and shows the remaining
 * seconds, ticks refresh the text, and finish sets the retry text and calls the listener. The view
 * stays disabled until the listener or caller enables it.
 */
package com.elravo.king.framework.widget;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码按钮的倒计时：倒计时中按钮不可用并显示剩余秒数，结束后回调监听（由监听决定是否恢复按钮）
 */
public class CountDownHelper {

    /** 默认倒计时秒数 */
    private static final int DEFAULT_SECONDS = 60;

    public interface OnCountDownListener {
        void onCountDownFinish();
    }

    private final OnCountDownListener listener;
    private CountDownTimer timer;
    private boolean counting;

    public CountDownHelper(OnCountDownListener listener) {
        this.listener = listener;
    }

    public boolean isCounting() {
        return counting;
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Neither the text nor the enabled state is restored here.
        counting = false;
    }

    public void start(TextView view) {
        start(view, DEFAULT_SECONDS);
    }

    /**
     * Call this on a thread with a Looper, normally the main thread, because CountDownTimer
     * delivers its callbacks there and they touch the view.
     */
    public void start(final TextView view, int seconds) {
        // A running timer is stopped first so two timers never write to the same view.
        if (timer != null) {
            timer.cancel();
        }
        counting = true;
        view.setEnabled(false);
        view.setText(seconds + "秒后重发");
        // 1000L keeps the millisecond total in long arithmetic, avoiding int overflow for large
        // counts.
        timer = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds. For example, 1,400 ms left gives (1400 + 999) / 1000
                // = 2.
                view.setText(((millisUntilFinished + 999) / 1000) + "秒后重发");
            }

            @Override
            public void onFinish() {
                // counting is cleared before the listener runs, so the listener may start a new
                // countdown.
                counting = false;
                view.setText("重新获取");
                if (listener != null) {
                    listener.onCountDownFinish();
                }
            }
        };
        timer.start();
    }
}
