/*
 * Orders the keys of a grouped media map with the given comparator. It then passes each group,
 * with the title the GroupTitleProvider gives its key, to the GalleryPresenter through addGroup,
 * in that order.
 */
package com.solsalio.lychee.gallery.interactor;

import android.content.Context;

import com.solsalio.lychee.gallery.model.Media;
import com.solsalio.lychee.gallery.presenter.GalleryPresenter;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Sorts the group keys and hands each group with its title to the presenter
 */

public class MediaGroupPresenter<T> {

    private Context context;
    private GroupTitleProvider<T> keyProvider;
    private Comparator<T> comparator;
    GalleryPresenter callback;

    public MediaGroupPresenter(Context context, GroupTitleProvider<T> keyProvider, Comparator<T> comparator, GalleryPresenter callback) {
        this.context = context;
        this.keyProvider = keyProvider;
        this.comparator = comparator;
        this.callback = callback;
    }

    public void dispatchGroups(Map<T, List<Media>> groupedMedia) {
        Set<T> keys = groupedMedia.keySet();
        // Keys that the comparator ranks as equal collapse into one, so only one of those groups
        // is dispatched.
        TreeSet<T> sortedKeys = new TreeSet<>(comparator);
        sortedKeys.addAll(keys);
        for (T key : sortedKeys) {
            callback.addGroup(keyProvider.getTitle(key), groupedMedia.get(key));
        }
    }

}
