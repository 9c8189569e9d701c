package com.solsalio.lychee.browser.data;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A model for saving thumbnails for tabs.
 */
public interface ThumbnailSaver {

    /**
     * Saves a thumbnail with the given name.
     *
     * @param context the context, in case we need to get the cache dir
     * @param name the name of the thumbnail
     * @param thumbnail the bitmap to save, can be null
     * @param callback the callback to alert that the thumbnail has been saved
     */
    void saveThumbnail(Context context, String name, Bitmap thumbnail, FileThumbnailSaver.ThumbnailCallback callback);
}
