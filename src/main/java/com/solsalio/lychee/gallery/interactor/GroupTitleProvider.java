package com.solsalio.lychee.gallery.interactor;

/**
 * Provides the title of a group key
 */

public interface GroupTitleProvider<T> {

    /**
     * Maps a group key, such as a day or a bucket number, to the title shown for that group.
     */
    String getTitle(T key);
}
