/*
 * Warns before large downloads and measures remote file sizes. isLargeFile applies a fixed 100 MiB
 * threshold, and fetchContentLength gets a size through an HTTP HEAD request off the main thread.
 * The dialog helpers show a confirmation whose text reflects the large-files-on-Wi-Fi-only setting
 * and pass the button presses on to a listener.
 */
package com.solsalio.lychee.util;

import android.content.Context;
import android.os.AsyncTask;

import com.solsalio.lychee.download.model.DownloadFile;
import com.solsalio.privatedownloader.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class LargeFileHelper {

    public interface LargeFileListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * Each use calls context.get() again, so the context must stay alive for the whole call. The
     * first text is the setting's label followed by the localized word for on or off.
     */
    public static void showLargeFileDialog(WeakReference<Context> context, DialogHelper.ConfirmCallback confirmCallback) {
        String onwifi = "";
        if (PreferenceHelper.isLargeFileOnWifiOnly(context.get())) {
            onwifi = context.get().getString(R.string.on);
        } else {
            onwifi = context.get().getString(R.string.off);
        }
        DialogHelper.showConfirmDialog(context.get(), confirmCallback, context.get().getString(R.string.ok), context.get().getString(R.string.no_thanks), context.get().getString(R.string.large_files_on_wifi_only_is) + " " + onwifi, context.get().getString(R.string.large_file_dialog_text));
    }

    public static void showLargeFileDialogForFile(WeakReference<Context> context, DownloadFile downloadFile, final LargeFileHelper.LargeFileListener listener) {
        //main callback
        DialogHelper.ConfirmCallback confirmCallback = new DialogHelper.ConfirmCallback() {
            @Override
            public void onPositive() {
                listener.onConfirm();
            }

            @Override
            public void onNegative() {
                listener.onCancel();
            }
        };
        LargeFileHelper.showLargeFileDialog(context, confirmCallback);
    }

    public static boolean isLargeFile(long size) {
        // The int product is 104,857,600 bytes. The comparison is strict, so a file of exactly
        // that size is not large, while one byte more is.
        return (size > (100 * 1024 * 1024)); //large file > 100Mb
    }


    public interface SizeCallback {
        void onLengthReceived(int contentLength);
    }

    /**
     * As AsyncTask arranges, the HEAD request runs in doInBackground on a worker thread and the
     * callback fires in onPostExecute on the main thread.
     */
    public static void fetchContentLength(final URL url, final SizeCallback callback) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... arg0) {
                // Stays -1 when the request fails or the server sends no Content-Length.
                int contentLength = -1;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("HEAD");
                    // getInputStream sends the request; HttpURLConnection throws IOException here
                    // for error status codes, which leaves contentLength at -1.
                    connection.getInputStream();
                    // getContentLength also returns -1 when the length exceeds Integer.MAX_VALUE.
                    contentLength = connection.getContentLength();
                } catch (IOException e) {
                } finally {
                    connection.disconnect();
                }
                return contentLength;
            }

            @Override
            protected void onPostExecute(Integer contentLength) {
                // An unknown length (-1) is reported too, and counts as not large.
                callback.onLengthReceived(contentLength);
            }
        }.execute();
    }
}
