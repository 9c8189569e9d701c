package com.solsalio.lychee.gallery.interactor;

import android.content.Context;

import com.solsalio.lychee.gallery.model.Media;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * Loads media from the media directory and groups it by date, type or size, reporting results
 * through a callback.
 */
public interface LoadMediaInteractor {

    /**
     * Filter option stored in shared preferences, 1 by default
     */
    int getFilterOption(Context context);

    /**
     * Store the filter option in shared preferences
     */
    void setFilterOption(int option, Context context);

    /**
     * Check if there is any media file in the media directory
     */
    boolean isEmpty(WeakReference<Context> contextWeakReference);

    /**
     * Group Media from memory if needed to decrease IO
     */
    void loadByDate(WeakReference<Context> context, LoadMediaInteractorImpl.LoadCallback callback, List<Media> allMedia);

    /**
     * Groups by media type. The Impl version always rescans the directory and ignores allMedia.
     */
    void loadByType(WeakReference<Context> contextWeakReference, LoadMediaInteractorImpl.LoadCallback callback, List<Media> allMedia);

    /**
     * Groups into size buckets. When allMedia is null, the directory is scanned instead.
     */
    void loadBySize(WeakReference<Context> contextWeakReference, LoadMediaInteractorImpl.LoadCallback callback, List<Media> allMedia);

    /**
     * Keys are 1 for images and 2 for videos. Any other media type is left out.
     */
    Map<Integer, List<Media>> groupByType(List<Media> media);

}
