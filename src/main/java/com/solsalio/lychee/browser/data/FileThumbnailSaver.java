package com.solsalio.lychee.browser.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A thumbnail saver that writes images to the cache directory on the file system
 */
public class FileThumbnailSaver implements ThumbnailSaver {

    /**
     * Executes a thumbnail save
     *
     * @param context the context, in case we need to get the cache dir
     * @param name the name of the thumbnail
     * @param thumbnail the bitmap to save
     * @param callback the callback to alert that the thumbnail has been saved
     */
    @Override
    public void saveThumbnail(final Context context, final String name, final Bitmap thumbnail, final ThumbnailCallback callback) {
        // Runs the disk write off the main thread; the callback is delivered on the main thread in
        // onPostExecute.
        new AsyncTask<Void, Void, Boolean>() {

            boolean saved = false;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // A null bitmap reports false without touching the file system.
                if (thumbnail != null) {
                    saved = writeBitmapToCache(context, name, thumbnail);
                } else {
                    saved = false;
                }

                return saved;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (callback != null) {
                    callback.onSaved(aBoolean);
                }
            }
        }.execute();
    }

    private boolean writeBitmapToCache(Context context, String name, Bitmap thumbnail) {
        boolean saved = false;
        try {
            File baseDir = new File(context.getCacheDir() + "");
            File file = new File(baseDir, name);

            // An existing file is never overwritten; a second save with the same name reports
            // false.
            if (!file.exists()) {
                file.createNewFile();

                FileOutputStream fos = new FileOutputStream(file);
                // PNG is lossless, so the quality value 100 has no effect.
                thumbnail.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();

                saved = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return saved;
    }

    /**
     * A callback that is called when the thumbnail has been saved.
     */
    public interface ThumbnailCallback {
        /**
         * Called when the thumbnail save finishes, receives true if it was saved
         * successfully and false if it was not.
         */
        void onSaved(boolean saved);
    }
}
