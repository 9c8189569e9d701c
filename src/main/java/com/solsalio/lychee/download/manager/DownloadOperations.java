/*
 * Storage and control operations on DownloadFile records, implemented by DownloadManager: saving,
 * deleting and loading records, setting a status, registering listeners, and starting, resuming,
 * pausing or resuming all downloads.
 */
package com.solsalio.lychee.download.manager;

import android.content.Context;

import com.solsalio.lychee.download.model.DownloadFile;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Defines data operations for Download entities.
 */
public interface DownloadOperations {

    void save(DownloadFile f);

    void delete(DownloadFile f);

    void deleteAll(List<DownloadFile> f);

    List<DownloadFile> loadAll();

    List<DownloadFile> loadSorted();

    void setStatusListener(DownloadManager.DownloadStatusListener l);

    void setFinishedListener(DownloadManager.DownloadFinishedListener l);

    void setStatus(DownloadFile file, int status);

    void setCompleteListener(DownloadManager.DownloadCompleteListener completeListener);

    /**
     * maxParallelRunningCount sets the downloader's thread limit before the unfinished records are
     * restarted.
     */
    void resumeAll(int maxParallelRunningCount, Context application);

    void resumeDownload(WeakReference<Context> context, DownloadFile downloadFile);

    void startDownload(WeakReference<Context> context, DownloadFile downloadFile);

    void pause(int itemDownloadId);
}
