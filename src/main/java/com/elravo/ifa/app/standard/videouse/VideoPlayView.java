/*
 * Builds a black FrameLayout in code, holding an IjkVideoView that fills it, a back text at the
 * top left, and a bottom bar with play/pause and full-screen texts. The back and full-screen texts
 * only request portrait or landscape orientation from a hosting Activity; onChanged,
 * setShowContoller and setContorllerVisiable then decide which controls show. Playback calls are
 * forwarded to mVideoView. Play/pause and completion events update the button text and are
 * reported to the optional pause and completion listeners.
 */
package com.elravo.ifa.app.standard.videouse;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.king.framework.app.BaseVideoPlayActivity;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频播放控件：IjkVideoView 画面 + 简单的播放控制条（返回、播放/暂停、全屏）
 */
public class VideoPlayView extends FrameLayout {

    /** 播放完成回调 */
    public interface CompletionListener {
        void completion(IMediaPlayer iMediaPlayer);
    }

    /** 控制条：back 顶部返回，backProgress 底部（播放/暂停、全屏） */
    public static class MediaController {
        public View back;
        public View backProgress;
    }

    public IjkVideoView mVideoView;
    public MediaController mediaController = new MediaController();

    private final TextView playButton;
    private CompletionListener completionListener;
    private BaseVideoPlayActivity.OnPauseListener pauseListener;
    /** 是否允许显示控制条 */
    private boolean showController = true;

    public VideoPlayView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        mVideoView = new IjkVideoView(context);
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        TextView back = new TextView(context);
        back.setText("返回");
        back.setTextColor(Color.WHITE);
        back.setPadding(24, 24, 24, 24);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an Activity context can change orientation; with any other context the tap
                // does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        mediaController.back = back;

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(0x80000000);
        playButton = new TextView(context);
        playButton.setTextColor(Color.WHITE);
        playButton.setPadding(24, 24, 24, 24);
        playButton.setText("暂停");
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePause();
            }
        });
        bar.addView(playButton);
        TextView fullScreen = new TextView(context);
        fullScreen.setTextColor(Color.WHITE);
        fullScreen.setPadding(24, 24, 24, 24);
        fullScreen.setText("全屏");
        fullScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });
        bar.addView(fullScreen);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mediaController.backProgress = bar;

        // On completion the button returns to its play label, and the pause listener receives
        // false before the completion callback runs.
        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                playButton.setText("播放");
                if (pauseListener != null) {
                    pauseListener.onPauseChanged(false);
                }
                if (completionListener != null) {
                    completionListener.completion(mp);
                }
            }
        });
    }

    private void togglePause() {
        // isPlaying is false while preparing, paused or completed, so each of those cases takes
        // the start branch. From PAUSED or PLAYBACK_COMPLETED playback resumes at once, but from
        // PREPARING start only marks playback to begin once the player is prepared.
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
            playButton.setText("播放");
        } else {
            mVideoView.start();
            playButton.setText("暂停");
        }
        if (pauseListener != null) {
            // PREPARING counts as playing because a start made during preparation will play once
            // ready; tapping before the prepare ends leaves the state at PREPARING and reports
            // true.
            pauseListener.onPauseChanged(mVideoView.getCurrentStatue() == IjkVideoView.STATE_PLAYING
                    || mVideoView.getCurrentStatue() == IjkVideoView.STATE_PREPARING);
        }
    }

    public void setCompletionListener(CompletionListener listener) {
        this.completionListener = listener;
    }

    public void setOnPauseListener(BaseVideoPlayActivity.OnPauseListener listener) {
        this.pauseListener = listener;
    }

    /** 开始播放 url */
    public void start(String url) {
        // setVideoPath leaves the view in PREPARING, so start only records that playback should
        // begin when prepared, yet the listener is told true straight away.
        mVideoView.setVideoPath(url);
        mVideoView.start();
        playButton.setText("暂停");
        if (pauseListener != null) {
            pauseListener.onPauseChanged(true);
        }
    }

    public void stop() {
        mVideoView.stopPlayback();
    }

    public void release() {
        mVideoView.release();
    }

    public void onDestroy() {
        // Unlike release, this also drops both listeners, so later callbacks reach nothing.
        mVideoView.release();
        completionListener = null;
        pauseListener = null;
    }

    public void seekTo(int msec) {
        mVideoView.seekTo(msec);
    }

    /** 当前播放位置（毫秒） */
    public int getPalyPostion() {
        return mVideoView.getCurrentPosition();
    }

    /** 横竖屏切换：竖屏隐藏返回 */
    public void onChanged(Configuration configuration) {
        boolean landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // The back control shows only in landscape and only when controls are allowed.
        mediaController.back.setVisibility(landscape && showController ? View.VISIBLE : View.GONE);
    }

    public void setShowContoller(boolean show) {
        // This only stores the flag; visibility changes on the next call to onChanged or
        // setContorllerVisiable.
        this.showController = show;
    }

    /** 按是否允许显示控制条设置底部控制条 */
    public void setContorllerVisiable() {
        mediaController.backProgress.setVisibility(showController ? View.VISIBLE : View.GONE);
    }

    /** 退出全屏时的背景 */
    public void setFullScreenBg() {
        setBackgroundColor(Color.BLACK);
        // The back control is hidden regardless of orientation or showController.
        mediaController.back.setVisibility(View.GONE);
    }
}
