package com.solsalio.lychee.download.view.progress;

import android.content.Context;

import com.solsalio.lychee.download.model.DownloadFile;
import com.solsalio.lychee.gallery.model.Media;

/**
 * Download view interface
 */

public interface DownloadView {

    /**
     * Pauses and progress are reported per file id, so one view can track several downloads at
     * once.
     */
    void onPaused(long id, int sofar, int total);

    void onPending(long id, int sofar, int total);

    void invalidateOptionsMenu();

    void refresh();

    void onStart(long id);

    void onProgress(int sofar, int total, long id);

    void showImage(Media media);

    void onError(long id, Throwable e);

    /**
     * The task handle is passed together with its id so the view can keep both for later updates.
     */
    void onCompleted(com.liulishuo.filedownloader.BaseDownloadTask task, long id);

    Context getContext();

    void showMedia(Media media);

    void showDownload(DownloadFile file);

    void showMessage(String msg);

}
