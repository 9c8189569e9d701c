/*
 * Holds the playback state of the video player screen and relays its requests to the attached
 * VideoPlayerView. loadMedia reads the stored filter option and hands the media to
 * LoadMediaInteractorImpl, which answers on one of the three grouped callbacks. Each callback
 * flattens or picks the groups, moves the view's current media to the front with MediaSorter,
 * stores the list and pushes it to the view. Exporting sends a single item to the copier, whose
 * progress, success and failure come back through the CopyCallback methods. Timing for the screen
 * is delegated to a TimerController.
 */
package com.solsalio.lychee.videoplayer.presenter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import mortar.Presenter;

import com.solsalio.lychee.gallery.interactor.AsyncCopyInteractor;
import com.solsalio.lychee.gallery.interactor.CopyInteractor;
import com.solsalio.lychee.gallery.interactor.LoadMediaInteractorImpl;
import com.solsalio.lychee.gallery.model.Image;
import com.solsalio.lychee.gallery.model.Media;
import com.solsalio.lychee.gallery.sort.MediaSorter;
import com.solsalio.lychee.util.DayDate;
import com.solsalio.lychee.videoplayer.timer.TimerController;
import com.solsalio.lychee.videoplayer.timer.TimerScheduler;
import com.solsalio.lychee.videoplayer.view.contract.VideoPlayerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Presenter for the video player. getView() returns the attached view or null, so most calls check it
 * before use.
 */
public class VideoPlayerPresenter extends Presenter<VideoPlayerView> implements AsyncCopyInteractor.CopyCallback, LoadMediaInteractorImpl.LoadCallback {

    /**
     * Runs exports, with this presenter passed as the callback.
     */
    private CopyInteractor copier;
    /**
     * Null until a grouping callback has run; each load replaces it rather than merging.
     */
    private List<Media>                           mediaList;
    private boolean                               loading     = false;
    private boolean                               controlsShown = false;
    private boolean                               videoDeleted = false;
    private boolean                               nextVideoScheduled;
    private int                                   currentIndex = 0;
    private int                                   playingRowPosition = 0;
    /**
     * Groups media and reports back through the LoadCallback methods of this presenter.
     */
    private final LoadMediaInteractorImpl         grouper     = new LoadMediaInteractorImpl();
    /**
     * Set to a TimerScheduler in the constructor; that implementation fixes the delays behind
     * startDelayed and startRepeating.
     */
    private TimerController timer;

    public VideoPlayerPresenter(){
        timer = new TimerScheduler();
        copier = new AsyncCopyInteractor();
    }

    /**
     * Mortar calls this to find the BundleService tied to the view's activity context.
     */
    @Override
    protected mortar.bundler.BundleService extractBundleService(VideoPlayerView mvpView){
        Log.d("VideoPlayerPresenter", "extractBundleService");
        return mortar.bundler.BundleService.getBundleService(mvpView.getActivityContext());
    }

    @Override
    public void onDateGrouped(Map<DayDate,List<Media>> groupedMedia){
        if(getView() != null){
            // Flattens the groups in the map's key iteration order, so the result follows however
            // the map orders its dates.
            List<Media> mediaList = new ArrayList<>();
            for(DayDate d: groupedMedia.keySet()){
                mediaList.addAll(groupedMedia.get(d));
            }

            List<Media> result = new ArrayList<>();
            // The current media is moved to the front before images are dropped, so a selected
            // video stays first in the stored list.
            List<Media> sequence = getMediaSequence(getView().getCurrentMedia(), mediaList);

            for(Media m: sequence){
                if(!(m instanceof Image)){
                    result.add(m);
                }
            }
            this.setMediaList(result);
            getView().updateMediaList(getMediaList());
        }
    }

    @Override
    public void onSizeGrouped(Map<Integer, List<Media>> groupedMedia) {
        if(getView() != null) {
            // Same flatten, reorder and Image-filter steps as onDateGrouped, applied to the size
            // groups.
            List<Media> mediaList = new ArrayList<>();
            for (Integer i : groupedMedia.keySet()) {
                mediaList.addAll(groupedMedia.get(i));
            }

            List<Media> result = new ArrayList<>();
            List<Media> sequence = getMediaSequence(getView().getCurrentMedia(), mediaList);

            for(Media m: sequence){
                if(!(m instanceof Image)){
                    result.add(m);
                }
            }
            this.setMediaList(result);
            getView().updateMediaList(getMediaList());
        }
    }

    @Override
    public void onTypeGrouped(Map<Integer, List<Media>> groupedMedia) {
        if(getView() != null) {
            // Uses only the list under key 2, reordered but without the Image filter applied in
            // the other two callbacks.
            this.setMediaList(getMediaSequence(getView().getCurrentMedia(), groupedMedia.get(2)));

            getView().updateMediaList(getMediaList());
        }
    }

    public void deleteMedia(Media media){
        // A null media is ignored and the deleted flag keeps its value.
        if(media != null){
            // This deletes the file and marks the video deleted.
            media.deleteFile();
            setVideoDeleted(true);
        }
    }

    public void confirmDelete(Media m, int position){
        if(getView() != null){
            getView().confirmDeleteVideo(m, position);
        }
    }

    public void showNextVideoPrompt(CompletionListener listener){
        if(getView() != null){
            getView().showNextVideoPrompt(listener);
        }
    }

    /**
     * Only scrolls the view to the index; nothing here starts playback directly.
     */
    public void playVideoAt(int index){
        if(getView() != null){
            getView().scrollToPosition(index);
        }
    }

