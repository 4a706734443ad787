// Stand-in for ijkplayer (tv.danmaku.ijk.media.player.IjkMediaPlayer), which is not served on
// Maven Central and needs native decoders. Nothing is decoded or drawn: the player keeps its
// state (source, playing, position by the wall clock while playing) and reports "prepared" on
// the main thread after prepareAsync, so the app's controls work. It never completes by itself.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Set a source, then call prepareAsync, which later runs the prepared callback, or the error
 * callback when there is no source or the player is released, on the main looper; start, pause,
 * seekTo and stop then only move a clock-based position.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String dataSource;
    private boolean playing;
    private boolean released;
    private long positionMs;
    private long playStartedAt;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;

    public IjkMediaPlayer() {
    }

    /**
     * The holder is ignored in this stub, whereas ijkplayer renders the video into the surface it
     * is given.
     */
    @Override
    public void setDisplay(SurfaceHolder sh) {
    }

    @Override
    public void setDataSource(String path) throws IOException {
        if (path == null || path.length() == 0) {
            throw new IOException("empty data source");
        }
        dataSource = path;
        positionMs = 0;
    }

    @Override
    public void prepareAsync() {
        if (released || dataSource == null) {
            final OnErrorListener l = onErrorListener;
            if (l != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onError(IjkMediaPlayer.this, 1, 0);
                    }
                });
            }
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!released && onPreparedListener != null) {
                    onPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public synchronized void start() {
        if (!released && !playing) {
            playing = true;
            playStartedAt = SystemClock.uptimeMillis();
        }
    }

    @Override
    public synchronized void pause() {
        if (playing) {
            positionMs = getCurrentPosition();
            playing = false;
        }
    }

    @Override
    public synchronized void stop() {
        pause();
        positionMs = 0;
    }

    @Override
    public synchronized void release() {
        stop();
        released = true;
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public synchronized void seekTo(long msec) {
        positionMs = Math.max(0, msec);
        if (playing) {
            playStartedAt = SystemClock.uptimeMillis();
        }
    }

    @Override
    public synchronized long getCurrentPosition() {
        return playing ? positionMs + (SystemClock.uptimeMillis() - playStartedAt) : positionMs;
    }

    @Override
    public synchronized boolean isPlaying() {
        return playing;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }
}
