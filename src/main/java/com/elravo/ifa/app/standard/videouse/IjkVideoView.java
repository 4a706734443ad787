/*
 * Wraps one ijkplayer instance in a SurfaceView and tracks its lifecycle in currentState using the
 * STATE_* values. setVideoPath discards any previous player and starts an asynchronous prepare.
 * Calls to start and seekTo made before preparation finishes are remembered in startWhenPrepared
 * and seekWhenPrepared, and the prepared callback applies them. The surface callbacks attach and
 * detach the player's display, so the path can be set before or after the surface exists.
 */
package com.elravo.ifa.app.standard.videouse;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elravo.king.framework.log.LogUtil;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 基于 ijkplayer 的视频画面，记录播放状态（见 STATE_*）
 */
public class IjkVideoView extends SurfaceView implements SurfaceHolder.Callback {

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    private IMediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private int currentState = STATE_IDLE;
    /** 准备好后是否开始播放 */
    private boolean startWhenPrepared = false;
    private int seekWhenPrepared = 0;
    private IMediaPlayer.OnCompletionListener completionListener;

    public IjkVideoView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        this.completionListener = listener;
    }

    public void setVideoPath(String path) {
        // Each path gets a fresh player; the old one is released first and the state returns to
        // IDLE.
        release();
        try {
            mediaPlayer = new IjkMediaPlayer();
            mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    currentState = STATE_PREPARED;
                    // A stored position of 0 counts as no seek, and the value is cleared so that a
                    // later prepare does not seek again.
                    if (seekWhenPrepared > 0) {
                        mp.seekTo(seekWhenPrepared);
                        seekWhenPrepared = 0;
                    }
                    // Only at this point can start() move the state to PLAYING, because
                    // isInPlaybackState now sees PREPARED.
                    if (startWhenPrepared) {
                        start();
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    currentState = STATE_PLAYBACK_COMPLETED;
                    startWhenPrepared = false;
                    if (completionListener != null) {
                        completionListener.onCompletion(mp);
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    LogUtil.logError("IjkVideoView", "error " + what + "," + extra);
                    currentState = STATE_ERROR;
                    startWhenPrepared = false;
                    // Returning true marks the error as handled by this listener.
                    return true;
                }
            });
            mediaPlayer.setDataSource(path);
            // If there is no surface yet, surfaceCreated attaches the display later.
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.prepareAsync();
            // If setDataSource or prepareAsync throws, control goes to the catch block and the
            // state becomes ERROR instead of PREPARING.
            currentState = STATE_PREPARING;
        } catch (Exception e) {
            LogUtil.logError("IjkVideoView", e.toString());
            currentState = STATE_ERROR;
        }
    }

    /**
     * This is true for PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED with a player present, and
     * only then are calls forwarded to the player.
     */
    private boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        // The flag is set in both branches, so a start made before preparation finishes begins
        // playback from onPrepared.
        startWhenPrepared = true;
    }

    public void pause() {
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        startWhenPrepared = false;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
        } else {
            // Before preparation the position is only stored, and a later call overwrites it.
            seekWhenPrepared = msec;
        }
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            // The player is kept but marked IDLE, so start and seekTo only record intent until
            // setVideoPath prepares a new player.
            currentState = STATE_IDLE;
        }
        startWhenPrepared = false;
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        currentState = STATE_IDLE;
        startWhenPrepared = false;
    }

    /**
     * 当前播放状态，STATE_PLAYING(3) 表示正在播放
     */
    public int getCurrentStatue() {
        return currentState;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }
}