    public void showRowMenu(Media m, View v, int position){
        if(getView() != null){
            getView().showRowMenu(m, v, position);
        }
    }

    public void resumeNextVideoAnimation(){
        if(getView() != null){
            getView().resumeNextVideoAnimation();
        }
    }

    public void pauseNextVideoAnimation(){
        if(getView() != null){
            getView().pauseNextVideoAnimation();
        }
    }

    /**
     * Returns the list under key 2 of groupByType, the same key onTypeGrouped reads; Map.get gives
     * null when that key is absent.
     */
    public List<Media> filterVideos(List<Media> mediaList){
        Map<Integer, List<Media>> mediaMap = grouper.groupByType(mediaList);
        return mediaMap.get(2);
    }

    /**
     * A new MediaSorter is made on each call; putSelectedFirst decides the rest of the order.
     */
    public List<Media> getMediaSequence(Media selected, List<Media> mediaList){
        MediaSorter sorter = new MediaSorter();
        return sorter.putSelectedFirst(selected, mediaList);
    }

    public void setVideoDeletedResult(){
        if(getView() != null){
            getView().setVideoDeletedResult();
        }
    }

    /**
     * With the TimerScheduler from the constructor, the first tick runs at once and then about
     * every second until stopRepeating.
     */
    public void startRepeating(final TimerScheduler.TickCallback tick, final TimerScheduler.MessageCallback action){
        timer.scheduleRepeating(tick, action);
    }

    public void stopRepeating(){
        timer.stopRepeating();
    }

    /**
     * With the TimerScheduler, the tick runs once after 2 seconds unless stopDelayed comes first;
     * a new call replaces the pending one.
     */
    public void startDelayed(final TimerScheduler.TickCallback tick, final TimerScheduler.MessageCallback action){
        timer.scheduleDelayed(tick, action);
    }

    public void stopDelayed(){
        timer.stopDelayed();
    }

    /**
     * Sends an empty message whose what is 12; the receiving handler's own code decides what that
     * triggers.
     */
    public void sendUpdate(Handler handler){
        handler.sendEmptyMessage(12);
    }

    public boolean isLoading(){
        return loading;
    }

    public boolean isControlsShown(){
        return controlsShown;
    }

    public boolean isVideoDeleted(){
        return videoDeleted;
    }

    public boolean isNextVideoScheduled(){
        return nextVideoScheduled;
    }

    public List<Media> getMediaList(){
        return mediaList;
    }

    public int getCurrentIndex(){
        return currentIndex;
    }

    public int getPlayingRowPosition(){
        return playingRowPosition;
    }

    public void setLoading(boolean loading){
        this.loading = loading;
    }

    public void setControlsShown(boolean controlsShown){
        this.controlsShown = controlsShown;
    }

    public void setVideoDeleted(boolean videoDeleted){
        this.videoDeleted = videoDeleted;
    }

    public void setNextVideoScheduled(boolean nextVideoScheduled) {
        this.nextVideoScheduled = nextVideoScheduled;
    }

    public void setMediaList(List<Media> mediaList){
        this.mediaList = mediaList;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setPlayingRowPosition(int playingRowPosition) {
        this.playingRowPosition = playingRowPosition;
    }

    public void playNextVideo(List<Media> list){
        if(getView() != null){
            getView().playNextVideo(list);
        }
    }

    public void cancelNextVideoAnimation(){
        if(getView() != null){
            getView().cancelNextVideoAnimation();
        }
    }

    public void loadMedia(List<Media> list){
        // Calls getView() without a null check, so it must only be called while a view is attached.
        // Unknown options fall back to the date path.
        switch (grouper.getFilterOption(getView().getActivityContext())) {
            case 1:
                loadByDate(list);
                break;
            case 2:
                loadByType(list);
                break;
            case 3:
                loadBySize(list);
                break;
            default:
                loadByDate(list);
                break;
        }
    }

    /**
     * The WeakReference lets the grouper reach the activity context without keeping it alive.
     */
    private void loadByDate(List<Media> mediaList){
        grouper.loadByDate(new WeakReference<Context>(getView().getActivityContext()), this, mediaList);
    }

    private void loadByType(List<Media> mediaList){
        grouper.loadByType(new WeakReference<Context>(getView().getActivityContext()), this, mediaList);
    }

    private void loadBySize(List<Media> mediaList){
        grouper.loadBySize(new WeakReference<Context>(getView().getActivityContext()), this, mediaList);
    }

    public void confirmExport(final Media media, int position){
        if(getView() != null){
            getView().confirmExportVideo(media, position);
        }
    }

    /**
     * copyMedia takes a list, so the single item is wrapped; results arrive on onProgress,
     * onCopied and onFailed.
     */
    public void exportMedia(final Media media){
        ArrayList<Media> list = new ArrayList<>();
        list.add(media);
        copier.copyMedia(this, list);
    }

    @Override
    public void onProgress(int progress, int max){
        // Progress is forwarded only while a view is attached; updates that arrive while it is
        // detached are dropped.
        if(getView() != null){
            getView().onExportProgress(progress, max);
        }
    }

    @Override
    public void onCopied(int copied){
        if(getView() != null){
            getView().onExportSucceeded(copied);
        }
    }

    @Override
    public void onFailed(Media media){
        if(getView() != null){
            getView().onExportFailed(media);
        }
    }

    /**
     * Handed to the view through showNextVideoPrompt.
     */
    public interface CompletionListener{
        void onDone();
    }
}
