// Stand-in for Toro 1.2.0's im.ene.lab.toro.ToroVideoViewHolder (not served by any registry): a
// working replacement. Wires its ToroVideoView's MediaPlayer callbacks to the playback hooks and
// reports progress while the video plays.
package im.ene.lab.toro;

import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.View;

import im.ene.lab.toro.widget.ToroVideoView;

/**
 * Connects a row's ToroVideoView to the playback hooks: when findVideoView gives a view, the
 * constructor sets its prepared, completion and error listeners, and Toro calls startPlayback or
 * pausePlayback on the holder it picks. Starting posts a tick that calls onPlaybackProgress every
 * 500 ms while the video plays and stays attached. By default, completion without looping or an
 * error stops the tick, and errors count as handled.
 */
public abstract class ToroVideoViewHolder extends ToroAdapter.ViewHolder {

    private static final long PROGRESS_INTERVAL_MS = 500;

    protected final ToroVideoView mVideoView;
    private boolean ticking;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (mVideoView.isPlaying()) {
                onPlaybackProgress(mVideoView.getCurrentPosition(), mVideoView.getDuration());
            }
            if (ticking && mVideoView.isAttachedToWindow()) {
                mVideoView.postDelayed(this, PROGRESS_INTERVAL_MS);
            } else {
                ticking = false;
            }
        }
    };

    public ToroVideoViewHolder(View itemView) {
        super(itemView);
        mVideoView = findVideoView(itemView);
        if (mVideoView == null) {
            return;
        }
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onVideoPrepared(mp);
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (!isLoopAble()) {
                    onPlaybackStopped();
                }
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return onPlaybackError(mp, what, extra);
            }
        });
    }

    protected abstract ToroVideoView findVideoView(View itemView);

    public abstract String getVideoId();

    /** By default a holder wants to play when at least three quarters of its video are visible. */
    public boolean wantsToPlay() {
        return visibleAreaOffset() >= 0.75f;
    }

    public void onVideoPrepared(MediaPlayer mp) {
        mp.setLooping(isLoopAble());
        Toro.onVideoPrepared(this);
    }

    @Override
    public void onViewHolderBound() {
        if (allowLongPressSupport()) {
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mVideoView.isPlaying()) {
                        pausePlayback();
                    } else {
                        startPlayback();
                    }
                    return true;
                }
            });
        }
    }

    public void onPlaybackStarted() {
        if (!ticking) {
            ticking = true;
            mVideoView.post(progressTick);
        }
    }

    public void onPlaybackProgress(int position, int duration) {
    }

    public void onPlaybackPaused() {
    }

    public void onPlaybackStopped() {
        stopTicking();
    }

    /** Returns true when the error is handled here, which keeps VideoView's error dialog away. */
    public boolean onPlaybackError(MediaPlayer mp, int what, int extra) {
        stopTicking();
        return true;
    }

    protected boolean allowLongPressSupport() {
        return false;
    }

    public boolean isLoopAble() {
        return false;
    }

    void startPlayback() {
        mVideoView.start();
        onPlaybackStarted();
    }

    void pausePlayback() {
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        }
        onPlaybackPaused();
    }

    /** The visible share of the video's height, from 0 to 1. */
    float visibleAreaOffset() {
        Rect visible = new Rect();
        if (mVideoView == null || mVideoView.getHeight() == 0 || !mVideoView.getGlobalVisibleRect(visible)) {
            return 0f;
        }
        return visible.height() / (float) mVideoView.getHeight();
    }

    private void stopTicking() {
        ticking = false;
        mVideoView.removeCallbacks(progressTick);
    }
}
