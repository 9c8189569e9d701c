/*
 * Connects the download list screen to the shared download manager. The constructor registers the
 * presenter as the manager's status listener, so start, progress, pending, pause, error and
 * completion events arrive here and are passed on to whichever DownloadView is attached at the
 * time. List, start, status and delete requests from the view go straight to the manager.
 */
package com.solsalio.lychee.download.presenter;

import android.content.Context;
import android.util.Log;

import mortar.Presenter;

import com.solsalio.lychee.download.manager.DownloadManager;
import com.solsalio.lychee.download.manager.DownloadOperations;
import com.solsalio.lychee.download.model.DownloadFile;
import com.solsalio.lychee.download.view.progress.DownloadView;
import com.solsalio.lychee.gallery.model.Media;
import com.solsalio.privatedownloader.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Sits between the download manager and the attached DownloadView. Every callback that reaches the
 * view checks getView() first, because no view may be attached.
 */
public class DownloadPresenter extends Presenter<DownloadView>
        implements DownloadManager.DownloadStatusListener {

    private DownloadOperations manager;

    public DownloadPresenter() {
        // DownloadActivity builds this presenter once, when its downloads Mortar scope is created,
        // so the listener registration happens at that point and not on each activity start.
        this.manager = com.solsalio.lychee.download.manager.DownloadManager.getInstance();
        this.manager.setStatusListener(this);
    }

    public List<DownloadFile> getDownloads() {
        return this.manager.loadAll();
    }

    public List<DownloadFile>getCompletedDownloads() {
        return this.manager.loadSorted();
    }

    public void startDownload(Context context, DownloadFile file) {
        manager.startDownload(new WeakReference<Context>(context), file);
    }

    public void removeDownload(int downloadId) {
        manager.pause(downloadId);
    }

    /**
     * Keeps only entries whose status is COMPLETE, skipping null entries, and calls deleteAll only
     * when at least one qualifies, so an empty or all-unfinished list makes no manager call.
     */
    public void removeCompleted(List<DownloadFile> files){
        List<DownloadFile> completedFiles = new ArrayList<>();
        for(DownloadFile file: files){
            if(file != null) {
                if (file.getmFileStatus() == DownloadFile.COMPLETE) {
                    completedFiles.add(file);
                }
            }
        }
        if(completedFiles.size() > 0) {
            manager.deleteAll(completedFiles);
        }
    }

    public void updateDownloadStatus(DownloadFile file, int status) {
        manager.setStatus(file, status);
    }

    /**
     * The manager deletion always runs; only the message and redraw need a view. The message is
     * chosen by canceled: true shows the cancel text, false the removed text.
     */
    public void deleteDownload(DownloadFile file, boolean canceled){
        manager.delete(file);
        if (this.getView() != null){
            String message = canceled ? this.getView().getContext().getString(R.string.download_canceled) : this.getView().getContext().getString(R.string.download_removed);
            this.getView().showMessage(message);
            this.getView().refresh();
        }

    }


    public void showMedia(Media media) {
        if (this.getView() != null){
            this.getView().showMedia(media);
        }
    }

    public void showImage(Media media) {
        if (this.getView() != null){
            this.getView().showImage(media);
        }
    }

    @Override
    public void onProgress(int sofar, int total, long fileId) {
        if (this.getView() != null){
            this.getView().onProgress(sofar, total, fileId);
        }
    }

    @Override
    public void onError(long taskId, Throwable th) {
        if (this.getView() != null){
            this.getView().onError(taskId, th);
        }
    }

    @Override
    public void onPending(long id, int sofar, int total) {
        if(this.getView() != null){
           this.getView().onPending(id, sofar, total);
        }
    }

    @Override
    public void onPaused(long id, int sofar, int total) {
        if(getView() != null){
            getView().onPaused(id,sofar, total);
        }
    }

    @Override
    public void onCompleted(com.liulishuo.filedownloader.BaseDownloadTask task, long downloadId) {
        if(getView() != null){
            getView().onCompleted(task, downloadId);
        }
    }

    @Override
    public void onStart(long downloadId) {
        if(getView() != null){
            getView().onStart(downloadId);
        }
    }

    public void showDownload(DownloadFile file) {
        if(this.getView() != null){
            this.getView().showDownload(file);
        }
    }

    /**
     * Counts COMPLETE entries in the full list from loadAll, not the sorted list used for display;
     * DownloadActivity shows the clear menu item when this is above zero.
     */
    public int countCompleted(){
        int completed = 0;
        List<DownloadFile> downloads = getDownloads();
        for(DownloadFile file : downloads){
            completed = (file.getmFileStatus() == DownloadFile.COMPLETE) ? completed + 1 : completed;
        }

        return completed;
    }

    public void refreshMenu(){
        if(getView() != null){
            this.getView().invalidateOptionsMenu();
        }
    }


    @Override
    protected mortar.bundler.BundleService extractBundleService(DownloadView view) {
        Log.d("DownloadsPresenter", "extractBundleService");
        return mortar.bundler.BundleService.getBundleService(view.getContext());
    }
}
