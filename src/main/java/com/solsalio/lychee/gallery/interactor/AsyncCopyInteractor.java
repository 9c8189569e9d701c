/*
 * Copies each given media file into the device's public Movies or Pictures directory on a
 * background AsyncTask, and reports progress, failures and the final count through a CopyCallback.
 * copyMedia builds and starts the task. The shared running flag is set when the task starts and
 * cleared by cancel() or by task cancellation. The loop checks the flag before each item, so
 * cancelling skips the remaining files but does not interrupt a file already being copied.
 */
package com.solsalio.lychee.gallery.interactor;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import com.solsalio.lychee.LycheeApplication;
import com.solsalio.lychee.gallery.model.Image;
import com.solsalio.lychee.gallery.model.Media;
import com.solsalio.lychee.gallery.model.Video;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Handle media copy in a non-blocking way
 */

public class AsyncCopyInteractor implements CopyInteractor {

    /**
     * Volatile because cancel() writes it from the caller's thread while doInBackground reads it
     * on the worker thread.
     */
    private volatile boolean running;

    /**
     * done is the running count of successful copies, total is the size of the requested list, and
     * onCopied receives only the success count.
     */
    public interface CopyCallback {
        void onProgress(int done, int total);
        void onFailed(Media media);
        void onCopied(int total);
    }

    @Override
    public void copyMedia(final CopyCallback callback, final List<Media> items) {
        AsyncTask<Void, Integer, Boolean> asyncTask = new AsyncTask<Void, Integer, Boolean>() {

            // target holds the destination of the latest item and is read after the try block for
            // the scanner broadcast; copied counts successful copies only.
            File target = null;
            int copied = 0;

            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before doInBackground, so the flag is already true when
                // the loop first reads it.
                running = true;
            }

            @Override
            protected Boolean doInBackground(Void[] objects) {
                for (Media media : items) {
                    // Once running is false, the remaining items get no copy, scan or callback,
                    // and the task still finishes through onPostExecute.
                    if (running) {
                        InputStream in = null;
                        OutputStream out = null;
                        try {
                            File mediaDirectory;
                            // Videos go to Movies; images and any other Media subtype go to
                            // Pictures.
                            if (media instanceof Video) {
                                mediaDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
                            } else if (media instanceof Image) {
                                mediaDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                            } else {
                                mediaDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                            }
                            if (!mediaDirectory.exists())
                                mediaDirectory.mkdirs();

                            // Copy file to new public directory
                            target = new File(mediaDirectory.toString(), media.getFile().getName());
                            in = new FileInputStream(media.getFile().getAbsolutePath());
                            // The destination keeps the source file name, so a file of that name
                            // already in the directory is overwritten.
                            out = new FileOutputStream(target);

                            // Copies 1 KB at a time until read returns -1; the last chunk may be
                            // shorter, so only len bytes are written.
                            byte[] buf = new byte[1024];
                            int len;
                            while ((len = in.read(buf)) != -1) {
                                out.write(buf, 0, len);
                            }
                            in.close();
                            out.flush();
                            out.close();

                            // Counted only after a full copy. publishProgress passes the count to
                            // onProgressUpdate on the UI thread, e.g. the third success in a list
                            // of five gives onProgress(3, 5).
                            publishProgress(++copied);

                        } catch (Exception e) {
                            // Any exception reports this item and the loop moves on to the next
                            // one.
                            callback.onFailed(media);
                        } finally {
                            // Closes again in case an exception skipped the closes above; errors
                            // while closing are ignored.
                            try { if (in != null) in.close(); } catch (IOException e) { }
                            try { if (out != null) out.close(); } catch (IOException e) { }
                        }

                        // Tell the media scanner about the new file so that it is immediately available to the user.
                        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        scannerIntent.setData(Uri.fromFile(target));
                        LycheeApplication.getAppContext().sendBroadcast(scannerIntent);
                    }
                }
                return true;
            }

            @Override
            protected void onProgressUpdate(Integer[] values) {
                reportProgress(values);
            }

            @Override
            protected void onPostExecute(Boolean ret) {
                reportResult(ret);
            }

            protected void reportProgress(Integer... progress) {
                callback.onProgress(progress[0], items.size());
            }

            protected void reportResult(Boolean ret) {
                callback.onCopied(copied);
            }

            @Override
            protected void onCancelled() {
                running = false;
            }
        };

        // From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool executor
        // lets this copy run alongside other AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            asyncTask.execute(new Void[0]);
        }
    }

    @Override
    public void cancel() {
        // Takes effect before the next item; the file being copied is finished first.
        this.running = false;
    }

}
