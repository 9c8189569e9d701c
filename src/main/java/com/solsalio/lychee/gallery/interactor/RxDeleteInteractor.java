/*
 * Deletes each given media file on an RxJava IO thread and removes any matching DownloadFile
 * record. It reports progress, then the failure or completion, to a DeleteCallback on the main
 * thread. The running flag is set when the work begins and cleared by cancel() or at the end, and
 * items after a cancel are skipped.
 */
package com.solsalio.lychee.gallery.interactor;

import android.support.v4.util.Pair;

import com.solsalio.lychee.download.model.DownloadFile;
import com.solsalio.lychee.exception.MediaDeleteException;
import com.solsalio.lychee.gallery.model.Media;

import java.util.List;

/**
 * To perform media delete operations in a non-blocking way
 */

public class RxDeleteInteractor implements DeleteInteractor {

    /**
     * Volatile because cancel() writes it from the caller's thread while the loop reads it on an
     * IO thread.
     */
    private volatile boolean running;

    public interface DeleteCallback {
        void onDeleteProgress(int done, int total);
        void onDeleteFailed(Media media);
        void onDeleted(List<Media> items);
    }

    @Override
    public void cancel() {
        this.running = false;
    }

    @Override
    public void deleteMedia(final DeleteCallback callback, final List<Media> items) {
        rx.Observable<Pair<Integer, Integer>> observable= rx.Observable.create(new rx.Observable.OnSubscribe<Pair<Integer, Integer>>() {
            @Override
            public void call(rx.Subscriber<? super Pair<Integer, Integer>> subscriber) {
                int count = 0;
                Media failed = null;
                // Set on the IO thread when the work begins.
                running = true;
                int totalCount = items.size();
                for (Media item : items) {
                    if (running) {
                        if (item.deleteFile()) {
                            // Delete it from database
                            DownloadFile download = DownloadFile.findByFilePath(item.getFile().getAbsolutePath());
                            if (download != null) {
                                DownloadFile.delete(download);
                            }
                            // count grows only on success: with 5 items and the second failing,
                            // progress goes 1/5, 2/5, 3/5, 4/5.
                            subscriber.onNext(new Pair<>(++count, totalCount));
                        } else {
                            // A failed delete does not stop the others; it is sent as an error once
                            // the loop ends, and the failing item travels inside the exception so
                            // the observer can report it.
                            failed = item;
                        }
                    }
                }
                running = false;
                // If several deletes fail, only the last one is reported and onDeleted is not
                // called. A cancelled run with no failure still ends in onDeleted.
                if (failed != null) {
                    subscriber.onError(new MediaDeleteException(failed));
                } else {
                    subscriber.onCompleted();
                }
            }
        });



        rx.Subscriber<Pair<Integer, Integer>> observer = new rx.Subscriber<Pair<Integer, Integer>>(){
            @Override
            public void onNext(Pair<Integer, Integer> itemIntegerPair) {
                if (callback != null) {
                    callback.onDeleteProgress(itemIntegerPair.first, itemIntegerPair.second);
                }
            }
            @Override
            public void onError(Throwable e) {
                MediaDeleteException mediaDeleteException = (MediaDeleteException)e;
                callback.onDeleteFailed(mediaDeleteException.getMedia());
            }
            @Override
            public void onCompleted() {
                // Receives the whole input list, including items skipped after a cancel.
                callback.onDeleted(items);
            }
        };
        // onBackpressureBuffer queues progress pairs when the main thread falls behind, so none
        // are dropped.
        observable
                .onBackpressureBuffer()
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(observer);
    }



}
