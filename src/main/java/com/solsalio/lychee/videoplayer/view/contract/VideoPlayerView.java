package com.solsalio.lychee.videoplayer.view.contract;

import android.content.Context;
import android.view.View;

import com.solsalio.lychee.gallery.model.Media;
import com.solsalio.lychee.videoplayer.presenter.VideoPlayerPresenter;

import java.util.List;

/**
 * What VideoPlayerPresenter asks of the video player screen.
 */
public interface VideoPlayerView {

    Context getActivityContext();

    /**
     * The media the player was opened with; the list is ordered from it onward.
     */
    Media getCurrentMedia();

    void updateMediaList(List<Media> mediaList);

    void confirmDeleteVideo(Media media, int position);

    void confirmExportVideo(Media media, int position);

    void showRowMenu(Media media, View v, int position);

    void scrollToPosition(int position);

    void showNextVideoPrompt(VideoPlayerPresenter.CompletionListener listener);

    void cancelNextVideoAnimation();

    void resumeNextVideoAnimation();

    void pauseNextVideoAnimation();

    /**
     * Sets the screen's result: whether a video was deleted.
     */
    void setVideoDeletedResult();

    void playNextVideo(List<Media> mediaList);

    void onExportProgress(int index, int progress);

    void onExportSucceeded(int index);

    void onExportFailed(Media item);
}
