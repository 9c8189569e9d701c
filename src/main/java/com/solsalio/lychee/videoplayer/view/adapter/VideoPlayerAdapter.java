/*
 * Supplies toro's video list with rows that each play one media item: a remote HttpFile by its
 * URL, or a local file through a FileProvider content URI, with ad placeholder rows at the
 * positions held in a set. Holders respond to toro's playback callbacks by updating their
 * on-screen controls and writing position and duration into the shared PlayerState singleton. They
 * also ask the presenter to hide the controls after a delay and to queue the next row near the end
 * of a video. The presenter holds the flags all holders read and write (controls shown, next video
 * scheduled). Ad rows take their views from a map keyed by position, which setAdViews can replace.
 */
package com.solsalio.lychee.videoplayer.view.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solsalio.lychee.util.AndroidUtils;
import com.solsalio.lychee.gallery.model.HttpFile;
import com.solsalio.lychee.gallery.model.Media;
import com.solsalio.lychee.videoplayer.presenter.VideoPlayerPresenter;
import com.solsalio.lychee.videoplayer.state.PlayerState;
import com.solsalio.lychee.videoplayer.timer.TimerScheduler;
import com.solsalio.privatedownloader.R;

import im.ene.lab.toro.ToroAdapter;
import im.ene.lab.toro.ToroVideoViewHolder;
import im.ene.lab.toro.widget.ToroVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

/**
 * Feeds toro's ToroAdapter. Rows are media items, except positions listed in nativeAdPositions,
 * which are ad placeholder rows.
 */
public class VideoPlayerAdapter extends ToroAdapter {

    /**
     * A copy of the list passed to the constructor; removeItem changes only this copy, which
     * getItemCount counts.
     */
    protected List<Media> items = new ArrayList<>();
    private final Context context;
    private VideoPlayerPresenter presenter;
    private List<Media> mediaList;
    /**
     * Adapter positions that show an ad placeholder instead of a video row. When null, every row
     * is a video row.
     */
    private TreeSet nativeAdPositions;
    /**
     * Ad views keyed by the string "position" followed by the adapter position, for example
     * "position3". They are read when an ad row is bound.
     */
    private HashMap positionViews;

    /**
     * Copies each media item into items. Only this constructor turns on stable ids, which
     * getItemId derives from item hash codes.
     */
    public VideoPlayerAdapter(Context context, VideoPlayerPresenter presenter, List<Media>
            mediaList) {
        this.context = context;
        this.presenter = presenter;
        this.mediaList = mediaList;
        setHasStableIds(true);
        for (Media media : mediaList) {
            items.add(media);
        }
    }

    /**
     * Same copying as the other constructor, plus the ad position set and the view map. It does
     * not call setHasStableIds, so stable ids stay at RecyclerView's default.
     */
    public VideoPlayerAdapter(Context context, VideoPlayerPresenter presenter, List<Media>
            mediaList, TreeSet nativeAdPositions, HashMap positionViews) {
        this.context = context;
        this.presenter = presenter;
        this.mediaList = mediaList;
        this.nativeAdPositions = nativeAdPositions;
        this.positionViews = positionViews;
        for (Media media : mediaList) {
            items.add(media);
        }
    }

    /**
     * Type 0 inflates the video row and type 1 inflates the ad placeholder. Both are wrapped in
     * the same holder class, which branches on its view type in each callback. getItemViewType
     * only reports 0 or 1.
     */
    public ToroAdapter.ViewHolder createViewHolderForType(ViewGroup parent, int viewType) {
        VideoPlayerViewHolder holder = null;
        View view;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.video_player_row, parent, false);
                holder = new VideoPlayerViewHolder(context, presenter, view);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.video_player_native_ad_placeholder, parent, false);
                holder = new VideoPlayerViewHolder(context, presenter, view);
                break;
        }
        return holder;
    }


    @Override
    public long getItemId(int position) {
        // An ad position still maps to the media item at the same index in items, so the ad row
        // takes up that item's slot.
        Object listItem = getItem(position);

        // Two equal items with equal hash codes get the same id. A null item gets id 0.
        return listItem != null ? listItem.hashCode() : 0L;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Removes the item from the adapter's own copy and animates the removal. The constructor's
     * list and the ad position set are left as they were.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    protected Object getItem(int position) {
        // The modulo wraps out-of-range positions. With 3 items, position 4 reads index 1. An
        // empty list makes the modulo divide by zero, which throws ArithmeticException.
        return items.get(position % items.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolderForType(parent, viewType);
    }

    public List<Media> getItems() {
        return items;
    }

    public void setAdViews(HashMap positionViews) {
        this.positionViews = positionViews;
    }

    @Override
    public int getItemViewType(int position) {
        // Looks up the position by value in the sorted set, so row types follow whatever positions
        // the caller put there.
        if (nativeAdPositions != null && nativeAdPositions.contains(position)) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Serves both row types. Each playback callback runs its video logic only when
     * getItemViewType() is 0, so ad rows skip the video handling.
     */
    class VideoPlayerViewHolder extends ToroVideoViewHolder {

        private final VideoPlayerPresenter presenter;
        private final LinearLayout titleLayout;
        private final LinearLayout seekbarLayout;
        public LinearLayout rowLayout;
        private Media media;
        private RelativeLayout videoViewLayout;
        private ImageView imgPlay;
        private ImageView imgPause;
        private TextView txtSoFar;
        private TextView txtTotal;
        private SeekBar progressVideo;
        private RelativeLayout playPauseLayout;
        private TextView txtVideoTitle;
        private ImageView imgVideoMore;

        public VideoPlayerViewHolder(Context context, VideoPlayerPresenter presenter, View itemView) {
            super(itemView);
            this.presenter = presenter;
            rowLayout = (LinearLayout) itemView.findViewById(R.id.video_play_row_linearLayout);
            titleLayout = (LinearLayout) itemView.findViewById(R.id.titleLayout);
            videoViewLayout = (RelativeLayout) itemView.findViewById(R.id.videoViewLayout);
            seekbarLayout = (LinearLayout) itemView.findViewById(R.id.seekbarLayout);
            playPauseLayout = (RelativeLayout) itemView.findViewById(R.id.playPauseLayout);
            imgPlay = (ImageView) itemView.findViewById(R.id.imgPlay);
            imgPause = (ImageView) itemView.findViewById(R.id.imgPause);
            txtSoFar = (TextView) itemView.findViewById(R.id.txtSoFar);
            txtTotal = (TextView) itemView.findViewById(R.id.txtTotal);
            progressVideo = (SeekBar) itemView.findViewById(R.id.progressVideo);
            txtVideoTitle = (TextView) itemView.findViewById(R.id.txtVideoTitle);
            imgVideoMore = (ImageView) itemView.findViewById(R.id.imgVideoMore);
        }

        @Override
        protected ToroVideoView findVideoView(View itemView) {
            // Gives toro the view it drives. mVideoView is expected to refer to this same view.
            return (ToroVideoView) itemView.findViewById(R.id.videoView);
        }

        @Override
        public void bind(Object bundle) {
            // Ad rows get no URI here. Their content is attached in onViewHolderBound.
            if (this.getItemViewType() == 0) {
                if (bundle instanceof HttpFile) {
                    HttpFile httpFile = (HttpFile) bundle;
                    // A remote file streams from its URL. HttpFile is checked first because it is
                    // also stored as the row's Media.
                    mVideoView.setVideoURI(Uri.parse(httpFile.getUrl()));
                    this.media = httpFile;
                } else {
                    this.media = (Media) bundle;
                    // A local item with no file keeps its media reference but gets no video URI.
                    if (this.media.getFile() != null) {
                        // Local files are wrapped in a content URI under the given authority
                        // rather than passed as file paths.
                        Uri path = FileProvider.getUriForFile(context, "file_provider_authority", media.getFile());
                        mVideoView.setVideoURI(path);
                    }
                }
            }
        }

        @Override
        public boolean wantsToPlay() {
            // Every video row asks to play. toro decides which row actually plays.
            return true;
        }

        @Override
        public String getVideoId() {
            // The id is built from the adapter position, not the media, so it changes when rows
            // shift after removeItem.
            return "VideoId: " + getAdapterPosition();
        }

        @Override
        public void onVideoPrepared(MediaPlayer mp) {
            // An exception from the base class's preparation is printed and not rethrown, so the
            // prepared callback returns normally.
            try {
                super.onVideoPrepared(mp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onViewHolderBound() {
            super.onViewHolderBound();

            // The listeners and title below read media, so this branch relies on bind having set
            // media for this row.
            if (this.getItemViewType() == 0) {
                videoViewLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When the controls are shown, a tap toggles playback. Otherwise a tap
                        // only shows the controls. Either way the hide timer is restarted.
                        if (presenter.isControlsShown()) {
                            if (mVideoView.isPlaying()) {
                                mVideoView.pause();
                                imgPlay.setVisibility(View.VISIBLE);
                                imgPause.setVisibility(View.GONE);
                            } else {
                                // At position 0 the video has not started yet, so playback goes
                                // through the view's resume() instead of start().
                                if (mVideoView.getCurrentPosition() == 0) {
                                    mVideoView.resume();
                                } else {
                                    mVideoView.start();
                                }
                                imgPlay.setVisibility(View.GONE);
                                imgPause.setVisibility(View.VISIBLE);
                            }
                        } else {
                            playPauseLayout.setVisibility(View.VISIBLE);
                            seekbarLayout.setVisibility(View.VISIBLE);
                            titleLayout.setVisibility(View.VISIBLE);
                        }
                        scheduleHideControls();
                    }
                });

                // Toggles playback without checking whether the controls are shown, then restarts
                // the hide timer the same way a tap on the video area does.
                playPauseLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mVideoView.isPlaying()) {
                            mVideoView.pause();
                            imgPlay.setVisibility(View.VISIBLE);
                            imgPause.setVisibility(View.GONE);
                        } else {
                            if (mVideoView.getCurrentPosition() == 0) {
                                mVideoView.resume();
                            } else {
                                mVideoView.start();
                            }
                            imgPlay.setVisibility(View.GONE);
                            imgPause.setVisibility(View.VISIBLE);
                        }
                        scheduleHideControls();
                    }
                });

                // Besides starting playback, it resumes the presenter's next-video animation, the
                // same one imgPause pauses. Starting from position 0 goes through resume(), as in
                // the other handlers.
                imgPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        presenter.resumeNextVideoAnimation();
                        if (mVideoView.getCurrentPosition() == 0) {
                            mVideoView.resume();
                        } else {
                            mVideoView.start();
                        }
                        imgPause.setVisibility(View.VISIBLE);
                        imgPlay.setVisibility(View.GONE);
                    }
                });

                imgPause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        presenter.pauseNextVideoAnimation();
                        mVideoView.pause();
                        imgPause.setVisibility(View.GONE);
                        imgPlay.setVisibility(View.VISIBLE);
                    }
                });

                // The seek bar's max is set to the duration in onPlaybackProgress(int, int), so
                // progress and seekTo share the same units.
                progressVideo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            // Only seeks when the user drags. Progress set by onPlaybackProgress(int, int) would
                            // otherwise feed back into a seek on every tick.
                            findVideoView(VideoPlayerViewHolder.this.itemView).seekTo(progress);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                // Calls getFile().getName() without a null check, so this path needs a media item
                // with a file.
                txtVideoTitle.setText(media.getFile().getName());
                // Remote files hide the menu button. Local files get it, and it passes the current
                // adapter position to the presenter at click time.
                if (media instanceof HttpFile) {
                    imgVideoMore.setVisibility(View.GONE);
                } else {
                    imgVideoMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            presenter.showRowMenu(media, view, getAdapterPosition());
                        }
                    });
                    imgVideoMore.setVisibility(View.VISIBLE);
                }

            } else {
                // Ad rows replace their content with the view stored for their position, if one
                // exists.
                if (positionViews != null) {
                    if (positionViews.containsKey("position" + getAdapterPosition())) {
                        View view = (View) positionViews.get("position" + getAdapterPosition());
                        if (view != null) {
                            rowLayout.removeAllViews();
                            // A view can have only one parent, and addView throws
                            // IllegalStateException otherwise. So the view is detached from
                            // wherever it was last shown before being moved into this row.
                            if (view.getParent() != null) {
                                ((ViewGroup) view.getParent()).removeView(view);
                            }
                            rowLayout.addView(view);
                        }
                    }
                }
            }
        }

        @Override
        public void onPlaybackStarted() {
            if (this.getItemViewType() == 0) {
                super.onPlaybackStarted();

                // The saved position is restored only when the same file is starting again. The
                // comparison must run before setCurrentMedia below, or it would always match.
                if (PlayerState.getInstance().getCurrentMedia() != null) {
                    if (media.getFile().equals
                            (PlayerState.getInstance().getCurrentMedia().getFile())) {
                        // The saved position comes from the atSec values stored in onPlaybackProgress(int, int).
                        mVideoView.seekTo(PlayerState.getInstance().getPosition());
                    }
                }
                PlayerState.getInstance().setCurrentMedia(media);
                // The presenter records this row as the one playing, and the controls are shown
                // with the hide timer started.
                presenter.setPlayingRowPosition(getAdapterPosition());
                playPauseLayout.setVisibility(View.VISIBLE);
                seekbarLayout.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.VISIBLE);
                scheduleHideControls();
                imgPause.setVisibility(View.VISIBLE);
                imgPlay.setVisibility(View.GONE);
                // A next-video prompt from the previous row is cancelled once this row starts.
                if (presenter.isNextVideoScheduled()) {
                    presenter.cancelNextVideoAnimation();
                }
            }
        }

        @Override
        public void onPlaybackProgress(int atSec, int duration) {
            if (this.getItemViewType() == 0) {
                super.onPlaybackProgress(atSec, duration);
                txtSoFar.setText(AndroidUtils.formatDuration(atSec));
                txtTotal.setText(AndroidUtils.formatDuration(duration));
                progressVideo.setMax(duration);
                progressVideo.setProgress(atSec);
                // Undoes the dimming and disabling done in onPlaybackPaused.
                rowLayout.setAlpha(1f);
                rowLayout.setEnabled(true);

                // In the last seconds of a video, queue the next one, skipping an ad row
                long time = duration - atSec;
                // Integer division means this fires while 1000 <= time <= 4999. For example,
                // duration 60000 and atSec 56500 give time 3500, and 3500/1000 = 3, so the next
                // video is queued. time 800 gives 0 and nothing happens. The scheduled flag keeps
                // the prompt to one per approach to the end.
                if ((time / 1000) > 0 && time < 5000 && !presenter.isNextVideoScheduled()) {
                    // Queues nothing for the last row of the presenter's media list.
                    if (getAdapterPosition() < (presenter.getMediaList().size() - 1)) {
                        VideoPlayerPresenter.CompletionListener completionListener = new VideoPlayerPresenter.CompletionListener() {
                            @Override
                            public void onDone() {
                                // The next position is worked out when onDone runs, using the
                                // adapter position at that moment. If row 4 is playing and 5 is an
                                // ad, playback jumps to 6.
                                if (nativeAdPositions != null) {
                                    if (nativeAdPositions.contains
                                            (getAdapterPosition() + 1)) {
                                        presenter.playVideoAt(getAdapterPosition() + 2);
                                    } else {
                                        presenter.playVideoAt(getAdapterPosition() + 1);
                                    }
                                } else {
                                    presenter.playVideoAt(getAdapterPosition() + 1);
                                }
                            }
                        };
                        // The prompt is shown and the flag set together, so later progress ticks
                        // skip this block until the flag is cleared elsewhere.
                        presenter.showNextVideoPrompt(completionListener);
                        presenter.setNextVideoScheduled(true);
                    }
                }
                // Stored on every tick, so onPlaybackStarted can resume this file from the last
                // reported position.
                PlayerState.getInstance().setPosition(atSec);
                PlayerState.getInstance().setDuration(duration);
            } else {
                // Ad rows only have their alpha reset to full.
                rowLayout.setAlpha(1f);
            }
        }

        @Override
        public void onPlaybackPaused() {
            if (this.getItemViewType() == 0) {
                super.onPlaybackPaused();
                playPauseLayout.setVisibility(View.VISIBLE);
                imgPause.setVisibility(View.GONE);
                imgPlay.setVisibility(View.VISIBLE);
                // A paused row is dimmed and disabled until the next progress tick restores it.
                rowLayout.setAlpha(0.2f);
                rowLayout.setEnabled(false);
            }
        }

        @Override
        public void onPlaybackStopped() {
            if (this.getItemViewType() == 0) {
                super.onPlaybackStopped();
                // Rewinds and pauses so the row shows its start. PlayerState is cleared, so a
                // later start of the same file seeks back to 0.
                mVideoView.seekTo(0);
                mVideoView.pause();
                progressVideo.setProgress(0);
                imgPause.setVisibility(View.GONE);
                imgPlay.setVisibility(View.VISIBLE);

                PlayerState.getInstance().setPosition(0);
                PlayerState.getInstance().setDuration(0);
            }
        }

        @Override
        public boolean onPlaybackError(MediaPlayer mp, int what, int extra) {
            // Clears the saved position and duration before the base class handles the error. Its
            // return value is passed through unchanged.
            PlayerState.getInstance().setPosition(0);
            PlayerState.getInstance().setDuration(0);

            return super.onPlaybackError(mp, what, extra);
        }

        @Override
        protected boolean allowLongPressSupport() {
            // Long presses are not given to toro for these rows.
            return false;
        }

        @Override
        public boolean isLoopAble() {
            // Videos stop at the end instead of restarting, which leaves room for the next-video
            // prompt.
            return false;
        }

        @Override
        public String toString() {
            return "";
        }

        /**
         * Marks the controls as shown right away, then hands the presenter a pair of callbacks for
         * its delayed timer.
         */
        private void scheduleHideControls() {
            presenter.setControlsShown(true);
            TimerScheduler.TickCallback tickCallback = new TimerScheduler.TickCallback() {
                @Override
                public void dispatch(Handler handler) {
                    // Sends the message that runs the hide on the handler's thread.
                    presenter.sendUpdate(handler);
                }
            };
            TimerScheduler.MessageCallback messageCallback = new TimerScheduler.MessageCallback() {
                @Override
                public void onMessage(Message msg) {
                    // INVISIBLE hides the controls but keeps their space, so the row layout does
                    // not shift when they disappear.
                    presenter.setControlsShown(false);
                    playPauseLayout.setVisibility(View.INVISIBLE);
                    seekbarLayout.setVisibility(View.INVISIBLE);
                    titleLayout.setVisibility(View.INVISIBLE);
                }
            };
            // The presenter runs the timer. The tick callback posts the message, and the message
            // callback hides the controls.
            presenter.startDelayed(tickCallback, messageCallback);
        }
    }
}
